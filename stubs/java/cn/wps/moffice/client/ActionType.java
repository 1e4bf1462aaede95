/*
 * Stands in for the office app's (WPS Office) client interface cn.wps.moffice.client: the actions
 * the office app asks its client app to allow before it does them on a protected document.
 */
package cn.wps.moffice.client;

public enum ActionType {
    AT_SAVE,
    AT_SAVEAS,
    AT_COPY,
    AT_CUT,
    AT_PASTE,
    AT_SHARE,
    AT_PRINT,
    AT_SPELLCHECK,
    AT_MULTIDOCCHANGE,
    AT_QUICK_CLOSE_REVISEMODE,
    AT_EDIT_REVISION
}

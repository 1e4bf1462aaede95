/*
 * Persists per-action document permission flags in a private SharedPreferences file, with one
 * boolean key per action. DocAuthController writes the flags through the package-private setters.
 * DocEventListener reads them through the getters when the office app asks whether an action may
 * proceed, and it returns the stored value unchanged, so true permits the action. init must run
 * before any getter or setter, because every accessor dereferences the static prefs field. Each
 * setter uses commit, so the value is written synchronously before the call returns.
 */
package com.dravaria.document;

import android.content.Context;
import android.content.SharedPreferences;

public final class DocAuthConfig {
    /**
     * Null until init runs, so any getter or setter called earlier throws NullPointerException.
     */
    private static SharedPreferences prefs;

    /**
     * 初始化保存文档权限的SharedPreferences,须在读写权限前调用
     * @param context
     */
    public static void init(Context context) {
        prefs = context.getSharedPreferences("ies_doc_auth_config",
                Context.MODE_PRIVATE);
    }
    
    /**
     * 可由DocAuthController在任意时候也调用,即可运行过程中控制权限
     * @param disable
     */
    static void setSaveDisable(boolean disable) {
        // commit writes synchronously, so a permission check made right after this call already
        // sees the new value; its boolean result is not inspected.
        prefs.edit().putBoolean("SAVE_DISABLE", disable).commit();
    }

    static boolean getSaveDisable() {
        // Defaults to true when never set, so DocEventListener permits an unconfigured action.
        return prefs.getBoolean("SAVE_DISABLE", true);
    }

    static void setSaveAsDisable(boolean disable) {
        prefs.edit().putBoolean("SAVE_AS_DISABLE", disable).commit();
    }

    static boolean getSaveAsDisable() {
        return prefs.getBoolean("SAVE_AS_DISABLE", true);
    }

    static void setCopyDisable(boolean disable) {
        prefs.edit().putBoolean("COPY_DISABLE", disable).commit();
    }

    static boolean getCopyDisable() {
        return prefs.getBoolean("COPY_DISABLE", true);
    }

    static void setCutDisable(boolean disable) {
        prefs.edit().putBoolean("CUT_DISABLE", disable).commit();
    }

    static boolean getCutDisable() {
        return prefs.getBoolean("CUT_DISABLE", true);
    }

    static void setPasteDisable(boolean disable) {
        prefs.edit().putBoolean("PASTE_DISABLE", disable).commit();
    }

    static boolean getPasteDisable() {
        return prefs.getBoolean("PASTE_DISABLE", true);
    }

    static void setShareDisable(boolean disable) {
        prefs.edit().putBoolean("SHARE_DISABLE", disable).commit();
    }

    static boolean getShareDisable() {
        return prefs.getBoolean("SHARE_DISABLE", true);
    }

    static void setPrintDisable(boolean disable) {
        prefs.edit().putBoolean("PRINT_DISABLE", disable).commit();
    }

    static boolean getPrintDisable() {
        return prefs.getBoolean("PRINT_DISABLE", true);
    }

    static void setSpellCheckDisable(boolean disable) {
        prefs.edit().putBoolean("SPELLCHECK_DISABLE", disable).commit();
    }

    static boolean getSpellCheckDisable() {
        return prefs.getBoolean("SPELLCHECK_DISABLE", true);
    }

    static void setMultiDocChangeDisable(boolean disable) {
        prefs.edit().putBoolean("MULTIDOCCHANGE_DISABLE", disable).commit();
    }

    static boolean getMultiDocChangeDisable() {
        return prefs.getBoolean("MULTIDOCCHANGE_DISABLE", true);
    }

    static void setQuickCloseReviseModeDisable(boolean disable) {
        prefs.edit().putBoolean("QUICK_CLOSE_REVISEMODE_DISABLE", disable).commit();
    }

    static boolean getQuickCloseReviseModeDisable() {
        return prefs.getBoolean("QUICK_CLOSE_REVISEMODE_DISABLE", true);
    }

    static void setEditRevisionDisable(boolean disable) {
        prefs.edit().putBoolean("EDIT_REVISION_DISABLE", disable).commit();
    }

    static boolean getEditRevisionDisable() {
        // Unlike the other flags, this one defaults to false, so editing revisions is refused
        // until a caller sets it to true.
        return prefs.getBoolean("EDIT_REVISION_DISABLE", false);
    }
}

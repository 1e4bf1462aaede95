/*
 * Severity levels that ToastUtil.showToast maps to differently styled toasts.
 */
package com.sellario.lib_base;

public enum ToastLevel {
    NORMAL_TOAST,
    INFO_TOAST,
    ERROR_TOAST,
    WARNNING_TOAST,
    SUCCESS_TOAST
}

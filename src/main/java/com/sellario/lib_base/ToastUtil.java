/*
 * Shows styled toasts on the application context. showToast picks the AGUIToast style that matches
 * a ToastLevel. showSuccessToast shows a Toasty success toast near the bottom of the screen.
 */
package com.sellario.lib_base;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.sellario.AGUI.toasty.Toasty;
import com.sellario.AGUI.widget.AGUIToast;
import com.sellario.CommonUtils.Utils;

public class ToastUtil {

    /**
     * 按消息级别显示通用toast
     *
     * @param text       提示信息
     * @param toastLevel 消息级别
     */
    public static void showToast(String text, ToastLevel toastLevel) {
        // Switching on a null level throws NullPointerException. Each of the five constants has
        // its own case, and default falls back to the normal style.
        switch (toastLevel) {
            case NORMAL_TOAST:
                AGUIToast.normal(Utils.getApp(), text);
                break;
            case INFO_TOAST:
                AGUIToast.info(Utils.getApp(), text);
                break;
            case ERROR_TOAST:
                AGUIToast.error(Utils.getApp(), text);
                break;
            case WARNNING_TOAST:
                AGUIToast.warning(Utils.getApp(), text);
                break;
            case SUCCESS_TOAST:
                AGUIToast.success(Utils.getApp(), text);
                break;
            default:
                AGUIToast.normal(Utils.getApp(), text);
        }

    }


    /**
     * Null or empty text shows nothing. The toast is centered horizontally with a 300 px offset up
     * from the bottom edge.
     */
    public static void showSuccessToast(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Toast toast = Toasty.success(Utils.getApp(), text);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 300);
        toast.show();
    }

}

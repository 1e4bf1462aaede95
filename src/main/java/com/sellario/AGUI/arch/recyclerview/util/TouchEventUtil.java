/*
 * Turns a MotionEvent action code into a readable name for log output, falling back to a label
 * that keeps the raw code.
 */
package com.sellario.AGUI.arch.recyclerview.util;

import android.view.MotionEvent;

public class TouchEventUtil {
    /**
     * 保存MotionEvent中常用event的简写对象，String,方便log
     *
     * @param action
     * @return
     */
    public static String getTouchAction(int action) {
        // Any code not listed below keeps this label with its number, for example
        // ACTION_POINTER_DOWN or an action value that still carries pointer-index bits, since the
        // whole int is compared.
        String strAction = "Unknow:id=" + action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                strAction = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                strAction = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                strAction = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_CANCEL:
                strAction = "ACTION_CANCEL";
                break;
            case MotionEvent.ACTION_OUTSIDE:
                strAction = "ACTION_OUTSIDE";
                break;
        }
        return strAction;
    }
}

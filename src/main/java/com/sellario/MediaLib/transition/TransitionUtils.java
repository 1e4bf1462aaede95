/*
 * Captures a view's on-screen position and size into a TransitionParam, the starting rectangle
 * that TransitionController animates from.
 */
package com.sellario.MediaLib.transition;

import android.view.View;

/**
 * 转场动画工具
 */
public class TransitionUtils {

    private TransitionUtils() {
    }

    /**
     * 获取源View在屏幕上的位置和大小
     */
    public static TransitionParam getSourceViewParam(View sourceView) {
        TransitionParam param = new TransitionParam();
        int[] location = new int[2];
        sourceView.getLocationOnScreen(location);
        param.left = location[0];
        param.top = location[1];
        // Read before layout, these are 0, and the enter animation then starts from a zero-size
        // point.
        param.width = sourceView.getWidth();
        param.height = sourceView.getHeight();
        return param;
    }
}

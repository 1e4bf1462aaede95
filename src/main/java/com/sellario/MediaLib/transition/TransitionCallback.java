/*
 * Called once when the enter animation ends, or at once when it cannot run.
 */
package com.sellario.MediaLib.transition;

/**
 * 转场动画结束回调
 */
public interface TransitionCallback {
    void onTransitionStop();
}

/*
 * Clears the pattern shown on the given LockActivity's pattern view when run.
 */
package com.dravaria.gesture;

final class ClearPatternTask2 implements Runnable {
    private LockActivity activity;

    ClearPatternTask2(LockActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.patternView.clearPattern();
    }
}

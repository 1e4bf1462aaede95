/*
 * Runnable that clears the activity's pattern view; it is posted with a delay so a wrong drawing
 * stays visible briefly.
 */
package com.dravaria.gesture;

final class ClearPatternTask implements Runnable {
    private CreatePatternActivity activity;

    ClearPatternTask(CreatePatternActivity a) {
        this.activity = a;
    }
    @Override
    public final void run() {
        this.activity.patternView.clearPattern();
    }
}

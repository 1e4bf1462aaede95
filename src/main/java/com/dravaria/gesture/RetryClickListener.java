/*
 * Handles the left button. In stage 3, where it reads as retry, it drops chosenPattern, clears the
 * grid and returns to stage 1. In every other stage it closes the screen.
 */
package com.dravaria.gesture;

import android.view.View;
import android.view.View.OnClickListener;

final class RetryClickListener implements OnClickListener {
    private CreatePatternActivity activity;

    RetryClickListener(CreatePatternActivity a) {
        this.activity = a;
    }
    @Override
    public final void onClick(View v) {

        if (activity.stage == 3) {
            activity.chosenPattern = null;
            activity.patternView.clearPattern();
            activity.updateStage(1);
        }else{
            activity.finish();
        }
    }
}

/*
 * Handles the confirm button. In stage 3 it moves on to drawing the pattern again. In stage 6 it
 * saves chosenPattern, turns the gesture password on, shows a toast and closes the screen. In
 * other stages a click has no effect.
 */
package com.dravaria.gesture;

import android.view.View;
import android.view.View.OnClickListener;

import com.dravaria.NetworkUtil;
import com.dravaria.net2.LocalizedText;

final class ConfirmClickListener implements OnClickListener {
    private CreatePatternActivity activity;

    ConfirmClickListener(CreatePatternActivity a) {
        this.activity = a;
    }
    @Override
    public final void onClick(View v) {
        if (activity.stage == 3) {
            activity.updateStage(4);
            return;
        }else
            if (activity.stage == 6) {
                GestureStore.savePattern(activity, activity.chosenPattern);
                NetworkUtil.setGesturePasswordEnabled(true);
            activity.showToast(LocalizedText.getInstance().getPasswordSetText());
            activity.finish();
            return;
            }
    }
}

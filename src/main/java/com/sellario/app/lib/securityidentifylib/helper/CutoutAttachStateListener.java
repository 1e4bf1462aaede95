/*
 * Defers enabling the cutout layout until the view is attached, because root window insets exist
 * only then, and removes itself so it runs once.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import android.view.View;
import android.view.Window;

final class CutoutAttachStateListener implements View.OnAttachStateChangeListener {

    Window window;

    @Override
    public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        StatusBarHelper.enableCutoutMode(window, v);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}

/*
 * Declares the dialog handle the controller calls back with: dismiss, plus listener interfaces for
 * building the child view, item taps, dismissal, button clicks and submitted input with checkbox
 * state.
 */
package com.sellario.AGUI.dialog;

import android.view.View;

public interface IDialog {

    void dismiss();

    interface OnBuildListener {
        void onBuildChildView(IDialog dialog, View view, int layoutRes);
    }

    interface OnItemClickListener {
        void onClick(IDialog dialog, int position);
    }

    interface OnDismissListener {
        void onDismiss(IDialog dialog);
    }

    interface OnClickListener {
        void onClick(IDialog dialog);
    }

    interface OnInputListener {
        void onInput(IDialog dialog, String content, boolean isChecked);
    }
}

/*
 * DialogFragment base where subclasses supply the content and window settings through overridable
 * getters. onCreate fixes a no-title style and onCreateView picks the content. onStart, which runs
 * each time the dialog starts, copies size, gravity, dim, animation and cancel behaviour onto the
 * window.
 */
package com.sellario.AGUI.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sellario.AGUI.R;

/**
 * DialogFragment base: the content is getLayoutRes() inflated, or getDialogView() when the layout
 * is 0. The window takes size, gravity, dim, animation and cancel flags from the getters, which
 * subclasses override.
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * The view returned from onCreateView; null until then, or when neither a layout nor
     * getDialogView supplies one.
     */
    private View baseView;

    protected abstract int getLayoutRes();

    protected View getDialogView() {
        return null;
    }

    /**
     * 0 or less means WRAP_CONTENT.
     */
    protected int getDialogWidth() {
        return 0;
    }

    protected int getDialogHeight() {
        return 0;
    }

    protected boolean isCancelableOutside() {
        return true;
    }

    public float getDimAmount() {
        return 0.2f;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected int getAnimRes() {
        return 0;
    }

    public View getBaseView() {
        return baseView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AGUIBaseDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A positive layout id wins; getDialogView is consulted only when getLayoutRes returns 0
        // or less.
        if (getLayoutRes() > 0) {
            baseView = inflater.inflate(getLayoutRes(), container, false);
        } else {
            baseView = getDialogView();
        }
        return baseView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        // Set here rather than in onCreate, so the getters are read again each time the dialog
        // starts.
        dialog.setCanceledOnTouchOutside(isCancelableOutside());
        setCancelable(isCancelable());
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background leaves only the content's own background visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Values are pixels: a width of 600 gives 600 px, while 0 or a negative value gives
        // WRAP_CONTENT.
        params.width = getDialogWidth() > 0 ? getDialogWidth() : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = getDialogHeight() > 0 ? getDialogHeight() : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = getGravity();
        params.dimAmount = getDimAmount();
        // The dim amount takes effect only with FLAG_DIM_BEHIND set; OR-ing it in keeps the other
        // window flags.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // 0 keeps whatever animation the dialog style gives.
        if (getAnimRes() != 0) {
            params.windowAnimations = getAnimRes();
        }
        window.setAttributes(params);
    }
}

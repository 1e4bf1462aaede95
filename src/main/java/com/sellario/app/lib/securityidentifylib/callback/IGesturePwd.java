package com.sellario.app.lib.securityidentifylib.callback;

import android.content.Context;

/**
 * Each event has a plain variant and a Context variant, and implementers must provide all four
 * methods.
 */
public interface IGesturePwd {
    void onUnlockSuccess();
    void onUnlockSuccessWithContext(Context context);

    void onForgetPassword();
    void onForgetPasswordWithContext(Context context);
}

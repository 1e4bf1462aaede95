package com.sellario.app.lib.securityidentifylib.callback;

import android.content.Context;

/**
 * The lock screen reports a verified pattern, "forgot", and back (close) here.
 */
public interface IGesturePwd {
    void onVerifySuccess();

    void onForgetPassword(Context context);
    void onVerifyFailed();
    void onClose(Context context);
}

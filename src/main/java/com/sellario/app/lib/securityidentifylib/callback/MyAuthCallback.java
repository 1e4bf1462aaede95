/*
 * Adapts the support library's fingerprint AuthenticationCallback to the AuthenEventCallback
 * interface. Each of the four overrides calls the superclass first and then passes the same
 * arguments, unchanged, to the listener given at construction. The listener is fixed in the
 * constructor, so one instance serves one receiver.
 */
package com.sellario.app.lib.securityidentifylib.callback;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public class MyAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    /**
     * The listener the events go to. While it is null, each override runs just its super call.
     */
    private AuthenEventCallback authenEventCallback;

    public MyAuthCallback(AuthenEventCallback authenEventCallback) {
        this.authenEventCallback = authenEventCallback;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        // The null check lets the adapter be built with no listener; events then stop at the
        // superclass.
        if (authenEventCallback != null) {
            authenEventCallback.onAuthenticationError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        if (authenEventCallback != null) {
            authenEventCallback.onAuthenticationHelp(helpMsgId, helpString);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        if (authenEventCallback != null) {
            authenEventCallback.onAuthenticationSucceeded(result);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        if (authenEventCallback != null) {
            authenEventCallback.onAuthenticationFailed();
        }
    }
}

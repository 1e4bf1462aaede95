/*
 * Listener for the four fingerprint authentication outcomes (error, help, success and a failed
 * match) that MyAuthCallback forwards to when one is set.
 */
package com.sellario.app.lib.securityidentifylib.callback;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

public interface AuthenEventCallback {
    void onAuthenticationError(int errMsgId, CharSequence errString);

    void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

    void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result);

    void onAuthenticationFailed();
}

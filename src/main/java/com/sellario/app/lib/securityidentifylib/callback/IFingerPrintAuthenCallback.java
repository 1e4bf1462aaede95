/*
 * Fingerprint outcome listener like AuthenEventCallback, except that success also receives a
 * FingerprintAuthenticateDialog; FingerPrintParams.callback holds one instance in a static field.
 */
package com.sellario.app.lib.securityidentifylib.callback;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.sellario.app.lib.securityidentifylib.view.FingerprintAuthenticateDialog;

public interface IFingerPrintAuthenCallback {
    void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result, FingerprintAuthenticateDialog dialogFragment);

    void onAuthenticationFailed();

    void onAuthenticationError(int errMsgId, CharSequence errString);

    void onAuthenticationHelp(int helpMsgId, CharSequence helpString);
}

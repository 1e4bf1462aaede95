package com.dravaria.fingerprint;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Forwards fingerprint events to the result handler. Each method does nothing when the handler is
 * null.
 */
final class AuthCallback extends FingerprintManagerCompat.AuthenticationCallback {
    /**
     * result handler.
     */
    private final FingerprintResultHandler handler;

    /**
     * constructor.
     * @param handler fingerprint result handler <br>
     */
    AuthCallback(final FingerprintResultHandler handler) {
        this.handler = handler;
    }

    /**
     * When a unrecoverable error has been encountered and the operation is complete.
     * @param errMsgId error id
     * @param errString error message
     */
    @Override
    public final void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        // The system's error text is shown as a failure. No new scan is started here.
        if (handler != null) {
            handler.onError(errString);
        }
    }

    /**
     * When a fingerprint is valid but not recognized.
     */
    @Override
    public final void onAuthenticationFailed() {
        // Shows the localized mismatch text in red while the scan keeps running.
        if (handler != null) {
            handler.onFailed();
        }
    }

    /**
     * When a recoverable error has been encountered during authentication. The help string is
     * provided to give the user guidance for what went wrong, such as "Sensor dirty, please clean it."
     * @param helpMsgId help id
     * @param helpString help message
     */
    @Override
    public final void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
        // Help text is shown as a normal status, without red text or shake.
        if (handler != null) {
            handler.onHelp(helpString);
        }
    }

    /**
     * When a fingerprint has been validated.
     * @param result authentication result
     */
    @Override
    public final void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
       // On the success path the handler sets RESULT_OK and closes the activity.
       if (handler != null) {
           handler.onSucceeded();
        }
    }
}

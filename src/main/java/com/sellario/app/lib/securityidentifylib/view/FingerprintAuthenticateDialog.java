/*
 * Shows a message dialog and runs fingerprint authentication while it is resumed, starting a
 * session in onResume and cancelling it in onPause. Every authentication event goes to the static
 * FingerPrintParams.callback. That callback is checked for null on each event, so events are
 * dropped while none is set. On success the dialog itself is passed along with the result.
 */
package com.sellario.app.lib.securityidentifylib.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.support.v7.app.AlertDialog;

import com.sellario.app.lib.securityidentifylib.config.FingerPrintParams;

/**
 * 指纹验证对话框：显示期间进行指纹验证，结果回调 FingerPrintParams.callback
 */
public class FingerprintAuthenticateDialog extends DialogFragment {

    /**
     * Replaced on every resume, because a cancelled signal cannot start a new session.
     */
    private CancellationSignal cancellationSignal;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage("请验证指纹").create();
    }

    @Override
    public void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        // No crypto object is passed, so success only confirms that an enrolled fingerprint
        // matched.
        FingerprintManagerCompat.from(getActivity()).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        if (FingerPrintParams.callback != null)
                            FingerPrintParams.callback.onAuthenticationSucceeded(result, FingerprintAuthenticateDialog.this);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (FingerPrintParams.callback != null)
                            FingerPrintParams.callback.onAuthenticationFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (FingerPrintParams.callback != null)
                            FingerPrintParams.callback.onAuthenticationError(errMsgId, errString);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        if (FingerPrintParams.callback != null)
                            FingerPrintParams.callback.onAuthenticationHelp(helpMsgId, helpString);
                    }
                }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sensor whenever the dialog leaves the foreground; the cancellation itself may
        // arrive as an onAuthenticationError and be forwarded.
        cancellationSignal.cancel();
    }
}

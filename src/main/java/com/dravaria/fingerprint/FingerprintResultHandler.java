/*
 * Turns fingerprint outcomes into actions on one FingerprintActivity. The three precondition
 * failures toast a message, pass false to NetworkUtil.disableFingerprint and finish the activity;
 * scan events only update its status line, red and shaking for errors and mismatches. Success sets
 * RESULT_OK, finishes, then notifies the IESSDK action callback if one is registered.
 */
package com.dravaria.fingerprint;

import com.dravaria.IESSDK;
import com.dravaria.NetworkUtil;
import com.dravaria.net2.LocalizedText;

public class FingerprintResultHandler {
    /**
     * fingerprint activity.
     */
    final FingerprintActivity activity;

    /**
     * constructor.
     * @param activity fingerprint activity <br>
     */
    FingerprintResultHandler(final FingerprintActivity activity) {
        this.activity = activity;
    }

    public void onNoHardware()
    {
        FingerprintActivity.showToast(
                this.activity,
                LocalizedText.getInstance().getNoFingerprintHardwareText());
        NetworkUtil.disableFingerprint(false);
        this.activity.finish();
    }
    
    public void onNotSecure()
    {
        FingerprintActivity.showToast(
                this.activity,
                LocalizedText.getInstance().getNoSecureLockText());
        NetworkUtil.disableFingerprint(false);
        this.activity.finish();
    }

    public void onNoFingerprintEnrolled()
    {
        FingerprintActivity.showToast(
                this.activity,
                LocalizedText.getInstance().getSetFingerprintText());
        NetworkUtil.disableFingerprint(false);
        this.activity.finish();
    }
    
    /**
     * start auth.
     */
    public void onStartAuth()
    {
        this.activity.showStatus(LocalizedText.getInstance().getVerifyFingerprintText(), true);
    }
    
    /**
     * error.
     * @param message message <br>
     */
    public void onError(final CharSequence message)
    {
        // Error text comes from the system callback as it is, unlike the mismatch text, which is
        // taken from LocalizedText.
        this.activity.showStatus(message.toString(), false);
    }

    /**
     * failed.
     */
    public void onFailed()
    {
        this.activity.showStatus(LocalizedText.getInstance().getFingerprintMismatchText(), false);
    }
    
    /**
     * help.
     * @param message message <br>
     */
    public void onHelp(final CharSequence message)
    {
        // Help is recoverable, so it shows in the normal colour without shaking.
        this.activity.showStatus(message.toString(), true);
    }
    
    /**
     * success.
     */
    public void onSucceeded()
    {
        this.activity.showStatus(LocalizedText.getInstance().getFingerprintSuccessText(), true);
        
        // The result must be set before finish to reach the caller; finish only schedules closing,
        // so the callback below still runs.
        this.activity.setResult(FingerprintActivity.RESULT_OK);
        
        this.activity.finish();

        if (IESSDK.getActionCallBack() != null)
        {
            IESSDK.getActionCallBack().onUnlocked(-1);
        }
    }
}

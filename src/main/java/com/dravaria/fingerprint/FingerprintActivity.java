/*
 * Shows a small white fingerprint dialog built entirely in code and runs one fingerprint scan
 * through FingerprintManagerCompat. onCreate builds the views, then checks in order for sensor
 * hardware, a secure lock screen and enrolled fingerprints. The first check that fails goes to
 * FingerprintResultHandler, which toasts and finishes, and a scan starts only when all three pass.
 * Scan events flow from AuthCallback to FingerprintResultHandler and back into showStatus and
 * showToast. The scan's CancellationSignal is shared through the static FingerprintCancel.signal,
 * so the cancel button and back key stop it there, while onDestroy cancels the same signal held in
 * authSignal.
 */
package com.dravaria.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaria.app.IESBaseActivity;
import com.dravaria.net2.LocalizedText;

public class FingerprintActivity extends IESBaseActivity implements View.OnClickListener {
    // Fingerprint authentication UI components
    private TextView messageView;
    private Button cancelButton;
    private Animation shakeAnimation;
    private LinearLayout rootLayout;
    /**
     * Set only when a scan starts; stays null when a precondition check fails, so onDestroy then
     * cancels nothing.
     */
    private CancellationSignal authSignal;
    /**
     * Package-private so the static showToast can reuse it across messages; null until the first
     * toast.
     */
    Toast toast;

    // Animation configuration
    private static final float AMPLITUDE = 10;
    private static final long ANIMATION_DURATION = 50;
    /**
     * With REVERSE mode the animation plays 1 + 5 = 6 passes of 50 ms, 300 ms in all; an even pass
     * count leaves the text back at its start position.
     */
    private static final int ANIMATION_REPEAT = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Create main layout
        rootLayout = new LinearLayout(this);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                dpToPx(this, 200), dpToPx(this, 200));
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);

        // Top divider
        View topDivider = new View(this);
        LinearLayout.LayoutParams topDividerParams = new LinearLayout.LayoutParams(
                dpToPx(this, 200), dpToPx(this, 0.5f));
        topDivider.setPadding(dpToPx(this, 40), dpToPx(this, 10),
                dpToPx(this, 40), dpToPx(this, 1));
        topDivider.setBackgroundColor(Color.GRAY);
        rootLayout.addView(topDivider, topDividerParams);

        // Fingerprint icon
        ImageView fingerprintIcon = new ImageView(this);
        int iconId = getResources().getIdentifier("fingerprint1", "drawable", getPackageName());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                dpToPx(this, 50), dpToPx(this, 50));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconParams.setMargins(0, dpToPx(this, 10), 0, 0);
        // The icon is added only when the lookup found a drawable; getIdentifier returns 0
        // otherwise, and the layout then goes straight from divider to message.
        if (iconId > 0) {
            fingerprintIcon.setImageResource(iconId);
            rootLayout.addView(fingerprintIcon, iconParams);
        }

        // Status message
        messageView = new TextView(this);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(dpToPx(this, 30), dpToPx(this, 10),
                dpToPx(this, 30), dpToPx(this, 10));
        messageParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageView.setTextSize(13);
        messageView.setTextColor(Color.BLACK);
        // Starts with the verify prompt so the text is set even when a precondition check finishes
        // the activity before onStartAuth runs.
        messageView.setText(LocalizedText.getInstance().getVerifyFingerprintText());
        rootLayout.addView(messageView, messageParams);

        // Bottom divider
        View bottomDivider = new View(this);
        LinearLayout.LayoutParams bottomDividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(this, 0.5f));
        bottomDivider.setPadding(dpToPx(this, 50), dpToPx(this, 10),
                dpToPx(this, 50), dpToPx(this, 1));
        bottomDivider.setBackgroundColor(Color.GRAY);
        rootLayout.addView(bottomDivider, bottomDividerParams);

        // Cancel button
        cancelButton = new Button(this);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, 0, 0);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(Color.parseColor("#ff1a98ff"));
        cancelButton.setText(LocalizedText.getInstance().getCancelText());
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        rootLayout.addView(cancelButton, buttonParams);

        // Setup button click listener
        cancelButton.setOnClickListener(this);

        // Setup shake animation
        TranslateAnimation shakeAnim = new TranslateAnimation(0, AMPLITUDE, 0, 0);
        shakeAnim.setInterpolator(new OvershootInterpolator());
        shakeAnim.setDuration(ANIMATION_DURATION);
        shakeAnim.setRepeatCount(ANIMATION_REPEAT);
        shakeAnim.setRepeatMode(Animation.REVERSE);
        shakeAnimation = shakeAnim;

        // Set fingerprint authentication UI
        setContentView(rootLayout);

        // Initialize fingerprint authentication
        FingerprintResultHandler resultHandler = new FingerprintResultHandler(this);
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // The checks run in this order and stop at the first failure; each failure handler
        // finishes the activity without starting a scan.
        if (!fingerprintManager.isHardwareDetected()) {
            resultHandler.onNoHardware();
        } else if (!keyguardManager.isKeyguardSecure()) {
            resultHandler.onNotSecure();
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            resultHandler.onNoFingerprintEnrolled();
        } else {
            resultHandler.onStartAuth();
            authSignal = new CancellationSignal();
            // Published statically so FingerprintCancel.cancel, called from the cancel button and
            // the back key, reaches this scan.
            FingerprintCancel.signal = authSignal;
            // Passes no CryptoObject, so success only reports a fingerprint match; results arrive
            // at AuthCallback.
            fingerprintManager.authenticate(null, 0, FingerprintCancel.signal,
                    new AuthCallback(resultHandler), null);
        }
    }

    // Reuses a single toast so a new message replaces the previous one
    static void showToast(FingerprintActivity activity, String message) {
        if (activity.toast == null) {
            activity.toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        } else {
            activity.toast.setText(message);
        }
        activity.toast.show();
    }

    // Helper method to convert dp to pixels
    private static int dpToPx(Context context, float dp) {
        // Scales by screen density and adds 0.5 before truncating to round to the nearest pixel:
        // 50 dp at density 2.75 gives (int)(137.5 + 0.5) = 138.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button uses this activity as its click listener. The result is set
        // before finish so the caller receives RESULT_CANCELED, and the scan is cancelled so no
        // callback arrives while closing.
        if (view.getId() == cancelButton.getId()) {
            setResult(RESULT_CANCELED);
            FingerprintCancel.cancel();
            finish();
        }
    }
    
    /**
     * isOK is unboxed, so it must not be null; each caller in FingerprintResultHandler passes a
     * literal.
     */
    public final void showStatus(final String message, final Boolean isOK)
    {
        messageView.setText(message);
        if (!isOK)
        {
            // Errors turn the text red and shake it; the OK branch resets to black so a later help
            // or success message does not stay red.
            messageView.setTextColor(Color.RED);
            messageView.startAnimation( shakeAnimation);
        }
        else
        {
            messageView.setTextColor(Color.BLACK);
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Cancels only on the first key-down event, not on auto-repeats while back is
                // held, then passes the key on to the superclass.
                if (event.getRepeatCount() == 0) {
                    FingerprintCancel.cancel();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's own scan so the sensor does not call back into it after destroy.
        if (authSignal != null) {
            authSignal.cancel();
        }
        super.onDestroy();
    }

}

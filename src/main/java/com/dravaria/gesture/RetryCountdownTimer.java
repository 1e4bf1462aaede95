/*
 * Drives the lockout countdown shown on the LockActivity message view, ticking once per second.
 * Each tick stores the remaining seconds, in the activity's preferences when closeAfterDone is set
 * and through NetworkUtil otherwise, so CountdownStarter can resume the countdown later. onFinish
 * re-enables the pattern view and resets the stored attempt count to 0.
 */
package com.dravaria.gesture;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.dravaria.NetworkUtil;
import com.dravaria.net2.LocalizedText;

final class RetryCountdownTimer extends CountDownTimer {

	private CountdownStarter parent;

	RetryCountdownTimer(CountdownStarter parent, long millisInFuture,
						long countDownInterval) {
		// The interval is fixed at 1000 ms; the countDownInterval argument has no effect.
		super(millisInFuture, 1000);
		this.parent = parent;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Subtracts one to offset the extra 1001 ms that CountdownStarter adds: 16001 ms gives 16
		// - 1 = 15 seconds.
		int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
		if (secondsRemaining > 0) {
			if (parent.activity.closeAfterDone) {
				parent.activity.getPreferences(
						Context.MODE_PRIVATE).edit().putBoolean("ifCountDown", true)
						.commit();
				parent.activity.getPreferences(
						Context.MODE_PRIVATE).edit()
						.putInt("remianSecond", secondsRemaining).commit();
			} else {
				NetworkUtil.setCountdownSecond(secondsRemaining);
			}
			parent.activity.messageView
					.setText(secondsRemaining
							+ LocalizedText.getInstance().getSecondsRetryText());
			parent.activity.messageView
					.setTextColor(parent.activity.errorColor);
		} else {
			// At the last tick the stored remainder is cleared and the draw prompt is restored, in
			// black when there is no image path and in the activity's text color when there is
			// one.
			if (parent.activity.closeAfterDone) {
				parent.activity.getPreferences(
						Context.MODE_PRIVATE).edit()
						.putInt("remianSecond", 0).commit();
				parent.activity.getPreferences(
						Context.MODE_PRIVATE).edit()
						.putBoolean("ifCountDown", false).commit();
			} else {
				NetworkUtil.setCountdownSecond(0);
			}
			parent.activity.messageView.setText(LocalizedText.getInstance()
					.getDrawPatternPrompt());
			if (TextUtils.isEmpty(parent.activity.imagePath)) {
				parent.activity.messageView.setTextColor(Color.BLACK);
			} else {
				parent.activity.messageView
						.setTextColor(parent.activity.textColor);
			}
		}
	}

	@Override
	public void onFinish() {
		parent.activity.patternView.setEnabled(true);
		// Resetting the count to 0 and saving it below gives the user a fresh five attempts in
		// VerifyResultHandler.
		parent.activity.attemptCount = 0;
		if (parent.activity.closeAfterDone) {
			parent.activity.getPreferences(Context.MODE_PRIVATE)
					.edit().putBoolean("ifCountDown", false).commit();
			parent.activity.getPreferences(Context.MODE_PRIVATE)
					.edit().putInt("remianSecond", 0).commit();
			parent.activity.getPreferences(Context.MODE_PRIVATE)
					.edit()
					.putInt("retryCount", parent.activity.attemptCount)
					.commit();
		} else {
			NetworkUtil.setCheckedCount(parent.activity.attemptCount);
			NetworkUtil.setCountdownSecond(0);
		}

	}

}

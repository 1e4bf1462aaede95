/*
 * Checks each completed pattern against GestureStore and updates LockActivity's state. A match
 * resets the stored attempt count, reports the unlock to the IESSDK action callback and finishes
 * the activity; when closeAfterDone is set it also clears the stored pattern and disables the
 * gesture password. A miss increments the saved attempt count and shows how many of five remain.
 * After the fifth miss it disables input and posts the countdown task.
 */
package com.dravaria.gesture;

import android.content.Context;

import com.dravaria.IESSDK;
import com.dravaria.NetworkUtil;
import com.dravaria.net2.LocalizedText;

import java.util.List;

/***
 * 校验用户绘制的手势并处理校验结果
 *
 */
final class VerifyResultHandler implements PatternListener {

	private LockActivity activity;

	VerifyResultHandler(LockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPatternStart() {
		// Cancels any pending delayed reset so it cannot clear a pattern the user has started
		// drawing.
		activity.patternView.removeCallbacks(activity.resetRunnable);
	}

	@Override
	public void onPatternCleared() {
		activity.patternView.removeCallbacks(activity.resetRunnable);
	}

	@Override
	public void onPatternDetected(List list) {
		if (list == null) {
			return;
		}
		if (GestureStore.checkPattern(activity, list)) {
			activity.patternView.setDisplayMode(DisplayMode.Correct);
			if (activity.closeAfterDone) {
				activity.getPreferences(Context.MODE_PRIVATE)
						.edit().putInt("retryCount", 0).commit();
			} else {
				NetworkUtil.setCheckedCount(0);
			}
			// Without a registered callback the unlock cannot be reported, so only a toast is
			// shown before finishing.
			if (IESSDK.getActionCallBack() != null) {
				if (activity.closeAfterDone) {
					GestureStore.clearPattern(activity);
					NetworkUtil.setGesturePasswordEnabled(false);
					IESSDK.getActionCallBack().onUnlocked(activity.gestureCode);
				} else {
					int gestureCode = activity.gestureCode;
					IESSDK.getActionCallBack().onUnlocked(gestureCode);
				}
				activity.finish();
			} else {
				LockActivity.showToast(activity, LocalizedText.getInstance().getOpenAppFirstText());
				activity.finish();
			}
		} else {
			activity.patternView.setDisplayMode(DisplayMode.Wrong);
			activity.patternView.postDelayed(activity.resetRunnable, 1000);
			// The count is reloaded from storage on each miss, so failures survive the activity
			// being recreated.
			if (activity.closeAfterDone) {
				activity.attemptCount = activity.getPreferences(
						Context.MODE_PRIVATE).getInt("retryCount", 0);
			} else {
				activity.attemptCount = NetworkUtil.getCheckedCount();
			}
			activity.attemptCount++;
			// 最多允许尝试5次
			int remainingAttempts = 5 - activity.attemptCount;
			// Example: a stored count of 2 becomes 3 and shows 2 remaining; the fifth failure
			// shows 0, adds a lockout toast and starts the countdown.
			if (remainingAttempts >= 0) {
				if (remainingAttempts == 0) {
					LockActivity.showToast(activity, LocalizedText.getInstance()
							.getFiveAttemptsLockoutText());
				}
				activity.messageView.setText(LocalizedText.getInstance()
						.getIncorrectAttemptsPrefix()
						+ remainingAttempts
						+ LocalizedText.getInstance().getTimesSuffix());
				activity.messageView.setTextColor(activity.errorColor);
				activity.messageView.startAnimation(activity.shakeAnimation);
			}
			if (activity.attemptCount >= 5) {
				activity.patternView.setEnabled(false);
				activity.handler.postDelayed(activity.countdownTask, 500);
			} else {
				activity.patternView.postDelayed(activity.resetRunnable, 500);
			}
			if (activity.closeAfterDone) {
				activity.getPreferences(Context.MODE_PRIVATE).edit()
						.putInt("retryCount", activity.attemptCount).commit();
			} else {
				NetworkUtil.setCheckedCount(activity.attemptCount);
			}
		}
	}

}

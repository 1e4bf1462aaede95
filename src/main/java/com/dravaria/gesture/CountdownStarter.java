/*
 * Runnable that locks the pattern view and starts a RetryCountdownTimer, resuming a countdown
 * saved in the activity's preferences when one exists.
 */
package com.dravaria.gesture;

import android.content.Context;

import com.dravaria.NetworkUtil;

/***
 * 开启倒计时
 *
 */
final class CountdownStarter implements Runnable {

	LockActivity activity;

	CountdownStarter(LockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.patternView.clearPattern();
		activity.patternView.setEnabled(false);

		long tempValue;
		// Resumes a saved countdown: remianSecond 20 with finishTime 5000 ms ago gives 21001 -
		// 5000 = 16001 ms.
		if (activity.getPreferences(Context.MODE_PRIVATE).getInt(
				"remianSecond", 0) > 0) {
			tempValue = activity.getPreferences(Context.MODE_PRIVATE).getInt(
					"remianSecond", 0);
			tempValue = tempValue * 1000 + 1001;
			tempValue = tempValue - (System.currentTimeMillis() - activity
					.getPreferences(Context.MODE_PRIVATE).getLong("finishTime",
							0));
		} else {
			// With no saved remainder, it uses NetworkUtil's seconds, or 31 by default, which
			// becomes 32001 ms; onTick first shows that as 32 - 1 = 31 seconds.
			tempValue = NetworkUtil.getCountdownSecond();
			if(tempValue > 0)
				tempValue = tempValue * 1000 + 1001;
			else
				//默认31秒
				tempValue = 31 * 1000 + 1001;
		}
		activity.countDownTimer = new RetryCountdownTimer(this, tempValue, 1000);
		activity.countDownTimer.start();
	}
}

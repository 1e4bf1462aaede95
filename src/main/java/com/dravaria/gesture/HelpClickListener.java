/*
 * Click handler that opens FingerprintActivity; REORDER_TO_FRONT brings an existing instance to
 * the front instead of stacking a new one.
 */
package com.dravaria.gesture;

import android.content.Intent;
import android.view.View;

import com.dravaria.fingerprint.FingerprintActivity;

/***
 * 打开指纹验证界面
 * 
 * 
 */
final class HelpClickListener implements View.OnClickListener {

	private LockActivity activity;

	HelpClickListener(LockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, FingerprintActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}

}

/*
 * Bound to the main looper whatever thread creates it, so PolicyThread's results reach
 * PolicyOperate on the main thread. Messages with any other what value are ignored.
 */
package com.dravaria.emo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程处理策略线程的结果: what 1 策略已获取, 执行本地校验; what 0 评估失败(arg1 结果, arg2 动作)
 */
final class PolicyHandler extends Handler {

	static final int MSG_CHECK_FAILED = 0;
	static final int MSG_POLICY_LOADED = 1;

	private final PolicyOperate operate;

	PolicyHandler(PolicyOperate operate) {
		super(Looper.getMainLooper());
		this.operate = operate;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_POLICY_LOADED) {
			operate.checkAppSafety();
		} else if (msg.what == MSG_CHECK_FAILED) {
			operate.reportCheckFailure(msg.arg1, msg.arg2);
		}
	}
}

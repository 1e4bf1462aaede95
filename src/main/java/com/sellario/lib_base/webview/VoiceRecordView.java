/*
 * Records voice clips for an owner that is either a BaseView or a BaseFragment, whichever
 * constructor supplied it. initView points the record button at GlobalValue.soundDir with a length
 * limit. When a recording completes, its bytes and length go to the owner as a Message with what =
 * -10. attachToParent adds the panel to the owner's root view, and the close button removes it
 * again.
 */
package com.sellario.lib_base.webview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.sellario.AGUI.arch.AGUIBaseView;
import com.sellario.MediaLib.audio.record.AudioRecordButton;
import com.sellario.MediaLib.audio.record.RecordButtonListener;
import com.sellario.lib_base.BaseFragment;
import com.sellario.lib_base.BaseView;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;

public class VoiceRecordView extends AGUIBaseView {
	private AudioRecordButton recordButton;// 录音按钮
	private ImageButton closeButton;// 关闭录音窗口
	private BaseView baseView;
	/**
	 * Passed to recordButton.setDuration in initView, so changing it later has no effect on a
	 * button that is already built.
	 */
	private int duration = 120;// 录音限制时长

	public VoiceRecordView(Activity activity, BaseFragment fragment) {
		super(activity);
		this.fragment = fragment;
		layoutInflater();
	}

	private BaseFragment fragment;

	public VoiceRecordView(Activity activity, BaseView baseView) {
		super(activity);
		this.baseView = baseView;
		layoutInflater();
	}

	// 绑定布局的id
	@Override
	public int attachLayoutId() {
		return R.layout.voice_rcd_hint_window2;
	}

	@Override
	public void initView() {
		recordButton = (AudioRecordButton) findViewById(R.id.btn_rcd);
		recordButton.setSaveFileDir(GlobalValue.soundDir);
		recordButton.setDuration(duration);
		closeButton = (ImageButton) findViewById(R.id.close);
	}

	@Override
	public void initEvent() {
		recordButton.setRecordButtonListener(new RecordButtonListener() {

			@Override
			public void onComplete(String file, int duration) {

				Message msg = new Message();
				msg.what = -10;
				Bundle bundle = new Bundle();
				bundle.putByteArray("voice", recordButton.getRecorderByte(file));
				// This duration is the callback parameter, which shadows the field, so the bundle
				// carries the recorded length rather than the limit.
				bundle.putInt("voiceTime", duration);
				msg.setData(bundle);
				// baseView takes precedence, and if neither owner is set, the message is dropped.
				if (baseView != null) {
					baseView.sendMessage(msg);
				} else {
					if (fragment != null) {
						fragment.sendMessage(msg);
					}
				}

			}

			@Override
			public void onCancel() {

			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeViewFromParent(getView());
			}
		});
	}
	public void attachToParent(){
		if (baseView != null) {
			addToParent((ViewGroup) baseView.getRootView());
        } else {
            if(fragment!=null){
            	addToParent((ViewGroup) fragment.getView());
            }
        }
	}

	@Override
	public void initData() {

	}

	@Override
	public void widgetOnClick(View children) {

	}

	@Override
	public void onClickRetry() {

	}

	@Override
	public void onViewDestroy() {

	}
}

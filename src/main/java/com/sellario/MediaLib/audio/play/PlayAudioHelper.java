/*
 * Plays audio files through one shared MediaPlayer and routes the sound to either the speaker or
 * the earpiece. The helper is a lazily created singleton that holds the application context, and
 * the player, the pause flag and the singleton itself are static. playSound creates or resets the
 * player, applies the routing and stream type for the current playMode, and starts playback along
 * with a 500 ms CountDownTimer that drives listener.onShowUI. pause, resume, stop and release all
 * act on that same player. A per-user mode is stored in SharedPreferences: setPlayMode writes it
 * and getPlayModeByLastTime loads it into playMode.
 */
package com.sellario.MediaLib.audio.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.Toast;

import java.io.File;

/**
 * @ClassName: PlayAudioHelper
 * @Description: 音频播放助手
 */
public class PlayAudioHelper {
	private Context context;
	public static final int MODE_SPEAKER = 0;// 免提模式
	public static final int MODE_EARPIECE = 1;// 听筒模式
	private static PlayAudioHelper playAudio;
	private static MediaPlayer mMediaPlayer;
	/**
	 * playSound reads this field, so a mode loaded or set beforehand decides how the next file is
	 * routed.
	 */
	private int playMode = MODE_SPEAKER;// 播放模式，默认扬声器模式
	/**
	 * Set by pause and cleared by stop and resume; resume does nothing unless this is true.
	 */
	private static boolean isPause;
	private AudioPlayStateListener listener;
	private CountDownTimer downTimer;
	private AudioManager audioManager = null;
	private PlayModeChangeListener mOnSpeakerListener;

	/**
	 * The user id is appended to this prefix, so each user has a separate preferences file holding
	 * one "mode" int.
	 */
	private static final String VOICE_PLAY_MODE_SETTING = "voice_play_mode_seeting_";

	private PlayAudioHelper(Context context) {
		// Only the application context is kept, so the static singleton holds no reference to the
		// caller's Activity.
		this.context = context.getApplicationContext();
	}

	public static PlayAudioHelper getHelper(Context context) {
		// Double-checked creation; once the instance exists, the context passed on later calls is
		// ignored.
		if (null == playAudio) {
			synchronized (PlayAudioHelper.class) {
				if (null == playAudio) {
					playAudio = new PlayAudioHelper(context);
				}
			}
		}
		return playAudio;
	}

	/**
	 * 获取上次保存的播放模式
	 *
	 * @return
	 */
	public int getPlayModeByLastTime(String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				VOICE_PLAY_MODE_SETTING + userId, Context.MODE_PRIVATE);
		// Also stores the value in playMode, so the next playSound uses the restored mode.
		playMode = sp.getInt("mode", MODE_SPEAKER);
		return playMode;
	}

	/**
	 * 设置播放模式
	 *
	 */
	public void setPlayMode(String userId, int playMode) {
		SharedPreferences sp = context.getSharedPreferences(
				VOICE_PLAY_MODE_SETTING + userId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("mode", playMode);
		editor.apply();

		this.playMode = playMode;
		if (this.playMode == MODE_EARPIECE) {
			Toast.makeText(context, "已切换至听筒模式", Toast.LENGTH_LONG).show();
			// While audio is playing, the routing is switched and the player is stopped and
			// re-prepared, so playback restarts from the start of the same data source.
			if (isPlaying()) {
				changeToEarpieceMode();
				mMediaPlayer.stop();
				try {
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The listener receives false for earpiece mode and true for speaker mode.
			if (mOnSpeakerListener != null) {
				mOnSpeakerListener.onPlayModeChanged(false);
			}
		} else if (this.playMode == MODE_SPEAKER) {
			Toast.makeText(context, "已切换至扬声器模式", Toast.LENGTH_LONG).show();
			if (isPlaying()) {
				changeToSpeakerMode();
				mMediaPlayer.stop();
				try {
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mOnSpeakerListener != null) {
				mOnSpeakerListener.onPlayModeChanged(true);
			}
		}
	}

	/**
	 * 切换到听筒模式
	 */
	private void changeToEarpieceMode() {
		// Any exception from AudioManager is printed and swallowed.
		try {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.setSpeakerphoneOn(false);
				// API 11 and above use communication mode; older releases use in-call mode.
				if (Build.VERSION.SDK_INT >= 11) {
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				} else {
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
				// Raises the voice-call stream to its maximum volume; flag 0 shows no volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager
								.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换至扬声器模式
	 */
	public void changeToSpeakerMode() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * 播放音频
	 *
	 * @param filePath
	 *            指定播放音频
	 */
	public void playSound(final String filePath,
                          final AudioPlayStateListener listener) {
		// A missing file is reported to the listener and nothing is played.
		File file = new File(filePath);
		if (!file.exists()) {
			if (null != listener) {
				listener.onError("音频文件不存在");
			}
			return;
		}
		this.listener = listener;
		// The player and its error listener are created once; later calls reset it to the idle
		// state so a new data source can be set.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// This reads the listener of the most recent playSound call. Returning false
					// lets MediaPlayer also call the completion listener.
					mMediaPlayer.reset();
					if (null != PlayAudioHelper.this.listener) {
						PlayAudioHelper.this.listener.onError("播放出错");
					}
					return false;
				}
			});
		} else {
			mMediaPlayer.reset();
		}
		try {
			// Routing and stream type are applied before setDataSource and prepare, because
			// MediaPlayer takes the stream type only before preparing.
			if (playMode == MODE_SPEAKER) { // 扬声器模式
				changeToSpeakerMode();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else if (playMode == MODE_EARPIECE) { // 听筒模式
				changeToEarpieceMode();
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion releases the player and timer, so the next playSound
							// builds a fresh player; it notifies the listener captured from this
							// call.
							release();
							// 播放结束
							if (null != listener) {
								listener.onComplete();
							}
						}
					});
			mMediaPlayer.setDataSource(filePath);
			// prepare is synchronous; failures from setDataSource, prepare or start all land in
			// the catch below.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// 开始播放
			if (null != listener) {
				listener.onStart();
			}
			// Cancels any earlier timer so only one drives onShowUI.
			if (downTimer != null) {
				downTimer.cancel();
			}
			// Runs for the clip's length in milliseconds and ticks about every 500 ms; ticks call
			// onShowUI only while the player is playing.
			downTimer = new CountDownTimer(mMediaPlayer.getDuration(), 500) {
				@Override
				public void onFinish() {
				}

				@Override
				public void onTick(long millisUntilFinished) {
					if (null != listener && isPlaying()) {
						listener.onShowUI();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (null != listener) {
				listener.onError(e.getMessage());
			}
			// After a failure, release nulls the player so the next call starts clean.
			release();
		}
	}

	/**
	 *
	 * 播放暂停
	 *
	 */
	public void pause() {
		// Acts only while audio is actually playing; otherwise no callback fires.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
			if (null != listener) {
				listener.onPause();
			}
			if (downTimer != null) {
				downTimer.cancel();
			}
		}
	}

	/**
	 * 停止播放
	 *
	 */
	public void stop() {
		// Like pause, this does nothing unless audio is playing.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			isPause = false;
			if (null != listener) {
				listener.onStop();
			}
			if (downTimer != null) {
				downTimer.cancel();
			}
		}
	}

	/**
	 * 是否正在播放
	 *
	 * @return
	 */
	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	/**
	 * 播放继续
	 *
	 */
	public void resume() {
		// Runs only after pause has set the flag; CountDownTimer.start counts again from the
		// timer's full length.
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
			if (null != listener) {
				listener.onStart();
			}
			if (downTimer != null) {
				downTimer.start();
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Nulling the player makes isPlaying return false and makes the next playSound create a
		// new player with its error listener.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (downTimer != null) {
			downTimer.cancel();
			downTimer = null;
		}
		if (audioManager != null) {
			audioManager = null;
		}
	}

	/**
	 * 设置播放方式改变监听器
	 *
	 * @param listener
	 */
	public void setOnSpeakerListener(PlayModeChangeListener listener) {
		// A null argument is ignored, so an existing listener stays in place.
		if (listener == null) {
			return;
		}
		mOnSpeakerListener = listener;
	}

	/**
	 * onPlayModeChanged receives true when output switched to the speaker and false for the
	 * earpiece.
	 */
	public interface PlayModeChangeListener {
		void onPlayModeChanged(boolean isOnSpeaker);
	}

}

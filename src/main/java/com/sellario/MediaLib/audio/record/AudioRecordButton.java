/*
 * A press-and-hold button that records voice through VoiceRecorder and shows a dialog with a
 * countdown and a volume level. A long click sets state to READY and starts recording into
 * targetDirPath. Touch DOWN switches to the pressed look. MOVE switches between RECORDING and
 * CANCEL depending on how far the finger has risen above the button. UP stops or cancels the
 * recorder and restores the idle look. As a VoiceRecordListener, the button receives the
 * recorder's callbacks, updates the dialog, and forwards completion and cancellation to
 * RecordButtonListener. state, isRecording and voiceRecorder are shared between the touch handler
 * and these callbacks.
 */
package com.sellario.MediaLib.audio.record;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.MediaLib.R;
import com.sellario.MediaLib.utils.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @ClassName: AudioRecordButton
 * @Description: 录音button
 */
public class AudioRecordButton extends AppCompatButton implements
        VoiceRecordListener {
    // 状态常量
    private final static int STATE_IDLE = -1;
    /**
     * READY exists only between the long click and startRecord; a successful start moves to
     * RECORDING.
     */
    private final static int STATE_READY = 1;
    private final static int STATE_RECORDING = 2;
    private final static int STATE_END = 3;
    private final static int STATE_CANCEL = 4;
    // state
    private int state = STATE_IDLE;
    /**
     * Filled on DOWN with the button's position; MOVE uses location[1], the top edge, as its
     * reference.
     */
    private int[] location = new int[2];
    /**
     * Gates the MOVE handling; it is set only after recording starts and cleared by UP and by the
     * recorder callbacks.
     */
    private boolean isRecording = false;// ture-正在录音,false-未录音
    // 录音dialog
    private Dialog recordDialog;
    private RecordButtonListener recordButtonListener;
    private TextView timeTxt;
    private LinearLayout recordHint;
    private LinearLayout recordCancel;
    private ImageView recordShort;
    private ImageView volume;
    private Context context;
    // Background Drawable
    private Drawable initBackgroundDrawable;
    private Drawable recordBackgroundDrawable;
    private int initTextColor;
    private int recordTextColor;
    private VoiceRecorder voiceRecorder;
    // 录音的最大时长，默认1分钟
    private final static int MAX_COUNT_TIME = 60;
    private static final String TAG = "AudioRecordButton";
    // 保存的目录
    private String targetDirPath;
    /**
     * Maximum length in seconds passed to VoiceRecorder.setDuration; only the two-argument
     * constructor and setDuration assign it.
     */
    private int duration;

    /**
     * Sets only the context: it installs no long-click listener, leaves targetDirPath null and
     * duration 0, and does not call initView.
     */
    public AudioRecordButton(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the normal and pressed drawables and text colours, with colours defaulting to black,
     * and recycles the TypedArray before applying the idle look.
     */
    public AudioRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.AudioRecordButton, defStyle, 0);
        initBackgroundDrawable = array
                .getDrawable(R.styleable.AudioRecordButton_backgroundDrawableNormal);
        recordBackgroundDrawable = array
                .getDrawable(R.styleable.AudioRecordButton_backgroundDrawablePress);

        initTextColor = array.getColor(
                R.styleable.AudioRecordButton_textColorNormal, Color.BLACK);
        recordTextColor = array.getColor(
                R.styleable.AudioRecordButton_textColorPress, Color.BLACK);

        array.recycle();

        this.context = context;
        initView();
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        // Delegating first applies the styled attributes and initView, then the defaults and
        // long-click listener are added.
        this(context, attrs, 0);
        this.context = context;
        this.duration = MAX_COUNT_TIME;

        // Default directory is external storage, then the package name, then VoiceRecord/.
        targetDirPath = Environment.getExternalStorageDirectory().toString()
                + "/" + context.getPackageName()
                + "/VoiceRecord/";

        // Recording begins on a long click rather than on DOWN; returning true consumes it, so no
        // click follows.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                changeState(STATE_READY);
                startRecord();
                return true;
            }
        });
        setText("按住  说话");
    }

    private void initView() {
        // When the attribute gave no drawable, the built-in resource is used instead.
        if (initBackgroundDrawable != null) {
            setBackground(initBackgroundDrawable);
        } else {
            setBackgroundResource(R.drawable.start_record_bg);
        }
        setTextColor(initTextColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // Position taken at press time for the MOVE distance check.
                this.getLocationInWindow(location);
                if (recordBackgroundDrawable != null) {
                    setBackground(recordBackgroundDrawable);
                } else {
                    setBackgroundResource(R.drawable.recording_bg);
                }
                setTextColor(recordTextColor);
                break;
            case MotionEvent.ACTION_UP: //放开
                // RECORDING finishes normally, and the recorder then calls onComplete or toShort.
                // CANCEL deletes the file and fires onCancel. Any other state, such as IDLE after
                // the time limit already stopped the recorder, only resets the UI.
                if (state == STATE_RECORDING && voiceRecorder != null) {//正常结束
                    voiceRecorder.stopRecord();
                } else if (state == STATE_CANCEL && voiceRecorder != null) {
                    voiceRecorder.cancelRecord();
                }
                // Drops the recorder so the next long press builds a new one.
                voiceRecorder = null;
                changeState(STATE_IDLE);
                isRecording = false;
                setText("按住  说话");
                postDelayed(new Runnable() {
                    public void run() {
                        // Both this handler and onComplete post a dismissal; whichever runs second
                        // finds recordDialog null and does nothing.
                        if (recordDialog != null && recordDialog.isShowing()) {
                            recordDialog.dismiss();
                            recordDialog = null;
                        }
                    }
                }, 100); //停留0.1秒再消失dialog
                if (initBackgroundDrawable != null) {
                    setBackground(initBackgroundDrawable);
                } else {
                    setBackgroundResource(R.drawable.start_record_bg);
                }
                setTextColor(initTextColor);
                break;
            case MotionEvent.ACTION_MOVE: //移动
                if (isRecording) {
                    // Pixels the finger sits above the button's top edge; for example, location[1]
                    // 1000 and rawY 900 give 100. That value, after ScreenUtils.dip2px, must
                    // exceed 250 to enter CANCEL.
                    int top = (int) (location[1] - event.getRawY());
                    if (event.getRawY() < location[1]
                            && ScreenUtils.dip2px(context, top) > 250) {
                        changeState(STATE_CANCEL);
                        setText("松开手指，取消发送");
                        if (recordDialog != null) {
                            recordHint.setVisibility(View.GONE);
                            recordShort.setVisibility(View.GONE);
                            recordCancel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Sliding back below the threshold returns to RECORDING, so releasing then
                        // saves the recording instead of discarding it.
                        changeState(STATE_RECORDING);
                        setText("松开  结束");
                        if (recordDialog != null) {
                            recordHint.setVisibility(View.VISIBLE);
                            recordShort.setVisibility(View.GONE);
                            recordCancel.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Passing the event on keeps View's long-press detection working, and that detection is
        // what starts recording.
        return super.onTouchEvent(event);
    }

    private void changeState(int state) {
        this.state = state;
    }

    // 开始录音
    private void startRecord() {
        // Proceeds only right after the long click has set READY.
        if (state == STATE_READY) {
            // Cancels any leftover recorder, which deletes its file and fires onCancel back
            // through this button.
            if (voiceRecorder != null) {
                voiceRecorder.cancelRecord();
            }
            // A new recorder per press, reporting to this button, with the current directory and
            // duration.
            voiceRecorder = VoiceRecorder.with(context)
                    .setTargetDirPath(targetDirPath).setListener(this)
                    .setDuration(duration).build();
            try {
                // The file name is the current time in milliseconds plus ".amr". startRecord calls
                // onStart before it returns, so the dialog is already showing when state becomes
                // RECORDING.
                voiceRecorder.startRecord(System.currentTimeMillis() + ".amr");
            } catch (IOException e) {
                // The IOException is printed and the button returns to IDLE.
                e.printStackTrace();
                voiceRecorder = null;
                changeState(STATE_IDLE);
                return;
            }
            // RECORDING and isRecording are set only after the recorder has started without an
            // exception.
            changeState(STATE_RECORDING);
            isRecording = true;
            setText("松开  结束");
        }
    }

    /**
     * 设置音频文件保存的目录文件夹
     *
     * @param targetDirPath
     */
    public void setSaveFileDir(String targetDirPath) {
        // A null or empty path is ignored and the previous directory is kept; the recorder's
        // builder appends a missing trailing '/'.
        if (!TextUtils.isEmpty(targetDirPath)) {
            this.targetDirPath = targetDirPath;
        }
    }

    /**
     * 设置最大录制时间， 默认1分钟
     *
     * @param duration
     */
    public void setDuration(int duration) {
        // Values of 1 or less are ignored, so 0 keeps the current limit.
        if (duration > 1) {
            this.duration = duration;
        }
    }

    /**
     * button 录音事件回调接口
     *
     * @param recordButtonListener
     */
    public void setRecordButtonListener(
            RecordButtonListener recordButtonListener) {
        this.recordButtonListener = recordButtonListener;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart.");
        // showRecordDialog is the only place that assigns recordHint, recordCancel, recordShort,
        // timeTxt and volume, which is why other callbacks check recordDialog before touching
        // them.
        showRecordDialog();
        if (recordDialog != null) {
            recordHint.setVisibility(View.VISIBLE);
            recordCancel.setVisibility(View.GONE);
            recordShort.setVisibility(View.GONE);
        }
    }

    @Override
    public void toShort() {
        // The recorder calls this when under one whole second elapsed, after deleting the file;
        // the UP handler then resets the state and the look.
        isRecording = false;
        Log.d(TAG, "toShort.");
        if (recordDialog != null) {
            recordHint.setVisibility(View.GONE);
            recordCancel.setVisibility(View.GONE);
            recordShort.setVisibility(View.VISIBLE);
        }
        Toast.makeText(context, "录音时间太短", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        // Only clears the flag and notifies; the UP handler restores the button itself.
        isRecording = false;
        if (null != recordButtonListener) {
            recordButtonListener.onCancel();
        }
        Log.d(TAG, "onCancel.");
    }

    @Override
    public void onComplete(String finishPath, int duration) {
        // This can arrive from stopRecord on UP, or when the recorder's timer reaches the limit
        // while the finger is still down. It resets the UI itself so the second case works, and
        // the later UP then finds IDLE.
        isRecording = false;
        if (voiceRecorder != null) {
            voiceRecorder = null;
        }
        changeState(STATE_IDLE);
        setText("按住  说话");
        postDelayed(new Runnable() {
            public void run() {
                if (recordDialog != null && recordDialog.isShowing()) {
                    recordDialog.dismiss();
                    recordDialog = null;
                }
            }
        }, 100); //停留0.1秒再消失dialog

        if (initBackgroundDrawable != null) {
            setBackground(initBackgroundDrawable);
        } else {
            setBackgroundResource(R.drawable.start_record_bg);
        }
        setTextColor(initTextColor);

        if (null != recordButtonListener) {
            // duration is in whole seconds, as computed by the recorder.
            recordButtonListener.onComplete(finishPath, duration);
        }
        Log.d(TAG, "onComplete path[" + finishPath + "] duration["+duration+"]");
    }

    @Override
    public void onCountDown(int leftTime) {
        if (recordDialog != null) {
            // Above 10 seconds only "Ns" is shown; at 10 or fewer the text becomes a
            // remaining-time reminder.
            if (leftTime > 10) {
                timeTxt.setText(leftTime + "s");
            } else {
                timeTxt.setText("你还可以说 " + leftTime + " s");
            }
        }
    }

    @Override
    public void onAmplitude(int level) {
        if (recordDialog != null && recordDialog.isShowing()) {
            // The recorder computes 7 * maxAmplitude / 32768 + 1, so an amplitude of 16384 gives
            // level 4. Any value outside 1–6, including 0, shows amp7.
            switch (level) {
                case 1:
                    volume.setImageResource(R.drawable.amp1);
                    break;
                case 2:
                    volume.setImageResource(R.drawable.amp2);
                    break;
                case 3:
                    volume.setImageResource(R.drawable.amp3);
                    break;
                case 4:
                    volume.setImageResource(R.drawable.amp4);
                    break;
                case 5:
                    volume.setImageResource(R.drawable.amp5);
                    break;
                case 6:
                    volume.setImageResource(R.drawable.amp6);
                    break;
                case 7:
                    volume.setImageResource(R.drawable.amp7);
                    break;
                default:
                    volume.setImageResource(R.drawable.amp7);
                    break;
            }
        }
    }

    // 显示录音dialog
    private void showRecordDialog() {
        // A new dialog for each recording; it cannot be cancelled, so back presses and outside
        // touches leave it open while the button is held.
        recordDialog = new Dialog(context, R.style.RecordDialog);
        recordDialog.setCanceledOnTouchOutside(false);
        recordDialog.setCancelable(false);
        recordDialog.show();
        recordDialog.getWindow().setContentView(R.layout.audio_record_dialog);

        View view = LayoutInflater.from(context).inflate(
                R.layout.audio_record_dialog, null);
        // The inflated view replaces the layout set above, and the child views below are looked up
        // in this instance.
        recordDialog.getWindow().setContentView(view);

        recordHint = (LinearLayout) view.findViewById(R.id.record_hint);
        recordCancel = (LinearLayout) view.findViewById(R.id.record_cancel);
        timeTxt = (TextView) view.findViewById(R.id.timeText);
        volume = (ImageView) view.findViewById(R.id.volume);
        recordShort = (ImageView) view.findViewById(R.id.record_short);

        Window dialogWindow = recordDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Sizes the dialog to its content, centred on screen.
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    /**
     * Returns null when the file is missing or cannot be opened. The array is sized by available()
     * and filled by one read, and read errors are swallowed.
     */
    public byte[] getRecorderByte(String url) {

        File file = new File(url);

        if (file.exists()) {
            FileInputStream fis = null;
            byte[] byte_sound = null;
            try {
                fis = new FileInputStream(file);
                byte_sound = new byte[fis.available()];
                fis.read(byte_sound);
            } catch (IOException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
            return byte_sound;
        }
        return null;

    }
}

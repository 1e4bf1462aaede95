/*
 * Base screen that locks portrait, pans the window for the soft keyboard, supports swipe-to-close
 * through SwipeBackActivityHelper, and shows a network-status snackbar driven by a connectivity
 * broadcast receiver. Screen content comes from a BaseView passed to setBaseView, and the activity
 * forwards resume, pause, activity results and teardown to it. Messages posted to the handler
 * reach handleMessage, where code 100 shows a toast and 200 an error dialog. showLoading keeps one
 * loading dialog and reuses it while the requested text stays the same, and hideLoading dismisses
 * it.
 */
package com.sellario.lib_base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.gyf.barlibrary.ImmersionBar;
import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;
import com.sellario.AGUI.swipeback.SwipeBackLayout;
import com.sellario.AGUI.swipeback.Utils;
import com.sellario.AGUI.swipeback.app.SwipeBackActivityBase;
import com.sellario.AGUI.swipeback.app.SwipeBackActivityHelper;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends AppCompatActivity implements SwipeBackActivityBase {
    public String className;
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity
     * reachable.
     */
    private final Handler handler = new MyHandler(this);
    private BaseView baseView;
    private TSnackbar networkSnackbar;
    /**
     * Assigned in registerNetworkReceiver during onCreate; onDestroy unregisters it only when it
     * is non-null.
     */
    private NetworkChangeReceiver networkReceiver;
    // 沉浸式状态栏
    private ImmersionBar immersionBar;
    //向右滑动返回上一层
    private SwipeBackActivityHelper swipeBackHelper;
    private Dialog loadingDialog;
    /**
     * Text of the dialog last built in the changed-text branch of showLoading. Each new request is
     * compared with it to decide whether the existing dialog can be reused.
     */
    private String loadingText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onPostCreate and any getSwipeBackLayout call, because those
        // dereference it without a null check.
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
        //初始化软键盘异常事件
        initSoftInputMode();

        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //无网连接
        initNetworkSnackbar();

        //注册网络检测广播事件
        registerNetworkReceiver();

        // Assigned last, so it is still null inside initSoftInputMode or registerNetworkReceiver
        // if a subclass override reads it.
        className = getClass().getSimpleName();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     * BaseView inflates its layout in its own constructor, so getRootView already has a view here.
     * Storing baseView is what turns on forwarding of resume, pause, results and release. A null
     * argument throws at getRootView.
     */
    protected void setBaseView(BaseView baseView) {
        this.baseView = baseView;
        setContentView(baseView.getRootView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (baseView != null) {
            baseView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (baseView != null) {
            baseView.onPause();
        }
    }

    /**
     * 初始化软键盘异常事件
     */
    protected void initSoftInputMode() {
        //软键盘弹起时布局不压缩
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击EditText区域和非EditText区域，处理键盘的隐藏和显示
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Focus may be null or a non-EditText view. isOutsideEditText returns false for both,
            // so view.getWindowToken below is only reached with a focused EditText.
            View view = getCurrentFocus();
            //点击的不是输入框区域，保留点击EditText的事件
            if (isOutsideEditText(view, ev)) {
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }

        // Events other than ACTION_DOWN go straight to the window's view hierarchy and, if no view
        // consumes them, to onTouchEvent.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its on-window
     * rectangle; null or any other view gives false. The comparisons are strict, so a touch
     * exactly on an edge counts as outside. Example: an EditText at (0, 100) sized 300x50 spans x
     * 0..300 and y 100..150, so a tap at (150, 200) returns true and the keyboard is hidden.
     */
    public boolean isOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], right = left + view.getWidth(), bootom = top + view.getHeight();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bootom) {
                //点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Must run before registerNetworkReceiver in onCreate, because NetworkChangeReceiver.onReceive
     * dereferences networkSnackbar.
     */
    private void initNetworkSnackbar() {
        networkSnackbar = TSnackbar.a(findViewById(android.R.id.content), "网络连接失败,请检查您的网络设置", 0);
        networkSnackbar.a(R.drawable.network_sign_xh, 20.0F);
        View snackbarView = networkSnackbar.a();
        TextView textView = snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbarView.setBackgroundColor(Color.parseColor("#A0333333"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (baseView != null) {
            baseView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        if (baseView != null) {
            // onDestroy calls release again. BaseView.release nulls its handler on the first call,
            // so the second call does nothing.
            baseView.release();
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.a();
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (baseView != null) {
            baseView.release();
        }
        // Only a dialog that is still showing is dismissed, so a dialog left open at teardown does
        // not stay attached to the destroyed window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    //=======================消息处理机制======================

    static class MyHandler extends Handler {
        WeakReference<BaseActivity> activityRef;

        MyHandler(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been collected, and the message is then
            // dropped.
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Code 100 shows the bundle's "text" as a normal toast. Code 200 opens a cancelable dialog
     * with that text, and both of its buttons only dismiss it. Any other code is ignored, so a
     * subclass that overrides this should call super to keep these two.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            /**吐司*/
            ToastUtil.showToast(msg.getData().getString("text"), ToastLevel.NORMAL_TOAST);
        } else if (msg.what == 200) {
            /**弹窗*/
            new AGUIDialog.Builder(this)
                    .setContent(msg.getData().getString("text"))
                    .setNegativeButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelableOutSide(true)
                    .setCancelable(true)
                    .setTitle("异常")
                    .asType(1)
                    .show();
        }
    }

    /**
     * Does nothing while finishing. When text equals the previous text (TextUtils.equals also
     * treats two nulls as equal), the existing dialog is reshown, or is built once if none exists.
     * Otherwise the old dialog is dismissed and a new one is built with the new text. Example:
     * showLoading("A") builds a dialog, hideLoading dismisses it, a second showLoading("A") just
     * shows the same instance again, and showLoading("B") replaces it.
     */
    public void showLoading(String text) {
        if (this.isFinishing()) {
            return;
        }
        if (TextUtils.equals(text, loadingText)) {//相同的内容,正常显示
            if (loadingDialog == null) {
                // Reached only when the text matches but no dialog exists yet, as on a first call
                // with null text, because loadingText starts out null.
                loadingDialog = new Dialog(this, R.style.LoadingDialog);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
                View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog_view, null);
                TextView textView = (TextView) view.findViewById(R.id.infoText);
                textView.setText(text);
                loadingDialog.setContentView(view);

                Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.9f; //透明度
                window.setAttributes(lp);
                loadingDialog.show();
            } else {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        } else {//内容不相同
            // Recorded before building, so the next call with the same text takes the reuse
            // branch.
            loadingText = text;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new Dialog(this, R.style.LoadingDialog);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            loadingDialog.getWindow().setContentView(R.layout.progress_dialog_view);
            View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog_view, null);
            loadingDialog.getWindow().setContentView(view);
            TextView textView = (TextView) view.findViewById(R.id.infoText);
            textView.setText(text);

            Window window = loadingDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 0.9f; //透明度
            window.setAttributes(lp);
            loadingDialog.show();
        }
    }

    /**
     * Does nothing once the activity is finishing. In that case onDestroy dismisses a dialog that
     * is still visible.
     */
    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Non-static inner class, so onReceive can reach the enclosing activity's networkSnackbar. It
     * calls c() when an active network is available and b() otherwise, including when there is no
     * active network at all.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                networkSnackbar.c();
            } else {
                networkSnackbar.b();
            }
        }
    }

    /**
     * Protected so subclasses can replace it. networkReceiver must be assigned here for onDestroy
     * to unregister it.
     */
    protected void registerNetworkReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }

}

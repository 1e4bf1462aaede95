/*
 * Inflates a layout for a BaseActivity and holds the views and events built from it. The activity
 * shows getRootView through setBaseView and forwards its lifecycle calls here. A weakly held
 * handler delivers posted messages to handleMessage, which dismisses the activity's loading dialog
 * and then shows a toast for code 100 or an error dialog for 200. release clears pending messages
 * and nulls the handler, and after that every sendMessage overload drops its message.
 */
package com.sellario.lib_base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;

import java.lang.ref.WeakReference;

public abstract class BaseView {
    private LayoutInflater inflater;
    public View rootView = null;
    public String className = "";
    public Handler handler = new MyHandler(this);
    public BaseActivity activity;

    /**
     * @param activity：父activity指针
     * @param layoutID：布局ID
     */
    public BaseView(BaseActivity activity, int layoutID) {
        // activity must be set before inflateView, which asks it for the LayoutInflater service.
        // initViews and initEvents run inside this constructor, before a subclass's own field
        // initializers and constructor body, so fields set there are not yet available to them.
        this.activity = activity;
        className = getClass().getSimpleName();
        inflateView(layoutID);
    }

    //================================分割线========================

    private void inflateView(int layoutID) {
        if (null == inflater) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with no parent, so layout_ attributes on the layout's root element are not
        // applied.
        rootView = inflater.inflate(layoutID, null);
        initViews();
        initEvents();
    }

    protected abstract void initViews();

    protected abstract void initEvents();

    /**
     * Unchecked cast, as in BaseFragment.findView, and the search covers only rootView's subtree.
     */
    public <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    public View getRootView() {
        return rootView;
    }

    protected abstract void onResume();

    protected abstract void onPause();


    //=========消息处理机制========================
    static class MyHandler extends Handler {
        WeakReference<BaseView> viewRef;

        MyHandler(BaseView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseView view = viewRef.get();
            if (view != null) {
                view.handleMessage(msg);
            }
        }
    }

    public void sendMessage(int what, Object obj, Bundle bundle, long delayMills) {
        Message msg = new Message();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        if (bundle != null) {
            msg.setData(bundle);
        }
        // Checked after the message is built, so once release has run the message is simply
        // discarded.
        if (handler == null) {
            return;
        }
        if (delayMills <= 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delayMills);
        }
    }

    public void sendMessage(int what, Object obj, Bundle bundle) {
        sendMessage(what, obj, bundle, 0);
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, obj, null, 0);
    }

    public void sendMessage(int what, Bundle bundle) {
        sendMessage(what, null, bundle, 0);
    }

    public void sendMessage(int what) {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(what);
    }

    public void sendMessage(Message msg) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(msg);
    }


    public void showToast(String msg, ToastLevel type) {
        ToastUtil.showToast(msg, type);
    }

    public void showToast(String msg) {
        ToastUtil.showSuccessToast(msg);
    }

    /**
     * hideLoading runs first for both codes, so the activity's loading dialog is dismissed before
     * the toast or error dialog appears. Other codes leave it showing.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            hideLoading();
            /**吐司*/
            ToastUtil.showToast(msg.getData().getString("text"), ToastLevel.NORMAL_TOAST);
        } else if (msg.what == 200) {
            hideLoading();
            /**弹窗*/
            new AGUIDialog.Builder(activity)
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
     * Releases first, then finishes. BaseActivity.finish calls release again, which finds handler
     * null and does nothing.
     */
    public void finish() {
        release();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears every pending message and callback, including
     * delayed ones, so none of them reaches handleMessage afterwards. Nulling the handler turns
     * later sends into no-ops.
     */
    protected void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Called by BaseActivity.onActivityResult after its own super call; it does nothing by
     * default.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void showLoading(String text) {
        if (activity != null) {
            activity.showLoading(text);
        }
    }

    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    /**
     * Follows the same order as BaseFragment.showMessage. Offline gives a 200 dialog whatever msg
     * is; online, an empty msg sends nothing and any other text sends a 100 toast.
     */
    public void showMessage(String msg) {
        if (!AppUtil.isNetworkAvailable(activity)) {//连接错误
            Bundle bundle = new Bundle();
            bundle.putString("text", "请检查网络可用后再重试");
            sendMessage(200, bundle);
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("text", msg);
        sendMessage(100, bundle);
    }
}

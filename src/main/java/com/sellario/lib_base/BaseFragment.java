/*
 * Base fragment that inflates the subclass's layout from getLayoutId and offers typed view lookup
 * within it. A weakly held handler routes posted messages to handleMessage, where code 100 shows a
 * toast and 200 an error dialog. showMessage chooses between the two based on network
 * availability. Loading indicators are delegated to the host activity when it is a BaseActivity.
 */
package com.sellario.lib_base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellario.AGUI.dialog.AGUIDialog;
import com.sellario.AGUI.dialog.IDialog;

import java.lang.ref.WeakReference;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected String className;
    //========为了防止内存泄漏,有些地方使用内部类,改为静态类===============
    protected final Handler handler = new MyHandler(this);


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. findView relies on rootView being set here.
        rootView = inflater.inflate(getLayoutId(), container, false);
        className = this.getClass().getSimpleName();
        return rootView;
    }

    protected abstract int getLayoutId();

    /**
     * The cast is unchecked and the type is inferred from the assignment, so a wrong target type
     * fails with ClassCastException at the caller. Calling this before onCreateView dereferences a
     * null rootView.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }


    //***************************消息处理机制****************************************
    static class MyHandler extends Handler {
        WeakReference<BaseFragment> fragmentRef;

        MyHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been collected, and the message is then dropped.
            BaseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    /**
     * Uses the same two codes as BaseActivity.handleMessage. The dialog is built with
     * getActivity(), which returns null while the fragment is not attached.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            /**吐司*/
            ToastUtil.showToast(msg.getData().getString("text"), ToastLevel.NORMAL_TOAST);
        } else if (msg.what == 200) {
            /**弹窗*/
            new AGUIDialog.Builder(getActivity())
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

    public Handler getHandler() {
        return handler;
    }

    /**
     * obj and bundle are set only when non-null. A delay of zero or less sends at once; otherwise
     * the message is delivered after delayMills milliseconds.
     */
    public void sendMessage(int what, Object obj, Bundle bundle, long delayMills) {
        Message msg = new Message();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        if (bundle != null) {
            msg.setData(bundle);
        }
        if (delayMills <= 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delayMills);
        }
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, obj, null, 0);
    }

    public void sendMessage(int what, Bundle bundle) {
        sendMessage(what, null, bundle, 0);
    }

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    //=============吐司==================
    public void showToast(String msg, ToastLevel type) {
        ToastUtil.showToast(msg, type);
    }

    /**
     * Does nothing when the fragment is detached or its activity is not a BaseActivity.
     */
    public void showLoading(String text) {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoading(text);
        }
    }

    public void hideLoading() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }

    /**
     * The network check comes first, so when AppUtil.isNetworkAvailable reports false, a 200
     * dialog with the fixed retry text is sent even for an empty msg. Otherwise an empty or null
     * msg sends nothing, and any other text goes out as a 100 toast. Example: offline with "Saved"
     * gives the error dialog, while online with "" gives nothing.
     */
    public void showMessage(String msg) {
        if (!AppUtil.isNetworkAvailable(getContext())) {//连接错误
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


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

package com.sellario.AGUI.arch;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellario.AGUI.widget.AGUIToast;

/**
 * A view controller for a screen: the subclass names its layout, and layoutInflater() inflates
 * it, then runs initView, initData and initEvent. Views given this as their click listener go to
 * widgetOnClick.
 */
public abstract class AGUIBaseView implements View.OnClickListener {
    protected Activity context;
    private View rootView;

    public AGUIBaseView(Activity context) {
        this.context = context;
    }

    public abstract int attachLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract void widgetOnClick(View v);

    public abstract void onClickRetry();

    public abstract void onViewDestroy();

    protected void layoutInflater() {
        rootView = LayoutInflater.from(context).inflate(attachLayoutId(), null);
        initView();
        initData();
        initEvent();
    }

    public View getView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void addToParent(ViewGroup parent) {
        if (parent != null && rootView.getParent() == null) {
            parent.addView(rootView);
        }
    }

    public void removeViewFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * type is one of AGUIToast's TOAST_TYPE_ values.
     */
    public void showToast(String text, int type) {
        AGUIToast.showToast(context, text, type);
    }

    public void finish() {
        context.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        widgetOnClick(v);
    }
}

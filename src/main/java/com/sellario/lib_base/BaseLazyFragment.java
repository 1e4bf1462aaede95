/*
 * Defers a one-time onLazyLoad until the view exists and the fragment's user-visible hint is true.
 * onViewCreated runs initViews and initData, then arms needsLazyLoad, and setUserVisibleHint fires
 * the load later if the fragment was not yet visible. A subclass that returns false from
 * isLazyLoadEnabled gets onLazyLoad right after view creation instead.
 */
package com.sellario.lib_base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLazyFragment extends BaseFragment {
    protected View lazyRootView;
    protected Activity hostActivity;
    protected boolean needsLazyLoad;
    protected boolean isVisibleToUser;
    public String lazyClassName;

//    *************************************************
//1、onCreate方法的调用晚于onAttach,并且要保证调用onAttach的时候,此Fragment已经与Activity绑定了，那么调用该Activity就是就要放到onAttach方法中
// 2、onCreate中是不能获取Activity中的控件的，可是有些时候，我们需要操作Activity中的控件来刷新界面的。那么这个时候，就要在onViewCreated中来操作。从Fragment的完整生命周期上来整个是否可见，这个方法才刚开始
// 而setUserVisibleHint还在它之前，因此这两个方法的调用时机还有先后：setUserVisibleHint -> onCreate -> onViewCreated
//    *************************************************

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the context it is attached with is not an Activity.
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lazyClassName = getClass().getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces BaseFragment.onCreateView without calling it, so BaseFragment's rootView and
        // className stay null. findView is overridden below to use lazyRootView instead.
        lazyRootView = inflater.inflate(getLayoutId(), container, false);
        return lazyRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**查找控件*/
        initViews();
        initData();

        // Trace: created while hidden, needsLazyLoad becomes true and lazyLoad waits because the
        // hint is false. Then setUserVisibleHint(true) goes through onUserVisible to lazyLoad,
        // which loads and clears the flag, so later visibility changes do not reload until the
        // view is created again.
        if (isLazyLoadEnabled()) {
            needsLazyLoad = true;
            lazyLoad();
        } else {
            onLazyLoad();
        }
    }

    protected abstract void initViews();

    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // If the hint arrives before onViewCreated, needsLazyLoad is still false and nothing
        // loads. onViewCreated then loads directly when the hint is already true.
        if (getUserVisibleHint()) {
            isVisibleToUser = true;
            onUserVisible();
        } else {
            isVisibleToUser = false;
            onInvisible();
        }
    }

    protected void onInvisible() {
    }

    /**
     * A subclass that overrides this must call super, or a deferred load never runs.
     */
    protected void onUserVisible() {
        lazyLoad();
    }

    private void lazyLoad() {
        if (getUserVisibleHint() && needsLazyLoad) {
            needsLazyLoad = false;
            onLazyLoad();
        }
    }

    protected void onLazyLoad() {
    }

    protected boolean isLazyLoadEnabled() {
        return true;
    }

    @Override
    protected <T extends View> T findView(int viewId) {
        return (T) lazyRootView.findViewById(viewId);
    }
}

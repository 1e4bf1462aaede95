/*
 * Base activity that wires in swipe-back through SwipeBackActivityHelper and drives the subclass
 * through fixed hooks. The helper's layout is created in onCreate and wraps the content in
 * onPostCreate. Then initView, initData and initEvent run in that order. Clicks on views that use
 * the activity as listener go to widgetOnClick, and onViewDestroy runs from finish.
 */
package com.sellario.AGUI.arch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sellario.AGUI.swipeback.SwipeBackLayout;
import com.sellario.AGUI.swipeback.Utils;
import com.sellario.AGUI.swipeback.app.SwipeBackActivityBase;
import com.sellario.AGUI.swipeback.app.SwipeBackActivityHelper;

/**
 * A screen with swipe-back. The subclass sets its content in onCreate; initView, initData and
 * initEvent run after that, and onViewDestroy runs when the screen finishes.
 */
public abstract class AGUIBaseActivity extends AppCompatActivity implements SwipeBackActivityBase, View.OnClickListener {
    private SwipeBackActivityHelper swipeBackHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and before the subclass sets its content.
        // getSwipeBackLayout and setSwipeBackEnable read this field, so they work only after
        // onCreate.
        swipeBackHelper = new SwipeBackActivityHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The wrap happens here, after the subclass's onCreate, so the content it set is what gets
        // moved into the swipe layout.
        swipeBackHelper.onPostCreate();
        initView();
        initData();
        initEvent();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public abstract void widgetOnClick(View v);

    public abstract void onClickRetry();

    public abstract void onViewDestroy();

    @Override
    public void onClick(View v) {
        widgetOnClick(v);
    }

    /**
     * onViewDestroy runs before the finish, so a result it sets still reaches the caller.
     */
    @Override
    public void finish() {
        onViewDestroy();
        super.finish();
    }

    public void setEnableGestureBack(boolean enable) {
        setSwipeBackEnable(enable);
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
        // The activity turns translucent first, so the screen below shows while this one slides
        // out.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}

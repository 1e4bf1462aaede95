package com.sellario.AGUI.swipeback.app;

import com.sellario.AGUI.swipeback.SwipeBackLayout;

/**
 * An activity that can be swiped back.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /**
     * Slides the screen out and finishes the activity.
     */
    void scrollToFinishActivity();
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// what the layout tells its header and footer as it is pulled, released and finished.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.NonNull;
import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface RefreshInternal {
    /** The view the layout adds above (header) or below (footer) its content. */
    @NonNull
    View getView();

    @NonNull
    SpinnerStyle getSpinnerStyle();

    /** Colours for the header's background and text, if the layout is given any. */
    void setPrimaryColors(int... colors);

    /** Called once the view's height is known; maxDragHeight is how far it can be pulled. */
    void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight);

    /** Each step of a pull or of the layout moving back; percent is offset / height. */
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** onReleased: the user let go far enough to refresh. */
    void a(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** onStartAnimator: the refresh starts; the header shows that it runs. */
    void b(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight);

    /** The refresh ended; returns how many milliseconds the layout waits before closing. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    boolean isSupportHorizontalDrag();

    /** Where the finger is across the layout while pulling, if isSupportHorizontalDrag. */
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}

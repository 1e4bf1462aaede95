// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable
// registry): a layout that, pulled down while its content is at the top, shows its header and,
// pulled far enough and let go, calls its OnRefreshListener until the refresh is finished.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    /** The pull moves the header this fraction of the finger's way. */
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_MS = 250;

    private final int touchSlop;
    /**
     * Has no methods in this stub, so a header or footer handed it in onInitialized can ask
     * nothing of the layout; the library's kernel lets them move the spinner and change the state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private RefreshState state = RefreshState.None;
    private int headerHeight;
    /** How far the header and content are moved down, in pixels. */
    private int spinner;
    private float downX;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** setOnRefreshListener. */
    public RefreshLayout a(OnRefreshListener listener) {
        return setOnRefreshListener(listener);
    }

    /** setEnableRefresh: whether pulling down refreshes. */
    public RefreshLayout b(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /** setEnableLoadMore: whether the footer is shown below the content. */
    public RefreshLayout a(boolean enabled) {
        // In this stub this only shows or hides the footer, since there is no pull-up gesture at
        // all; in the library, turning on load more lets the user pull up to load more.
        enableLoadMore = enabled;
        if (footer != null) {
            footer.getView().setVisibility(enabled ? VISIBLE : GONE);
        }
        return this;
    }

    /** finishRefresh. */
    public RefreshLayout g() {
        return j();
    }

    @Override
    public RefreshLayout j() {
        if (state != RefreshState.Refreshing) {
            return this;
        }
        setState(RefreshState.RefreshFinish);
        int delay = header != null ? header.onFinish(this, true) : 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.RefreshFinish) {
                    setState(RefreshState.None);
                    animateSpinner(0);
                }
            }
        }, Math.max(0, delay));
        return this;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (footer == null && child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no header child and no creator set, this stub runs without a header, while the
        // library falls back to a built-in default header.
        if (header == null && sHeaderCreator != null) {
            header = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(header.getView(), 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null && sFooterCreator != null) {
            footer = sFooterCreator.createRefreshFooter(getContext(), this);
            addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer != null) {
            footer.getView().setVisibility(enableLoadMore ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    private boolean isContent(View child) {
        return (header == null || child != header.getView()) && (footer == null || child != footer.getView());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (isContent(child)) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        int h = header != null ? header.getView().getMeasuredHeight() : 0;
        if (h <= 0) {
            h = (int) (60 * getResources().getDisplayMetrics().density);
        }
        if (h != headerHeight) {
            headerHeight = h;
            if (header != null) {
                header.onInitialized(kernel, h, maxDragHeight());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (header != null && child == header.getView()) {
                child.layout(left, top - h, left + w, top);
            } else if (footer != null && child == footer.getView()) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                child.layout(left + lp.leftMargin, top + lp.topMargin, left + lp.leftMargin + w, top + lp.topMargin + h);
            }
            // Every child, header and footer included, is shifted by the same spinner offset
            // whatever getSpinnerStyle returns; the library places headers differently for its
            // other spinner styles.
            child.setTranslationY(spinner);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || startsPull(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return enableRefresh && state == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startsPull(ev);
                }
                if (dragging) {
                    // The pull here is a straight half of the finger's travel, capped at
                    // maxDragHeight; the library instead damps the pull more the further it goes.
                    int offset = (int) Math.max(0, Math.min(maxDragHeight(), (ev.getY() - downY) * DRAG_RATE));
                    moveSpinner(offset, true);
                    if (header != null && header.isSupportHorizontalDrag() && getWidth() > 0) {
                        header.onHorizontalDrag(ev.getX() / getWidth(), (int) ev.getX(), getWidth());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
        }
        return dragging;
    }

    /** A downward move past the touch slop, at rest, with nothing under the finger able to scroll up. */
    private boolean startsPull(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!enableRefresh || state != RefreshState.None || dy <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (isContent(child) && child.getVisibility() == VISIBLE
                    && canScrollUp(child, downX - child.getLeft(), downY - child.getTop() - child.getTranslationY())) {
                return false;
            }
        }
        // Measured from here, so the header does not jump by the slop.
        downY += touchSlop;
        return true;
    }

    /** Whether v, or a view inside it under (x, y), is scrolled down and can still scroll up. */
    private static boolean canScrollUp(View v, float x, float y) {
        if (x < 0 || y < 0 || x > v.getWidth() || y > v.getHeight()) {
            return false;
        }
        if (v.canScrollVertically(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScrollUp(child,
                        x + group.getScrollX() - child.getLeft() - child.getTranslationX(),
                        y + group.getScrollY() - child.getTop() - child.getTranslationY())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            if (header != null) {
                header.a(this, headerHeight, maxDragHeight());
            }
            // This goes straight from ReleaseToRefresh to Refreshing, so a header never sees the
            // library's RefreshReleased state in onStateChanged.
            setState(RefreshState.Refreshing);
            if (header != null) {
                header.b(this, headerHeight, maxDragHeight());
            }
            animateSpinner(headerHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else {
            setState(RefreshState.None);
            animateSpinner(0);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private int maxDragHeight() {
        return (int) (headerHeight * MAX_DRAG_RATE);
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        if (header != null) {
            header.onMoving(isDragging, headerHeight > 0 ? (float) offset / headerHeight : 0, offset, headerHeight, maxDragHeight());
        }
        if (isDragging) {
            setState(offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        }
    }

    private void animateSpinner(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.start();
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}

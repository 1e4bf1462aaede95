/*
 * SmartRefreshLayout header that inflates a layout holding one image and spins it with a rotate
 * animation. b starts the spin, and onStateChanged clears it when the state becomes
 * PullDownToRefresh. onFinish returns 500 to the layout. Translate spinner style moves the header
 * along with the content. The remaining callbacks are empty.
 */
package com.sellario.lib_base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class PullRefreshHeader extends LinearLayout implements RefreshHeader {
    private View headerView;
    private ImageView headerImage;
    private Animation rotateAnimation;

    public PullRefreshHeader(Context context) {
        super(context);

        // With attachToRoot true, inflate returns the root, so headerView is this LinearLayout,
        // with the inflated layout as its child.
        headerView = LayoutInflater.from(context).inflate(R.layout.item_refresh_header, this, true);
        headerImage = headerView.findViewById(R.id.iv_header_re);
        //旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_referesh_rotate);
    }

    @NonNull
    @Override
    public View getView() {
        return headerView;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void b(@NonNull RefreshLayout layout, int headerHeight, int extraHeight) {
        //开始执行动画
        headerImage.startAnimation(rotateAnimation);
    }

    @Override
    public void onHorizontalDrag(float x, int i, int i1) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int i, int i1) {
    }

    @Override
    public void a(@NonNull RefreshLayout layout, int i, int i1) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extraHeight) {

    }

    @Override
    public void setPrimaryColors(int... ints) {

    }

    //不支持水平拖动
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * 改方法可以监听现在刷新的状态做出相应的操作
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout_, @NonNull RefreshState oldState, @NonNull RefreshState newState_) {

        // Only PullDownToRefresh is handled; every other state leaves the animation running.
        switch (newState_) {
            case PullDownToRefresh:
                headerImage.clearAnimation();//停止动画
                break;
        }

    }

    /**
     * 结束时执行
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Tells the layout to wait 500 ms before it closes the header; the rotation is not stopped
        // here.
        return 500;
    }
}

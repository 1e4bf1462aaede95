package com.sellario.AGUI.arch.recyclerview.provider;

import android.content.Context;

import com.sellario.AGUI.arch.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * @param <T> 数据类型
 * @param <V> ViewHolder
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    /**
     * These two fields are never assigned in this class, so they stay null until something outside
     * sets them.
     */
    public Context mContext;
    public List<T> mData;

    /**
     * item布局
     *
     * @return
     */
    public abstract int layout();

    /**
     * itemViewType
     *
     * @return
     */
    public abstract int viewType();

    /**
     * 实体类数据处理
     *
     * @param holder
     * @param data
     * @param position
     */
    public abstract void convert(V holder, T data, int position);

    /**
     * 点击事件（需要实现点击可重写）
     *
     * @param holder
     * @param data
     * @param position
     */
    public void onClick(V holder, T data, int position) {
    }

    /**
     * 长按事件（需要实现长按可重写，默认返回false）
     *
     * @param holder
     * @param data
     * @param position
     * @return
     */
    public boolean onLongClick(V holder, T data, int position) {
        // Returns false, so a provider that does not override this leaves the long press
        // unconsumed.
        return false;
    }
}

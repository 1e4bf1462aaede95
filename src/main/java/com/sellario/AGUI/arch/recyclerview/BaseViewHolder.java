package com.sellario.AGUI.arch.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The view holder the item providers bind.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}

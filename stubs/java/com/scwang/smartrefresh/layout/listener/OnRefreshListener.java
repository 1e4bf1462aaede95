// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// told when the user has pulled the layout far enough to refresh.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    /** The refresh is running; call the layout's finish refresh when it is done. */
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// makes the footer of each layout that was not given one.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;
import android.support.annotation.NonNull;

public interface DefaultRefreshFooterCreator {
    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// the layout as its listeners, headers and footers see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** finishRefresh: ends a running refresh and closes the header. */
    RefreshLayout j();
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// the states a pull-to-refresh goes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    /** At rest, header hidden. */
    None,
    /** Pulled down less than the header's height: letting go cancels. */
    PullDownToRefresh,
    /** Pulled down at least the header's height: letting go refreshes. */
    ReleaseToRefresh,
    /** The refresh listener was called; the header stays open until the refresh is finished. */
    Refreshing,
    /** The refresh was finished; the header closes after its onFinish delay. */
    RefreshFinish
}

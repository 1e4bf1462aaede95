// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// the view the layout keeps below its content, shown when loading more is enabled.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
}

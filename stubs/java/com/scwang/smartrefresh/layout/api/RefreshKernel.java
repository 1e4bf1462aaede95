// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served by a reachable registry):
// the layout's handle that it gives its header and footer in onInitialized. The code asks nothing
// of it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}

// Stand-in for PhotoView's com.github.chrisbanes.photoview.OnViewTapListener (JitPack only, not
// served by a reachable registry): told of a single tap on the view.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    /** x and y are the tap's coordinates in the view. */
    void onViewTap(View view, float x, float y);
}

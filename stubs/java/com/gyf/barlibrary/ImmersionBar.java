// Stand-in for ImmersionBar (com.gyf.barlibrary, not served by a reachable registry): the status
// bar height and the bar's release.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;

public class ImmersionBar {

    /** getStatusBarHeight: the system's status bar height in pixels, 0 if it has none. */
    public static int b(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** destroy: this stand-in changes no window flags and keeps no per-activity state to release. */
    public void a() {
    }
}

// Stand-in for LiveEventBus's com.jeremyliao.liveeventbus.utils.AppUtils (not served by any
// reachable registry): gives the running application's context.
package com.jeremyliao.liveeventbus.utils;

import android.app.Application;
import android.content.Context;

public final class AppUtils {

    private AppUtils() {
    }

    public static Context getApplicationContext() {
        try {
            // The framework keeps the current Application on ActivityThread.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getApplicationContext();
        } catch (Exception e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}

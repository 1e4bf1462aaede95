/*
 * Static cache slots for notch rectangles, corner values and a detection flag, all null at class
 * load.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import android.graphics.Rect;

public class SQMUINotchHelper {

    private static Rect notchRectA;
    private static Rect notchRectB;
    private static Rect notchRectC;
    private static Rect notchRectD;

    private static Boolean hasNotch = null;

    private static int[] notchCorners = null;

    private static Boolean hasNotchCached = null;
}

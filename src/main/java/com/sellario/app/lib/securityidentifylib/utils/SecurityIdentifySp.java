/*
 * Reads and writes the gesture password and fingerprint settings in the module's
 * SharedPreferences, storing a pattern in the digit-string form of LockPatternUtils. Saving a
 * pattern and enabling it are separate writes, and hasGesturePwd needs both.
 */
package com.sellario.app.lib.securityidentifylib.utils;

import android.content.Context;

import com.sellario.app.lib.securityidentifylib.view.LockPatternView;

import java.util.List;

public class SecurityIdentifySp {

    private static final String GESTURE_PWD = "GESTURE_PWD";
    private static final String GESTURE_PWD_ENABLED = "GESTURE_PWD_ENABLED";
    private static final String FINGER_AUTHENTICATE_SP = "FINGER_AUTHENTICATE_SP";

    /**
     * 已设置手势密码并且已开启
     */
    public static boolean hasGesturePwd(Context context) {
        // Example: after saveGesturePwd with a null pattern the stored value is empty, so this
        // returns false even while enabled.
        return !getGesturePwd(context).isEmpty() && isGesturePwdEnabled(context);
    }

    public static String getGesturePwd(Context context) {
        return BaseSpUtils.sp(context).getString(GESTURE_PWD, "");
    }

    public static void saveGesturePwd(Context context, List<LockPatternView.Cell> pattern) {
        // commit writes synchronously; its success result is not checked.
        BaseSpUtils.sp(context).edit().putString(GESTURE_PWD, LockPatternUtils.patternToString(pattern)).commit();
    }

    public static void setGesturePwdEnabled(Context context, boolean enabled) {
        BaseSpUtils.sp(context).edit().putBoolean(GESTURE_PWD_ENABLED, enabled).commit();
    }

    public static boolean isGesturePwdEnabled(Context context) {
        return BaseSpUtils.sp(context).getBoolean(GESTURE_PWD_ENABLED, false);
    }

    public static void saveFingerprintState(Context context, int state) {
        BaseSpUtils.sp(context).edit().putInt(FINGER_AUTHENTICATE_SP, state).commit();
    }
}

/*
 * Reads system build properties once, at class load, to tell whether the device runs MIUI version
 * 9. Below API 26 it first loads build.prop from the system root directory into a Properties
 * table. getSystemProperty then prefers that table and falls back to
 * android.os.SystemProperties.get through reflection, lowercasing the result.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Properties;

@SuppressLint("PrivateApi")
public class SQMUIDeviceHelper {

    private static boolean miuiChecked = false;

    private static boolean flymeChecked = false;

    private final static String[] flymeBrands = new String[]{"m9", "M9", "mx", "MX"};
    private final static String brand = Build.BRAND.toLowerCase();
    private static String miuiVersionName;
    private static String miuiDisplayId;
    static {
        Properties properties = new Properties();

        // From API 26 on the table stays empty, so every lookup goes through reflection.
        if (Build.VERSION.SDK_INT < 26) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                SQMUILangHelper.close(is);
            }
        }

        // If the reflective lookup fails here, both names stay null and isMiuiV9 returns false.
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method getMethod = clz.getDeclaredMethod("get", String.class);
            miuiVersionName = getSystemProperty(properties, getMethod, "ro.miui.ui.version.name");
            miuiDisplayId = getSystemProperty(properties, getMethod, "ro.build.display.id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isMiuiV9() {
        return "v9".equals(miuiVersionName);
    }

    @Nullable
    private static String getSystemProperty(Properties properties, Method getMethod, String name) {
        String value = properties.getProperty(name);
        if (value == null) {
            try {
                value = (String) getMethod.invoke(null, name);
            } catch (Exception ignored) {
            }
        }
        // Lowercasing makes the match case-insensitive: a stored "V9" becomes "v9" and satisfies
        // isMiuiV9, while null passes through unchanged.
        return value != null ? value.toLowerCase() : value;
    }
}

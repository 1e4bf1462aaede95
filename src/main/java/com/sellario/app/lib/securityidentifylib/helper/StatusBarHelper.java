/*
 * Adjusts status bar icon color and the display cutout layout for a window. setLightStatusBar
 * dispatches on statusBarMode to the MIUI, Flyme or standard Android path, always with darkmode
 * false. enableCutoutMode lets content extend into short-edge cutouts once the view has insets.
 * The standard path rebuilds the system UI visibility while carrying over the fullscreen and
 * navigation flags the decor view already has, and on MIUI 9 it also applies the MIUI flag.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
public class StatusBarHelper {

    public static float defaultAlpha = -1f;
    public static float alpha = -1f;

    private static int statusBarMode = 0;

    private static int cachedFlags = -1;

    @TargetApi(Build.VERSION_CODES.P)
    static void enableCutoutMode(Window window, View view) {
        // Insets are null before the view is attached, which is why CutoutAttachStateListener
        // calls this from onViewAttachedToWindow; without a cutout the window is left untouched.
        if (view.getRootWindowInsets() == null) return;
        if (view.getRootWindowInsets().getDisplayCutout() == null) return;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    public static void applyStatusBarStyle(Activity activity) {
        setLightStatusBar(activity);
    }

    /**
     * Mode 0, and any value above 3, return true without changing the window; the other modes
     * return their path's result.
     */
    public static boolean setLightStatusBar(Activity activity) {
        if (activity == null) return false;
        if (statusBarMode == 0)
            return true;
        if (statusBarMode == 1)
            return setMiuiDarkMode(activity.getWindow(), false);
        if (statusBarMode == 2)
            return setMeizuDarkMode(activity.getWindow(), false);
        if (statusBarMode == 3)
            return setDarkModeUi(activity.getWindow(), false);

        return true;
    }

    // 保留窗口当前已设置的全屏、导航栏相关标志
    @TargetApi(Build.VERSION_CODES.M)
    private static int buildSystemUiFlags(Window window, int visibility) {
        // Each flag is kept only if the decor view already has it, so switching the icon color
        // does not drop fullscreen or hidden navigation.
        visibility = addFlagIfSet(window, visibility, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        visibility = addFlagIfSet(window, visibility, View.SYSTEM_UI_FLAG_FULLSCREEN);
        visibility = addFlagIfSet(window, visibility, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        visibility = addFlagIfSet(window, visibility, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        visibility = addFlagIfSet(window, visibility, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        visibility = addFlagIfSet(window, visibility, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        return visibility;
    }

    public static int addFlagIfSet(Window window, int visibility, int flag) {
        // All bits of the flag must be set. For example, with a decor visibility of 0x4
        // (FULLSCREEN) and a visibility of 0x100, checking FULLSCREEN yields 0x104, while a flag
        // that is missing leaves 0x100.
        if ((window.getDecorView().getSystemUiVisibility() & flag) == flag) {
            visibility |= flag;
        }
        return visibility;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean setDarkModeUi(Window window, boolean darkmode) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                buildSystemUiFlags(window, darkmode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        if (SQMUIDeviceHelper.isMiuiV9())
            setMiuiDarkMode(window, darkmode);
        return true;
    }

    /**
     * MIUI 状态栏深色模式
     *
     * @param window
     * @param darkmode
     */
    public static boolean setMiuiDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag;
                // Looks up the MIUI-only flag by reflection; on other systems this throws, the
                // exception is swallowed, and the method returns false.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Both branches pass the flag as the second argument; the first argument is the
                // flag to get dark icons, or 0 to clear them.
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Flyme OS dark mode.
     *
     * @param window    Window
     * @param darkmode dark mode.
     */
    public static boolean setMeizuDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            // The standard flags are applied first, so they stay in effect even if the Flyme
            // fields are missing and false is returned.
            setDarkModeUi(window, darkmode);
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears just that bit; for example, clearing bit 0b0010 turns the value
                // 0b0110 into 0b0100.
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing lp back is needed for the window to pick up the changed flags.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }
}

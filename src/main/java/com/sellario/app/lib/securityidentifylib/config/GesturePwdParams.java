/*
 * Static, process-wide styling and text settings for the gesture lock screen, plus its result
 * callback. Numeric fields start at -1 and object fields at null until written.
 * SecurityIndentify.GesturePwdHelper writes only the callback, colorValue with colorResId, title,
 * subtitle and lineWidth, and each only while gesture mode is enabled. Because the fields are
 * static, a value set once stays for every later screen until it is overwritten.
 */
package com.sellario.app.lib.securityidentifylib.config;

import android.graphics.drawable.Drawable;

import com.sellario.app.lib.securityidentifylib.callback.IGesturePwd;

public class GesturePwdParams {
    public static IGesturePwd gesturePwdCallback;
    //背景图片
    public static Drawable background;

    //线条颜色
    public static int colorValue = -1;
    /**
     * Set together with colorValue by setColorResId, which stores the resource id here and the
     * resolved color in colorValue.
     */
    public static int colorResId = -1;
    //线、点默认颜色
    public static int lineColor = -1;
    //选中达到解锁条件后线的颜色
    public static int unlockLineColor = -1;
    /**
     * 线 图片。
     */
    public static Drawable lineDrawable;
    /**
     * 线、点默认图标
     */
    public static int normalIconResId = -1;
    /**
     * 屏幕width的百分比。
     */
    public static float lineWidthScale = -1;
    /**
     * 线的宽度
     */
    public static int lineWidth = -1;
    //选中制定点后图标绘制
    public static Drawable iconDrawable;
    //标题
    public static String title;
    public static int titleColor = -1;

    //副标题
    public static String subtitle;
    public static int subtitleColor = -1;

    //错误文本提示
    public static String errorText;

    public static String forgetPwdText;

    //状态栏颜色
    public static int statusBarColorRes = -1;
    public static String statusBarColorString;
    //标题栏
    public static int backIconBgRes = -1;
    public static Drawable backIconBgDrawable;
    public static int titleBarBgColor = -1;
    public static int titleBarBgRes = -1;
    public static Drawable titleBarBgDrawable;
    public static int titleTextColor = -1;
    public static String titleTextColorString;
    public static float titleTextSize = -1;
    public static int createTitleRes = -1;
    public static String createTitleText;
    public static int turnTitleRes = -1;
    public static String turnTitleText;
}

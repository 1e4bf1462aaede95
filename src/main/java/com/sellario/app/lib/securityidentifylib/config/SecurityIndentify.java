/*
 * Stores the app key and the gesture and fingerprint on/off switches in SecurityConstant, and
 * starts a device fingerprint check when fingerprint is enabled. The nested GesturePwdHelper is a
 * chained setter that writes into GesturePwdParams. Each setter checks SecurityConstant.enabled,
 * so init must run first with gesture enabled, or the setters silently keep the old values. Both
 * singletons are created lazily on the first getInstance call.
 */
package com.sellario.app.lib.securityidentifylib.config;

import android.content.Context;

import com.sellario.app.lib.securityidentifylib.callback.IGesturePwd;
import com.sellario.app.lib.securityidentifylib.constant.SecurityConstant;
import com.sellario.app.lib.securityidentifylib.helper.FingerprintAuthenticateHelper;

public class SecurityIndentify {
    private static SecurityIndentify instance = null;
    public static SecurityIndentify getInstance() {
        if (instance == null) {
            synchronized (SecurityIndentify.class) {
                if (instance == null) {
                    instance = new SecurityIndentify();
                }
            }
        }

        return instance;
    }

    /**
     * @param key 校验码 - 用于区分不同应用的授权
     * @param GesturePwdEnabled 手势密码 - 功能开关
     * @param fingerprintEnabled 指纹密码 - 功能开关
     */
    public void init(Context context, String key, boolean GesturePwdEnabled, boolean fingerprintEnabled) {
        // Calling init again overwrites all three values; nothing is merged with an earlier call.
        SecurityConstant.key = key;
        SecurityConstant.enabled = GesturePwdEnabled;
        SecurityConstant.fingerprintEnabled = fingerprintEnabled;

        // The device is probed only when fingerprint is enabled; the outcome is stored through
        // SecurityIdentifySp as a state code.
        if (fingerprintEnabled) {
            FingerprintAuthenticateHelper.initFingerprint(context);
        }
    }

    /**
     * 手势密码相关 - Helper
     */
    public static class GesturePwdHelper {
        private static GesturePwdHelper instance;
        private GesturePwdHelper () {}

        public static GesturePwdHelper getInstance() {
            if (instance == null) {
                synchronized (GesturePwdHelper.class) {
                    if (instance == null) {
                        instance = new GesturePwdHelper();
                    }
                }
            }

            return instance;
        }

        public GesturePwdHelper setGesturePwdCallback(IGesturePwd callback) {
            // Returns this in every case, so chains keep working even when the value is dropped.
            if (SecurityConstant.enabled)
                GesturePwdParams.gesturePwdCallback = callback;
            return this;
        }

        /**
         * 设置主题色
         */
        public GesturePwdHelper setColorResId(Context context, int colorResId) {
            if (SecurityConstant.enabled) {
                // Resolves the color right away with the given context, so a later theme change
                // does not update colorValue; an unknown id throws from getColor.
                GesturePwdParams.colorValue = context.getResources().getColor(colorResId);
                GesturePwdParams.colorResId = colorResId;
            }

            return this;
        }

        /**
         * 标题
         */
        public GesturePwdHelper setTitle(String title) {
            if (SecurityConstant.enabled)
                GesturePwdParams.title = title;
            return this;
        }

        /**
         * 副标题
         */
        public GesturePwdHelper setSubtitle(String subtitle) {
            if (SecurityConstant.enabled)
                GesturePwdParams.subtitle = subtitle;
            return this;
        }

        /**
         * 线的宽度
         */
        public GesturePwdHelper setLineWidth(int width) {
            if (SecurityConstant.enabled)
                GesturePwdParams.lineWidth = width;
            return this;
        }
    }

    /**
     * 指纹密码相关 - Helper
     */
    public static class FingerPrintHelper {
        private FingerPrintHelper () {}

    }
}

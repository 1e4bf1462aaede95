/*
 * Serves UI strings in Chinese or English from two fixed maps keyed by the same integers 1 to 26,
 * filled once in the static initializer. getInstance picks one map by the default locale's country
 * on every call and points the shared static messages field at it; every getter is static and
 * reads that field. getInstance must therefore run before any getter, since until then messages is
 * an empty map and each getter returns null. Because the choice is redone per call, a locale
 * change takes effect on the next getInstance.
 */
package com.dravaria.net2;

import java.util.HashMap;
import java.util.Locale;

public final class LocalizedText {
    /**
     * Carries no state; returned only so callers can chain getters as getInstance().getX().
     */
    private static LocalizedText instance;
    private static HashMap<Integer, String> chineseMessages = new HashMap<Integer, String>();
    private static HashMap<Integer, String> englishMessages = new HashMap<Integer, String>();
    /**
     * Reassigned to one of the two maps by reference, never filled itself.
     */
    private static HashMap<Integer, String> messages = new HashMap<Integer, String>();

    static {
        // Load English messages
        englishMessages.put(1, "Cancel");
        englishMessages.put(2, "Retry");
        englishMessages.put(3, "Continue");
        englishMessages.put(4, "OK");
        englishMessages.put(5, "Draw an unlock pattern");
        englishMessages.put(6, "Connect 4 dots at least,please draw again");
        englishMessages.put(7, "Pattern recorded");
        englishMessages.put(8, "Draw an unlock pattern again");
        englishMessages.put(9, "Not match.Please draw again");
        englishMessages.put(10, "Save the pattern password");
        englishMessages.put(11, "Enter old pattern password");
        englishMessages.put(12, "Lift your finger to finish");
        englishMessages.put(13, "Incorrect pattern");
        // Keys 14 and 15 frame a count: prefix + 3 + suffix reads "Incorrect pattern. you can
        // enter 3 times".
        englishMessages.put(14, "Incorrect pattern. you can enter ");
        englishMessages.put(15, " times");
        englishMessages.put(16, " seconds try again");
        englishMessages.put(17, "Password set successfully");
        englishMessages.put(18, "5 incorrect attempts. Try again after 30 seconds");
        englishMessages.put(19, "Please open the application first");
        englishMessages.put(20, "Fingerprints unlocked");
        englishMessages.put(21, "The current device does not support fingerprint recognition");
        englishMessages.put(22, "The current device is not in safety protection");
        englishMessages.put(23, "Please set the fingerprint in the settings");
        englishMessages.put(24, "Please use fingerprint verification");
        englishMessages.put(25, "Fingerprint does not match");
        englishMessages.put(26, "Fingerprint verification is successful");

        // Load Chinese messages
        chineseMessages.put(1, "取消");
        chineseMessages.put(2, "重试");
        chineseMessages.put(3, "继续");
        chineseMessages.put(4, "确认");
        chineseMessages.put(5, "请绘制解锁图案");
        chineseMessages.put(6, "至少连接4个点，请重试");
        chineseMessages.put(7, "图案已记录");
        chineseMessages.put(8, "请再次绘制解锁图案");
        chineseMessages.put(9, "与上次绘制不一致，请重试");
        chineseMessages.put(10, "确认保存新解锁图案");
        chineseMessages.put(11, "更改手势密码，请先绘制原密码");
        chineseMessages.put(12, "完成后松开手指");
        chineseMessages.put(13, "密码错误");
        chineseMessages.put(14, "密码错误，还可以再输入");
        chineseMessages.put(15, "次");
        chineseMessages.put(16, " 秒后重试");
        chineseMessages.put(17, "密码设置成功");
        chineseMessages.put(18, "您已5次输错密码，请30秒后再试");
        chineseMessages.put(19, "请先打开应用");
        chineseMessages.put(20, "指纹解锁");
        chineseMessages.put(21, "当前设备不支持指纹识别");
        chineseMessages.put(22, "当前设备未处于安全保护中");
        chineseMessages.put(23, "请到设置中设置指纹");
        chineseMessages.put(24, "请验证指纹");
        chineseMessages.put(25, "指纹不匹配");
        chineseMessages.put(26, "指纹验证成功");
    }

    public static LocalizedText getInstance() {
        if (instance == null) {
            instance = new LocalizedText();
        }

        // Choose message map based on current locale
        if (Locale.getDefault().getCountry().contains("CN")) {
            messages = chineseMessages;
        } else {
            messages = englishMessages;
        }

        return instance;
    }

    public static String getCancelText() {
        return messages.get(1);
    }

    public static String getRetryText() {
        return messages.get(2);
    }

    public static String getContinueText() {
        return messages.get(3);
    }

    public static String getOkText() {
        return messages.get(4);
    }

    public static String getDrawPatternPrompt() {
        return messages.get(5);
    }

    public static String getConnectFourDotsMessage() {
        return messages.get(6);
    }

    public static String getPatternRecordedText() {
        return messages.get(7);
    }

    public static String getDrawPatternAgainPrompt() {
        return messages.get(8);
    }

    public static String getPatternMismatchText() {
        return messages.get(9);
    }

    public static String getSavePatternText() {
        return messages.get(10);
    }

    public static String getEnterOldPatternText() {
        return messages.get(11);
    }

    public static String getLiftFingerText() {
        return messages.get(12);
    }

    public static String getIncorrectAttemptsPrefix() {
        return messages.get(14);
    }

    public static String getTimesSuffix() {
        return messages.get(15);
    }

    /**
     * Appended after a number: 30 followed by this text gives "30 seconds try again".
     */
    public static String getSecondsRetryText() {
        return messages.get(16);
    }

    public static String getPasswordSetText() {
        return messages.get(17);
    }

    public static String getFiveAttemptsLockoutText() {
        return messages.get(18);
    }

    public static String getOpenAppFirstText() {
        return messages.get(19);
    }

    public static String getFingerprintUnlockedText() {
        return messages.get(20);
    }

    public static String getNoFingerprintHardwareText() {
        return messages.get(21);
    }

    public static String getNoSecureLockText() {
        return messages.get(22);
    }

    public static String getSetFingerprintText() {
        return messages.get(23);
    }

    public static String getVerifyFingerprintText() {
        return messages.get(24);
    }

    public static String getFingerprintMismatchText() {
        return messages.get(25);
    }

    public static String getFingerprintSuccessText() {
        return messages.get(26);
    }
}

/*
 * Converts between gesture patterns and digit strings and checks an entered pattern against the
 * stored one. Each cell becomes one character, so order is kept and equal patterns give equal
 * strings.
 */
package com.sellario.app.lib.securityidentifylib.utils;

import android.content.Context;

import com.sellario.app.lib.securityidentifylib.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图案与字符串互转：每个点一个字符 '1'..'9'（row * 3 + column + 1）
 */
public class LockPatternUtils {

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Example: row 1, column 2 gives '1' + 5 = '6'; a null pattern gives an empty string.
            sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            // Reverses patternToString: '6' gives index 5, so row 1, column 2; a character outside
            // '1'..'9' gives an index that Cell.of cannot look up.
            int index = string.charAt(i) - '1';
            result.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return result;
    }

    /**
     * @return 1 与已保存的手势密码一致；0 不一致；-1 尚未设置
     */
    public static int checkPattern(Context context, List<LockPatternView.Cell> pattern) {
        String stored = SecurityIdentifySp.getGesturePwd(context);
        // An empty stored string means no pattern has been saved.
        if (stored.isEmpty()) {
            return -1;
        }
        return stored.equals(patternToString(pattern)) ? 1 : 0;
    }
}

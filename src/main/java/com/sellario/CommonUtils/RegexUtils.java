/*
 * Checks that a whole string is a scheme, then ://, then at least one non-whitespace character;
 * null gives false.
 */
package com.sellario.CommonUtils;

import java.util.regex.Pattern;

/**
 * 正则工具
 */
public final class RegexUtils {

    /**
     * scheme://non-blank
     */
    private static final Pattern URL = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s]+");

    private RegexUtils() {
    }

    public static boolean isURL(CharSequence input) {
        return input != null && URL.matcher(input).matches();
    }
}

package com.sellario.lib_base;

/**
 * Declares an empty public class with no fields or methods.
 */
public class StatusBarCompat {
}

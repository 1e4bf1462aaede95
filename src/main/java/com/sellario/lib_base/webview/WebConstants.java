/*
 * Declares an empty public class with no fields or methods.
 */
package com.sellario.lib_base.webview;

public class WebConstants {

}

/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.sellario.lib_base.webviewProvider;

public class WebViewRouter {

}

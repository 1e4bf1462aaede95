/*
 * Declares an empty public class with no fields or methods.
 */
package com.sellario.lib_base.login;

public class LoginRoutePaths
{
}

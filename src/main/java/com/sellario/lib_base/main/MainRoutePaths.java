/*
 * Declares an empty public class with no fields or methods.
 */
package com.sellario.lib_base.main;

public class MainRoutePaths
{
}

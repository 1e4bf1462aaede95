/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.sellario.lib_base.icbcPay;

public class ICBCPayProvider
{
}

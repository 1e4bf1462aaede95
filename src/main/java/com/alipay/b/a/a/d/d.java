/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.alipay.b.a.a.d;

public final class d
{
}

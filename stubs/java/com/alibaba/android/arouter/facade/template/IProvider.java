/*
 * Stands in for ARouter's IProvider (com.alibaba:arouter-api): a service that the stand-in
 * ARouter creates once and init()s with the application context when navigation(Class) asks for it.
 */
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}

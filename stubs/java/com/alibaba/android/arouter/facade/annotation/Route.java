/*
 * Stands in for ARouter's @Route (com.alibaba:arouter-annotation). The served ARouter finds its
 * routes by reading the APK's dex files, which cannot work under Robolectric, so this stand-in
 * keeps the annotation at run time and the stand-in ARouter finds the annotated classes itself.
 */
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Route {
    String path();
}

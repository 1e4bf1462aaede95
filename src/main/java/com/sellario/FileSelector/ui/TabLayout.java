/*
 * Subclass of the design library TabLayout with no added behaviour, inflatable from XML through
 * its two-argument constructor.
 */
package com.sellario.FileSelector.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文件类型的标签栏，即 design 库的 TabLayout
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

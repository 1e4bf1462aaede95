/*
 * Each constructor only passes its arguments to the matching AppCompatEditText constructor, so the
 * view behaves as that edit text.
 */
package com.sellario.AGUI.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The edit box of AGUI's forms and input dialog.
 */
public class AGUISuperEditText extends AppCompatEditText {

    public AGUISuperEditText(Context context) {
        super(context);
    }

    public AGUISuperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AGUISuperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

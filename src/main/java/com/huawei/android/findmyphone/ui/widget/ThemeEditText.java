/*
 * Edit text extending HwEditText; both constructors end in the three-argument one, which looks up
 * the resource id set for the background attribute in the layout attributes and then recycles the
 * TypedArray.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import huawei.widget.HwEditText;

import util.ThemeHelper;

public class ThemeEditText extends HwEditText {
    @SuppressWarnings("unused")
    private static final String TAG = ThemeEditText.class.getSimpleName();
    private static final int[] ATTRS = {android.R.attr.background};

    @SuppressWarnings("unused")
    private ThemeHelper.Theme theme = ThemeHelper.Theme.DEFAULT;

    public ThemeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // getIndex(0) gives the position of the first attribute actually set, and 0 is the
        // fallback id.
        int resId = a.getResourceId(a.getIndex(0), 0);
        a.recycle();
    }
}

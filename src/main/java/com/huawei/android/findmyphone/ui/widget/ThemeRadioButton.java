/*
 * Radio button whose constructor reads the resource id given for the button attribute and records
 * the current app theme from ThemeHelper, replacing the DEFAULT initial value.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import util.ThemeHelper;

public class ThemeRadioButton extends RadioButton {
    private static final int[] ATTRS = {android.R.attr.button};
    private ThemeHelper.Theme theme = ThemeHelper.Theme.DEFAULT;

    public ThemeRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        int resId = a.getResourceId(a.getIndex(0), 0);
        a.recycle();

        this.theme = ThemeHelper.getTheme(context);
    }
}

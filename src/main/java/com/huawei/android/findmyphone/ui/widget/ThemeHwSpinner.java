/*
 * Spinner that swaps in dark-theme backgrounds when the layout uses the standard EMUI spinner
 * background. The constructor reads the background resource id and looks up the app theme through
 * ThemeHelper. It calls applyTheme only on a match, and applyTheme changes resources only for
 * DARK.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.huawei.android.findmyphone.R;

import util.ThemeHelper;

public class ThemeHwSpinner extends Spinner {
    private static final int[] ATTRS = {android.R.attr.background, android.R.attr.textColor};
    private ThemeHelper.Theme theme;

    public ThemeHwSpinner(Context context, AttributeSet attrs) {
        // Mode -1 is Spinner.MODE_THEME, so the dropdown or dialog mode comes from the theme's
        // spinner mode attribute.
        this(context, attrs, 0, -1);
    }

    public ThemeHwSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        int backgroundId = a.getResourceId(a.getIndex(0), 0);
        a.recycle();

        this.theme = ThemeHelper.getTheme(context);
        if (R.drawable.hwspinner_background_emui == backgroundId) {
            applyTheme(theme);
        }
    }

    private void applyTheme(ThemeHelper.Theme theme) {
        switch (theme) {
            case DARK:
                setBackgroundResource(R.drawable.hwspinner_background_emui_dark);
                setPopupBackgroundResource(R.drawable.hwspinner_menu_emphasize);
                break;
            default:
                break;
        }
    }
}

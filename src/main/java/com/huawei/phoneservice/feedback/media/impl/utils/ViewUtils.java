/*
 * A static helper that sets a view's start and end margins, which follow the layout direction.
 */
package com.huawei.phoneservice.feedback.media.impl.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout helpers of the media screens.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    public static void setStartEndMargin(View view, int start, int end) {
        // Views whose layout params carry no margins are left unchanged; setLayoutParams applies
        // the new margins.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMarginStart(start);
            params.setMarginEnd(end);
            view.setLayoutParams(params);
        }
    }
}

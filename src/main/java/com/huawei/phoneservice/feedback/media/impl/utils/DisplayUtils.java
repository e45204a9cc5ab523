package com.huawei.phoneservice.feedback.media.impl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

/**
 * Screen size classes and dp conversions of the media screens.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Tablet-sized screen: 600dp or more on the short side. */
    public static boolean isPad() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** 1 below 600dp wide, 2 below 840dp, 3 from 840dp. */
    public static int getScreenType() {
        int widthDp = Resources.getSystem().getConfiguration().screenWidthDp;
        return widthDp < 600 ? 1 : widthDp < 840 ? 2 : 3;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Only tablets turn the media screens; phones keep them upright. */
    public static boolean supportsRotation(Context context) {
        return isPad();
    }

    /** Gives the views the side margin of the screen's size class, so bars line up with the grid. */
    public static void adjustViews(Activity activity, int[] ids) {
        int margin = dpToPx(activity, getScreenType() == 1 ? 16 : 24);
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                view.setPaddingRelative(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
            }
        }
    }
}

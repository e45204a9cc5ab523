package common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen measures for layouts.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float dpToPx(Context context, int dp) {
        return dp * getDisplayMetrics(context).density;
    }

    /** Landscape on a large screen: the content keeps to the middle half of the width. */
    public static void setLandscape(Activity activity, View frame) {
        setSideMargin(frame, getDisplayMetrics(activity).widthPixels / 4);
    }

    /** Portrait on a large screen: the content keeps to the middle three quarters of the width. */
    public static void setPortrait(Activity activity, View frame) {
        setSideMargin(frame, getDisplayMetrics(activity).widthPixels / 8);
    }

    private static void setSideMargin(View frame, int side) {
        frame.setPadding(side, frame.getPaddingTop(), side, frame.getPaddingBottom());
    }
}

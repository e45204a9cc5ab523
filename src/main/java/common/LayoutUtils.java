package common;

import android.content.Context;
import android.util.DisplayMetrics;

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
}

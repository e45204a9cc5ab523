package common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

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

    /** Below xhdpi: the map takes its xhdpi icons and the screen keeps the single-pane layout. */
    public static boolean isLowResolution(Context context) {
        return getDisplayMetrics(context).densityDpi < DisplayMetrics.DENSITY_XHIGH;
    }

    /** A map icon of the drawable, drawn at the given height in pixels and keeping its proportions. */
    public static BitmapDescriptor createScaledDescriptor(Context context, int resId, int heightPx) {
        Drawable drawable = context.getDrawable(resId);
        int height = Math.max(1, heightPx);
        int width = drawable.getIntrinsicHeight() > 0
                ? Math.max(1, drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight()) : height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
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

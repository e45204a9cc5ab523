package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Texts and images of the map screens.
 */
public final class MapResourceUtil {
    private MapResourceUtil() {
    }

    /** The time of day of a locate time in milliseconds, in the user's 12/24-hour format; "" without a time. */
    public static String formatTime(Context context, Long time) {
        if (time == null) {
            return "";
        }
        return DateFormat.getTimeFormat(context).format(new Date(time.longValue()));
    }

    /** The image at an asset path, or null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        if (context == null || assetPath == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            HwLog.e("MapResourceUtil", "cannot read " + assetPath);
            return null;
        }
    }
}

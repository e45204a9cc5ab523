/*
 * Fills a string resource's format arguments through the application instance, so callers need no
 * Context of their own.
 */
package common;

import com.huawei.android.findmyphone.PhoneFinderApplication;

/**
 * Formats the application's string resources.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String format(int resId, Object... args) {
        return PhoneFinderApplication.getInstance().getString(resId, args);
    }
}

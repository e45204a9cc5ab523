package common;

import com.huawei.android.findmyphone.PhoneFinderApplication;

/**
 * Formats the app's string resources where no context is at hand.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String format(int resId, Object... args) {
        return PhoneFinderApplication.getInstance().getString(resId, args);
    }
}

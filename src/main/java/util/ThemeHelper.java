package util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Tells which theme the system shows: the dark one when night mode is on.
 */
public final class ThemeHelper {
    public enum Theme {
        DEFAULT, DARK
    }

    private ThemeHelper() {
    }

    public static Theme getTheme(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? Theme.DARK : Theme.DEFAULT;
    }
}

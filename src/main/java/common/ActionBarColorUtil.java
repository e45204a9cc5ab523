package common;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * Action bar background.
 */
public final class ActionBarColorUtil {
    private ActionBarColorUtil() {
    }

    /** Sets the background; false when there is no action bar or drawable. */
    public static boolean setBackground(ActionBar actionBar, Drawable background) {
        if (actionBar == null || background == null) {
            return false;
        }
        actionBar.setBackgroundDrawable(background);
        return true;
    }
}

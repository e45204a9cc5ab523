/*
 * Casts findViewById results to whatever view type the caller's variable asks for, from an
 * activity or a view; a wrong type fails only where the result is assigned.
 */
package common;

import android.app.Activity;
import android.view.View;

/**
 * Typed view lookup.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}

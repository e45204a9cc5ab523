/*
 * Wraps Build.VERSION.SDK_INT so callers read the running device's API level through one method.
 */
package common;

import android.os.Build;

/**
 * The platform's API level.
 */
public final class AndroidVersion {
    private AndroidVersion() {
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}

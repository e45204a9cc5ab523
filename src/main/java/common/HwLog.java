/*
 * Writes every message under one shared tag and puts the caller's tag at the start of the text, so
 * all of the app's lines can be filtered together.
 */
package common;

import android.util.Log;

/**
 * The app's logger.
 */
public final class HwLog {
    private static final String DEFAULT_TAG = "PhoneFinder";

    private HwLog() {
    }

    public static String defaultTag() {
        return DEFAULT_TAG;
    }

    /**
     * Ignores the tag: INFO, WARN, ERROR and ASSERT count as loggable, while DEBUG and VERBOSE
     * return false.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= Log.INFO;
    }

    public static void d(String tag, String msg) {
        Log.d(DEFAULT_TAG, tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(DEFAULT_TAG, tag + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(DEFAULT_TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(DEFAULT_TAG, tag + ": " + msg);
    }

    /**
     * Same format as e(), with the exception's stack trace appended by Log.e.
     */
    public static void logException(String tag, String msg, Exception e) {
        Log.e(DEFAULT_TAG, tag + ": " + msg, e);
    }
}

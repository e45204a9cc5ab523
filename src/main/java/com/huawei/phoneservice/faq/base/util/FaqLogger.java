/*
 * Writes error-level messages to the Android log; the int overload appends the number to the
 * message text.
 */
package com.huawei.phoneservice.faq.base.util;

import android.util.Log;

/**
 * Logger of the bundled feedback library.
 */
public final class FaqLogger {
    private FaqLogger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, int value) {
        Log.e(tag, msg + value);
    }
}

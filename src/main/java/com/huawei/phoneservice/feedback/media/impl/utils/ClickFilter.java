package com.huawei.phoneservice.feedback.media.impl.utils;

import android.os.SystemClock;
import android.view.View;

import com.huawei.phoneservice.feedback.R;

/**
 * Drops a second click on the same view within half a second.
 */
public final class ClickFilter {
    private static final long MIN_INTERVAL = 500L;

    private ClickFilter() {
    }

    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.feedback_sdk_last_click);
        view.setTag(R.id.feedback_sdk_last_click, now);
        return last instanceof Long && now - (Long) last < MIN_INTERVAL;
    }
}

package com.huawei.phoneservice.feedback.media.api.loader;

import android.app.Activity;

/**
 * Told when the media grid starts and stops scrolling.
 */
public interface LoadMoreCallback {
    void onScrollStart(Activity activity);

    void onScrollStop(Activity activity);
}

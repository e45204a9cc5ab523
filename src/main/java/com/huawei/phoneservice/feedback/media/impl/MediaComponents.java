package com.huawei.phoneservice.feedback.media.impl;

import com.huawei.phoneservice.feedback.media.api.loader.LoadMoreCallback;
import com.huawei.phoneservice.feedback.media.api.loader.MediaLoader;
import com.huawei.phoneservice.feedback.media.impl.loader.LocalMediaLoader;
import com.huawei.phoneservice.feedback.media.impl.utils.ThumbnailLoader;

/**
 * The parts the selector screens work with; a caller may replace them before opening the selector.
 */
public enum MediaComponents {
    INSTANCE;

    public MediaLoader loader = new LocalMediaLoader();

    public LoadMoreCallback loadMoreCallback = ThumbnailLoader.getInstance();
}

package com.huawei.phoneservice.feedback.media.impl;

import com.huawei.phoneservice.feedback.media.api.config.MediaMode;

/**
 * Options of the media selector, copied by {@link MediaConfigs#MediaConfigs(Builder)}.
 * Sizes are in bytes, 0 meaning no limit.
 */
public class Builder {
    public MediaMode mediaMode = MediaMode.ALL;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int maxSelectVideoNum = 1;
    public long filterMaxFileSize;
    public long filterMinFileSize;
    public long selectMaxFileSize;
    public long selectMinFileSize;
    public int imageSpanCount = 4;
    public boolean isAutoLoadMore = true;
    public int pageSize = 60;
    public boolean useCamera;
    public boolean useBase64;
    public boolean useVideoThumbnail;
    public boolean hideBottomMenuTab;
    public boolean useOriginalDefault;
}

/*
 * A process-wide singleton through which the opener of the selector hands its options and result
 * callback to the selector screens. Both stay set until clear drops them.
 */
package com.huawei.phoneservice.feedback.media.impl;

import com.huawei.phoneservice.feedback.media.api.result.MediaResultCallback;

/**
 * Holds the options and the result callback of the open media selector.
 */
public final class MediaSelectorManager {
    private static final MediaSelectorManager INSTANCE = new MediaSelectorManager();

    private MediaConfigs mediaConfigs;

    private MediaResultCallback selectResult;

    private MediaSelectorManager() {
    }

    public static MediaSelectorManager getInstance() {
        return INSTANCE;
    }

    public MediaConfigs getMediaConfigs() {
        return mediaConfigs;
    }

    public void setMediaConfigs(MediaConfigs mediaConfigs) {
        this.mediaConfigs = mediaConfigs;
    }

    public MediaResultCallback getSelectResult() {
        return selectResult;
    }

    public void setSelectResult(MediaResultCallback selectResult) {
        this.selectResult = selectResult;
    }

    /**
     * Dropping both references lets them be garbage-collected; both getters return null afterwards
     * until new values are set.
     */
    public void clear() {
        mediaConfigs = null;
        selectResult = null;
    }
}

package com.huawei.phoneservice.feedback.media.api.result;

import com.huawei.phoneservice.feedback.media.api.exception.MediaException;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;

import java.util.List;

/**
 * Receives the items chosen in the media selector.
 */
public interface MediaResultCallback {
    void onSuccess(List<MediaModel> medias);

    void onError(MediaException exception);
}

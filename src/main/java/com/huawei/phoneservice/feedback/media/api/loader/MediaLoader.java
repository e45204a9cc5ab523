package com.huawei.phoneservice.feedback.media.api.loader;

import android.app.Application;

import com.huawei.phoneservice.feedback.media.api.loader.bean.PageState;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaAlbum;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Loads the albums of the device and the pages of their media.
 */
public interface MediaLoader {
    Observable<List<MediaAlbum>> loadAlbums(Application application);

    /**
     * Loads page {@code pageState.getPage()} of the album and records in the state whether more follow.
     */
    Observable<List<MediaModel>> loadMedias(Application application, long albumId, PageState pageState);
}

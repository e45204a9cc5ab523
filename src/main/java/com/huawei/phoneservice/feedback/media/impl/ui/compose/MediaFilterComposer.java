/*
 * A stream transformer that maps each list of models to a new list holding only those within the
 * select size bounds, in their original order, leaving the input list unchanged.
 */
package com.huawei.phoneservice.feedback.media.impl.ui.compose;

import android.app.Application;

import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chosen items whose size lies within the configured selection limits (0: no limit).
 */
public class MediaFilterComposer implements ObservableTransformer<List<MediaModel>, List<MediaModel>> {
    private final MediaConfigs configs;

    public MediaFilterComposer(MediaConfigs configs, Application application) {
        this.configs = configs;
    }

    @Override
    public ObservableSource<List<MediaModel>> apply(Observable<List<MediaModel>> upstream) {
        return upstream.map(medias -> {
            List<MediaModel> kept = new ArrayList<>();
            for (MediaModel media : medias) {
                // Each bound applies only when above 0: with selectMinFileSize 1024 a 500-byte
                // item is dropped, and with both bounds 0 every item is kept.
                boolean tooSmall = configs.selectMinFileSize > 0 && media.getSize() < configs.selectMinFileSize;
                boolean tooLarge = configs.selectMaxFileSize > 0 && media.getSize() > configs.selectMaxFileSize;
                if (!tooSmall && !tooLarge) {
                    kept.add(media);
                }
            }
            return kept;
        });
    }
}

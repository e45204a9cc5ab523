/*
 * A stream transformer that sets one original flag, fixed at construction, on every model of each
 * list and passes that list on otherwise unchanged.
 */
package com.huawei.phoneservice.feedback.media.impl.ui.compose;

import android.app.Application;

import com.huawei.phoneservice.feedback.media.api.model.MediaModel;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import java.util.List;

/**
 * Marks every chosen item as to be sent in its original form, or not.
 */
public class OriginalFlagComposer implements ObservableTransformer<List<MediaModel>, List<MediaModel>> {
    private final boolean original;

    public OriginalFlagComposer(boolean original, Application application) {
        this.original = original;
    }

    @Override
    public ObservableSource<List<MediaModel>> apply(Observable<List<MediaModel>> upstream) {
        return upstream.map(medias -> {
            for (MediaModel media : medias) {
                // Models are changed in place, so every holder of these model objects sees the new
                // flag.
                media.setOriginal(original);
            }
            return medias;
        });
    }
}

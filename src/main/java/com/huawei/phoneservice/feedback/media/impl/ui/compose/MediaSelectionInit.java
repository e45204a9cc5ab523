package com.huawei.phoneservice.feedback.media.impl.ui.compose;

import com.huawei.phoneservice.feedback.media.api.model.MediaModel;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the result: a list of its own, in selection order, so later steps leave the selection alone.
 */
public class MediaSelectionInit implements ObservableTransformer<List<MediaModel>, List<MediaModel>> {
    @Override
    public ObservableSource<List<MediaModel>> apply(Observable<List<MediaModel>> upstream) {
        return upstream.map(ArrayList::new);
    }
}

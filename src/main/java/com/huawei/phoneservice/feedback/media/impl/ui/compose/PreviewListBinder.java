package com.huawei.phoneservice.feedback.media.impl.ui.compose;

import android.os.Binder;

import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;

import java.util.ArrayList;

/**
 * Hands the preview list to a screen of this process by reference, however long it is.
 */
public class PreviewListBinder extends Binder {
    private final ArrayList<MediaItem> previewList;

    public PreviewListBinder(ArrayList<MediaItem> previewList) {
        this.previewList = previewList;
    }

    public ArrayList<MediaItem> getPreviewList() {
        return previewList;
    }
}

/*
 * Builds a media selector whose limits come from SdkProblemManager and whose mime types come from
 * MediaConfig, and uses it to preview picked media. previewMedia builds a fresh selector on each
 * call, copies each MediaItem into a MediaModel, and opens the preview at the given index.
 */
package com.huawei.phoneservice.feedback.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.phoneservice.feedback.media.api.MediaSelector;
import com.huawei.phoneservice.feedback.media.api.config.MediaConfig;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.impl.MediaSelectorBuilder;
import com.huawei.phoneservice.feedbackcommon.photolibrary.internal.entity.MediaItem;
import com.huawei.phoneservice.feedbackcommon.utils.SdkProblemManager;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectorUtil {
    /**
     * The camera is turned off, while paging, preview and zoom are turned on; the max file size
     * value is cast to long before it is passed.
     */
    public static MediaSelector getMediaSelector() {
        return new MediaSelectorBuilder()
                .setPaging(true, SdkProblemManager.getPageSize())
                .setMaxSelectCount(SdkProblemManager.getMaxFileCount())
                .setMaxVideoCount(SdkProblemManager.getMaxVideoCount())
                .setMaxFileSize((long) SdkProblemManager.getMaxFileSize())
                .setShowCamera(false)
                .setMediaType(MediaConfig.getInstance().getMimeTypes())
                .setPreviewEnabled(true)
                .setZoomEnabled(true)
                .build();
    }

    public static void previewMedia(Activity context, List<MediaItem> mediaDataList, int position) {
        // A null context, or a null or empty list, returns before any selector is built.
        if (context == null || mediaDataList == null || mediaDataList.size() <= 0) {
            return;
        }
        MediaSelector mediaSelector = MediaSelectorUtil.getMediaSelector();
        if (mediaSelector == null) {
            return;
        }
        List<MediaModel> select = new ArrayList<>();
        for (MediaItem mediaItem : mediaDataList) {
            MediaModel mediaModel = new MediaModel();
            mediaModel.setFilePath(mediaItem.getFilePath());
            // Fall back to the file path when no content uri is available
            mediaModel.setUri(TextUtils.isEmpty(mediaItem.getUri()) ? mediaItem.getFilePath() : mediaItem.getUri());
            mediaModel.setMimeType(mediaItem.getMimeType());
            select.add(mediaModel);
        }
        // The converted list holds one model per item, so for a 3-item list only positions 0 to 2
        // open; any other index returns silently.
        if (position < select.size() && position >= 0) {
            mediaSelector.preview(context, select, position);
        }
    }
}

/*
 * A list of selected items that keeps a running count of the videos in it, so the video limit can
 * be checked without scanning the list; the counter changes only through the overridden add,
 * addAll, remove and clear, and setVideoCount overwrites it outright.
 */
package com.huawei.phoneservice.feedback.media.impl.bean;

import com.huawei.phoneservice.feedback.media.api.model.VideoModel;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The selected items, counting the videos among them.
 */
public class MediaSelectionList extends ArrayList<MediaItem> {
    private static final long serialVersionUID = 1L;

    private int videoCount;

    public boolean isVideoLimitReached(MediaConfigs configs) {
        // With maxSelectVideoNum 3 and three videos added, 3 >= 3 reports the limit as reached.
        return videoCount >= configs.maxSelectVideoNum;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    @Override
    public boolean add(MediaItem item) {
        videoCount += isVideo(item) ? 1 : 0;
        return super.add(item);
    }

    @Override
    public boolean addAll(Collection<? extends MediaItem> items) {
        for (MediaItem item : items) {
            videoCount += isVideo(item) ? 1 : 0;
        }
        return super.addAll(items);
    }

    @Override
    public boolean remove(Object item) {
        boolean removed = super.remove(item);
        // The count drops only when an element was actually removed and that element was a video
        // item.
        if (removed && isVideo(item)) {
            videoCount--;
        }
        return removed;
    }

    @Override
    public void clear() {
        videoCount = 0;
        super.clear();
    }

    private static boolean isVideo(Object item) {
        return item instanceof MediaItem && ((MediaItem) item).getModel() instanceof VideoModel;
    }
}

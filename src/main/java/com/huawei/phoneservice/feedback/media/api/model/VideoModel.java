/*
 * Adds a video's duration and thumbnail path to MediaModel. The grid divides the duration by 1000
 * to show minutes and seconds, so it is held in milliseconds.
 */
package com.huawei.phoneservice.feedback.media.api.model;

/**
 * A chosen video, with its length and an optional thumbnail file.
 */
public class VideoModel extends MediaModel {
    private static final long serialVersionUID = 1L;

    private long duration;

    private String thumbnailPath;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}

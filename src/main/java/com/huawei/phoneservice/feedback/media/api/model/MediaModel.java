/*
 * A plain serializable bean that describes a chosen item by its location, type, size, album and
 * optional encoded content. It holds no logic of its own, and VideoModel extends it for videos.
 */
package com.huawei.phoneservice.feedback.media.api.model;

import java.io.Serializable;

/**
 * A chosen image or video as handed to the caller.
 */
public class MediaModel implements Serializable {
    /**
     * A fixed id keeps serialized models readable by this class as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * For a video, the preview page passes this to Uri.parse to play it.
     */
    private String uri;

    private String filePath;

    private String mimeType;

    /**
     * The grid's selector options compare sizes in bytes, as Builder states.
     */
    private long size;

    private long albumId;

    private boolean original;

    private String base64;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public boolean isOriginal() {
        return original;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }
}

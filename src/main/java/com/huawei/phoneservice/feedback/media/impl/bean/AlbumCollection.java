package com.huawei.phoneservice.feedback.media.impl.bean;

import java.util.List;

/**
 * The albums of the selector, the current one and the count of selected items over all of them.
 */
public interface AlbumCollection {
    int getSelectedCount();

    MediaAlbum getCurrentAlbum();

    boolean hasCurrentAlbum();

    void setAlbums(List<MediaAlbum> albums);

    List<MediaAlbum> getAlbums();
}

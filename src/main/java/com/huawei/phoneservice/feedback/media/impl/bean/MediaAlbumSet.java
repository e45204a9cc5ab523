package com.huawei.phoneservice.feedback.media.impl.bean;

import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums as the loader lists them; the first is the current one. Each album is paged by the
 * configured page size, or loaded at once without auto load-more.
 */
public class MediaAlbumSet implements AlbumCollection {
    private final MediaConfigs configs;

    private final List<MediaAlbum> albums = new ArrayList<>();

    public MediaAlbumSet(MediaConfigs configs) {
        this.configs = configs;
    }

    @Override
    public int getSelectedCount() {
        int count = 0;
        for (MediaAlbum album : albums) {
            count += album.getCount();
        }
        return count;
    }

    @Override
    public MediaAlbum getCurrentAlbum() {
        return albums.isEmpty() ? null : albums.get(0);
    }

    @Override
    public boolean hasCurrentAlbum() {
        return !albums.isEmpty();
    }

    @Override
    public void setAlbums(List<MediaAlbum> list) {
        albums.clear();
        albums.addAll(list);
        for (MediaAlbum album : albums) {
            album.getPageState().setPageSize(configs.isAutoLoadMore ? configs.pageSize : 0);
        }
    }

    @Override
    public List<MediaAlbum> getAlbums() {
        return albums;
    }
}

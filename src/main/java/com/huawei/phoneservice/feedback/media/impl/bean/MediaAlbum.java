package com.huawei.phoneservice.feedback.media.impl.bean;

import com.huawei.phoneservice.feedback.media.api.loader.bean.PageState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An album (a bucket of the media store, or all media with id -1): its paging state, its loaded
 * items and the number of them selected. The items stay out of a serialized copy.
 */
public class MediaAlbum implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;

    private int count;

    private final PageState pageState = new PageState();

    private transient List<MediaItem> medias;

    public MediaAlbum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PageState getPageState() {
        return pageState;
    }

    public List<MediaItem> getMedias() {
        if (medias == null) {
            medias = new ArrayList<>();
        }
        return medias;
    }
}

package com.huawei.phoneservice.feedback.media.impl.bean;

import com.huawei.phoneservice.feedback.media.api.model.MediaModel;

import java.io.Serializable;

/**
 * A cell of the selector or a page of the preview: the model, its selection state and its index
 * in the grid. Two items are equal when they show the same uri.
 */
public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final MediaModel model;

    private boolean selected;

    private boolean enabled = true;

    private int index;

    private MediaItem(MediaModel model) {
        this.model = model;
    }

    public static MediaItem of(MediaModel model) {
        return new MediaItem(model);
    }

    public MediaModel getModel() {
        return model;
    }

    public long getAlbumId() {
        return model.getAlbumId();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelectable() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MediaItem)) {
            return false;
        }
        String uri = model.getUri();
        return uri != null && uri.equals(((MediaItem) other).model.getUri());
    }

    @Override
    public int hashCode() {
        return model.getUri() == null ? 0 : model.getUri().hashCode();
    }
}

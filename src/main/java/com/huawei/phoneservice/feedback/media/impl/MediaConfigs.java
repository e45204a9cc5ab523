/*
 * Holds the settings of a media picker as public, mutable fields, copied from a builder when the
 * object is constructed. Because the class is Serializable, a whole configuration can be passed
 * between components in one object. Every field declared here is assigned in the constructor, so a
 * value left unset on the builder arrives here as whatever the builder held.
 */
package com.huawei.phoneservice.feedback.media.impl;

import com.huawei.phoneservice.feedback.media.api.config.MediaMode;

import java.io.Serializable;

/**
 * MediaConfigs
 */
public class MediaConfigs implements Serializable {

    /**
     * Fixed serial version; if it changes, instances serialized with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1263295371663796294L;

    /**
     * mediaMode
     */
    public MediaMode mediaMode;

    /**
     * maxSelectNum
     */
    public int maxSelectNum;

    /**
     * minSelectNum
     */
    public int minSelectNum;

    /**
     * maxSelectVideoNum
     */
    public int maxSelectVideoNum;

    /**
     * filterMaxFileSize
     */
    public long filterMaxFileSize;

    /**
     * filterMinFileSize
     */
    public long filterMinFileSize;

    /**
     * selectMaxFileSize
     */
    public long selectMaxFileSize;

    /**
     * selectMinFileSize
     */
    public long selectMinFileSize;

    /**
     * imageSpanCount
     */
    public int imageSpanCount;

    /**
     * useBase64
     */
    public boolean useBase64;

    /**
     * useVideoThumbnail
     */
    public boolean useVideoThumbnail;

    /**
     * useCamera
     */
    public boolean useCamera;

    /**
     * hideBottomMenuTab
     */
    public boolean hideBottomMenuTab;
    /**
     * Copied from the builder in the constructor like the documented fields above.
     */
    public boolean useOriginalDefault;
    public boolean isAutoLoadMore;
    public int pageSize;

    /**
     * MediaConfigs
     *
     * @param builder
     */
    public MediaConfigs(Builder builder) {
        // The builder must be non-null, or the first read throws NullPointerException; primitives
        // are copied by value, while mediaMode is the same reference the builder holds.
        // Serializing this object also requires the MediaMode value to be serializable, since the
        // field is not transient.
        this.mediaMode = builder.mediaMode;
        this.maxSelectNum = builder.maxSelectNum;
        this.minSelectNum = builder.minSelectNum;
        this.maxSelectVideoNum = builder.maxSelectVideoNum;
        this.filterMaxFileSize = builder.filterMaxFileSize;
        this.filterMinFileSize = builder.filterMinFileSize;
        this.selectMaxFileSize = builder.selectMaxFileSize;
        this.selectMinFileSize = builder.selectMinFileSize;
        this.imageSpanCount = builder.imageSpanCount;
        this.isAutoLoadMore = builder.isAutoLoadMore;
        this.pageSize = builder.pageSize;

        this.useCamera = builder.useCamera;

        this.useBase64 = builder.useBase64;
        this.useVideoThumbnail = builder.useVideoThumbnail;
        this.hideBottomMenuTab = builder.hideBottomMenuTab;
        this.useOriginalDefault = builder.useOriginalDefault;
    }
}

package com.huawei.phoneservice.feedback.media.api.config;

/**
 * Which media the selector lists.
 */
public enum MediaMode {
    ALL,
    IMAGE,
    VIDEO
}

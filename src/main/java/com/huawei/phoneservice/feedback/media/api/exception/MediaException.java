package com.huawei.phoneservice.feedback.media.api.exception;

/**
 * Error of the media selector, with its code (1003: no albums on the device).
 */
public class MediaException extends Exception {
    private static final long serialVersionUID = 1L;

    public MediaException(int code) {
        super("media error " + code);
    }
}

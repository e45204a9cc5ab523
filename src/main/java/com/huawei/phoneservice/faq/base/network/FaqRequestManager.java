/*
 * Groups the callback types of FAQ requests: one receives the result or the error, the other the
 * transfer progress.
 */
package com.huawei.phoneservice.faq.base.network;

/**
 * Callback types of the FAQ requests.
 */
public final class FaqRequestManager {
    private FaqRequestManager() {
    }

    public interface Callback<T> {
        void onResult(Throwable error, T result);
    }

    public interface ProgressCallback {
        void onUpdate(long total, long current);
    }
}

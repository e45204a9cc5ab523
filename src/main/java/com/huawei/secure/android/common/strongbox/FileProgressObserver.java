/*
 * Callback that reports how far an encryption or decryption has got, as processed against total.
 */
package com.huawei.secure.android.common.strongbox;

/**
 * 加解密进度回调
 */
public interface FileProgressObserver {
    void onProgressChanged(long processed, long total);
}

/*
 * Fills a new array of the requested length from a fresh SecureRandom; a negative length throws
 * NegativeArraySizeException.
 */
package com.huawei.secure.android.common.strongbox.util;

import java.security.SecureRandom;

/**
 * 安全随机数
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static byte[] generateRandomBytes(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}

/*
 * Parses a hex string into bytes, two characters per byte, so "0aff" gives {0x0a, (byte) 0xff}; a
 * pair that isn't hex throws NumberFormatException.
 */
package com.huawei.secure.android.common.strongbox.util;

/**
 * 十六进制字符串转换
 */
public final class HexUtil {
    private HexUtil() {
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

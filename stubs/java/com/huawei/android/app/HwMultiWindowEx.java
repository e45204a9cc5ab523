// Stand-in for the vendor framework's multi-window query: this platform has no vendor multi-window mode.
package com.huawei.android.app;

public final class HwMultiWindowEx {
    private HwMultiWindowEx() {
    }

    public static boolean isInMultiWindowMode() {
        return false;
    }
}

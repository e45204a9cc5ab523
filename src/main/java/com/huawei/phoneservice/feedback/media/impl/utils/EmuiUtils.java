package com.huawei.phoneservice.feedback.media.impl.utils;

import android.content.res.Resources;

/**
 * Tells whether the vendor system UI, with its themes, is present.
 */
public final class EmuiUtils {
    private EmuiUtils() {
    }

    public static boolean isEmui() {
        return Resources.getSystem().getIdentifier("androidhwext:style/Theme.Emui.NoActionBar", null, null) != 0;
    }
}

// Stand-in for the app-update service: it knows of no newer version, so every check answers "no update".
package com.huawei.updatesdk;

import android.content.Context;

public final class UpdateService {
    /** The answer of an update check. */
    public interface Callback {
        void onChecked(boolean hasUpdate);
    }

    private UpdateService() {
    }

    public static void checkUpdate(Context context, Callback callback) {
        callback.onChecked(false);
    }
}

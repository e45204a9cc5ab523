package com.huawei.android.findmyphone.ui;

import android.content.Context;
import android.os.Handler;

import com.huawei.updatesdk.UpdateService;

import common.HwLog;
import common.LoginInfo;

/**
 * The base of the launcher and the map screen: it checks for a newer version of the app and can sign out.
 */
public class BaseUpdateActivity extends BaseActivity {
    private static final String TAG = "BaseUpdateActivity";

    protected Handler mHandler;

    /** Asks the app-update service for a newer version; onUpdateFinished follows its answer. */
    public void checkUpdate() {
        UpdateService.checkUpdate(this, hasUpdate -> {
            HwLog.i(TAG, "checkUpdate: hasUpdate=" + hasUpdate);
            onUpdateFinished();
        });
    }

    public void onUpdateFinished() {
    }

    /** Signs out and closes the screen. */
    public void quitApp(Context context) {
        LoginInfo.clear();
        finish();
    }
}

/*
 * Listens for the account's head-picture-change broadcast and, when the extras report a nickname
 * change with a user name, forwards that name as an in-process local broadcast. Other code in the
 * app can then react through LocalBroadcastManager without receiving the system broadcast itself.
 */
package com.huawei.android.findmyphone.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.android.findmyphone.PhoneFinderApplication;

import common.HwLog;

public class HwIDHeadPicChangeReceiver extends BroadcastReceiver {
    public String TAG = "HwIDHeadPicChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // Any missing input ends handling here; intent is tested again because action stays null
        // when the intent is null.
        if (null == action || null == intent || null == context) {
            HwLog.w(TAG, "no context action  or intent");
            return;
        }
        // The action is matched ignoring case.
        if (action.equalsIgnoreCase("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE")) {
            String loginUserName = "";
            boolean nickNameChange = false;
            // Reading extras can throw, for example on a malformed bundle, so failures are logged
            // and the defaults (no change) are kept.
            try {
                nickNameChange = intent.getBooleanExtra("nickNameChange", false);
                loginUserName = intent.getStringExtra("loginUserName");
            } catch (Exception e) {
                HwLog.e(TAG, "get loginUserName exception");
            }

            // Forwards only when both conditions hold; an empty but non-null user name is still
            // forwarded.
            if (nickNameChange && loginUserName != null) {
                Intent changeIntent = new Intent("com.huawei.android.hicloud.intent.PHONEFINDER_HEAD_PIC_CHANGE");
                changeIntent.putExtra("loginUserName", loginUserName);
                HwLog.i(TAG, "send Head Pic Change BroadCast!");
                // The local broadcast is delivered only inside this app's process.
                LocalBroadcastManager.getInstance(PhoneFinderApplication.getInstance()).sendBroadcast(changeIntent);
            }

        }
    }
}

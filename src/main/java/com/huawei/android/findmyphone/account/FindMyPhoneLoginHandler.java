/*
 * Receives the result of a cloud account login request and reports it to the owner's Handler. It
 * sends message 4000 on success, and 4001 on logout, on error, or when the account index is out of
 * range. On success it first copies the chosen account's token, names, device data, user id,
 * country code and site id into the shared preferences file. The message is sent only after that
 * synchronous commit has finished. onFinish only logs.
 */
package com.huawei.android.findmyphone.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import common.CipherUtils;
import common.HwLog;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class FindMyPhoneLoginHandler implements LoginHandler {
    private static final String TAG = "FindMyPhoneLoginHandler";

    private Handler mHandler;

    public FindMyPhoneLoginHandler(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onLogin(CloudAccount[] accounts, int uid) {
        if (isParamValid(accounts, uid)) {
            HwLog.i(TAG, "login success");
            // writeAccount runs before the message is sent, so a receiver of 4000 can already read
            // the stored values.
            writeAccount(accounts, uid);
            mHandler.obtainMessage(4000).sendToTarget();
        } else {
            mHandler.obtainMessage(4001).sendToTarget();
        }
    }

    /**
     * judge the value of accounts and uid
     */
    public static boolean isParamValid(CloudAccount[] accounts, int uid) {
        // uid indexes into accounts, so it must be in range; a negative uid, null or a too-short
        // array are rejected.
        if (accounts == null || uid < 0 || accounts.length <= uid) {
            HwLog.e(TAG, "have the invalid params");
            return false;
        }

        return true;
    }

    /**
     * get login information and write to shared preferences
     */
    private void writeAccount(CloudAccount[] accounts, int uid) {
        // The index is within bounds because onLogin calls isParamValid before this method.
        CloudAccount loginAcc = accounts[uid];

        String serviceToken = loginAcc.getServiceToken();
        String userName = loginAcc.getLoginUserName();
        String accountName = loginAcc.getAccountName();
        String deviceId = loginAcc.getDeviceId();
        String deviceType = loginAcc.getDeviceType();
        String userId = loginAcc.getUserId();
        String accountType = loginAcc.getAccountType();
        int siteId = loginAcc.getSiteId();
        String countryCode = loginAcc.getCountryCode();

        // All fields go into one editor and one commit, so they are written together;
        // HwAccountUtils.invalidateSystemInfo removes the same keys from the same file.
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();

        // Token, account name, login name, device id, user id and country code pass through
        // CipherUtils.encrypt; accountType, deviceType and siteId are stored as given.
        editor.putString("service_token_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), serviceToken));
        editor.putString("accountType", accountType);
        editor.putString("account_name_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), accountName));
        editor.putString("loginUserName", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), userName));
        editor.putString("deviceId_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), deviceId));
        editor.putString("deviceType", deviceType);
        editor.putString("userid_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), userId));
        editor.putString("country_code_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), countryCode));
        editor.putInt("siteId", siteId);
        // haslogin is the flag HwAccountUtils.getLoginState reads back.
        editor.putBoolean("haslogin", true);
        editor.commit();
    }

    @Override
    public void onLogout(CloudAccount[] accounts, int uid) {
        HwLog.i(TAG, "onLogout");
        mHandler.obtainMessage(4001).sendToTarget();
    }

    @Override
    public void onError(ErrorStatus errorStatus) {
        if (errorStatus != null) {
            HwLog.e(TAG,
                    "Login onError, ErrorCode=" + errorStatus.getErrorCode() + ", ErrorReason: " + errorStatus.getErrorReason());
        }
        mHandler.obtainMessage(4001).sendToTarget();
    }

    @Override
    public void onFinish(CloudAccount[] accounts) {
        HwLog.i(TAG, "onFinish");
    }

}

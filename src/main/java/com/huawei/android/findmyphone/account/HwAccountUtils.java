/*
 * Wraps the cloud account library's getAccountsByType calls and manages the login data kept in the
 * preferences file that FindMyPhoneLoginHandler also writes. A login check runs in two steps.
 * checkAuthToken first asks with needAuth set to true. Only when that reports a login does
 * getAuthToken ask again, with needAuth false and AIDL true, so that FindMyPhoneLoginHandler
 * stores the account and posts 4000 or 4001 to the Handler given to the constructor. The static
 * getters and setters read and write single keys, passing most values through CipherUtils.
 * invalidateSystemInfo removes them and queues deletion of the head picture.
 */
package com.huawei.android.findmyphone.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.concurrent.GlobalExecutor;
import com.huawei.android.findmyphone.concurrent.SimpleTask;
import common.CipherUtils;
import com.huawei.android.findmyphone.ui.logic.ShowUserPhoto;
import common.HwLog;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudAccountManager;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class HwAccountUtils {
    private static final String TAG = "HwAccountUtils";

    /**
     * Receives the 4000 or 4001 result of checkAuthToken and getAuthToken, so it must be non-null
     * for those two paths.
     */
    private Handler mHandler;
    private Context mContext;

    /**
     * The context is used only for the two getAccountsByType requests; the static methods reach
     * storage through PhoneFinderApplication.getInstance() instead.
     */
    public HwAccountUtils(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    /**
     * check the HwAccount with authToken
     */
    public void checkAuthToken() {
        HwLog.i(TAG, "login checkAuthToken");
        Bundle param = new Bundle();
        // These options are passed to CloudAccountManager; this request differs from getAuthToken
        // only in needAuth true and AIDL false.
        param.putInt("loginChannel", 1000020);
        param.putInt("reqClientType", 0);
        param.putBoolean("needAuth", true);
        param.putBoolean("AIDL", false);
        CloudAccountManager.getAccountsByType(mContext, "com.huawei.android.findmyphone",
                param, new LoginHandler() {

                    @Override
                    public void onLogin(CloudAccount[] accounts, int uid) {
                        HwLog.i(TAG, "checkAuthToken onLogin");
                        // state is logined
                        getAuthToken();
                    }

                    @Override
                    public void onLogout(CloudAccount[] accounts, int uid) {
                        HwLog.i(TAG, "checkAuthToken onLogout");
                        // A logged-out state ends the flow with 4001 and skips the second request.
                        mHandler.obtainMessage(4001).sendToTarget();
                    }

                    @Override
                    public void onFinish(CloudAccount[] accounts) {
                        HwLog.i(TAG, "checkAuthToken onFinish");
                    }

                    @Override
                    public void onError(ErrorStatus errorStatus) {
                        HwLog.e(TAG, "checkAuthToken onError: " + errorStatus.getErrorCode());
                        // Errors also end with 4001, so the Handler sees the same message as for a
                        // logout.
                        mHandler.obtainMessage(4001).sendToTarget();
                    }
                });
    }

    /**
     * if the auth token available, save the information related
     */
    private void getAuthToken() {
        HwLog.i(TAG, "login getAuthToken");
        Bundle param = new Bundle();
        param.putInt("loginChannel", 1000020);
        param.putInt("reqClientType", 0);
        param.putBoolean("needAuth", false);
        param.putBoolean("AIDL", true);
        // A new FindMyPhoneLoginHandler for each call writes the account to preferences and posts
        // 4000 on success or 4001 otherwise.
        FindMyPhoneLoginHandler fmpLoginHandler = new FindMyPhoneLoginHandler(mHandler);
        CloudAccountManager.getAccountsByType(mContext, "com.huawei.android.findmyphone", param, fmpLoginHandler);
    }

    /**
     * Logs out fully: first the account library data and the system account preference keys are
     * cleared, then the wap state through WapAccountUtils.clearData.
     */
    public static void invalidateAuthToken() {
        HwAccountUtils.invalidateSystemInfo();
        WapAccountUtils.clearData();
    }

    /**
     * Clears the library's account data and removes the stored keys in one commit, then queues
     * deletion of the head picture on GlobalExecutor.
     */
    public static void invalidateSystemInfo() {
        // 1. clear the account data in huawei account
        CloudAccountManager.clearAccountData(PhoneFinderApplication.getInstance());
        // 2. remove the stored account info
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        // These ten keys match the ones writeAccount puts, so a later getLoginState reads false.
        editor.remove("service_token_secure");
        editor.remove("accountType");
        editor.remove("account_name_secure");
        editor.remove("loginUserName");
        editor.remove("deviceId_secure");
        editor.remove("deviceType");
        editor.remove("userid_secure");
        editor.remove("country_code_secure");
        editor.remove("siteId");
        editor.remove("haslogin");

        editor.remove("access_token_secure");
        editor.remove("defaultdeviceId");
        editor.remove("authtoken");
        editor.remove("accountName");
        editor.remove("deviceId");
        editor.remove("userid");
        // The commit happens before the picture task is queued, so the preferences are cleared
        // even if that task never runs.
        editor.commit();

        GlobalExecutor.getInstance().execute(new SimpleTask() {
            @Override
            public void call() {
                ShowUserPhoto.deleteHeadPicFile();
            }
        }, false);
    }

    /**
     * Reads the haslogin flag that writeAccount sets and invalidateSystemInfo removes; a missing
     * key gives false.
     */
    public static boolean getLoginState() {
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getBoolean("haslogin", false);
    }

    public static String getUserID() {
        String uid = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getString("userid_secure", "");
        // An absent or empty value is returned as the empty string without calling decrypt.
        if (TextUtils.isEmpty(uid)) {
            HwLog.i(TAG, "userId is empty");
            return uid;
        } else {
            return CipherUtils.decrypt(PhoneFinderApplication.getInstance(), uid);
        }
    }

    /**
     * updateSysAccountUid calls this with an empty string to clear the id on logout or error.
     */
    public static void setUserID(String userId) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        String secureUserId = CipherUtils.encrypt(PhoneFinderApplication.getInstance(), userId);
        editor.putString("userid_secure", secureUserId);
        editor.commit();
    }

    public static String getLoginUserName() {
        SharedPreferences sp = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE);
        // Unlike getUserID, this calls decrypt even when nothing is stored.
        String encryptLun = sp.getString("loginUserName", "");
        String userName = CipherUtils.decrypt(PhoneFinderApplication.getInstance(), encryptLun);
        if (TextUtils.isEmpty(userName)) {
            // fall back to the stored value when it cannot be decrypted
            return encryptLun;
        } else {
            return userName;
        }
    }

    public static void setLoginUserName(String userName) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        String encryptLun = CipherUtils.encrypt(PhoneFinderApplication.getInstance(), userName);
        editor.putString("loginUserName", encryptLun);
        editor.commit();
    }

    public static String getAccountName() {
        SharedPreferences sp = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE);
        // There is no empty check here: the stored string, even the empty default, goes straight
        // to decrypt, and its result is returned as is.
        String userName = sp.getString("account_name_secure", "");
        return CipherUtils.decrypt(PhoneFinderApplication.getInstance(), userName);
    }

    /**
     * Returns the decrypted service token written by writeAccount, or the empty string when none
     * is stored.
     */
    public static String getServiceToken() {
        SharedPreferences sp = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE",
                        Context.MODE_PRIVATE);
        String serviceToken = sp.getString("service_token_secure", "");
        if (TextUtils.isEmpty(serviceToken)) {
            HwLog.e(TAG, "getServiceToken: token is empty");
            return serviceToken;
        } else {
            return CipherUtils.decrypt(PhoneFinderApplication.getInstance(), serviceToken);
        }
    }

    /**
     * Reads the system account's country code; WapAccountUtils.getCountryCode keeps a separate wap
     * value under a different key.
     */
    public static String getCountryCode() {
        SharedPreferences sp = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE",
                        Context.MODE_PRIVATE);
        String countryCode = sp.getString("country_code_secure", "");
        if (TextUtils.isEmpty(countryCode)) {
            HwLog.e(TAG, "getWapCountryCode: loginUserName is empty");
            return countryCode;
        } else {
            return CipherUtils.decrypt(PhoneFinderApplication.getInstance(), countryCode);
        }
    }

    /**
     * Writes the system account country code through encrypt, replacing the value stored at login.
     */
    public static void setCountryCode(String countryCode) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.putString("country_code_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), countryCode));
        editor.commit();
    }

    /**
     * Uses the same empty check as getServiceToken; the id comes from the account's getDeviceId at
     * login.
     */
    public static String getDeviceID() {
        SharedPreferences sp = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceId_secure", "");
        if (TextUtils.isEmpty(deviceId)) {
            HwLog.e(TAG, "getDeviceID: deviceId is empty");
            return deviceId;
        } else {
            return CipherUtils.decrypt(PhoneFinderApplication.getInstance(), deviceId);
        }
    }

    /**
     * deviceType is stored in plain form, so it is returned without decrypt.
     */
    public static String getDeviceIDType() {
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE",
                        Context.MODE_PRIVATE).getString("deviceType", "");
    }

    /**
     * Returns the stored photo URL as plain text, or the empty string when none is set.
     */
    public static String getPhotoUrl() {
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getString("photourl", "");
    }

    public static void setPhotoUrl(String photoUrl) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.putString("photourl", photoUrl);
        editor.commit();
    }

    /**
     * @return last modification time recorded for the local photo
     */
    public static long getLocalPhotoLastModified() {
        // Returns 0 when no time has been saved.
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getLong("photo_local_lastModified", 0);
    }

    /**
     * save the last modification time for the downloaded photo
     */
    public static void setLocalPhotoLastModified(long lastmodified) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.putLong("photo_local_lastModified", lastmodified);
        editor.commit();
    }

    /**
     * Refreshes only the stored user id and login user name from the account library, without
     * using a Handler or touching haslogin. A null context returns at once. A logout or an error
     * stores an empty user id, and a login with an invalid index leaves both values as they were.
     */
    public static void updateSysAccountUid(final Context context) {
        if (context == null) {
            return;
        }

        Bundle param = new Bundle();
        param.putInt("loginChannel", 1000020);
        param.putInt("reqClientType", 0);
        // Uses the same options as getAuthToken: needAuth false and AIDL true.
        param.putBoolean("needAuth", false);
        param.putBoolean("AIDL", true);
        CloudAccountManager.getAccountsByType(context, "com.huawei.android.findmyphone", param, new LoginHandler() {
            @Override
            public void onError(ErrorStatus errorStatus) {
                HwLog.e(TAG, "updateSysAccountUid: onError " + errorStatus.getErrorReason());
                setUserID("");
            }

            @Override
            public void onFinish(CloudAccount[] accounts) {
            }

            @Override
            public void onLogout(CloudAccount[] accounts, int uid) {
                HwLog.i(TAG, "updateSysAccountUid: onLogout");
                setUserID("");
            }

            @Override
            public void onLogin(CloudAccount[] accounts, int uid) {
                HwLog.i(TAG, "updateSysAccountUid: onLogin");
                // Reuses the bounds check from FindMyPhoneLoginHandler; an invalid index stores
                // nothing.
                if (FindMyPhoneLoginHandler.isParamValid(accounts, uid)) {
                    CloudAccount loginAcc = accounts[uid];
                    // isParamValid checks the index but not the element, so a null entry is
                    // skipped here.
                    if (loginAcc == null) {
                        return;
                    }
                    setUserID(loginAcc.getUserId());
                    setLoginUserName(loginAcc.getLoginUserName());
                }
            }
        });
    }
}

/*
 * Keeps the state of a login made through the wap pages. The uid lives in memory; a country code,
 * the current URL and a login flag go into the same preferences file the system account uses,
 * under separate keys. isWapFindPhone tests a URL against the wap address, and isWapSystemAcc
 * compares the wap uid with the system account's user id. clearData resets the uid and removes the
 * three wap keys.
 */
package com.huawei.android.findmyphone.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.config.PhoneFinderWapProtocol;
import common.CipherUtils;
import common.HwLog;

public class WapAccountUtils {
    private static final String TAG = "WapAccountUtils";

    /**
     * Held only in memory, so it is null after the process starts until setWapUid is called;
     * clearData sets it to the empty string rather than null.
     */
    private static String uid;

    public static String getWapUid() {
        return WapAccountUtils.uid;
    }

    public static void setWapUid(String uid) {
        WapAccountUtils.uid = uid;
    }

    public static String getCountryCode() {
        SharedPreferences sp = PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE",
                        Context.MODE_PRIVATE);
        // Uses its own key, so it never overwrites the system account's country_code_secure.
        String countryCode = sp.getString("wap_country_code_secure", "");
        if (TextUtils.isEmpty(countryCode)) {
            HwLog.e(TAG, "countryCode is empty");
            return countryCode;
        } else {
            return CipherUtils.decrypt(PhoneFinderApplication.getInstance(), countryCode);
        }
    }

    public static void setCountryCode(String countryCode) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.putString("wap_country_code_secure", CipherUtils.encrypt(PhoneFinderApplication.getInstance(), countryCode));
        editor.commit();
    }

    /**
     * Returns a plain string, empty when nothing has been stored.
     */
    public static String getCurrentWapUrl() {
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getString("key_current_url", "");
    }

    public static void setCurrentWapUrl(String currentWapUrl) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.putString("key_current_url", currentWapUrl);
        editor.commit();
    }

    /**
     * Defaults to false; clearData removes the key, so it reads false again afterwards.
     */
    public static boolean getWapLoginState() {
        return PhoneFinderApplication.getInstance()
                .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                .getBoolean("has_login_wap", false);
    }

    public static void setWapLoginState(boolean wapLoginState) {
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.putBoolean("has_login_wap", wapLoginState);
        editor.commit();
    }

    public static boolean isWapFindPhone(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The URL's scheme and host must equal those of the wap URL; its port and path may be any.
        Uri uri = Uri.parse(url);
        if (PhoneFinderWapProtocol.getWapUrlWithoutPort().equals(uri.getScheme() + "://" + uri.getHost())) {
            return true;
        } else {
            HwLog.i(TAG, "url does not start with wapFindPhone");
            return false;
        }
    }

    /**
     * @return true if the system account user id equals the wap uid
     */
    public static boolean isWapSystemAcc() {
        String userId = HwAccountUtils.getUserID();
        // An empty system user id never matches, so two empty or unset ids are not treated as
        // equal.
        if (!TextUtils.isEmpty(userId) && userId.equals(uid)) {
            HwLog.i(TAG, "is system uid: true");
            return true;
        } else {
            HwLog.i(TAG, "is system acc: false");
            return false;
        }
    }

    /**
     * Called from HwAccountUtils.invalidateAuthToken after the system data is cleared; it leaves
     * the system account keys alone.
     */
    public static void clearData() {
        WapAccountUtils.setWapUid("");
        SharedPreferences.Editor editor =
                PhoneFinderApplication.getInstance()
                        .getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE)
                        .edit();
        editor.remove("key_current_url");
        editor.remove("has_login_wap");
        editor.remove("wap_country_code_secure");
        editor.commit();
    }
}

package common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.account.HwAccountUtils;

/**
 * The signed-in account as the screens see it: read from and cleared in the account store of
 * {@link HwAccountUtils}, plus the device picked in this session.
 */
public final class LoginInfo {
    private static final String TAG = "LoginInfo";
    private static final String PREFS = "com.huawei.android.remotecontrol.FINDMYPHONE";
    private static final Uri HAS_LOGIN_URI = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
    private static final LoginInfo INSTANCE = new LoginInfo();

    private static volatile String uuid;

    private LoginInfo() {
    }

    public static LoginInfo getInstance() {
        return INSTANCE;
    }

    /** True when a signed-in account with a user id is stored. */
    public static boolean isValid() {
        return HwAccountUtils.getLoginState() && !TextUtils.isEmpty(HwAccountUtils.getUserID());
    }

    /** The user id as a number, 0 if none is stored. */
    public static int getUserId() {
        try {
            return Integer.parseInt(getUserIdString());
        } catch (NumberFormatException e) {
            HwLog.e(TAG, "no numeric user id");
            return 0;
        }
    }

    public static String getUserIdString() {
        return HwAccountUtils.getUserID();
    }

    public static void setUserIdString(String userId) {
        HwAccountUtils.setUserID(userId);
    }

    public static String getAccountName() {
        return HwAccountUtils.getAccountName();
    }

    public static int getSiteId() {
        return PhoneFinderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt("siteId", 0);
    }

    /** True when the account app has an account signed in. */
    public static boolean hasAccount(Context context) {
        try (Cursor cursor = context.getContentResolver().query(HAS_LOGIN_URI, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("hasLogin")) == 1;
        } catch (IllegalArgumentException | SecurityException e) {
            HwLog.e(TAG, "hasAccount: " + e.getClass().getSimpleName());
            return false;
        }
    }

    /** True when the stored sign-in is the account signed in on the device. */
    public static boolean isSystemAccount(Context context) {
        return HwAccountUtils.getLoginState() && hasAccount(context);
    }

    /** The device picked in this session. */
    public static void setUuid(String deviceUuid) {
        uuid = deviceUuid;
    }

    /** Drops the stored account. */
    public static void clear() {
        HwAccountUtils.invalidateAuthToken();
    }

    /** Drops this session's state. */
    public static void reset() {
        uuid = null;
    }
}

package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the signed-in user where the account code reads it (the app's account preferences).
 */
public final class AccountUtils {
    private static final String PREFS = "com.huawei.android.remotecontrol.FINDMYPHONE";

    private AccountUtils() {
    }

    public static void saveUserInfo(UserInfo userInfo, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("userid_secure", CipherUtils.encrypt(context, userInfo.getUserIdString()));
        editor.putString("account_name_secure", CipherUtils.encrypt(context, userInfo.getAccountName()));
        editor.commit();
    }
}

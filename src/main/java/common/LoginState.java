package common;

import android.content.Context;

import com.huawei.android.findmyphone.PhoneFinderApplication;

/**
 * The user's agreement to the terms (and when it was given) and the first-use tip flag.
 */
public final class LoginState {
    private static final String PREFS = "com.huawei.android.remotecontrol.FINDMYPHONE";
    private static final String KEY_SIGNED_TIME = "agreement_signed_time";
    private static final String KEY_FIRST_USE_TIP = "show_first_use_tip";

    private LoginState() {
    }

    /** True once the terms have been accepted. */
    public static boolean isAgreementSigned(Context context) {
        return getSignedTime(context) > 0;
    }

    /** When the terms were accepted (ms), 0 if never. */
    public static long getSignedTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_SIGNED_TIME, 0L);
    }

    /** Records the acceptance of the terms at the given time (ms). */
    public static void setSignedTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_SIGNED_TIME, time).commit();
    }

    public static boolean isShowFirstUseTip() {
        return PhoneFinderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_FIRST_USE_TIP, true);
    }

    public static void setShowFirstUseTip(boolean show) {
        PhoneFinderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_FIRST_USE_TIP, show).commit();
    }
}

package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.account.FindMyPhoneLoginHandler;
import com.huawei.android.findmyphone.account.HwAccountUtils;
import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudAccountManager;
import com.huawei.cloudservice.LoginHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

/**
 * The screens' way to the account SDK: sign in, drop the sign-in results, check the password.
 */
public final class HwIdLoginHelper {
    private static final String TAG = "HwIdLoginHelper";
    private static final String APP_ID = "com.huawei.android.findmyphone";
    private static final String ACCOUNT_PACKAGE = "com.huawei.hwid";
    private static final String ACTION_CHECK_PASSWORD = "com.huawei.hwid.ACTION_CHECK_PASSWORD";

    private static Handler loginCallback;

    private HwIdLoginHelper() {
    }

    /**
     * Signs in with the account of the device. The callback gets 4000 once the account is stored
     * (HwAccountUtils' getters), 4001 otherwise. The options are the ones checkAuthToken sends.
     */
    public static void login(Activity activity, Bundle options, Handler callback) {
        HwLog.i(TAG, "login");
        loginCallback = callback;
        new HwAccountUtils(activity, callback).checkAuthToken();
    }

    /** Drops the sign-in results not yet delivered to the last login's callback. */
    public static void logout(Context context, Bundle options) {
        if (options.getBoolean("LoginBroadcastReceiver") && loginCallback != null) {
            loginCallback.removeMessages(4000);
            loginCallback.removeMessages(4001);
            loginCallback = null;
        }
    }

    /** The account app's password screen; throws when it is not installed. */
    public static Intent getCheckPasswordIntent() {
        Intent intent = new Intent(ACTION_CHECK_PASSWORD).setPackage(ACCOUNT_PACKAGE);
        if (intent.resolveActivity(PhoneFinderApplication.getInstance().getPackageManager()) == null) {
            throw new ActivityNotFoundException("no password check screen");
        }
        return intent;
    }

    /**
     * Asks the account SDK for the signed-in account: the callback's onLogin means it is the given
     * user; another user or none reaches onLogout, a failure onError.
     */
    public static void checkPassword(Context context, final int userId, boolean needAuth, final LoginHandler callback,
            Bundle options) {
        options.putBoolean("needAuth", needAuth);
        CloudAccountManager.getAccountsByType(context, APP_ID, options, new LoginHandler() {
            @Override
            public void onLogin(CloudAccount[] accounts, int index) {
                if (FindMyPhoneLoginHandler.isParamValid(accounts, index)
                        && String.valueOf(userId).equals(accounts[index].getUserId())) {
                    callback.onLogin(accounts, index);
                } else {
                    HwLog.w(TAG, "checkPassword: another account is signed in");
                    callback.onLogout(accounts, index);
                }
            }

            @Override
            public void onLogout(CloudAccount[] accounts, int index) {
                callback.onLogout(accounts, index);
            }

            @Override
            public void onFinish(CloudAccount[] accounts) {
                callback.onFinish(accounts);
            }

            @Override
            public void onError(ErrorStatus errorStatus) {
                callback.onError(errorStatus);
            }
        });
    }
}

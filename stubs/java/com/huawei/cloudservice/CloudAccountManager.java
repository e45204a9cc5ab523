// Stand-in for the account SDK: signs in the one account of stubs/data/account.properties, or answers
// signed out or an error as `state` says.
package com.huawei.cloudservice;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class CloudAccountManager {
    /** What the stand-in answers. */
    public enum State { SIGNED_IN, SIGNED_OUT, ERROR }

    public static volatile State state = State.SIGNED_IN;

    private static CloudAccount cachedAccount;

    private CloudAccountManager() {
    }

    public static void getAccountsByType(Context context, String appId, Bundle options, LoginHandler handler) {
        if (state == State.ERROR) {
            handler.onError(new ErrorStatus(-1, "account service unavailable"));
        } else if (state == State.SIGNED_OUT) {
            handler.onLogout(new CloudAccount[0], -1);
        } else {
            handler.onLogin(new CloudAccount[] {loadAccount()}, 0);
        }
    }

    /** Drops the account data the SDK keeps in the app's process. */
    public static synchronized void clearAccountData(Context context) {
        cachedAccount = null;
    }

    /** True while the stand-in has an account signed in. */
    static boolean hasLogin() {
        return state == State.SIGNED_IN;
    }

    private static synchronized CloudAccount loadAccount() {
        if (cachedAccount == null) {
            Properties values = new Properties();
            try (InputStream in = CloudAccountManager.class.getClassLoader().getResourceAsStream("account.properties")) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("account.properties unreadable", e);
            }
            cachedAccount = new CloudAccount(values);
        }
        return cachedAccount;
    }
}

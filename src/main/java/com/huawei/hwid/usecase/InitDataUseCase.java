/*
 * Clears the accounts this app has stored when the platform supports system accounts, the account
 * app is available, and AccountManager holds no accounts of the app's account type. RequestValues
 * carries no data, and the code here reports nothing through the callback. When any of these
 * conditions fails, nothing is cleared.
 */
package com.huawei.hwid.usecase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.account.AccountCleaner;
import com.huawei.hwid.api.common.ApiHelper;
import com.huawei.hwid.core.util.SystemUtil;
import com.huawei.hwid.core.util.log.LogUtil;

public class InitDataUseCase extends UseCase {
    private Context context;

    public static final class RequestValues extends UseCase.RequestValues {
        public static final Parcelable.Creator<RequestValues> CREATOR = new Parcelable.Creator<RequestValues>() {
            @Override
            public RequestValues createFromParcel(Parcel source) {
                return new RequestValues(source);
            }

            @Override
            public RequestValues[] newArray(int size) {
                return new RequestValues[size];
            }
        };

        public RequestValues() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        protected RequestValues(Parcel in) {
        }
    }

    public InitDataUseCase(Context context) {
        this.context = context;
    }

    @Override
    protected void execute(UseCase.RequestValues requestValues) {
        clearStaleAccounts((RequestValues) requestValues);
    }

    protected void clearStaleAccounts(RequestValues requestValues) {
        // Both checks must pass; because of the short-circuit, ApiHelper is asked only when system
        // accounts are supported.
        if (SystemUtil.isSystemAccountSupported(this.context) && ApiHelper.isAccountApkAvailable(this.context)) {
            Account[] accounts = AccountManager.get(this.context).getAccountsByType("com.huawei.hwid");
            // A null array and an empty array are treated the same; one or more system accounts
            // leave the stored accounts untouched.
            if (null == accounts || 0 == accounts.length) {
                LogUtil.info("initDataUseCase", "apk has no account, clear all sdk accounts");
                // The app's own package name is passed, so the clearing is scoped to this package.
                AccountCleaner.getInstance(this.context).clearAccounts(this.context, this.context.getPackageName());
            }
        }
    }
}

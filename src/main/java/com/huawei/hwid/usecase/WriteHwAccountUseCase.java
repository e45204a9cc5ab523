/*
 * Stores a payload string through ApiHelper, then rewrites the account file from the account list
 * given at construction. The file is deleted before the write, and the overwrite flag goes to
 * AccountWriter unchanged. An exception from the write is logged and not passed on, so the caller
 * is not told of the failure.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.account.storage.AccountWriter;
import com.huawei.hwid.api.common.ApiHelper;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.util.FileUtil;
import com.huawei.hwid.core.util.log.LogUtil;

import java.util.ArrayList;

public class WriteHwAccountUseCase extends UseCase {
    private Context context;
    /**
     * Set once per instance along with the account list; only the payload comes from
     * RequestValues.
     */
    private boolean overwrite;
    private ArrayList<HwAccount> accounts;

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
        /**
         * Text handed to ApiHelper.storeAccountInfo; it is the only field written to the parcel
         * and read back from it.
         */
        private String payload;

        public RequestValues(String payload) {
            this.payload = payload;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.payload);
        }

        protected RequestValues(Parcel in) {
            this.payload = in.readString();
        }
    }

    public WriteHwAccountUseCase(Context context, ArrayList<HwAccount> accounts, boolean overwrite) {
        this.context = context;
        this.accounts = accounts;
        this.overwrite = overwrite;
    }

    @Override
    protected void execute(UseCase.RequestValues requestValues) {
        writeHwAccount((RequestValues) requestValues);
    }

    protected void writeHwAccount(RequestValues requestValues) {
        LogUtil.info("WriteHwAccountUseCase", "writeHwAccount");
        // Runs before any file work, so the payload is stored even when writing the account file
        // fails later.
        ApiHelper.storeAccountInfo(this.context, requestValues.payload);
        // Because the file is deleted first, an exception inside writeAccounts leaves no account
        // file rather than the previous one.
        FileUtil.deleteFile(this.context, "accounts.xml");
        try {
            AccountWriter.writeAccounts(this.context, "accounts.xml", this.accounts, this.overwrite);
        } catch (Exception e) {
            LogUtil.warn("WriteHwAccountUseCase", "Exception");
        }
    }
}

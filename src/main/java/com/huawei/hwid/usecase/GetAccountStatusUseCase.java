/*
 * Reads an account status string from a content provider and always reports it through onSuccess.
 * The status is null when the query throws, returns no cursor, or has no rows. Exceptions are
 * logged rather than passed on, so the caller cannot tell a failed query from an absent status.
 * The finally block closes the cursor on every path.
 */
package com.huawei.hwid.usecase;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.util.log.LogUtil;

public class GetAccountStatusUseCase extends UseCase {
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

        protected RequestValues(Parcel in) {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    public GetAccountStatusUseCase(Context context) {
        this.context = context;
    }

    @Override
    protected void execute(UseCase.RequestValues requestValues) {
        queryAccountStatus((RequestValues) requestValues);
    }

    protected void queryAccountStatus(RequestValues requestValues) {
        LogUtil.info("GetAccountStatusUseCase", "GetAccountStatusUseCase");
        Bundle resultBundle = new Bundle();
        Cursor cursor = null;
        String accountStatus = null;
        ContentResolver resolver = this.context.getContentResolver();
        Uri uri = Uri.parse("content://com.huawei.hwid.api.provider/hwid_account_status");
        try {
            cursor = resolver.query(uri, null, null, null, null);
            // Only the first row is read; later rows are ignored.
            if (null != cursor && cursor.moveToFirst()) {
                accountStatus = cursor.getString(cursor.getColumnIndex("accountstatus"));
            }
        } catch (RuntimeException re) {
            // Both catch blocks only log, and each leaves accountStatus as null.
            LogUtil.error("GetAccountStatusUseCase", "RuntimeException");
        } catch (Exception e) {
            LogUtil.error("GetAccountStatusUseCase", "Exception");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Reached on every path, so the caller always gets onSuccess and never onError from this
        // use case.
        resultBundle.putString("accountstatus", accountStatus);
        getUseCaseCallback().onSuccess(resultBundle);
    }
}

/*
 * Deletes the stored account file and the settings file each time the use case runs. RequestValues
 * carries no data, so its parcel methods write and read nothing. The code here reports nothing
 * through the use case callback.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.util.FileUtil;

public class ClearDataUseCase extends UseCase {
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

        protected RequestValues(Parcel in) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    public ClearDataUseCase(Context context) {
        this.context = context;
    }

    @Override
    protected void execute(UseCase.RequestValues requestValues) {
        clearAccountData((RequestValues) requestValues);
    }

    protected void clearAccountData(RequestValues requestValues) {
        // Both deletions always run, one after the other, and no result from either is checked
        // here.
        FileUtil.deleteFile(this.context, "accounts.xml");
        FileUtil.deleteFile(this.context, "settings.properties");
    }
}

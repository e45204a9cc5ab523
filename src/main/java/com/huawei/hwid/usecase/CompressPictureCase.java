/*
 * Copies a picture from a source URI into a new temporary URI, compresses it in place, and on
 * success passes the temporary URI back through the use case callback. A missing request or source
 * URI, a failed temp URI, or a failed compression each ends in onError with an empty Bundle. Every
 * path ends in exactly one callback call, either onSuccess or onError.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.core.util.FileUtil;
import com.huawei.hwid.core.util.log.LogUtil;
import com.huawei.hwid.picture.PictureUtil;

public class CompressPictureCase extends UseCase {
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
        /**
         * Source image; when it is null the run fails before any temp file is made.
         */
        Uri fromUri;

        public RequestValues(Uri fromUri) {
            this.fromUri = fromUri;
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

    public CompressPictureCase(Context context) {
        this.context = context;
    }

    @Override
    protected void execute(UseCase.RequestValues requestValues) {
        compressPicture((RequestValues) requestValues);
    }

    protected void compressPicture(RequestValues requestValues) {
        LogUtil.info("CompressPictureCase", "startCompressPic");
        if (requestValues == null || requestValues.fromUri == null) {
            getUseCaseCallback().onError(new Bundle());
            return;
        }
        LogUtil.info("CompressPictureCase", "startCompressPic requestValues.mFromUri ");
        Uri tmpUri = PictureUtil.createTempUri(this.context);
        if (tmpUri == null) {
            getUseCaseCallback().onError(new Bundle());
            return;
        }
        LogUtil.info("CompressPictureCase", "startCompressPic tmpUri");
        // Nothing here checks the outcome of the copy. Compression then reads and writes the same
        // temp path, so the compressed output replaces the copied file.
        FileUtil.copyFile(this.context, requestValues.fromUri, tmpUri, false);
        if (PictureUtil.compressPicture(this.context, tmpUri.getPath(), 5120, tmpUri.getPath())) {
            Bundle bundle = new Bundle();
            // The caller reads the compressed picture's URI from the Bundle under this key.
            bundle.putParcelable("request_pic_uri_tag", tmpUri);
            getUseCaseCallback().onSuccess(bundle);
            return;
        }
        getUseCaseCallback().onError(new Bundle());
    }
}

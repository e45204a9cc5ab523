/*
 * Sends a user info request for a stored account, and re-authenticates first when no cookie is
 * cached for the account's user ID. getUserInfo either calls requestUserInfo directly, or calls
 * requestReAuth, whose ReAuthCallback calls requestUserInfo when re-auth finishes. Both server
 * requests use the account's site ID, and the result of the info request goes straight to the
 * caller's ResultCallback. requestUserInfo reads the token from getRequestValues(), so it relies
 * on the request values the base class holds for this run.
 */
package com.huawei.hwid.usecase;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.hwid.UseCase;
import com.huawei.hwid.cookie.CookieManager;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.http.request.ServerRequest;
import com.huawei.hwid.core.http.request.impl.ReAuthRequest;
import com.huawei.hwid.core.http.request.impl.UserInfoRequest;
import com.huawei.hwid.core.util.log.LogUtil;

import callback.ResultCallback;

/**
 * Fetches user info for the account. If no cookie is cached, it re-authenticates first and then
 * requests the info from ReAuthCallback.
 */
public class GetUserInfoUseCase extends UseCase {
    private Context context;
    /**
     * Supplies the user ID, service token, app ID, device fields and site ID for both requests;
     * when it is null, getUserInfo only logs.
     */
    private HwAccount account;
    /**
     * Gets the user info result directly from the info request, and gets re-auth errors through
     * ReAuthCallback.
     */
    private ResultCallback callback;

    /**
     * Joins re-auth to the info request: success goes on to requestUserInfo, and a non-null error
     * goes to the caller instead.
     */
    private class ReAuthCallback implements ResultCallback {
        @Override
        public void onFinish(Bundle bundle) {
            GetUserInfoUseCase.this.requestUserInfo();
        }

        @Override
        public void onError(ErrorStatus sterror) {
            if (null != sterror) {
                LogUtil.info("GetUserInfoUseCase", "sterror.code ");
                // Two specific server codes both reach the caller as one status, 4099 "token
                // invalid"; every other error passes through unchanged.
                if (sterror.getErrorCode() == 70002016 || sterror.getErrorCode() == 70002015) {
                    GetUserInfoUseCase.this.callback.onError(new ErrorStatus(4099, "token invalid"));
                } else {
                    GetUserInfoUseCase.this.callback.onError(sterror);
                }
            }
        }
    }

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
         * Token sent with the user info request; it is the only field written to the parcel and
         * read back from it.
         */
        private String token;

        public RequestValues(String token) {
            this.token = token;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.token);
        }

        protected RequestValues(Parcel in) {
            this.token = in.readString();
        }
    }

    public GetUserInfoUseCase(Context context, HwAccount account, ResultCallback callback) {
        this.context = context;
        this.account = account;
        this.callback = callback;
    }

    @Override
    protected void execute(UseCase.RequestValues requestValues) {
        getUserInfo((RequestValues) requestValues);
    }

    protected void getUserInfo(RequestValues requestValues) {
        LogUtil.info("GetUserInfoUseCase", "GetUserInfoUseCase");
        if (null != this.account) {
            // Cookies are looked up by user ID; a null or empty cookie string sends the flow
            // through re-auth first.
            String cookieString = CookieManager.getInstance(this.context).getCookie(this.account.getUserId());
            if (TextUtils.isEmpty(cookieString)) {
                LogUtil.info("GetUserInfoUseCase", "memery has no cookie,need stauth");
                requestReAuth();
                return;
            }
            requestUserInfo();
            return;
        }
        LogUtil.info("GetUserInfoUseCase", "mHwAccount is null");
    }

    private void requestReAuth() {
        ServerRequest request = new ReAuthRequest(this.context, this.account.getAccountName(), this.account.getServiceToken(), this.account.getAppId(), this.account.getDeviceId(), this.account.getDeviceType());
        request.sendRequest(this.context, request, this.account.getSiteId(), new ReAuthCallback());
    }

    private void requestUserInfo() {
        // The request values come from the base class rather than a parameter, so this call works
        // the same from getUserInfo and from ReAuthCallback.
        ServerRequest request = new UserInfoRequest(this.context, this.account.getUserId(), ((RequestValues) getRequestValues()).token, null);
        request.sendRequest(this.context, request, this.account.getSiteId(), this.callback);
    }
}

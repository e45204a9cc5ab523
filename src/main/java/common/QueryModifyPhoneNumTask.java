/*
 * Sends a "queryModifyPhoneNum" CloudTask and copies the number and the notification flag from the
 * reply into the result bundle.
 */
package common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Reads the device's contact number ("phoneNum") and whether changes are notified ("isNotifyChange").
 */
public class QueryModifyPhoneNumTask extends CloudTask {
    public QueryModifyPhoneNumTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("queryModifyPhoneNum", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback,
                context, respWhat, traceId);
    }

    /**
     * Uses opt getters, so a missing phoneNum becomes "" and a missing isNotifyChange becomes
     * false. Unlike QueryLocateResultTask, it declares no JSONException.
     */
    @Override
    protected void parseReply(JSONObject body, Bundle result) {
        result.putString("phoneNum", body.optString("phoneNum"));
        result.putBoolean("isNotifyChange", body.optBoolean("isNotifyChange"));
    }
}

package common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.findmyphone.findmyphone.ControlService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's position ("locateResult"), online state ("onlineState", 0 online) and whether it has a screen
 * lock ("isLockScreen", 1 yes) after a locate; sequence counts the queries of one locate.
 */
public class QueryLocateResultTask extends CloudTask {
    private static final String TAG = "QueryLocateResultTask";

    public QueryLocateResultTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId,
            int sequence) {
        super("queryLocate", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, traceId);
        put("sequence", sequence);
    }

    @Override
    protected void parseReply(JSONObject body, Bundle result) throws JSONException {
        result.putInt("onlineState", body.optInt("onlineState", 1));
        result.putInt("isLockScreen", body.optInt("isLockScreen"));
        if (body.has("latitude")) {
            result.putSerializable("locateResult",
                    toLocateResult(body, ControlService.getExecuteTime(body.toString(), TAG).longValue()));
        }
    }
}

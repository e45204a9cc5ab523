/*
 * Sends the "deviceList" command through CloudTask with no target device and turns the reply's
 * array into DeviceInfo objects for the caller.
 */
package common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.findmyphone.findmyphone.DeviceInfoParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account's devices ("devicelist", an ArrayList of DeviceInfo).
 */
public class ReadDeviceListTask extends CloudTask {
    public ReadDeviceListTask(String deviceId, int deviceType, String serviceToken, Handler.Callback callback,
            Context context, int respWhat) {
        super("deviceList", deviceId, deviceType, serviceToken, callback, context, respWhat);
    }

    @Override
    protected void parseReply(JSONObject body, Bundle result) throws JSONException {
        // The key changes case: the body's "deviceList" array goes into the bundle as
        // "devicelist", and a missing array makes getJSONArray throw JSONException to the caller.
        result.putSerializable("devicelist", DeviceInfoParser.parse(body.getJSONArray("deviceList")));
    }
}

/*
 * Asks the server for the target device's past positions through the "trajectory" operation and
 * turns the reply's "tracks" array into LocateResult objects, in the reply's order. Each one is
 * stamped with its entry's createTime. CloudTask builds, sends and answers the request; this class
 * only adds what parseReply reads.
 */
package common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.android.findmyphone.findmyphone.LocateResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the device's past positions ("tracks", an ArrayList of LocateResult).
 */
public class AchieveTrajectoryTask extends CloudTask {
    public AchieveTrajectoryTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat) {
        super("trajectory", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, null);
    }

    @Override
    protected void parseReply(JSONObject body, Bundle result) throws JSONException {
        JSONArray tracks = body.getJSONArray("tracks");
        ArrayList<LocateResult> list = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            // A missing latitude, longitude or createTime throws JSONException, which CloudTask
            // reports as resultCode 1 for the whole reply.
            list.add(toLocateResult(tracks.getJSONObject(i), tracks.getJSONObject(i).getLong("createTime")));
        }
        result.putSerializable("tracks", list);
    }
}

package common;

import android.content.Context;
import android.os.Handler;

/**
 * Asks whether the device has rung (exeResult 0), is still waiting (1) or not (2).
 */
public class QueryWhistleTask extends CloudTask {
    public QueryWhistleTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("queryWhistle", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context, respWhat,
                traceId);
    }
}

package common;

import android.content.Context;
import android.os.Handler;

/**
 * Asks whether the device has left lost mode (exeResult 0), is still waiting (1) or not (2).
 */
public class QueryStopLossModeTask extends CloudTask {
    public QueryStopLossModeTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("queryStopLossMode", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context, respWhat,
                traceId);
    }
}

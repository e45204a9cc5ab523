package common;

import android.content.Context;
import android.os.Handler;

/**
 * Asks whether the device is in lost mode (exeResult 0), still waiting for it (1) or not (2).
 */
public class QueryOpenLossModeTask extends CloudTask {
    public QueryOpenLossModeTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("queryOpenLossMode", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context, respWhat,
                traceId);
    }
}

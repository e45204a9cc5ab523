package common;

import android.content.Context;
import android.os.Handler;

/**
 * Asks whether the device's data are erased (exeResult 0), still waiting (1) or not (2).
 */
public class QueryClearDataTask extends CloudTask {
    public QueryClearDataTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("queryClearData", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context, respWhat,
                traceId);
    }
}

/*
 * Builds a CloudTask with the "locate" command and no extra request fields. The constructor is
 * private, so instances come only from create.
 */
package common;

import android.content.Context;
import android.os.Handler;

/**
 * Asks the device for its position; QueryLocateResultTask reads it.
 */
public class LocateDeviceTask extends CloudTask {
    private LocateDeviceTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("locate", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context, respWhat,
                traceId);
    }

    /**
     * Takes the same parameters as the constructor, in the same order, and passes every one of
     * them through unchanged.
     */
    public static LocateDeviceTask create(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        return new LocateDeviceTask(deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback,
                context, respWhat, traceId);
    }
}

/*
 * Sends the "whistle" command for a target device through CloudTask's common constructor, adding
 * no fields of its own; QueryWhistleTask asks for the outcome.
 */
package common;

import android.content.Context;
import android.os.Handler;

/**
 * Makes the device ring.
 */
public class WhistleDeviceTask extends CloudTask {
    public WhistleDeviceTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("whistle", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context, respWhat,
                traceId);
    }
}

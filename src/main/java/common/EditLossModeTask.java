/*
 * Builds an "editLossMode" cloud request for the target device that carries the new lost-mode
 * message.
 */
package common;

import android.content.Context;
import android.os.Handler;

/**
 * Changes the lost-mode message; an empty message ends lost mode.
 */
public class EditLossModeTask extends CloudTask {
    public EditLossModeTask(String deviceId, String destDeviceId, int destDeviceType, String message, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("editLossMode", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, traceId);
        // The text goes under the key "message", beside the fields CloudTask takes from the other
        // arguments.
        put("message", message);
    }
}

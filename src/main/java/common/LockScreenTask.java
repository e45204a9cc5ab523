package common;

import android.content.Context;
import android.os.Handler;

/**
 * Locks the device's screen with a password (lost mode without a message).
 */
public class LockScreenTask extends CloudTask {
    public LockScreenTask(String deviceId, String destDeviceId, int destDeviceType, String password, int deviceType,
            String serviceToken, Handler.Callback callback, Context context, int respWhat, String traceId) {
        super("lockScreen", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, traceId);
        put("password", password);
    }
}

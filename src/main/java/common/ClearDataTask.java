package common;

import android.content.Context;
import android.os.Handler;

/**
 * Erases the device's data, leaving a message and contact (email or phone number) on it.
 */
public class ClearDataTask extends CloudTask {
    public ClearDataTask(String deviceId, String destDeviceId, int destDeviceType, String info, String email,
            String phoneNum, boolean notifyChange, int deviceType, String serviceToken, Handler.Callback callback,
            Context context, int respWhat, String traceId) {
        super("clearData", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, traceId);
        putContact(info, email, phoneNum, notifyChange);
    }
}

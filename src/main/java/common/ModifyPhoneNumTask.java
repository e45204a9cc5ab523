/*
 * Builds a "modifyPhoneNum" CloudTask and adds the new number and the notification flag as request
 * fields.
 */
package common;

import android.content.Context;
import android.os.Handler;

/**
 * Changes the device's contact number and whether changes are notified to it.
 */
public class ModifyPhoneNumTask extends CloudTask {
    public ModifyPhoneNumTask(String deviceId, String destDeviceId, int destDeviceType, int deviceType,
            String serviceToken, String phoneNum, boolean notifyChange, Handler.Callback callback, Context context,
            int respWhat, String traceId) {
        super("modifyPhoneNum", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, traceId);
        // The number goes in as given, with no format check here; QueryModifyPhoneNumTask reads
        // both values back under these same names.
        put("phoneNum", phoneNum);
        put("isNotifyChange", notifyChange);
    }
}

/*
 * Builds the "startLossMode" command for a target device: CloudTask's constructor sets the common
 * fields, then the lock password, contact and message-change flag are added to the same request.
 */
package common;

import android.content.Context;
import android.os.Handler;

/**
 * Puts the device in lost mode: lock password, message and contact (email or phone number).
 */
public class StartLossModeTask extends CloudTask {
    public StartLossModeTask(String deviceId, String destDeviceId, int destDeviceType, String lockPassword,
            String info, String email, String phoneNum, boolean notifyChange, boolean modifyLockMessage,
            int deviceType, String serviceToken, Handler.Callback callback, Context context, int respWhat,
            String traceId) {
        super("startLossMode", deviceId, destDeviceId, destDeviceType, deviceType, serviceToken, callback, context,
                respWhat, traceId);
        // put can only run after super returns, so these fields always follow the common ones.
        put("lockpwd", lockPassword);
        putContact(info, email, phoneNum, notifyChange);
        put("isModifyLockMess", modifyLockMessage);
    }
}

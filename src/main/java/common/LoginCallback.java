/*
 * A handler on the main looper that holds the launch screen only weakly. A 4000 result shows the
 * loading dialog and turns the start control off; any other result is only logged.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.findmyphone.ui.FindMyPhoneActivity;

import java.lang.ref.WeakReference;

/**
 * The launch screen's sign-in result: once the account is stored (4000) the device list is read.
 */
public class LoginCallback extends Handler {
    private static final String TAG = "LoginCallback";

    private final WeakReference<FindMyPhoneActivity> activityRef;

    public LoginCallback(FindMyPhoneActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<FindMyPhoneActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the screen has been collected the result has nowhere to go, so it is dropped before
        // it is logged.
        FindMyPhoneActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        HwLog.i(TAG, "login result " + msg.what);
        if (msg.what == 4000) {
            activity.showLoadingDeviceDialog();
            FindMyPhoneActivity.setStartEnabled(activity, false);
        }
    }
}

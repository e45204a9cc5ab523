/*
 * Runs the launch activity's steps on the main thread: the agreement answer either records the
 * signing time and moves on to permissions or closes the screen, MSG_PROCEED starts sign-in or the
 * update check, and MSG_LOADING_TIMEOUT ends a device list read that took too long.
 */
package common;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.FindMyPhoneActivity;

import java.lang.ref.WeakReference;

/**
 * The launch screen's messages: the agreement answer, the go-ahead after the permissions (4124)
 * and the device list timeout.
 */
public class UiHandler extends Handler {
    /** The agreement dialog's answer (DialogUtils, arg1 = the button). */
    public static final int MSG_AGREEMENT = 260;

    public static final int MSG_PROCEED = 4124;

    public static final int MSG_LOADING_TIMEOUT = 4125;

    private static final String TAG = "UiHandler";

    /**
     * Held weakly so a pending message does not keep a closed activity in memory; messages that
     * arrive after it is gone or finishing are dropped.
     */
    private final WeakReference<FindMyPhoneActivity> activityRef;

    public UiHandler(FindMyPhoneActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<FindMyPhoneActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        FindMyPhoneActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_AGREEMENT:
                if (msg.arg1 == DialogInterface.BUTTON_POSITIVE) {
                    LoginState.setSignedTime(activity, System.currentTimeMillis());
                    // In a test run the signing time is still stored, but the permission step is
                    // skipped.
                    if (!DeviceUtils.isInTest(activity)) {
                        FindMyPhoneActivity.requestPermissionsOrProceed(activity);
                    }
                } else {
                    activity.finish();
                }
                break;
            case MSG_PROCEED:
                FindMyPhoneActivity.autoLoginOrCheckUpdate(activity);
                break;
            case MSG_LOADING_TIMEOUT:
                HwLog.e(TAG, "reading the device list timed out");
                FindMyPhoneActivity.dismissLoadingDialog(activity);
                Toast.makeText(activity, R.string.read_deviecelistfail, Toast.LENGTH_SHORT).show();
                // The start control is enabled again so the user can retry after the failure
                // toast.
                FindMyPhoneActivity.setStartEnabled(activity, true);
                break;
            default:
                break;
        }
    }
}

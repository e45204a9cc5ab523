package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.findmyphone.ui.findphone.ConfirmActivity;

import java.lang.ref.WeakReference;

/**
 * Carries out what the confirm screen asked once the password check has answered: a passed check
 * goes on with the erase and closes the screen, a failed one leaves it open.
 */
public class ConfirmHandler extends Handler {
    private final WeakReference<ConfirmActivity> activityRef;

    public ConfirmHandler(ConfirmActivity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ConfirmActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == PasswordCheckCallback.MSG_CHECK_OK) {
            ConfirmActivity.accessFinishAfterVerification(activity);
            activity.finish();
        } else {
            HwLog.w("ConfirmHandler", "password check failed");
        }
    }
}

package common;

import android.view.View;

import com.huawei.android.findmyphone.ui.findphone.ConfirmActivity;

/**
 * The red button: asks whether to leave lost mode or stop sending the message to the number.
 */
public class RemoveLockClickListener implements View.OnClickListener {
    private final ConfirmActivity activity;
    private final String phoneNumber;

    public RemoveLockClickListener(ConfirmActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        ConfirmActivity.accessShowStopDialog(activity, phoneNumber);
    }
}

package common;

import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.findphone.ConfirmActivity;

/**
 * The stop dialog's confirm button: sends the stop to the device.
 */
public class StopDialogPositiveListener implements DialogInterface.OnClickListener {
    private final ConfirmActivity activity;

    public StopDialogPositiveListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sendConfirmation();
    }
}

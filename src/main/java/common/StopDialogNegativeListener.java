/*
 * Cancel button of the confirm screen's stop dialog; it closes the dialog the activity keeps in
 * its public alertDialog field and sends nothing.
 */
package common;

import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.findphone.ConfirmActivity;

/**
 * The stop dialog's cancel button: closes the dialog.
 */
public class StopDialogNegativeListener implements DialogInterface.OnClickListener {
    private final ConfirmActivity activity;

    public StopDialogNegativeListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When no dialog is kept, the click does nothing.
        if (activity.alertDialog != null) {
            activity.alertDialog.dismiss();
        }
    }
}

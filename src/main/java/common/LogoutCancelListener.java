package common;

import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The sign-out dialog's cancel button.
 */
public class LogoutCancelListener implements DialogInterface.OnClickListener {
    public LogoutCancelListener(SplitDeviceListFrament frament) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

package common;

import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The no-network dialog's cancel button.
 */
public class NetworkCancelClickListener implements DialogInterface.OnClickListener {
    public NetworkCancelClickListener(SplitDeviceListFrament frament) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

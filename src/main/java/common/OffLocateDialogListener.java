package common;

import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;

/**
 * The confirm button of the "location is off on the device" dialog: back to the device list, which is
 * read again.
 */
public class OffLocateDialogListener implements DialogInterface.OnClickListener {
    private final MapActivity activity;

    public OffLocateDialogListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MapActivity.backToDeviceList(activity);
        MapActivity.refreshLocation(activity);
    }
}

package common;

import android.content.Context;
import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * The play button of the ring dialog: asks the device to ring; its state comes back by broadcast.
 */
public class WhistleClickListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String deviceId;

    public WhistleClickListener(MapActivity activity, String deviceId) {
        this.context = MapActivity.getAppContext(activity);
        this.deviceId = deviceId;
    }

    public WhistleClickListener(SplitMapFrament frament, String deviceId) {
        this.context = frament.getActivity();
        this.deviceId = deviceId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceListManager.getInstance().whistleDevice(context, deviceId);
    }
}

package common;

import android.content.Context;

import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Rings an offline device without the dialog, a second after the tap; the server keeps the command
 * until the device is back online.
 */
public class WhistleDelayTask implements Runnable {
    private final Context context;

    public WhistleDelayTask(MapActivity activity) {
        this.context = MapActivity.getAppContext(activity);
    }

    public WhistleDelayTask(SplitMapFrament frament) {
        this.context = frament.getActivity();
    }

    @Override
    public void run() {
        DeviceInfo device = DeviceListManager.getInstance().getDefaultDeviceInfo();
        if (null != device) {
            DeviceListManager.getInstance().whistleDevice(context, device.getDeviceID());
        }
    }
}

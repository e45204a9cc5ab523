package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.findmyphone.findmyphone.DeviceInfo;
import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The device list pane's messages: a device tapped in the list (4003, its state asked again) and the list read (111).
 */
public class DeviceListHandler extends Handler {
    private final SplitDeviceListFrament frament;

    public DeviceListHandler(SplitDeviceListFrament frament) {
        super(Looper.getMainLooper());
        this.frament = frament;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DeviceListAdapter.MSG_DEVICE_SELECTED) {
            frament.onDefaultDeviceMessage(msg);
            // as on the phone layout: ask again for the lost mode, which the pick set to 3
            DeviceInfo device = DeviceListManager.getInstance().getDefaultDeviceInfo();
            if (null != device) {
                DeviceListManager.getInstance().refreshDeviceState(device.getDeviceID());
            }
        } else if (msg.what == 111) {
            SplitDeviceListFrament.accessHideLoading(frament);
            SplitDeviceListFrament.accessLoadDefaultDevice(frament);
            SplitDeviceListFrament.accessBindDeviceList(frament, SplitDeviceListFrament.accessDefaultDevice(frament));
        }
    }
}

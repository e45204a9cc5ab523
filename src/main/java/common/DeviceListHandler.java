package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The device list pane's messages: a device tapped in the list (4003) and the list read (111).
 */
public class DeviceListHandler extends Handler {
    private final SplitDeviceListFrament frament;

    public DeviceListHandler(SplitDeviceListFrament frament) {
        super(Looper.getMainLooper());
        this.frament = frament;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 4003) {
            frament.onDefaultDeviceMessage(msg);
        } else if (msg.what == 111) {
            SplitDeviceListFrament.accessHideLoading(frament);
            SplitDeviceListFrament.accessLoadDefaultDevice(frament);
            SplitDeviceListFrament.accessBindDeviceList(frament, SplitDeviceListFrament.accessDefaultDevice(frament));
        }
    }
}

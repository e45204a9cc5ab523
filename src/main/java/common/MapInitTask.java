package common;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Sets the info-window offsets once the map icons exist: the device's info window goes above its state
 * icon, which stands on the device marker (both of the marker's height), a trajectory point's above the
 * point's icon.
 */
public class MapInitTask implements Runnable {
    private MapActivity activity;
    private SplitMapFrament frament;

    public MapInitTask(MapActivity activity) {
        this.activity = activity;
    }

    public MapInitTask(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public void run() {
        if (activity != null) {
            MapActivity.setCenterInfoOffset(activity, 2 * heightOf(MapActivity.getPhoneGreenIcon(activity)));
            MapActivity.setInfoWindowOffset(activity, heightOf(MapActivity.getLocationIcon(activity)));
        } else {
            SplitMapFrament.setWindowOffsetY(frament, 2 * heightOf(SplitMapFrament.getPhoneGreenIcon(frament)));
            SplitMapFrament.setInfoOffsetX(frament, heightOf(SplitMapFrament.getLocationIcon(frament)));
        }
    }

    private static int heightOf(BitmapDescriptor icon) {
        return null == icon || null == icon.getBitmap() ? 0 : icon.getBitmap().getHeight();
    }
}

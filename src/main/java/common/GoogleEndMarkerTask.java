package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Shows the device marker at the trajectory's last point on the web map.
 */
public class GoogleEndMarkerTask extends WebMapTask {
    public GoogleEndMarkerTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "addEndMarker");
    }

    public GoogleEndMarkerTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "addEndMarker");
    }
}

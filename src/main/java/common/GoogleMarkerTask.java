package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Shows the device marker and its accuracy circle on the web map.
 */
public class GoogleMarkerTask extends WebMapTask {
    public GoogleMarkerTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "addMarker");
    }

    public GoogleMarkerTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "addMarker");
    }
}

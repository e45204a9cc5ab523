/*
 * Sends the web map the "removeMarker" call through WebMapTask.
 */
package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Hides the device marker on the web map.
 */
public class GoogleRemoveMarkerTask extends WebMapTask {
    /**
     * Hands the map screen's web view to WebMapTask; the other constructor takes the split
     * fragment's web view.
     */
    public GoogleRemoveMarkerTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "removeMarker");
    }

    public GoogleRemoveMarkerTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "removeMarker");
    }
}

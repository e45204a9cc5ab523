package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Moves the web map's device position to the bridge's coordinates.
 */
public class GoogleMapRefreshTask extends WebMapTask {
    public GoogleMapRefreshTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "refreshMap");
    }

    public GoogleMapRefreshTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "refreshMap");
    }
}

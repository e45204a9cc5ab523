/*
 * Sends the web map the "clearMap" call through WebMapTask.
 */
package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Clears the web map's trajectory and markers.
 */
public class GoogleClearTask extends WebMapTask {
    /**
     * Hands the map screen's web view to WebMapTask; the fragment constructor does the same with
     * the fragment's web view.
     */
    public GoogleClearTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "clearMap");
    }

    public GoogleClearTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "clearMap");
    }
}

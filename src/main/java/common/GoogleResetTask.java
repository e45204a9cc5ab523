/*
 * Hands WebMapTask the map web view of either the full map screen or the split map pane, with the
 * same "resetMap" name for both.
 */
package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Centres the web map on the device again.
 */
public class GoogleResetTask extends WebMapTask {
    public GoogleResetTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "resetMap");
    }

    public GoogleResetTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "resetMap");
    }
}

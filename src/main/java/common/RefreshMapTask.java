package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Applies the bridge's zoom level to the web map (after message 103).
 */
public class RefreshMapTask extends WebMapTask {
    public RefreshMapTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "setZoom");
    }

    public RefreshMapTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "setZoom");
    }
}

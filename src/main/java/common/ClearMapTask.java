package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Draws the trajectory (the bridge's locate results) as a dotted line on the web map.
 */
public class ClearMapTask extends WebMapTask {
    public ClearMapTask(MapActivity activity) {
        super(MapActivity.getMapWebView(activity), "drawTrajectory");
    }

    public ClearMapTask(SplitMapFrament frament) {
        super(SplitMapFrament.getMapWebView(frament), "drawTrajectory");
    }
}

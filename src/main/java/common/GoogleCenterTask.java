/*
 * Makes the map's centre button visible. It works for both the full map screen and the split-map
 * fragment.
 */
package common;

import android.view.View;
import android.widget.ImageButton;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Shows the centre button after the user moved the web map.
 */
public class GoogleCenterTask implements Runnable {
    /**
     * Fetched once when the task is built, from the screen or the fragment, and not fetched again
     * when it runs.
     */
    private final ImageButton centerButton;

    public GoogleCenterTask(MapActivity activity) {
        centerButton = MapActivity.getCenterButton(activity);
    }

    public GoogleCenterTask(SplitMapFrament frament) {
        centerButton = SplitMapFrament.getCenterButton(frament);
    }

    @Override
    public void run() {
        // When no button was found, run does nothing.
        if (centerButton != null) {
            centerButton.setVisibility(View.VISIBLE);
        }
    }
}

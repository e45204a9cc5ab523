package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Covers the map with the grey loading background for the 1.5 s locate animation; its end brings the
 * map back with the new markers.
 */
public class RefreshMarkerTask implements Runnable {
    private MapActivity activity;
    private SplitMapFrament frament;

    public RefreshMarkerTask(MapActivity activity) {
        this.activity = activity;
    }

    public RefreshMarkerTask(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public void run() {
        if (activity != null) {
            activity.fadeOutMapView();
        } else {
            frament.refreshMapOnLoad();
        }
    }
}

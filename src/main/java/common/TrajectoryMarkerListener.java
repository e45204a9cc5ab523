package common;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * A tap on a trajectory point opens its info window (time, day, accuracy circle); the end point
 * (z-index 10) shows the device's current accuracy.
 */
public class TrajectoryMarkerListener implements BaiduMap.OnMarkerClickListener {
    private static final int END_MARKER_Z_INDEX = 10;

    private MapActivity activity;
    private SplitMapFrament frament;

    public TrajectoryMarkerListener(MapActivity activity) {
        this.activity = activity;
    }

    public TrajectoryMarkerListener(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean isEnd = END_MARKER_Z_INDEX == marker.getZIndex();
        if (activity != null) {
            activity.showMarkerInfoWindow(marker, isEnd);
            MapActivity.setInfoWindowShown(activity, true);
        } else {
            frament.showMarkerInfo(marker, isEnd);
            frament.infoWindowShown = true;
        }
        return true;
    }
}

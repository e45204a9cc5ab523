package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Delayed work of the split map pane: 1000 hides the map background, 1001 redraws the markers of
 * both maps after a page load or map switch, 103 applies the trajectory zoom to the web map.
 */
public class MapHandler extends Handler {
    private final SplitMapFrament frament;

    public MapHandler(SplitMapFrament frament) {
        super(Looper.getMainLooper());
        this.frament = frament;
    }

    @Override
    public void handleMessage(Message msg) {
        HwLog.d("SplitMapFrament", "Handle message, id=" + msg.what);
        // Messages that arrive after the pane left its activity are dropped.
        if (frament.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 1000:
                SplitMapFrament.getMapMainBg(frament).setVisibility(View.GONE);
                break;
            case 1001:
                SplitMapFrament.redrawMarkers(frament);
                SplitMapFrament.getCenterButton(frament).setVisibility(View.GONE);
                break;
            case 103:
                // The web map gets two zoom steps less than the Baidu map, 15 while none is set.
                float zoom = SplitMapFrament.getZoom(frament);
                SplitMapFrament.getJsBridge(frament).zoom = 0.0F != zoom ? zoom - 2.0F : 15.0F;
                new RefreshMapTask(frament).run();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}

package common;

import com.huawei.android.findmyphone.ui.findphone.MapActivity;

/**
 * Stops the ringing animation of the sound button (posted 5 s after a ring succeeded).
 */
public class WhistleTimeoutTask implements Runnable {
    private final MapActivity activity;

    public WhistleTimeoutTask(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MapActivity.stopWhistleAnim(activity);
    }
}

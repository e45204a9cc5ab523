package common;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Tells the launch screen that the device list did not arrive in time.
 */
public class LoadingTimerTask extends TimerTask {
    private final Handler handler;

    public LoadingTimerTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (handler != null) {
            handler.sendEmptyMessage(UiHandler.MSG_LOADING_TIMEOUT);
        }
    }
}

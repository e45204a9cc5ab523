package common;

import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * Refreshes the split map pane (status texts, buttons and map) on the UI thread.
 */
public class RunUiRefreshTask implements Runnable {
    private final SplitMapFrament frament;

    public RunUiRefreshTask(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public void run() {
        SplitMapFrament.refreshUi(frament);
    }
}

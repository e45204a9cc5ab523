/*
 * Handles the confirm click of the device list pane's sign-out dialog, acting on whatever activity
 * hosts the pane at the moment of the click.
 */
package common;

import android.app.Activity;
import android.content.DialogInterface;

import com.huawei.android.findmyphone.ui.BaseUpdateActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The sign-out dialog's confirm button: signs out and closes the map screen.
 */
public class LogoutClickListener implements DialogInterface.OnClickListener {
    private final SplitDeviceListFrament frament;

    public LogoutClickListener(SplitDeviceListFrament frament) {
        this.frament = frament;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = frament.getActivity();
        // A detached pane (null activity) or another kind of host fails this check, and the click
        // then does nothing.
        if (activity instanceof BaseUpdateActivity) {
            ((BaseUpdateActivity) activity).quitApp(activity);
        }
    }
}

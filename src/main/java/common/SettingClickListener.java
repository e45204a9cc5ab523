package common;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Settings" of a map pane's no-network dialog (the pane is the host): opens the system's
 * network settings.
 */
public class SettingClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    public SettingClickListener(Fragment host, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}

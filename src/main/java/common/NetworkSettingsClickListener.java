package common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The no-network dialog's settings button: opens the system's network settings.
 */
public class NetworkSettingsClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    public NetworkSettingsClickListener(SplitDeviceListFrament frament, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
            HwLog.e("NetworkSettingsClickListener", "no network settings screen");
        }
    }
}

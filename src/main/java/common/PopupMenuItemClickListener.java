/*
 * Routes the device list pane's popup menu: the settings item opens the more-settings screen and
 * the sign-out item asks the pane to show its dialog.
 */
package common;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The device list pane's more menu: settings or sign-out.
 */
public class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final SplitDeviceListFrament frament;

    public PopupMenuItemClickListener(SplitDeviceListFrament frament) {
        this.frament = frament;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_setting) {
            SplitDeviceListFrament.accessOpenMoreSettings(frament);
            return true;
        } else if (item.getItemId() == R.id.menu_logout) {
            frament.showLogoutDialog(frament.getActivity());
            return true;
        }
        // Returning true marks a click as handled, and any other item returns false and stays
        // unhandled.
        return false;
    }
}

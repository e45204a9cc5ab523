package common;

import android.view.View;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

/**
 * The device list pane's bottom tabs: refresh the list, or open the more menu.
 */
public class TabClickListener implements View.OnClickListener {
    private final SplitDeviceListFrament frament;

    public TabClickListener(SplitDeviceListFrament frament) {
        this.frament = frament;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bottom_bar_fresh) {
            frament.reloadDevice();
        } else if (view.getId() == R.id.bottom_bar_more) {
            SplitDeviceListFrament.accessShowPopupMenu(frament, view);
        }
    }
}

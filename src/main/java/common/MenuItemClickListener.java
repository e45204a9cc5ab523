package common;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * The more menu of the split map pane: its one shown item switches between the two maps.
 */
public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final SplitMapFrament frament;

    public MenuItemClickListener(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() != R.id.menu_change_map) {
            return false;
        }
        frament.onChangeMapClick();
        return true;
    }
}

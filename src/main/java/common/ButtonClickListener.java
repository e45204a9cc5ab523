/*
 * Routes the device page's button clicks by view id to the host that built the listener: either
 * the full-screen map activity or the split map pane. Only the chosen constructor sets a field, so
 * just one of the two is non-null, and onClick picks the branch from that. Most ids lead to the
 * same action in both hosts. Locate differs: it toggles the device list on the activity but
 * refreshes in the pane, where the title bar's refresh button shares that path. The option button
 * is handled only in the pane branch, and unknown ids do nothing.
 */
package common;

import android.view.View;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitMapFrament;

/**
 * The buttons of the device page: recenter, locate, ring, lock, erase and the contact number row; in
 * the split map pane also its title bar's refresh and more buttons.
 */
public class ButtonClickListener implements View.OnClickListener {
    private MapActivity activity;
    private SplitMapFrament frament;

    public ButtonClickListener(MapActivity activity) {
        this.activity = activity;
    }

    public ButtonClickListener(SplitMapFrament frament) {
        this.frament = frament;
    }

    @Override
    public void onClick(View view) {
        // A listener made with the pane constructor leaves activity null, so this null check is
        // enough to tell the two hosts apart.
        if (activity != null) {
            onActivityClick(view.getId());
        } else {
            onFramentClick(view);
        }
    }

    private void onActivityClick(int id) {
        switch (id) {
            case R.id.map_imbt_center:
                MapActivity.recenter(activity);
                break;
            case R.id.map_function_locate:
                // On the activity the locate button opens or closes the device list, while the
                // pane uses the same id for a refresh.
                activity.toggleDeviceList();
                break;
            case R.id.map_function_alarm:
                MapActivity.performWhistleClick(activity);
                break;
            case R.id.map_function_lock:
                MapActivity.performLockClick(activity);
                break;
            case R.id.map_function_easer:
                MapActivity.performClearClick(activity);
                break;
            case R.id.map_set_message_layout:
                MapActivity.openPhoneSetting(activity, activity);
                break;
            default:
                break;
        }
    }

    private void onFramentClick(View view) {
        switch (view.getId()) {
            case R.id.map_imbt_center:
                frament.onCenterButtonClick();
                break;
            case R.id.map_function_locate:
            // The title bar's refresh button falls through to the same refresh as the locate
            // button.
            case R.id.app_bar_img_right:
                SplitMapFrament.performRefreshClick(frament);
                break;
            case R.id.map_function_alarm:
                SplitMapFrament.performWhistleClick(frament);
                break;
            case R.id.map_function_lock:
                SplitMapFrament.performLockClick(frament);
                break;
            case R.id.map_function_easer:
                SplitMapFrament.performClearClick(frament);
                break;
            case R.id.map_set_message_layout:
                // The clicked view's context is passed here, whereas the activity branch passes
                // the activity itself.
                SplitMapFrament.openPhoneSetting(frament, view.getContext());
                break;
            case R.id.app_bar_img_option:
                SplitMapFrament.showOptionMenu(frament, view);
                break;
            default:
                break;
        }
    }
}

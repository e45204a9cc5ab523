/*
 * Gives the password screen an ActionMode callback that refuses every selection action mode, so no
 * copy or paste menu appears on its fields.
 */
package common;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.huawei.android.findmyphone.ui.findphone.PhoneFinderEncryptActivity;

/**
 * Keeps the text selection menu (copy, paste) off the password fields.
 */
public class SelectionModeCallback implements ActionMode.Callback {
    public SelectionModeCallback(PhoneFinderEncryptActivity activity) {
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false here cancels the action mode before it starts, so the other callbacks
        // are left with nothing to act on.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}

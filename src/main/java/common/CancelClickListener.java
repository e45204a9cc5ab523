package common;

import android.app.Fragment;
import android.content.DialogInterface;

/**
 * "Cancel" of a map pane's no-network dialog (the pane is the host): closes it.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(Fragment host) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

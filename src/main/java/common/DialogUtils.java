package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.huawei.android.findmyphone.R;

/**
 * The agreement dialog: the user's choice goes to a handler as a message.
 */
public final class DialogUtils {
    private static AlertDialog dialog;

    private DialogUtils() {
    }

    /**
     * Shows the content with Agree (and, for two buttons, Disagree); a tap sends message `what`
     * with the button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) as arg1.
     */
    public static void showDialog(Activity activity, String title, View content, final int what, int buttons,
            final Handler handler) {
        dismiss(activity);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog = null;
                if (handler != null) {
                    handler.obtainMessage(what, which, 0).sendToTarget();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setCancelable(false).setPositiveButton(R.string.agree, listener);
        if (buttons > 1) {
            builder.setNegativeButton(R.string.disagree, listener);
        }
        dialog = builder.create();
        dialog.setOwnerActivity(activity);
        DeviceUtils.applyDialogStyle(activity, dialog);
        dialog.show();
    }

    /** Closes the dialog shown for this activity, if any. */
    public static void dismiss(Activity activity) {
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

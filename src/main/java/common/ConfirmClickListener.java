/*
 * Decides where the confirm button leads, checking in this order. A locked state opens the lock
 * password screen with the lock flags. Otherwise a non-empty displayed contact number opens the
 * information screen with that number encrypted. Otherwise the password check starts on the
 * confirm screen itself. Both screen switches pass the default device and the versions, then close
 * the confirm screen.
 */
package common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.findmyphone.ui.findphone.ConfirmActivity;
import com.huawei.android.findmyphone.ui.findphone.PhoneFinderEncryptActivity;
import com.huawei.android.findmyphone.ui.findphone.SettingInformationActivity;

/**
 * The confirm button: lock goes on to the lock password, a contact number to its change, erase to
 * the password check.
 */
public class ConfirmClickListener implements View.OnClickListener {
    private final ConfirmActivity activity;

    public ConfirmClickListener(ConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String phoneNumber = ConfirmActivity.getPhoneNumberDisplay(activity);
        if (ConfirmActivity.isLocked(activity)) {
            Intent intent = new Intent(activity, PhoneFinderEncryptActivity.class);
            intent.putExtra("issupportlostpattern", ConfirmActivity.isSupportLostPattern(activity));
            intent.putExtra("islockscreen", ConfirmActivity.getLockScreen(activity));
            intent.putExtra("onstate", ConfirmActivity.getOnState(activity));
            intent.putExtra("lockstate", ConfirmActivity.getLockState(activity));
            start(intent);
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            Intent intent = new Intent(activity, SettingInformationActivity.class);
            intent.putExtra("isPhoneNumberNull", false);
            // The number travels encrypted with CipherUtils, so the receiving screen must decrypt
            // it; if encryption fails, "" is sent.
            intent.putExtra("phoneNumber", CipherUtils.encrypt(activity, phoneNumber));
            start(intent);
        } else {
            ConfirmActivity.accessVerifyPassword(activity);
        }
    }

    private void start(Intent intent) {
        intent.putExtra("defaultdeviceid", ConfirmActivity.getDefaultDeviceId(activity));
        intent.putExtra("app_version", ConfirmActivity.getAppVersion(activity));
        intent.putExtra("rom_version", ConfirmActivity.getRomVersion(activity));
        activity.startActivity(intent);
        // finish comes after startActivity so that going back from the next screen doesn't return
        // to the confirm screen.
        activity.finish();
    }
}

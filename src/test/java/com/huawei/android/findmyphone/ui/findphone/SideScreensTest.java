/*
 * Signs an account in before each test, then checks three side screens under Robolectric. The exit
 * menu item of SettingUninstrumentActivity drops the stored login and finishes the screen.
 * FindMyPhoneNotifyActivity prints the agreement time stored through LoginState.
 * MoreSettingActivity shows the account name and replaces it when a name-change broadcast arrives.
 * Every screen is built only after signIn has run, since the first test needs the login already
 * valid.
 */
package com.huawei.android.findmyphone.ui.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.account.HwAccountUtils;

import common.LoginInfo;
import common.LoginState;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    private final PhoneFinderApplication app = PhoneFinderApplication.getInstance();

    @Before
    public void signIn() {
        // The handler is bound to the main looper, so idling that looper at once runs whatever the
        // token check queued there; without it the sign-in could still be pending when a test
        // asserts on LoginInfo.
        new HwAccountUtils(app, new Handler(Looper.getMainLooper())).checkAuthToken();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noDeviceScreenExitClearsTheStoredLogin() {
        // Confirms the sign-in took effect, so the later assertFalse shows that the menu item, not
        // a missing login, cleared it.
        assertTrue(LoginInfo.isValid());
        SettingUninstrumentActivity activity = Robolectric.setupActivity(SettingUninstrumentActivity.class);
        // clickMenuItem routes the item id through the activity's options-menu handling without
        // drawing a menu.
        shadowOf(activity).clickMenuItem(R.id.menu_exit);
        assertFalse(LoginInfo.isValid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeShowsTheDateTheTermsWereAgreed() {
        // GregorianCalendar counts months from zero, so the month argument 2 shows as 03 in the
        // expected text, which puts the day before the month.
        LoginState.setSignedTime(app, new GregorianCalendar(2024, 2, 5, 10, 0).getTimeInMillis());
        FindMyPhoneNotifyActivity activity = Robolectric.setupActivity(FindMyPhoneNotifyActivity.class);
        String signed = ((TextView) activity.findViewById(R.id.findmyphone_tv_signed)).getText().toString();
        // Passing the text as the message prints what the screen showed when the check fails;
        // contains allows a label around the formatted value.
        assertTrue(signed, signed.contains("05/03/2024"));
    }

    @Test
    public void moreSettingsShowsTheLoginUserNameAndFollowsItsChange() {
        MoreSettingActivity activity = Robolectric.setupActivity(MoreSettingActivity.class);
        TextView name = activity.findViewById(R.id.setting_account_name);
        assertEquals("Local User", name.getText().toString());
        // The nickNameChange flag marks the broadcast as a name change and loginUserName carries
        // the new name.
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE")
                .putExtra("nickNameChange", true).putExtra("loginUserName", "New Name"));
        // Robolectric queues broadcast delivery on the main looper, so the receiver runs, and the
        // label changes, only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New Name", name.getText().toString());
    }
}

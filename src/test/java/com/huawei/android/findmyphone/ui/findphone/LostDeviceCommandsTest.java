/*
 * Runs the command screens for a lost device, the erase confirmation, the lock password and the
 * lost-mode message, each opened directly with PHONE as defaultdeviceid. readDevice starts the
 * server and loads the device list before a command is sent, so a test can poll the device's state
 * for the command's effect. tearDown releases the manager, stops the server and sets the shared
 * static CloudAccountManager.state back to SIGNED_IN, which one test changes. errorOf reads a
 * field's error as the last child of its layout.
 */
package com.huawei.android.findmyphone.ui.findphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.cloudservice.CloudAccountManager;

import common.CipherUtils;
import common.CloudTestSupport;
import common.DeviceListManager;
import common.DeviceState;
import common.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LostDeviceCommandsTest {
    private static final String PHONE = "860000000000002";
    private final PhoneFinderApplication app = PhoneFinderApplication.getInstance();
    private final DeviceListManager manager = DeviceListManager.getInstance();

    @Before
    public void setUp() {
        CloudTestSupport.setUpApp();
        // Granted before each test, ahead of any screen being opened.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        manager.release();
        CloudServer.stop();
        // The state is static, so it is reset after the test that signs out.
        CloudAccountManager.state = CloudAccountManager.State.SIGNED_IN;
    }

    private DeviceState readDevice() throws Exception {
        CloudTestSupport.startServer();
        manager.readDeviceList(app);
        CloudTestSupport.waitFor(() -> manager.getDeviceState(PHONE) != null);
        return manager.getDeviceState(PHONE);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component in the intent, and defaultdeviceid selects the device
        // for the screen.
        return Robolectric.buildActivity(type, intent.setClass(app, type).putExtra("defaultdeviceid", PHONE))
                .setup().visible().get();
    }

    private static String errorOf(Activity activity, int layoutId) {
        ViewGroup layout = activity.findViewById(layoutId);
        // Throws ClassCastException if the layout's last child is not a TextView.
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eraseAfterPassedPasswordCheckClearsTheDevice() throws Exception {
        DeviceState state = readDevice();
        ConfirmActivity activity = open(ConfirmActivity.class, new Intent());
        click(activity, R.id.confirm_button);
        // The erase goes through the server, so the test polls until the clear state reaches 2.
        CloudTestSupport.waitFor(() -> state.getClearState() == 2);
        assertEquals(2, state.getClearState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedNoAccountOrCancelledPasswordCheckSendsNothing() {
        // With this user id the check fails, and the screen stays open.
        LoginInfo.setUserIdString("20019999");
        ConfirmActivity failed = open(ConfirmActivity.class, new Intent());
        click(failed, R.id.confirm_button);
        assertFalse(failed.isFinishing());
        // When signed out the screen closes without sending a command.
        CloudAccountManager.state = CloudAccountManager.State.SIGNED_OUT;
        click(failed, R.id.confirm_button);
        assertTrue(failed.isFinishing());

        ResolveInfo checker = new ResolveInfo();
        checker.activityInfo = new ActivityInfo();
        checker.activityInfo.packageName = "com.huawei.hwid";
        // Registering a resolver for the check-password action makes the screen start that action
        // instead of checking by itself.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.huawei.hwid.ACTION_CHECK_PASSWORD").setPackage("com.huawei.hwid"), checker);
        ConfirmActivity cancelled = open(ConfirmActivity.class, new Intent());
        click(cancelled, R.id.confirm_button);
        Intent check = shadowOf(cancelled).getNextStartedActivity();
        assertEquals("com.huawei.hwid.ACTION_CHECK_PASSWORD", check.getAction());
        // A cancelled result must leave the screen open.
        shadowOf(cancelled).receiveResult(check, Activity.RESULT_CANCELED, null);
        assertFalse(cancelled.isFinishing());
        // No bound service connection shows that no command was sent in any of the three cases.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void lockPasswordIsCheckedThenLocksTheDevice() throws Exception {
        DeviceState state = readDevice();
        PhoneFinderEncryptActivity activity = open(PhoneFinderEncryptActivity.class, new Intent());
        EditText password = activity.findViewById(R.id.password);
        EditText confirm = activity.findViewById(R.id.password_confirm);
        password.setText("abc");
        confirm.setText("abc");
        click(activity, R.id.bottom_stepper_end_contain);
        // A three-character password gives the warning formatted with 4.
        assertEquals(activity.getString(R.string.password_warning, 4), errorOf(activity, R.id.password_layout));
        password.setText("abcd");
        confirm.setText("abce");
        click(activity, R.id.bottom_stepper_end_contain);
        // Passwords that differ are rejected on the confirmation field, and the screen stays open.
        assertEquals(activity.getString(R.string.pass_not_match), errorOf(activity, R.id.password_confirm_layout));
        assertFalse(activity.isFinishing());
        confirm.setText("abcd");
        click(activity, R.id.bottom_stepper_end_contain);
        // Matching passwords close the screen and send the lock, awaited below.
        assertTrue(activity.isFinishing());
        CloudTestSupport.waitFor(() -> state.getLockState() == 0);
        assertEquals(0, state.getLockState());
    }

    @Test
    public void lostModeMessageRefusesBadEmailAndSubmitsGoodPhone() throws Exception {
        DeviceState state = readDevice();
        SettingInformationActivity activity = open(SettingInformationActivity.class,
                new Intent().putExtra("pwd", CipherUtils.encrypt(app, "1234")));
        ((EditText) activity.findViewById(R.id.account)).setText("Please call me");
        click(activity, R.id.encrypt_option);
        Spinner choose = activity.findViewById(R.id.choose);
        EditText contact = activity.findViewById(R.id.setting_information_help);
        choose.setSelection(1);
        contact.setText("me@example");
        click(activity, R.id.bottom_stepper_end_contain);
        // An email entry of me@example is rejected with the email error on the contact layout.
        assertEquals(activity.getString(R.string.setting_information_help_email),
                errorOf(activity, R.id.setting_bg_layout));
        assertFalse(activity.isFinishing());
        choose.setSelection(0);
        // Idling lets the spinner's selection handler switch the contact field back to a phone
        // number before it is filled.
        shadowOf(Looper.getMainLooper()).idle();
        contact.setText("13800000000");
        click(activity, R.id.bottom_stepper_end_contain);
        // A valid phone number closes the screen and sends the lock with the message.
        assertTrue(activity.isFinishing());
        CloudTestSupport.waitFor(() -> state.getLockState() == 0);
        assertEquals(0, state.getLockState());
    }
}

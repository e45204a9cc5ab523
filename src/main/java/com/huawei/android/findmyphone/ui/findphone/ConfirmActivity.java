/*
 * Shows a confirmation screen for a remote action on one device, set up entirely from intent
 * extras. It shows one of three layouts: lock mode, message mode with a decrypted phone number as
 * the title, or device deletion. The buttons get listener objects, and those classes,
 * ConfirmHandler and PasswordCheckCallback reach the private state and the verify, stop-dialog and
 * finish steps only through the public static accessors. Stopping a mode submits a request with a
 * report string to DeviceListManager. Password verification leads to finishAfterVerification,
 * either through onActivityResult or through the handler-based callback.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.BaseActivity;
import com.huawei.android.findmyphone.ui.RequestPermissionsActivity;

import huawei.widget.HwButton;

import common.CipherUtils;
import common.ViewUtils;
import common.DeviceUtils;
import common.ReportUtils;
import common.LoginInfo;
import common.PasswordCheckCallback;
import common.ConfirmHandler;
import common.ConfirmClickListener;
import common.StopDialogPositiveListener;
import common.RemoveLockClickListener;
import common.StopDialogNegativeListener;
import common.HwLog;
import common.HwIdLoginHelper;
import common.DeviceListManager;

public class ConfirmActivity extends BaseActivity {
    /**
     * From the "islock" extra; when true, onCreate takes the lock-mode setup and skips the message
     * or delete choice.
     */
    private boolean locked;
    private String defaultDeviceId = "";
    private PasswordCheckCallback passwordCallback;
    private String deviceName = "";
    private boolean supportLostPattern;
    private Context context;
    private boolean accountExists;
    /**
     * Read only when locked, with -1 when the extra is missing; otherwise it stays 0.
     */
    private int lockScreen;
    /**
     * Read only when locked; onCreate fills in the lock-mode texts only for states 0, 6 and 7.
     */
    private int lockState;
    /**
     * Decrypted phone number, or empty when no number extra was passed. An empty value selects the
     * stop-lock-mode request in sendConfirmation.
     */
    private String phoneNumberDisplay = "";
    /**
     * Says whether the sender marked the number as absent; isMessageMode compares it with
     * phoneNumberDisplay.
     */
    private boolean phoneNumberNull;
    private int onState;
    private boolean supportTrackReport;
    /**
     * The most recent stop dialog, replaced on each showStopDialog call.
     */
    public AlertDialog alertDialog = null;
    private String appVersion = null;
    private String romVersion = null;
    /**
     * Handed to PasswordCheckCallback in the fallback password check and cleared in onDestroy.
     */
    private Handler handler = new ConfirmHandler(this);
    private HwButton removeLockButton;
    private HwButton confirmButton;
    private ImageView iconView;
    private TextView summaryView;
    private TextView titleView;
    private ActionBar actionBar;

    // Accessors used by the activity's handler and listener classes.
    public static String getDefaultDeviceId(ConfirmActivity activity) {
        return activity.defaultDeviceId;
    }

    public static boolean isSupportLostPattern(ConfirmActivity activity) {
        return activity.supportLostPattern;
    }

    public static String getAppVersion(ConfirmActivity activity) {
        return activity.appVersion;
    }

    public static void accessFinishAfterVerification(ConfirmActivity activity) {
        activity.finishAfterVerification();
    }

    public static void accessShowStopDialog(ConfirmActivity activity, String phoneNumber) {
        activity.showStopDialog(phoneNumber);
    }

    public static int getLockScreen(ConfirmActivity activity) {
        return activity.lockScreen;
    }

    public static boolean isLocked(ConfirmActivity activity) {
        return activity.locked;
    }

    public static Context getActivityContext(ConfirmActivity activity) {
        return activity.context;
    }

    public static Handler getHandler(ConfirmActivity activity) {
        return activity.handler;
    }

    public static void accessVerifyPassword(ConfirmActivity activity) {
        activity.verifyPassword();
    }

    public static int getLockState(ConfirmActivity activity) {
        return activity.lockState;
    }

    public static String getPhoneNumberDisplay(ConfirmActivity activity) {
        return activity.phoneNumberDisplay;
    }

    public static int getOnState(ConfirmActivity activity) {
        return activity.onState;
    }

    public static String getRomVersion(ConfirmActivity activity) {
        return activity.romVersion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwLog.i("ConfirmActivity", "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null == intent) {
            HwLog.e("ConfirmActivity", "Intent is null");
            finish();
            return;
        }
        this.context = this;
        String phoneNumber = null;
        try {
            // All extras are read in one try block, so an exception leaves the later fields at
            // their defaults. String extras that are missing come back as null.
            this.locked = intent.getBooleanExtra("islock", false);
            this.defaultDeviceId = intent.getStringExtra("defaultdeviceid");
            this.deviceName = intent.getStringExtra("devicename");
            this.supportLostPattern = intent.getBooleanExtra("issupportlostpattern", false);
            this.onState = intent.getIntExtra("onstate", -1);
            this.phoneNumberNull = intent.getBooleanExtra("isPhoneNumberNull", false);
            phoneNumber = intent.getStringExtra("phoneNumber");
            this.supportTrackReport = intent.getBooleanExtra("isSupportTrackReport", false);
            this.appVersion = intent.getStringExtra("app_version");
            this.romVersion = intent.getStringExtra("rom_version");
        } catch (Exception e) {
            HwLog.e("ConfirmActivity", " exception");
        }
        // Decryption runs only when a number was passed, and its result becomes the display text.
        if (phoneNumber != null) {
            this.phoneNumberDisplay = CipherUtils.decrypt(this.context, phoneNumber);
        }
        // Every branch runs initViews before any layout method, because those methods and
        // bindConfirmButton use the view fields it caches.
        if (this.locked) {
            try {
                this.lockScreen = intent.getIntExtra("islockscreen", -1);
                this.lockState = intent.getIntExtra("lockstate", -1);
            } catch (Exception e) {
                HwLog.e("ConfirmActivity", "lock state exception");
            }
            initViews();
            // For any other lockState the lock texts are not applied, and the layout keeps its
            // defaults plus any track-report title.
            if ((0 == this.lockState) || (6 == this.lockState) || (7 == this.lockState)) {
                showLockModeLayout("");
            }
        } else {
            // Message layout when isMessageMode holds; otherwise the delete layout.
            if (isMessageMode()) {
                initViews();
                showLockModeLayout(this.phoneNumberDisplay);
            } else {
                initViews();
                showDeleteDeviceLayout();
            }
        }
        bindConfirmButton();
    }

    private void bindConfirmButton() {
        this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    protected void onDestroy() {
        HwLog.i("ConfirmActivity", "onDestroy");
        super.onDestroy();
        // After destruction, getActivityContext and getHandler return null to any caller that
        // still holds this activity.
        this.context = null;
        this.passwordCallback = null;
        this.handler = null;
    }

    private void initViews() {
        // Inflates the layout shared by all three modes and caches its views. The title is the
        // device name unless track reporting is supported, which also replaces the summary text.
        setContentView(R.layout.activity_corfirm);
        this.confirmButton = ViewUtils.findView(this, R.id.confirm_button);
        this.removeLockButton = ViewUtils.findView(this, R.id.remove_lock_button);
        this.iconView = ViewUtils.findView(this, R.id.confirm_icon);
        this.summaryView = ViewUtils.findView(this, R.id.confirm_summary);
        this.titleView = ViewUtils.findView(this, R.id.confirm_title);
        this.actionBar = getActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setTitle(this.deviceName);
        if (this.supportTrackReport) {
            this.actionBar.setTitle(R.string.locked_mode);
            this.summaryView.setText(R.string.homeactivity_lockdevice_summary_center);
        }
        DisplayMetrics disMetics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(disMetics);
        int width = disMetics.widthPixels < disMetics.heightPixels ? disMetics.widthPixels : disMetics.heightPixels;
        int intrinsicSize = width - (int) (getResources().getDisplayMetrics().density * 32.0F);
        if (DeviceUtils.isLargeScreen(this.context)) {
            onOrientationChanged();
        }
    }

    private void showDeleteDeviceLayout() {
        // The delete layout sets a cleanup icon, the delete texts and a red confirm button. The
        // remove-lock button keeps its layout visibility.
        ImageView iconView = ViewUtils.findView(this, R.id.confirm_icon);
        TextView summaryView = ViewUtils.findView(this, R.id.confirm_summary);
        iconView.setImageResource(R.drawable.img_cleandata);
        this.titleView.setText(R.string.homeactivity_deletedevice_title);
        summaryView.setText(R.string.homeactivity_deletedevice_summary_new_1_90);
        this.confirmButton.setText(R.string.delete_device);
        this.confirmButton.setTextColor(getColor(R.color.button_red));
    }

    /**
     * An empty number gives lock-mode wording and a non-empty one gives message-mode wording with
     * the number as the title. Both show a red remove-lock button, whose listener receives the
     * same string.
     */
    private void showLockModeLayout(String phoneNumberDisplay) {
        if (!TextUtils.isEmpty(phoneNumberDisplay)) {
            this.actionBar.setTitle(R.string.set_message_online_new);
            this.titleView.setText(phoneNumberDisplay);
            this.iconView.setImageResource(R.drawable.ic_kelong_no_massage);
            this.summaryView.setText(R.string.set_message_summary);
            this.confirmButton.setText(R.string.modify_phoneNum);
            this.removeLockButton.setText(R.string.stop_send_message);
        } else {
            this.actionBar.setTitle(R.string.locked_mode);
            this.titleView.setText(R.string.locked_mode);
            this.summaryView.setText(R.string.homeactivity_lockmode_summary);
            this.confirmButton.setText(R.string.modify_lockmode);
            this.removeLockButton.setText(R.string.stop_lockmode);
        }
        this.removeLockButton.setTextColor(getColor(R.color.button_red));
        this.removeLockButton.setVisibility(View.VISIBLE);
        this.removeLockButton.setOnClickListener(new RemoveLockClickListener(this, phoneNumberDisplay));
    }

    /**
     * Each of the three strings is chosen by the same test: an empty number gives the
     * stop-lock-mode texts, and any number gives the stop-sending-message texts.
     */
    private void showStopDialog(String PhoneNumber) {
        String titile;
        if (TextUtils.isEmpty(PhoneNumber)) {
            titile = this.context.getResources().getString(R.string.stop_lockmode);
        } else {
            titile = this.context.getResources().getString(R.string.stop_send_message);
        }
        String msg;
        if (TextUtils.isEmpty(PhoneNumber)) {
            msg = this.context.getResources().getString(R.string.stop_lockmode_content);
        } else {
            msg = this.context.getResources().getString(R.string.stop_send_message_content);
        }
        String confirmString;
        if (TextUtils.isEmpty(PhoneNumber)) {
            confirmString = this.context.getResources().getString(R.string.stop_locked);
        } else {
            confirmString = this.context.getResources().getString(R.string.stop_send);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(titile).setMessage(msg).setPositiveButton(confirmString, new StopDialogPositiveListener(this))
                .setNegativeButton(R.string.cloudbackup_Cancel, new StopDialogNegativeListener(this));
        this.alertDialog = builder.create();
        // Touching outside does not dismiss the dialog, so it closes only through a button or
        // back.
        this.alertDialog.setCanceledOnTouchOutside(false);
        DeviceUtils.applyDialogStyle(this, this.alertDialog);
        // If show() throws, the error is logged only when the tag is loggable at INFO, and
        // execution continues.
        try {
            this.alertDialog.show();
        } catch (Exception e) {
            if (HwLog.isLoggable("ConfirmActivity", Log.INFO)) {
                HwLog.e("ConfirmActivity", "removeLockedModeDialog exception" + e.getMessage());
            }
        }
        // AlertDialog creates its buttons when shown, so the lookup comes after show() and can
        // return null if showing failed.
        Button button = this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(this.context.getResources().getColor(R.color.button_red));
        }
    }

    /**
     * When offline it only shows a toast and keeps the screen open. With no number it stops lock
     * mode, and with a number it submits the phone-number request with fixed arguments. Each
     * request carries a report built from an event code and the app and ROM versions. The activity
     * finishes right after submitting and does not wait for a result.
     */
    public void sendConfirmation() {
        if (!isNetworkAvailable()) {
            return;
        }
        if (TextUtils.isEmpty(this.phoneNumberDisplay)) {
            String chineseGrayReport = ReportUtils.buildReportInfo("01006", this.appVersion, this.romVersion);
            DeviceListManager.getInstance().stopLockMode(this.context, this.defaultDeviceId, "", chineseGrayReport);
        } else {
            String chineseGrayReport = ReportUtils.buildReportInfo("01013", this.appVersion, this.romVersion);
            DeviceListManager.getInstance().submitPhoneNumber(this.context, this.defaultDeviceId, "3399", false, chineseGrayReport);
        }
        finish();
    }

    /**
     * Shows a long toast when offline, so callers can simply return on false.
     */
    public boolean isNetworkAvailable() {
        if (!DeviceUtils.isNetworkConnected(this.context)) {
            Toast.makeText(this.context, R.string.activate_error_network, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen and consumes the event.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First tries the external password-check activity with the account's user id, name and site
     * id, and its result comes back in onActivityResult. If building or starting that intent
     * throws, it falls back step by step.
     */
    private void verifyPassword() {
        try {
            Intent recheckPasswordIntent = HwIdLoginHelper.getCheckPasswordIntent();
            recheckPasswordIntent.putExtra("userId", LoginInfo.getUserId());
            recheckPasswordIntent.putExtra("userName", LoginInfo.getAccountName());
            recheckPasswordIntent.putExtra("siteId", LoginInfo.getSiteId());
            startActivityForResult(recheckPasswordIntent, 0);
        } catch (Exception e) {
            HwLog.w("ConfirmActivity", "verifyPassword Exception:" + e.getMessage());

            // The fallback needs permissions first: it starts the permission flow and stops here.
            if (!RequestPermissionsActivity.hasPermissions(this.context)) {
                RequestPermissionsActivity.checkPermissions((Activity) this.context);
                return;
            }

            this.accountExists = LoginInfo.hasAccount(this.context);
            // With no account on the device there is nothing to verify, so the screen closes.
            if (!this.accountExists) {
                HwLog.i("ConfirmActivity", "startActivityForResult error");
                finish();
                return;
            }

            Bundle extra = new Bundle();
            extra.putInt("loginChannel", 1000020);
            HwLog.d("ConfirmActivity", "Input password");
            // Fallback in-process check; the callback is built around this activity's handler, and
            // the extra tags the login channel.
            this.passwordCallback = new PasswordCheckCallback(this.handler);
            HwIdLoginHelper.checkPassword(this.context, LoginInfo.getUserId(), true, this.passwordCallback, extra);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is accepted whatever the requestCode. The follow-up action starts before
        // this activity finishes.
        if (resultCode == RESULT_OK) {
            HwLog.i("ConfirmActivity", "nonsystem account check password ok");
            finishAfterVerification();
            finish();
        }
    }

    private void finishAfterVerification() {
        // With lost-pattern support, the clear-data step is handed to SettingInformationActivity
        // along with the device id, an action code and the versions. Otherwise an erase request is
        // submitted directly with empty fields and an unlock report.
        if (this.supportLostPattern) {
            HwLog.i("ConfirmActivity", "Execute clear data");
            Intent clearActivityIntent = new Intent(getApplicationContext(), SettingInformationActivity.class);
            clearActivityIntent.putExtra("defaultdeviceid", this.defaultDeviceId);
            clearActivityIntent.putExtra("key_action", 1118);
            clearActivityIntent.putExtra("app_version", this.appVersion);
            clearActivityIntent.putExtra("rom_version", this.romVersion);
            startActivity(clearActivityIntent);
        } else {
            String unlockDeviceReport = ReportUtils.buildReportInfo("01002", this.appVersion, this.romVersion);
            DeviceListManager.getInstance().submitEraseMessage(this.context, this.defaultDeviceId, "", "", "", false, unlockDeviceReport);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceUtils.isLargeScreen(this.context)) {
            onOrientationChanged();
        }
    }

    private void onOrientationChanged() {
    }

    /**
     * True only when the flag and the number agree: marked absent with no number, or not marked
     * with a number present. A number present while marked absent returns false, which leads to
     * the delete layout.
     */
    private boolean isMessageMode() {
        if ((this.phoneNumberNull) && (TextUtils.isEmpty(this.phoneNumberDisplay))) {
            return true;
        }
        return (!this.phoneNumberNull) && (!TextUtils.isEmpty(this.phoneNumberDisplay));
    }
}

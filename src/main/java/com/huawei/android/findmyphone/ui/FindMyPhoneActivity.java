/*
 * Drives the welcome and login screen. onCreate sets the theme and layout, registers a local
 * receiver for device-list results and for a finish request, and builds the clickable instruction
 * text. For user 0 it either shows the agreement dialog or, once the agreement is signed, checks
 * storage permissions and posts MSG_PROCEED to the UiHandler. A valid cached login opens a loading
 * dialog that starts the device-list read and a 40-second timeout. The matching broadcast then
 * closes it and opens the map or no-device screen, or re-enables the start button. Pressing start
 * runs a HwID login whose result goes to LoginCallback.
 */
package com.huawei.android.findmyphone.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SettingUninstrumentActivity;
import com.huawei.android.findmyphone.ui.widget.SpanClickText;

import huawei.widget.HwButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import common.ViewUtils;
import common.DeviceUtils;
import common.AccountUtils;
import common.UserInfo;
import common.LoginInfo;
import common.LoginState;
import common.ClickListenerStub;
import common.UiHandler;
import common.LoginCallback;
import common.DialogUtils;
import common.LoadingTimerTask;
import common.HwLog;
import common.LayoutUtils;
import common.RegionUtils;
import common.HwIdLoginHelper;
import common.DeviceListManager;
import common.PermissionConstants;

public class FindMyPhoneActivity extends BaseUpdateActivity implements View.OnClickListener {

    private RelativeLayout mWelcomeFrame;

    private SpanClickText mInstructionsText;

    private SpanClickText mChangeTermsText;

    private SpanClickText mAgreeText;

    /**
     * Created in initViews and reused by showAgreementDialog, so initViews must run before the
     * agreement dialog is built, as it does in onCreate.
     */
    private SpanClickHandler spanClickHandler;

    private HwButton startButton = null;

    /**
     * Always this activity while it is alive; cleared in onDestroy.
     */
    private Activity activity = null;

    private LoginInfo loginInfo = null;

    private HiSyncReceiver hiSyncReceiver = null;

    /**
     * Set after a success broadcast carrying a device list is handled; onStop uses it to re-enable
     * the start button.
     */
    private boolean deviceListLoaded = false;

    /**
     * Non-null only while a load started by showLoadingDeviceDialog is pending.
     * onDeviceListSuccess treats null as "not our request" and ignores the broadcast.
     */
    private Timer timer;

    private ProgressDialog loadingDialog;

    // When set, the next device list success broadcast is skipped once
    private boolean ignoreDeviceListResult;

    private void initHandler() {
        // The handler must exist before anything posts to it, so onCreate creates it first.
        super.mHandler = new UiHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwLog.i("FindMyPhoneActivity", "onCreate");
        super.onCreate(savedInstanceState);

        initHandler();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getIdentifier returns 0 when the system does not define the style, and the app's own
        // style is used instead; the theme is applied before setContentView.
        int theme = getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        if (0 == theme) {
            setTheme(R.style.ApplicationStyle);
        } else {
            setTheme(theme);
        }

        activity = this;

        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_white_bg));

        // Large screens get the pad layout, and adjustLayoutForOrientation later changes only that
        // case.
        if (DeviceUtils.isLargeScreen(activity)) {
            setContentView(R.layout.activity_login_pad);
        } else {
            setContentView(R.layout.activity_login);
        }

        // Registered before any load can start, so no result broadcast is missed.
        registerHiSyncReceiver();

        initViews();

        // Only user 0 is checked. showAgreementIfNeeded returns true when it had to show the
        // dialog, so the negation means "already signed". Any other user gets false and nothing
        // proceeds from here.
        boolean agreementAccepted =
            activity.getUserId() == 0 ? !showAgreementIfNeeded() : false;
        // Test runs skip the permission step.
        if (agreementAccepted && !DeviceUtils.isInTest(this)) {
            requestPermissionsOrProceed();
        }
    }

    /**
     * Static accessors let the handler and callback classes outside this file reach private
     * members.
     */
    public static void autoLoginOrCheckUpdate(FindMyPhoneActivity activity) {
        activity.autoLoginOrCheckUpdate();
    }

    public static void requestPermissionsOrProceed(FindMyPhoneActivity activity) {
        activity.requestPermissionsOrProceed();
    }

    public static void dismissLoadingDialog(FindMyPhoneActivity activity) {
        activity.dismissLoadingDialog();
    }

    public static void setStartEnabled(FindMyPhoneActivity activity, boolean enabled) {
        activity.startButton.setEnabled(enabled);
    }

    /**
     * The update check runs only when auto-login did not start a load.
     */
    private void autoLoginOrCheckUpdate() {
        if (!tryAutoLogin()) {
            checkUpdate();
        }
    }

    /**
     * Returns true only when the network is up, the cached login is valid and both the account
     * name and the id string are non-empty. In that case it saves the user info, starts the
     * loading dialog (which starts the read) and disables start until a result broadcast
     * re-enables it.
     */
    private boolean tryAutoLogin() {
        if (!DeviceUtils.isNetworkConnected(activity)) {
            return false;
        }

        // 如果缓存用户信息有效则跳过登录界面
        if (LoginInfo.isValid()) {
            UserInfo userInfo = new UserInfo();
            // The numeric user id is converted to text separately from the string id read next.
            userInfo.setUserId(Integer.toString(LoginInfo.getUserId()));

            String accountName = LoginInfo.getAccountName();
            String userIdString = LoginInfo.getUserIdString();

            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(userIdString)) {
                HwLog.e("FindMyPhoneActivity", "auto login fail for value invalid");
                // Incomplete cached values are cleared, so the next start does not try them again.
                LoginInfo.clear();
                return false;
            }
            userInfo.setAccountName(accountName);
            userInfo.setUserIdString(userIdString);
            LoginInfo.setUserIdString(userIdString);
            AccountUtils.saveUserInfo(userInfo,
                PhoneFinderApplication.getInstance().getApplicationContext());

            // The outcome arrives later through HiSyncReceiver, not as a return value.
            showLoadingDeviceDialog();
            HwLog.d("FindMyPhoneActivity", "userId :" + userIdString);
            startButton.setEnabled(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click logs in; the start button is the only view wired to this listener, through
        // ClickListenerStub.
        login();
    }

    @Override
    protected void onDestroy() {
        HwLog.i("FindMyPhoneActivity", "onDestroy");
        super.onDestroy();
        if (null != hiSyncReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(hiSyncReceiver);
            hiSyncReceiver = null;
        }
        // Passes three flags set to true to HwIdLoginHelper.logout on every destroy.
        Bundle arg = new Bundle();
        arg.putBoolean("LoginBroadcastReceiver", true);
        arg.putBoolean("LogoutBroadcastReceiver", true);
        arg.putBoolean("FingerBroadcastReceiver", true);
        HwIdLoginHelper.logout(this, arg);
        // Cancels the pending timeout before mHandler is nulled below.
        dismissLoadingDialog();
        DeviceListManager.getInstance().release();
        loginInfo = null;
        mHandler = null;
        activity = null;
    }

    @Override
    protected void onResume() {
        HwLog.d("FindMyPhoneActivity", "onResume");
        super.onResume();
    }

    private void initViews() {
        initStartButton();

        mWelcomeFrame =
            ViewUtils.findView(this, R.id.findmyphone_welcome_frame);

        mInstructionsText =
            ViewUtils.findView(this, R.id.findmyphone_welcome_instructions);
        // login_summary is formatted with the instructions text. Span id 0 marks that text, and
        // SpanClickHandler opens the user agreement for it.
        String instructionsContent =
            getString(R.string.instructions);
        String instructionsTip =
            getString(R.string.login_summary, instructionsContent);
        Map<Integer, String> instructionsTargets = new HashMap<Integer, String>();
        instructionsTargets.put(0, instructionsContent);
        spanClickHandler = new SpanClickHandler(this);
        mInstructionsText.setSpanText(instructionsTip, spanClickHandler,
            instructionsTargets);

        adjustLayoutForOrientation();
    }

    /**
     * Only large-screen layouts are adjusted; phones keep the inflated layout unchanged.
     */
    private void adjustLayoutForOrientation() {
        if (DeviceUtils.isLargeScreen(this)) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LayoutUtils.setLandscape(activity, mWelcomeFrame);
            } else {
                LayoutUtils.setPortrait(activity, mWelcomeFrame);
            }
        }
    }

    private void initStartButton() {
        // The guard keeps repeated calls from looking up the view and adding a listener again.
        if (startButton == null) {
            startButton = ViewUtils.findView(this, R.id.start_button);
            startButton.setOnClickListener(new ClickListenerStub(this));
        }
    }

    private void registerHiSyncReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; onDestroy unregisters it.
        if (hiSyncReceiver == null) {
            hiSyncReceiver = new HiSyncReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_SUCCESS");
            intentFilter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_AUTHFAIL");
            intentFilter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_HTTPFAIL");
            intentFilter.addAction("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_FAIL");

            intentFilter.addAction("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_FINISH_ACTIVITY");
            LocalBroadcastManager.getInstance(activity).registerReceiver(hiSyncReceiver,
                intentFilter);
        }
    }

    private void onDeviceListSuccess(Context context, Intent intent) {
        // Without a pending timeout the read was not started here (the map screens refresh too).
        if (ignoreDeviceListResult || null == timer) {
            ignoreDeviceListResult = false;
            return;
        }
        // Reaching here means a load was pending; the dialog is still closed so the screen is not
        // stuck.
        if (null == context || null == intent) {
            HwLog.e("FindMyPhoneActivity", "onReceivecdevicelistSuc error");
            dismissLoadingDialog();
            return;
        }
        HwLog.d("FindMyPhoneActivity", "Handle broadcast: read device list success");
        // Dismissing also nulls the timer, so any later success broadcast is ignored by the guard
        // above and one load leads to at most one navigation.
        dismissLoadingDialog();
        try {

            ArrayList deviceSource =
                intent.getParcelableArrayListExtra("devicelist");
            if (null != deviceSource) {
                // The extra is a list whose first element is the device list itself. An empty
                // outer list throws here and is caught below.
                ArrayList deviceList = (ArrayList) deviceSource.get(0);
                // A null or empty device list opens the no-device screen, and any entries open the
                // map; test runs build the intent but do not start it.
                if (null == deviceList || deviceList.size() == 0) {
                    Intent noDeviceIntent = new Intent(activity,
                        SettingUninstrumentActivity.class);
                    if (!DeviceUtils.isInTest(this)) {
                        activity.startActivity(noDeviceIntent);
                    }
                } else {
                    Intent mMapIntent = new Intent(activity, MapActivity.class);
                    if (!DeviceUtils.isInTest(this)) {
                        activity.startActivity(mMapIntent);
                    }
                }

                // Set even when no device was found, as long as the extra was present.
                deviceListLoaded = true;
            }
        } catch (Exception e) {
            HwLog.e("FindMyPhoneActivity", "get devicelist error" + e.getMessage());
        }
    }

    /**
     * The plain failure and the HTTP failure are handled the same way: close the dialog, show the
     * read-failed toast and allow another try.
     */
    private void onDeviceListFail(Context context, Intent intent) {
        HwLog.d("FindMyPhoneActivity", "Handle broadcast: read device list fail");
        dismissLoadingDialog();
        Toast.makeText(PhoneFinderApplication.getInstance(),
            R.string.read_deviecelistfail, Toast.LENGTH_SHORT).show();
        startButton.setEnabled(true);
    }

    private void onDeviceListAuthFail(Context context, Intent intent) {
        HwLog.d("FindMyPhoneActivity",
            "Handle broadcast: read device list auth fail");
        dismissLoadingDialog();
        // An auth failure clears the cached login with no toast, so the next attempt cannot
        // auto-login with it.
        LoginInfo.clear();
        startButton.setEnabled(true);
    }

    private void onDeviceListHttpFail(Context context, Intent intent) {
        HwLog.d("FindMyPhoneActivity",
            "Handle broadcast: read device list http fail");
        dismissLoadingDialog();
        Toast.makeText(PhoneFinderApplication.getInstance(),
            R.string.read_deviecelistfail, Toast.LENGTH_SHORT).show();
        startButton.setEnabled(true);
    }

    /**
     * Each step is guarded by a null check, so repeated calls do nothing further. Cancelling the
     * timer stops the 40-second timeout, and DialogUtils is also asked to dismiss for this
     * activity.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        DialogUtils.dismiss(activity);
    }

    public void showLoadingDeviceDialog() {
        // A finishing activity cannot host a dialog, so neither the dialog nor the read is
        // started.
        if (isFinishing()) {
            HwLog.e("FindMyPhoneActivity", "showLoadingDeviceDialog is finishing");
            return;
        }
        // Any earlier dialog and timer are closed first, so only one load is tracked at a time.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(activity.getResources().getString(
            R.string.read_deviecelist));
        // Not cancelable: only a result broadcast, the timeout or onDestroy closes it.
        loadingDialog.setCancelable(false);
        // A failed show is only logged; the read and the timeout still start.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            HwLog.d("FindMyPhoneActivity", "showLoadingDeviceDialog error: " + e.getMessage());
        }

        DeviceListManager.getInstance().readDeviceList(activity);
        // The task is given mHandler and runs after 40000 ms unless dismissLoadingDialog cancels
        // the timer first.
        timer = new Timer();
        // Loading times out after 40 seconds
        timer.schedule(new LoadingTimerTask(mHandler), 40000);
    }

    /**
     * Returns true when the dialog was shown, meaning the agreement is not yet signed.
     */
    private boolean showAgreementIfNeeded() {
        if (!LoginState.isAgreementSigned(activity)) {
            showAgreementDialog();
            return true;
        }
        return false;
    }

    /**
     * Formats the content string with the target text and applies the medium typeface to where the
     * target occurs. For example, if the content is "Read %1$s now" and the target is "terms", the
     * tip is "Read terms now", with start 5 and end 10. A missing view leaves the text unchanged.
     */
    private void setHighlightedText(View rootView, int textViewResId,
            int contentResId, int targetResId) {
        TextView introText=ViewUtils.findView(rootView, textViewResId);
        if (introText == null) {
            return;
        }
        String targetText = getString(targetResId);
        String tip = getString(contentResId, targetText);
        int targetStart = tip.indexOf(targetText);
        int targetEnd = targetStart + targetText.length();
        SpannableString spannableString = new SpannableString(tip);
        // The typeface family is the first attribute of the text_medium style, and the array is
        // recycled after it is read.
        TypedArray typedArray = getResources().obtainTypedArray(R.style.text_medium);
        String medium = typedArray.getString(0);
        typedArray.recycle();
        TypefaceSpan span = new TypefaceSpan(medium);
        spannableString.setSpan(span, targetStart, targetEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        introText.setText(spannableString);
    }

    private void showAgreementDialog() {
        View box =
            LayoutInflater.from(activity).inflate(R.layout.agreement_confirm_dialog_view, null);
        setHighlightedText(box, R.id.agreement_dialog_tv_introduction,
            R.string.q1_terms_1_new, R.string.q1_terms_1_content_emphasize);
        setHighlightedText(box, R.id.agreement_dialog_tv_provide,
            R.string.q1_terms_3_new, R.string.q1_terms_3_content_emphasize);
        mChangeTermsText = ViewUtils.findView(box, R.id.agreement_change_terms6);
        String term6Target = getString(R.string.q1_terms_cloud_service_privacy);
        String term6 = getString(R.string.q1_terms_6, term6Target);
        int term6Start = term6.indexOf(term6Target);
        int term6End = term6Start + term6Target.length();
        Map<Integer, String> term6Targets = new HashMap<Integer, String>();
        // Id 2 maps to the cloud-service privacy statement in SpanClickHandler.
        term6Targets.put(2, term6Target);
        mChangeTermsText.setSpanText(term6, spanClickHandler, term6Targets);

        mAgreeText = ViewUtils.findView(box, R.id.dialog_message_agree);
        String term7Target = getString(R.string.q1_terms_CBG_privacy);
        String term7 = getString(R.string.q1_terms_agree, term7Target);
        int term7Start = term7.indexOf(term7Target);
        int term7End = term7Start + term7Target.length();
        Map<Integer, String> term7Targets = new HashMap<Integer, String>();
        // Id 1 maps to the consumer privacy statement in SpanClickHandler.
        term7Targets.put(1, term7Target);
        mAgreeText.setSpanText(term7, spanClickHandler, term7Targets);

        // The user's answer reaches mHandler as MSG_AGREEMENT.
        DialogUtils.showDialog(activity,
            getString(R.string.q1_terms_title), box,
            UiHandler.MSG_AGREEMENT, 2, mHandler);
    }

    /**
     * An inner, non-static class, so it can call this activity's private handlers; it sends each
     * action to one of them and ignores any other action.
     */
    public class HiSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (null == intent) {
                HwLog.d("FindMyPhoneActivity", "HisyncReceiver intent is null");
                return;
            }
            if (null == intent.getAction()) {
                HwLog.d("FindMyPhoneActivity", "HisyncReceiver action is null");
                return;
            }
            HwLog.i("FindMyPhoneActivity", "Receive broadcast, intent action="
                + intent.getAction());
            if ("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_SUCCESS".equals(intent
                .getAction())) {
                onDeviceListSuccess(context, intent);
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_FAIL"
                .equals(intent.getAction())) {
                onDeviceListFail(context, intent);
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_AUTHFAIL"
                .equals(intent.getAction())) {
                onDeviceListAuthFail(context, intent);
            } else if ("com.huawei.android.hicloud.intent.PHONEFINDER_READDEVICELIST_HTTPFAIL"
                .equals(intent.getAction())) {
                onDeviceListHttpFail(context, intent);
            } else if ("com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_FINISH_ACTIVITY"
                .equals(intent.getAction())) {
                // Another part of the app can close this screen by sending this local action.
                finish();
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so the text views that keep this listener do not
     * keep a destroyed activity alive.
     */
    public static class SpanClickHandler implements
            SpanClickText.OnSpanClickListener {

        private WeakReference<FindMyPhoneActivity> activityRef;

        public SpanClickHandler(FindMyPhoneActivity activity) {
            activityRef = new WeakReference<FindMyPhoneActivity>(activity);
        }

        @Override
        public void onSpanClick(int id) {
            FindMyPhoneActivity activity = activityRef.get();
            if (null == activity) {
                HwLog.e("FindMyPhoneActivity", "SpanClickListem error:activity = null");
                return;
            }
            String url = null;
            // Id 0 opens the user agreement directly. Ids 1 and 2 build a privacy-statement URL
            // with the current country and language as query parameters. Any other id does
            // nothing.
            if (0 == id) {
                DeviceUtils.openUserAgreement();
                return;
            } else if (1 == id) {
                String country = RegionUtils.getCountry();
                String language = RegionUtils.getLanguage();
                url =
                    "https://consumer.huawei.com/minisite/legal/privacy/statement.htm?country="
                        + country + "&language=" + language;
            } else if (2 == id) {
                String country = RegionUtils.getCountry();
                String language = RegionUtils.getLanguage();
                url =
                    "https://consumer.huawei.com/minisite/cloudservice/cloud/privacy-statement.htm?country="
                        + country + "&language=" + language;
            } else {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PackageManager packageManager = activity.getPackageManager();
            // The page is opened only when some installed app can handle the view intent;
            // otherwise the click does nothing.
            if (packageManager != null
                    && intent.resolveActivity(packageManager) != null) {
                activity.startActivity(intent);
            }
        }
    }

    private void login() {
        Bundle options = new Bundle();
        options.putInt("reqClientType", 0);
        options.putInt("loginChannel", 1000020);
        // LoginCallback receives the login result; this method returns right away.
        HwIdLoginHelper.login(activity, options, new LoginCallback(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DeviceUtils.refreshLayout(activity);
    }

    @Override
    protected void onStop() {
        // Coming back from the map or no-device screen makes start usable again once a list has
        // been loaded.
        if (deviceListLoaded && startButton != null) {
            startButton.setEnabled(true);
        }
        super.onStop();
    }

    @Override
    public void onUpdateFinished() {

    }

    /**
     * MSG_PROCEED is posted only when every storage permission is already granted; otherwise the
     * system request is shown and onRequestPermissionsResult continues.
     */
    private void requestPermissionsOrProceed() {
        if (hasAllPermissions()) {
            mHandler.sendEmptyMessage(UiHandler.MSG_PROCEED);
        } else {
            requestStoragePermissions();
        }
    }
    private void requestStoragePermissions() {
        requestPermissions(PermissionConstants.STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSIONS);
    }
    private boolean hasAllPermissions() {
        // Returns false on the first missing permission; an empty permission array counts as all
        // granted.
        for (String permission : PermissionConstants.STORAGE_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Must match the case in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSIONS = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSIONS:
                // An empty result, as when the request is interrupted, is only logged and does not
                // proceed.
                if (grantResults == null || grantResults.length < 1) {
                    HwLog.e("FindMyPhoneActivity", "request storage permissions error");
                } else {
                    boolean permissionsGranted = true;
                    // One denial is enough to stop the loop and send the user to the system
                    // permission manager.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            HwLog.i("FindMyPhoneActivity", "onRequestPermissionsResult refused");
                            permissionsGranted = false;
                            break;
                        }
                    }
                    if (permissionsGranted) {
                        mHandler.sendEmptyMessage(UiHandler.MSG_PROCEED);
                    } else {
                        showSystemPermissionManager();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the system manager app to grant the storage permissions, using request code 1. If it
     * cannot be launched, the error is only logged and the screen stays as it is.
     */
    private void showSystemPermissionManager() {
        Intent intent = new Intent("huawei.intent.action.REQUEST_PERMISSIONS");
        intent.setPackage("com.huawei.systemmanager");
        intent.putExtra("KEY_HW_PERMISSION_ARRAY", PermissionConstants.STORAGE_PERMISSIONS);
        intent.putExtra("KEY_HW_PERMISSION_PKG", getPackageName());
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            HwLog.e("FindMyPhoneActivity",
                    "showSystemManagerPermissionDialog ActivityNotFoundException");
        } catch (Exception e) {
            HwLog.e("FindMyPhoneActivity", "showSystemManagerPermissionDialog Exception");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Permissions are checked again after returning from the system manager. If any is
            // still missing, the screen finishes.
            case 1:
                if (hasAllPermissions()) {
                    mHandler.sendEmptyMessage(UiHandler.MSG_PROCEED);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

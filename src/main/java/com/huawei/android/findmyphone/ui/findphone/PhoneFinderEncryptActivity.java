/*
 * Collects a device password and its confirmation, checks them, and then either activates the
 * device through DeviceListManager or forwards the encrypted password to
 * SettingInformationActivity, depending on the lock-screen and lost-pattern flags read from the
 * launching intent. onCreate reads the extras first, may call onNextClicked at once when
 * islockscreen is 1, and only then builds the views and listeners. Text watchers on both fields
 * enable the end button of the stepper bar once neither field is empty, and validatePasswords runs
 * only when that button is pressed. The public static accessors let helper listeners and runnables
 * from the common package reach private fields and methods of a given instance.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.BaseActivity;
import com.huawei.android.findmyphone.ui.widget.BottomStepperBar;

import huawei.widget.HwErrorTipTextLayout;

import java.lang.ref.WeakReference;

import common.CipherUtils;
import common.ConfirmPasswordWatcher;
import common.DeviceListManager;
import common.DeviceUtils;
import common.HwLog;
import common.PasswordFocusListener;
import common.ReportUtils;
import common.ScrollRunnable;
import common.SelectionModeCallback;
import common.ViewUtils;

public class PhoneFinderEncryptActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "PhoneFinderEncryptActivity";
    /**
     * Serves both as the extra key read in onCreate and as the key written when forwarding to
     * SettingInformationActivity, so both sides use the same name.
     */
    private static final String DEFAULTDEVICEID = "defaultdeviceid";
    private ScrollView scrollView;
    private HwErrorTipTextLayout passwordLayout;
    private HwErrorTipTextLayout passwordConfirmLayout;
    private LinearLayout normalLayout;
    public EditText password;
    private EditText passwordConfirm;
    private BottomStepperBar bottomStepperBar;
    protected ImageView passwordEye;
    private PasswordTextWatcher textWatcher;
    private ActionBar actionBar;
    private String defaultDeviceId = "";
    /**
     * Decides both the branch taken in onNextClicked and whether the stepper bar's end button is
     * relabelled in initBottomBar.
     */
    private boolean isSupportLostPattern = false;
    private String appVersion = null;
    private String romVersion = null;
    /**
     * Only the value 1 is tested; onCreate overwrites this field with -1 when the extra is absent,
     * which counts as not a lock screen.
     */
    private int isLockScreen = 0;
    private int onState = 0;
    /**
     * Defaults to 3 when the extra is missing and is forwarded only on the lock-screen,
     * lost-pattern branch of onNextClicked.
     */
    private int lockState = 0;
    ActionMode.Callback selectionCallback = new SelectionModeCallback(this);

    // Accessors used by the helper listeners and runnables.
    public static ScrollView getScrollView(PhoneFinderEncryptActivity activity) {
        return activity.scrollView;
    }

    /**
     * Passes straight through to matchPasswordPrefix, so the same prefix and length rules apply to
     * callers outside this class.
     */
    public static boolean checkPasswordPrefix(PhoneFinderEncryptActivity activity, String passwordText, String prefix, boolean sameLength) {
        return activity.matchPasswordPrefix(passwordText, prefix, sameLength);
    }

    public static HwErrorTipTextLayout getPasswordLayout(PhoneFinderEncryptActivity activity) {
        return activity.passwordLayout;
    }

    public static HwErrorTipTextLayout getPasswordConfirmLayout(PhoneFinderEncryptActivity activity) {
        return activity.passwordConfirmLayout;
    }

    /**
     * Lets helpers schedule the same delayed scroll that initViews uses, posted on the scroll
     * view's queue.
     */
    public static void postScroll(PhoneFinderEncryptActivity activity, int offset, int delay) {
        activity.scrollDelayed(offset, delay);
    }

    /**
     * Exposes the same 4 to 16 character rule that validatePasswords applies.
     */
    public static boolean checkPasswordLength(PhoneFinderEncryptActivity activity, String passwordText) {
        return activity.isPasswordLengthValid(passwordText);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        HwLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (null == getIntent()) {
            HwLog.e(TAG, "Intent is null");
            finish();
            return;
        }
        // Any exception while reading extras is only logged; fields assigned before the failure
        // keep their new values and the rest keep their defaults.
        try {
            defaultDeviceId = getIntent().getStringExtra(DEFAULTDEVICEID);
            isSupportLostPattern = getIntent().getBooleanExtra("issupportlostpattern", false);
            isLockScreen = getIntent().getIntExtra("islockscreen", -1);
            onState = getIntent().getIntExtra("onstate", 0);
            lockState = getIntent().getIntExtra("lockstate", 3);
            appVersion = getIntent().getStringExtra("app_version");
            romVersion = getIntent().getStringExtra("rom_version");
        } catch (Exception e) {
            HwLog.e(TAG, "get defaultdeviceid exception");
        }
        // This runs before initViews, so no views exist yet; the lock-screen branch of
        // onNextClicked never reads the password fields, so it needs none of them.
        if (1 == isLockScreen) {
            onNextClicked();
        }
        initViews();
        bindListeners();
    }
    protected void initViews() {
        // The watcher is created before the layout so it can be attached to both password fields
        // as soon as they are found.
        textWatcher = new PasswordTextWatcher(this);
        setContentView(R.layout.activity_phone_finder_encrypt);
        scrollView = ViewUtils.findView(this, R.id.scroll_view);
        passwordLayout = ViewUtils.findView(this, R.id.password_layout);
        password = ViewUtils.findView(this, R.id.password);
        password.setCustomSelectionActionModeCallback(selectionCallback);
        passwordConfirmLayout = ViewUtils.findView(this, R.id.password_confirm_layout);
        passwordConfirm = ViewUtils.findView(this, R.id.password_confirm);
        passwordConfirm.setCustomSelectionActionModeCallback(selectionCallback);
        password.addTextChangedListener(textWatcher);
        passwordConfirm.addTextChangedListener(textWatcher);
        normalLayout = ViewUtils.findView(this, R.id.normal_layout);
        password.requestFocus();
        // Runs after both password fields are assigned, so the updateNextButton call inside it
        // sees empty fields and starts with the end button disabled.
        initBottomBar();

        TextView activationTipText = ViewUtils.findView(this, R.id.activation_mobile_tip);
        if (1 == onState) {
            activationTipText.setText(getResources().getString(R.string.activation_mobile_tip_new_offline_v2));
        }
        TextView activationTipsText = ViewUtils.findView(this, R.id.activation_mobile_tips);
        // The 4 and 16 passed to the tip string match the bounds in isPasswordLengthValid and the
        // length filter below.
        activationTipsText.setText(getResources().getString(R.string.activation_mobile_tips_new, 4, 16));
        // One filter array is shared by both fields, so neither can hold more than 16 characters,
        // the upper bound that isPasswordLengthValid checks.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
        passwordConfirm.setFilters(filters);
        password.setFilters(filters);
        // Scrolls by an offset of 130 after 400 ms, giving the layout time to settle before
        // ScrollRunnable runs.
        scrollDelayed(130, 400);
        actionBar = getActionBar();
        // The up arrow is handled in onOptionsItemSelected, which finishes without setting a
        // result.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.setting_Encrypt_password));
        if(DeviceUtils.isLayoutAdjustNeeded(this)){
            adjustLayout();
        }
    }
    private void adjustLayout(){}
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DeviceUtils.isLayoutAdjustNeeded(this)) {
            adjustLayout();
        }
    }
    private void bindListeners() {
        password.setOnFocusChangeListener(new PasswordFocusListener(this));
        // This second watcher runs alongside PasswordTextWatcher on the confirm field; the
        // password field gets a focus listener instead.
        passwordConfirm.addTextChangedListener(new ConfirmPasswordWatcher(this));
    }
    private void scrollDelayed(final int offset, final int delay) {
        scrollView.postDelayed(new ScrollRunnable(this, offset), delay);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected  void onDestroy() {
        HwLog.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the keyboard before finishing; RESULT_OK is reported only when isActivated is true,
     * otherwise RESULT_CANCELED.
     */
    protected void finishWithResult(final boolean isActivated) {
        hideKeyboard();
        HwLog.i(TAG, "onBack isActivated = " + isActivated);
        setResult(isActivated ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
    /**
     * Without a network only a toast is shown. On a lock screen, the device is activated with an
     * empty password, or, with lost-pattern support, an encrypted empty password and lockState are
     * forwarded. Otherwise, with lost-pattern support and valid passwords, the encrypted password
     * is forwarded, and without support and with valid passwords, the raw password is passed to
     * activate.
     */
    protected void onNextClicked() {
        if (DeviceUtils.isNetworkConnected(this)) {
            if (1 != isLockScreen) {
                HwLog.w(TAG, "Onnext IsLockScreen:" + isLockScreen);
                // When lost pattern is unsupported and validation fails, this block is entered and
                // validatePasswords runs a second time, which fails again, so only the error tips
                // and focus change result.
                if (isSupportLostPattern || !validatePasswords()) {
                    if (validatePasswords()) {
                        Intent intent = new Intent(getApplicationContext(), SettingInformationActivity.class);
                        String passwordNormal = password.getText().toString();
                        // Only the encrypted form goes into the intent, whereas the activate call
                        // in the other branch receives the plain text.
                        intent.putExtra("pwd", CipherUtils.encrypt(this, passwordNormal));
                        intent.putExtra(DEFAULTDEVICEID, defaultDeviceId);
                        intent.putExtra("key_action", 1117);
                        intent.putExtra("app_version",appVersion);
                        intent.putExtra("rom_version",romVersion);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    String reportInfo = ReportUtils.buildReportInfo("01009",appVersion,romVersion);
                    // Reached only when lost pattern is unsupported and validatePasswords has
                    // already succeeded in the condition above.
                    DeviceListManager.getInstance().activate(this, defaultDeviceId,password.getText().toString(),reportInfo);
                    finish();
                }
            } else {
                if (!isSupportLostPattern) {
                    String reportInfo = ReportUtils.buildReportInfo("01009",appVersion,romVersion);
                    DeviceListManager.getInstance().activate(this, defaultDeviceId,"",reportInfo);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SettingInformationActivity.class);
                    String passwordLock = "";
                    intent.putExtra("pwd", CipherUtils.encrypt(this, passwordLock));
                    intent.putExtra(DEFAULTDEVICEID, defaultDeviceId);
                    intent.putExtra("lockstate",lockState);
                    intent.putExtra("key_action", 1117);
                    intent.putExtra("app_version",appVersion);
                    intent.putExtra("rom_version",romVersion);
                    startActivity(intent);
                    finish();
                }
            }

        } else {
            showNetworkError();
        }
    }
    protected void initBottomBar() {
        passwordEye = ViewUtils.findView(this, R.id.password_eye);
        if (null != passwordEye) {
            passwordEye.setOnClickListener(this);
        }
        // Starts with both fields masked, which also stores false in the eye icon's tag for
        // togglePasswordVisibility to read.
        setPasswordVisible(false);
        bottomStepperBar = ViewUtils.findView(this, R.id.bott_stepper_bar);
        bottomStepperBar.setStartClickListen(this);
        bottomStepperBar.setEndClickListen(this);
        // Without lost-pattern support the end button gets the lock text and loses its end
        // drawable, since pressing it activates directly instead of moving to another screen.
        if (!isSupportLostPattern) {
            bottomStepperBar.setTextEnd(getString(R.string.lock));
            bottomStepperBar.setDrawableEndVisible(false);
        }
        updateNextButton();
    }
    /**
     * Returns early until both fields exist. The selection end of each field is read before the
     * transformation method changes and set again afterwards, keeping each cursor where it was.
     */
    protected void setPasswordVisible(final boolean isVisible) {
        if (null == password || null == passwordConfirm) {
            return;
        }
        final int start = password.getSelectionEnd();
        final int start2 = passwordConfirm.getSelectionEnd();
        if (isVisible) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        password.setSelection(start);
        passwordConfirm.setSelection(start2);
        if (null != passwordEye) {
            final int resid = isVisible ? R.drawable.ic_eye_on_gray : R.drawable.ic_eye_off_gray;
            passwordEye.setImageDrawable(getDrawable(resid));
            // The tag records the current visibility as a Boolean; togglePasswordVisibility reads
            // it back to flip the state.
            passwordEye.setTag(isVisible);
        }
    }
    /**
     * If the tag is missing, unboxing null throws a NullPointerException, which is caught here, so
     * isVisible stays false and the call makes the passwords visible.
     */
    protected void togglePasswordVisibility() {
        if (null == passwordEye) {
            return;
        }
        boolean isVisible = false;
        try {
            isVisible = (boolean)passwordEye.getTag();
        } catch (RuntimeException e) {
            HwLog.w(TAG, "updatePasswordState" + e.getMessage());
        }
        setPasswordVisible(!isVisible);
    }
    /**
     * Null is rejected, and bounds are inclusive: "abc" (3 characters) fails, "abcd" (4) passes,
     * and 16 characters pass.
     */
    private boolean isPasswordLengthValid(final String passwordText) {
        if (null == passwordText) {
            return false;
        }
        final int length = passwordText.length();
        return length <= 16 && length >= 4;
    }
    // True if prefix is a prefix of passwordText; with sameLength set, the lengths must also be equal.
    private boolean matchPasswordPrefix(final String passwordText, final String prefix, final boolean sameLength) {
        final int length = passwordText.length();
        final int length2 = prefix.length();
        // With sameLength false, "ab" matches "abcd" because it is a prefix. With it true the lengths must
        // also match, so only "abcd" matches "abcd". The length check runs first so substring
        // never gets an end past the end of passwordText.
        return (!sameLength || length == length2) && length2 <= length && prefix.equals(passwordText.substring(0, prefix.length()));
    }
    /**
     * Checks run in order and stop at the first failure, which sets that field's error tip and
     * moves focus to it.
     */
    private boolean validatePasswords() {
        final String passwordText = password.getText().toString();
        final String confirmText = passwordConfirm.getText().toString();
        if (!isPasswordLengthValid(passwordText)) {
            passwordLayout.setError(getResources().getString(R.string.password_warning, 4));
            password.requestFocus();
            return false;
        }
        // With sameLength true the match means full equality: "abcd" against "abc" fails on
        // length, and "abcd" against "abce" fails on content.
        if (!matchPasswordPrefix(passwordText, confirmText, true)) {
            passwordConfirmLayout.setError(getResources().getString(R.string.pass_not_match));
            passwordConfirm.requestFocus();
            return false;
        }
        return true;
    }
    protected void showNetworkError() {
        Toast.makeText(this, R.string.activate_error_network, Toast.LENGTH_LONG).show();
    }
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.bottom_stepper_start_contain:
                finishWithResult(false);
                break;
            case R.id.bottom_stepper_end_contain:
                onNextClicked();
                break;
            case R.id.password_eye:
                togglePasswordVisibility();
                break;
        }
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        HwLog.i(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only request code 1 with RESULT_OK ends this screen as activated; any other result
        // leaves it open.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            finishWithResult(true);
        }
    }
    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
    /**
     * Only emptiness is checked here, so a 1-character password still enables the button and its
     * length is rejected later by validatePasswords. If either field is missing, the button is
     * simply enabled.
     */
    private void updateNextButton() {
        if (null == password || null == passwordConfirm) {
            bottomStepperBar.setEndEnable(true);
            return;
        }
        final String password1 = password.getText().toString();
        final String password2 = passwordConfirm.getText().toString();
        if (!TextUtils.isEmpty(password1) && !TextUtils.isEmpty(password2)) {
            bottomStepperBar.setEndEnable(true);
        } else {
            bottomStepperBar.setEndEnable(false);
        }
    }
    /**
     * Holds the activity only through a weak reference and does nothing once it has been
     * collected.
     */
    private static class PasswordTextWatcher implements TextWatcher {
        private WeakReference<PhoneFinderEncryptActivity> activityRef;
        public PasswordTextWatcher(final PhoneFinderEncryptActivity activity) {
            activityRef = new WeakReference<PhoneFinderEncryptActivity>(activity);
        }
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            final PhoneFinderEncryptActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            // Runs on every edit in either field, so the button state always follows the current
            // contents of both fields.
            activity.updateNextButton();
        }
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }
        @Override
        public void afterTextChanged(final Editable s) { }
    }
}

/*
 * Collects a free-text message and an optional contact value (a phone number or an email) and
 * submits them either as lock-screen information or as an erase message, depending on extras in
 * the launching intent. onCreate reads and decrypts those extras, initViews builds and configures
 * the inputs, and updateViewsForMode then retitles the screen and shows or hides fields for the
 * chosen case, so the views must exist before it runs. The bottom bar's end button leads to
 * submitLockSetting or submitAccountSetting, which check the network, validate the contact through
 * validateHelpInput, hand the values to the shared DeviceListManager and finish. The phoneMode
 * flag, set through setPhoneMode, decides whether the contact must be a phone number or an email.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.BaseActivity;
import com.huawei.android.findmyphone.ui.widget.BottomStepperBar;

import huawei.widget.HwErrorTipTextLayout;

import common.CipherUtils;
import common.DeviceListManager;
import common.DeviceUtils;
import common.HwLog;
import common.ReportUtils;
import common.SpinnerListener;
import common.ViewUtils;

public class SettingInformationActivity extends BaseActivity implements View.OnClickListener {
    private TextView settingInformationMe;
    private CheckBox encryptOption;
    private EditText helpInput; // 担保信息输入框
    private Spinner chooseSpinner;
    private View editHelpView;
    /**
     * When true, isValidAccount accepts only an 11-digit number starting with 1; when false, it
     * requires an email. It starts false, so the email rule applies until setPhoneMode changes it.
     */
    private boolean phoneMode;
    private EditText accountInput; // 报警信息输入框
    /**
     * Decrypted from the "pwd" extra in initViews and passed unchanged to submitLockMessage; it
     * stays empty when the extra is absent.
     */
    private String pwd = "";
    private ActionBar actionBar;
    private boolean isPhoneNumberNull;
    private Context context = null;
    private boolean modifyLockMess;
    private String deviceId = "";
    private LinearLayout normalLayout;
    private HwErrorTipTextLayout errorLayout;
    /**
     * Read from the "lockstate" extra with a default of 3; only the value 0 picks the modify-lock
     * title and triggers prepareLockModify before a lock submission.
     */
    private int lockState;
    /**
     * Read from "key_action" with a default of 1117; the value 1118 switches the screen to the
     * erase-message texts and routes the end button to submitAccountSetting instead of
     * submitLockSetting.
     */
    protected int keyAction;
    private String appVersion = null;
    private String romVersion = null;
    private View tipView;
    private LinearLayout helpLayout;
    /**
     * Checkbox state restored from a saved instance; initViews uses it to decide whether the
     * contact section starts visible.
     */
    boolean isChecked = false;
    private BottomStepperBar stepperBar;
    /**
     * Decrypted from the "phoneNumber" extra; whether it is empty, together with
     * isPhoneNumberNull, selects the phone-input mode.
     */
    private String phoneNumber = "";

    // 供下拉框监听器访问
    public static EditText getHelpInput(SettingInformationActivity activity) {
        return activity.helpInput;
    }

    public static boolean checkPhoneInputMode(SettingInformationActivity activity) {
        return activity.isPhoneInputMode();
    }

    /**
     * Returns the value it was given, so a caller can store and use the new mode in one
     * expression.
     */
    public static boolean setPhoneMode(SettingInformationActivity activity, boolean phoneMode) {
        activity.phoneMode = phoneMode;
        return phoneMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwLog.i("SettingInformationActivity", "onCreate");
        super.onCreate(savedInstanceState);
        if (null == getIntent()) {
            HwLog.e("SettingInformationActivity", "PhoneFinderEncryptActivity null intent");
            finish();
        }
        // onSaveInstanceState writes the checkbox state under the same key, so the contact
        // section's visibility survives recreation.
        if (savedInstanceState != null) {
            isChecked = savedInstanceState.getBoolean("isChecked");
        }
        Intent intent = getIntent();
        modifyLockMess = intent.getBooleanExtra("modifyLockMess", false);
        isPhoneNumberNull = intent.getBooleanExtra("isPhoneNumberNull", false);
        if (null != intent.getStringExtra("phoneNumber")) {
            phoneNumber = CipherUtils.decrypt(this, intent.getStringExtra("phoneNumber"));
        }
        // The numeric extras are read before initViews, and updateViewsForMode runs after it,
        // because it writes into views that initViews has just looked up.
        lockState = intent.getIntExtra("lockstate", 3);
        keyAction = intent.getIntExtra("key_action", 1117);
        appVersion = intent.getStringExtra("app_version");
        romVersion = intent.getStringExtra("rom_version");
        initViews(intent);
        updateViewsForMode();
    }

    /**
     * The branches are checked in order, so erase mode wins over lockState 0, which wins over the
     * two phone-number cases. When none of them match (for example an empty phone number with
     * isPhoneNumberNull false), the layout stays as initViews left it.
     */
    private void updateViewsForMode() {
        if (1118 == keyAction) {
            settingInformationMe.setText(R.string.erase_notify);
            stepperBar.setTextEnd(getString(R.string.clear));

            stepperBar.setDrawableEndVisible(false);
            stepperBar.setEndTextColor(getColor(R.color.emui_functional_red));
        } else if (lockState == 0) {

            // 开启锁屏模式
            actionBar.setTitle(R.string.modify_lockmode);
            settingInformationMe.setText(R.string.setting_information_me_new);
            stepperBar.setTextEnd(getString(R.string.modify));
            stepperBar.setDrawableEndVisible(false);
        } else if (TextUtils.isEmpty(phoneNumber) && isPhoneNumberNull) {

            // 处理"预置手机号"为空，但设备还没有上传手机号

            actionBar.setTitle(R.string.set_message_online_new);
            stepperBar.setTextEnd(getString(R.string.conform));
            stepperBar.setDrawableEndVisible(false);
            // 不显示帐号输入框
            accountInput.setVisibility(View.GONE);
            editHelpView.setVisibility(View.VISIBLE);
            setTipText(getResources().getText(R.string.setting_info_tip));
            helpLayout.setVisibility(View.GONE);
            // setChecked changes the state without firing the click listener, so onClick's
            // clearing of the contact field does not run here.
            encryptOption.setChecked(true);
        } else if (!TextUtils.isEmpty(phoneNumber) && !isPhoneNumberNull) {

            // 处理"预置手机号"不为空，且设备已经上传手机号

            actionBar.setTitle(R.string.modify_phoneNum);

            stepperBar.setTextEnd(getString(R.string.modify));
            stepperBar.setDrawableEndVisible(false);

            // 不显示帐号输入框
            accountInput.setVisibility(View.GONE);
            editHelpView.setVisibility(View.VISIBLE);

            setTipText(getResources().getText(R.string.setting_info_tip));
            helpLayout.setVisibility(View.GONE);
            encryptOption.setChecked(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isChecked", encryptOption.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads key_action from the intent itself instead of relying on the field, so the title is
     * correct whenever it is called.
     */
    protected String getActionTitle() {
        Intent intent = getIntent();
        keyAction = intent.getIntExtra("key_action", 1117);
        if (1118 == keyAction) {
            return getString(R.string.erase_data_optional);
        }
        return getString(R.string.setting_information_title);
    }

    @Override
    protected void onDestroy() {
        HwLog.i("SettingInformationActivity", "onDestroy");
        super.onDestroy();
        // Drops the activity's reference to itself, which is stored in this field for the toast
        // and the manager calls.
        context = null;
    }

    protected void initStepperBar() {
        stepperBar = ViewUtils.findView(this, R.id.bott_stepper_bar);
        stepperBar.setStartClickListen(this);
        stepperBar.setEndClickListen(this);
    }

    protected void initViews(Intent intent) {
        setContentView(R.layout.activity_lock_setting_information);
        initStepperBar();
        String title = getActionTitle();
        actionBar = getActionBar();
        // 图标左侧添加返回按钮
        actionBar.setDisplayHomeAsUpEnabled(true);
        // In large-font mode the title and hint are scaled with a factor of 13, and the message
        // text is fixed at 13sp so long content still fits.
        if (DeviceUtils.isLargeFontMode()) {
            actionBar.setTitle(DeviceUtils.scaleText(title, 13));
        } else {
            actionBar.setTitle(title);
        }

        if (null != intent.getStringExtra("defaultdeviceid")) {
            deviceId = intent.getStringExtra("defaultdeviceid");
        }
        // context must be assigned before setupSpinner below, which passes it to
        // ArrayAdapter.createFromResource.
        context = this;
        if (null != intent.getStringExtra("pwd")) {
            pwd = CipherUtils.decrypt(context, intent.getStringExtra("pwd"));
        }

        accountInput = ViewUtils.findView(this, R.id.account);

        accountInput.addTextChangedListener(new ErrorClearWatcher());
        accountInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        accountInput.setGravity(Gravity.TOP);
        accountInput.setSingleLine(false);
        if (DeviceUtils.isLargeFontMode()) {
            accountInput.setHint(DeviceUtils.scaleText(getString(R.string.setting_information_hint),
                    13));
            accountInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
        }

        // The message is capped at 140 characters; extra typed or pasted characters are dropped by
        // the filter rather than rejected with an error.
        InputFilter[] filters = {new InputFilter.LengthFilter(140)};
        accountInput.setFilters(filters);

        settingInformationMe = ViewUtils.findView(this, R.id.setting_information_me);
        editHelpView = ViewUtils.findView(this, R.id.setting_edit_help);
        normalLayout = ViewUtils.findView(this, R.id.normal_layout);
        errorLayout = ViewUtils.findView(this, R.id.setting_bg_layout);

        helpInput = ViewUtils.findView(this, R.id.setting_information_help);
        helpInput.addTextChangedListener(new ErrorClearWatcher());

        tipView = ViewUtils.findView(this, R.id.setting_information_tip);
        if (null != tipView) {
            View view = ViewUtils.findView(tipView, R.id.action_right);
            if (null != view) {
                view.setVisibility(View.GONE);
            }
            TextView textView = ViewUtils.findView(tipView, R.id.title_left);
            if (null != textView) {
                textView.setText(R.string.setting_information_tip);
            }
        }

        helpLayout = ViewUtils.findView(this, R.id.setting_help);
        helpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Only digits, ASCII letters, '.' and '@' can be typed, which covers both phone numbers
        // and email addresses; the separate 128-character filter caps the length.
        helpInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"
                        + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.@"));
        // 长度限制为128
         InputFilter[] filters1 = {new InputFilter.LengthFilter(128)};
         helpInput.setFilters(filters1);

        encryptOption = ViewUtils.findView(this, R.id.encrypt_option);
        encryptOption.setOnClickListener(this);
        setupSpinner();
        // isChecked is false unless a saved state said otherwise, so on a first launch the contact
        // section starts hidden; updateViewsForMode may show it again afterwards.
        if (isChecked) {
            editHelpView.setVisibility(View.VISIBLE);
        } else {
            editHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the layout has no tip view or the tip view has no title_left text,
     * matching the null checks in initViews.
     */
    private void setTipText(CharSequence text) {
        if (null == tipView) {
            return;
        }
        TextView textView = ViewUtils.findView(tipView, R.id.title_left);
        if (null != textView) {
            textView.setText(text);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setupSpinner() {
        chooseSpinner = ViewUtils.findView(this, R.id.choose);
        // Phone-input mode offers only the phone entry set; otherwise the list offers both phone
        // and email. The chosen array is fixed at creation and is not rebuilt when the mode flags
        // change.
        int resource = isPhoneInputMode() ? R.array.phone : R.array.phone_email;

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, resource,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        chooseSpinner.setAdapter(adapter);
        chooseSpinner.setOnItemSelectedListener(new SpinnerListener(this));
    }

    /**
     * True when the flag and the emptiness of phoneNumber agree. For example, flag true with ""
     * gives true, and flag false with a number also gives true, while flag true with a number
     * gives false.
     */
    private boolean isPhoneInputMode() {
        if (isPhoneNumberNull && TextUtils.isEmpty(phoneNumber)) {
            return true;
        } else if (!isPhoneNumberNull && !TextUtils.isEmpty(phoneNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the error on errorLayout and moves focus to the contact field when the input fails. In
     * phone-input mode the prompt is formatted with 11, the required digit count; otherwise
     * phoneMode picks the phone or email wording.
     */
    private boolean validateHelpInput() {
        if (!isValidAccount(helpInput.getText().toString())) {
            helpInput.requestFocus();

            if (isPhoneInputMode()) {
                errorLayout.setError(getResources().getString(R.string.set_phonenum_prompt_rational, 11));
            } else {
                if (phoneMode) {
                    errorLayout.setError(getResources().getString(R.string.setting_information_help_phone));
                } else {
                    errorLayout.setError(getResources().getString(R.string.setting_information_help_email));
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Empty input always fails. In phone mode "10000000000" passes (a 1 followed by ten digits),
     * while a 10-digit or 12-digit string fails because matches needs the whole string to match.
     */
    private boolean isValidAccount(final String input) {
        if (input.length() <= 0) {
            return false;
        }
        if (phoneMode) {
            return input.matches("1[0-9]{10}");
        }
        return isValidEmail(input);
    }

    public static boolean isValidEmail(String email) {
        boolean ret = false;
        if (email.endsWith("@inner.accounts.example")) {
            ret = false;
        } else {
            String strPattern = "^\\s*([A-Za-z0-9_-]+(\\.\\w+)*@(\\w+\\.)+\\w+)\\s*$";
            ret = email.matches(strPattern);
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_stepper_start_contain:
                finishWithResult(false);
                break;
            case R.id.bottom_stepper_end_contain:
                if (1118 == keyAction) {
                    submitAccountSetting();
                } else {
                    submitLockSetting();
                }
                break;
            case R.id.encrypt_option: // 担保信息加密勾选框
                // Ticking the box clears any earlier contact text and focuses the field. Unticking
                // it hides the section, resets the spinner to its first entry and clears any
                // error, so a stale message does not stay on screen.
                if (encryptOption.isChecked()) {
                    editHelpView.setVisibility(View.VISIBLE);
                    helpInput.setText("");
                    helpInput.setHint(getString(R.string.phone_hint));
                    helpInput.setSelection(helpInput.getText().length());
                    helpInput.setSelectAllOnFocus(false);
                    helpInput.requestFocus();
                } else {
                    editHelpView.setVisibility(View.GONE);
                    chooseSpinner.setSelection(0);
                    if (null != errorLayout) {
                        errorLayout.setError(null);
                    }
                }
                break;
            default:
        }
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
     * The keyboard is hidden before the result is set and the activity closes, so it does not stay
     * on screen over the caller.
     */
    protected void finishWithResult(final boolean isActivated) {
        hideKeyboard();

        HwLog.i("SettingInformationActivity", "onBack isActivated = " + isActivated);
        setResult(isActivated ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    protected void showNetworkError() {
        Toast.makeText(context, R.string.activate_error_network, Toast.LENGTH_LONG).show();
    }

    /**
     * Offline, only a toast is shown and the screen stays open. Online there are three cases: box
     * ticked with valid input submits and finishes; box unticked submits with empty contact fields
     * and false for the flag that follows them; box ticked with invalid input stays open with the
     * validation error showing.
     */
    protected void submitLockSetting() {
        if (DeviceUtils.isNetworkConnected(context)) {
            if (encryptOption.isChecked() && validateHelpInput()) { // 加密提交lock信息
                String protectionPhone = "";
                // The input is prefixed with "+86" and kept only if it then forms a mainland-style
                // mobile number. For example "10000000000" becomes "+8610000000000", while an
                // email input fails the pattern and leaves protectionPhone empty.
                String phoneNumberCheck = "+86" + helpInput.getText();
                if (phoneNumberCheck.matches("^((\\+86)|(86))?(1)\\d{10}$")) {
                    protectionPhone = phoneNumberCheck;
                }

                // In phone-input mode only the phone number is submitted, and the message field,
                // which updateViewsForMode hides, is ignored.
                if (isPhoneInputMode()) {
                    String tcpSubcmd = ReportUtils.buildReportInfo("01013", appVersion, romVersion);
                    DeviceListManager.getInstance().submitPhoneNumber(context, deviceId, protectionPhone, true,
                            tcpSubcmd);
                    finish(); // 修改手机号
                } else {
                    if (0 == lockState) { // 如果是开启锁屏的详细功能设置
                        DeviceListManager.getInstance().prepareLockModify();
                    }
                    // The contact is sent in exactly one slot: a valid email goes in the email
                    // argument with an empty phone, and anything else goes through protectionPhone
                    // with an empty email.
                    if (isValidEmail(helpInput.getText().toString())) {
                        String tcpSubcmd = ReportUtils.buildReportInfo(modifyLockMess ? "01005" : "01004", appVersion,
                                romVersion);
                        DeviceListManager.getInstance().submitLockMessage(context, deviceId, pwd,
                                accountInput.getText().toString(),
                                helpInput.getText().toString(), "", true, modifyLockMess,
                                tcpSubcmd);
                    } else {
                        String tcpSubcmd = ReportUtils.buildReportInfo(modifyLockMess ? "01005" : "01004", appVersion,
                                romVersion);
                        DeviceListManager.getInstance().submitLockMessage(context, deviceId, pwd,
                                accountInput.getText().toString(), "",
                                protectionPhone, true, modifyLockMess, tcpSubcmd);
                    }
                    finish();
                }
            } else if (!encryptOption.isChecked()) { // 非加密
                // Even without a contact, a lockState of 0 still prepares the lock modification
                // before the message is submitted.
                if (0 == lockState) { // 如果是开启锁屏的详细功能设置
                    DeviceListManager.getInstance().prepareLockModify();
                }
                String tcpSubcmd = ReportUtils.buildReportInfo(modifyLockMess ? "01005" : "01004", appVersion,
                        romVersion);
                DeviceListManager.getInstance().submitLockMessage(context, deviceId, pwd,
                        accountInput.getText().toString(), "", "",
                        false, modifyLockMess, tcpSubcmd);
                finish();
            } else {
                validateHelpInput();
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * Follows the same network, checkbox and validation rules as submitLockSetting, but always
     * sends an erase message with one fixed report code and has no phone-only or lockState branch.
     */
    protected void submitAccountSetting() {
        if (DeviceUtils.isNetworkConnected(context)) {
            if (encryptOption.isChecked() && validateHelpInput()) {
                String protectionPhone = "";
                String phoneNumberCheck = "+86" + helpInput.getText();
                if (phoneNumberCheck.matches("^((\\+86)|(86))?(1)\\d{10}$")) {
                    protectionPhone = phoneNumberCheck;
                }
                // Splits the contact the same way as the lock path: an email goes in the email
                // argument, and anything else is sent as the "+86" number or as an empty string.
                if (isValidEmail(helpInput.getText().toString())) {// 担保信息为邮箱
                    String tcpSubcmd = ReportUtils.buildReportInfo("01002", appVersion, romVersion);
                    DeviceListManager.getInstance().submitEraseMessage(context, deviceId,
                            accountInput.getText().toString(),
                            helpInput.getText().toString(), "", true, tcpSubcmd);
                } else {
                    // 担保信息为手机号
                    String tcpSubcmd = ReportUtils.buildReportInfo("01002", appVersion, romVersion);
                    DeviceListManager.getInstance().submitEraseMessage(context, deviceId,
                            accountInput.getText().toString(),
                            "", protectionPhone, true, tcpSubcmd);
                }
                finish();
            } else if (!encryptOption.isChecked()) { // 非加密
                String tcpSubcmd = ReportUtils.buildReportInfo("01002", appVersion, romVersion);
                DeviceListManager.getInstance().submitEraseMessage(context, deviceId,
                        accountInput.getText().toString(), "", "",
                        false, tcpSubcmd);
                finish();
            } else {
                validateHelpInput();

            }
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        HwLog.i("SettingInformationActivity", "onActivityResult requestCode = " + requestCode
                + ", resultCode = " + resultCode);
        switch (requestCode) {
            // Only request code 1 is handled; a successful result closes this screen with
            // RESULT_OK, and cancelled or other codes leave it open.
            case 1: {
                // Activation succeeded, return RESULT_OK to calling activity
                if (RESULT_OK == resultCode) {
                    finishWithResult(true);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever field currently
        // has focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Attached to both text fields, so any edit in either one clears the current error message.
     */
    private class ErrorClearWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (null != errorLayout) {
                errorLayout.setError(null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}

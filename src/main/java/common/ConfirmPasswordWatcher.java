/*
 * Re-checks on every edit of the confirmation field whether it still starts the password typed in
 * the first field. It then sets or clears the confirmation layout's error to match.
 */
package common;

import android.text.Editable;
import android.text.TextWatcher;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.PhoneFinderEncryptActivity;

/**
 * Shows the mismatch error as soon as the confirmation stops being the start of the password.
 */
public class ConfirmPasswordWatcher implements TextWatcher {
    private final PhoneFinderEncryptActivity activity;

    public ConfirmPasswordWatcher(PhoneFinderEncryptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit with the whole current text of both fields; a true result clears
        // the error with null, and false shows pass_not_match.
        boolean prefix = PhoneFinderEncryptActivity.checkPasswordPrefix(activity,
                activity.password.getText().toString(), s.toString(), false);
        PhoneFinderEncryptActivity.getPasswordConfirmLayout(activity)
                .setError(prefix ? null : activity.getString(R.string.pass_not_match));
    }
}

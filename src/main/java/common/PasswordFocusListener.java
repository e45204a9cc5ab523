/*
 * Gaining focus on the encrypt screen's password field posts a scroll. Losing focus checks the
 * text's length and then sets or clears the error on the field's layout.
 */
package common;

import android.view.View;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.PhoneFinderEncryptActivity;

/**
 * Checks the password's length when the user leaves the field; entering it scrolls the form up.
 */
public class PasswordFocusListener implements View.OnFocusChangeListener {
    private final PhoneFinderEncryptActivity activity;

    public PasswordFocusListener(PhoneFinderEncryptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            PhoneFinderEncryptActivity.postScroll(activity, 130, 400);
            // The early return means the length check runs only when focus leaves the field.
            return;
        }
        boolean valid = PhoneFinderEncryptActivity.checkPasswordLength(activity, activity.password.getText().toString());
        // A null error clears an earlier warning; the warning string takes 4 as its format
        // argument.
        PhoneFinderEncryptActivity.getPasswordLayout(activity)
                .setError(valid ? null : activity.getString(R.string.password_warning, 4));
    }
}

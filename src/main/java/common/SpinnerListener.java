/*
 * Reacts to the contact type picker by switching the help input field between phone and e-mail
 * entry; the activity keeps the chosen mode and owns the field.
 */
package common;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.huawei.android.findmyphone.ui.findphone.SettingInformationActivity;

/**
 * The contact type picker: item 0 a phone number, item 1 an e-mail address. A contact number
 * screen has the phone only.
 */
public class SpinnerListener implements AdapterView.OnItemSelectedListener {
    private final SettingInformationActivity activity;

    public SpinnerListener(SettingInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Phone mode is asked for on item 0, or on any item when checkPhoneInputMode says the
        // screen takes phone numbers only; the value setPhoneMode returns drives the input type
        // below.
        boolean phone = SettingInformationActivity.setPhoneMode(activity,
                position == 0 || SettingInformationActivity.checkPhoneInputMode(activity));
        EditText input = SettingInformationActivity.getHelpInput(activity);
        // The hint shows the picked item's own text, so the empty field names what it expects.
        input.setHint(String.valueOf(parent.getItemAtPosition(position)));
        input.setRawInputType(phone ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

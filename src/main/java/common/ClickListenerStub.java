package common;

import android.view.View;

import com.huawei.android.findmyphone.ui.FindMyPhoneActivity;

/**
 * Hands the launch screen's clicks to the screen itself.
 */
public class ClickListenerStub implements View.OnClickListener {
    private final FindMyPhoneActivity activity;

    public ClickListenerStub(FindMyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onClick(view);
    }
}

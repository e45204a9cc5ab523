package common;

import android.widget.ScrollView;

import com.huawei.android.findmyphone.ui.findphone.PhoneFinderEncryptActivity;

/**
 * Scrolls the password form to the given offset (px), so the fields stay above the keyboard.
 */
public class ScrollRunnable implements Runnable {
    private final PhoneFinderEncryptActivity activity;
    private final int offset;

    public ScrollRunnable(PhoneFinderEncryptActivity activity, int offset) {
        this.activity = activity;
        this.offset = offset;
    }

    @Override
    public void run() {
        ScrollView scrollView = PhoneFinderEncryptActivity.getScrollView(activity);
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, offset);
        }
    }
}

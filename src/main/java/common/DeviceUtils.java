package common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.FindMyPhoneNotifyActivity;

/**
 * Device checks and small UI helpers the screens share.
 */
public final class DeviceUtils {
    private static final int LARGE_SCREEN_DP = 600;

    private DeviceUtils() {
    }

    /** True when a network is connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Tablets and other screens at least 600 dp wide on their short side. */
    public static boolean isLargeScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= LARGE_SCREEN_DP;
    }

    /** True when the screen's layout has to follow the window: a large screen or a split window. */
    public static boolean isLayoutAdjustNeeded(Activity activity) {
        return isLargeScreen(activity) || activity.isInMultiWindowMode();
    }

    /** True when the user has made the system font larger than normal. */
    public static boolean isLargeFontMode() {
        return PhoneFinderApplication.getInstance().getResources().getConfiguration().fontScale > 1.0F;
    }

    /** The text at the given size in sp, whatever the font scale. */
    public static CharSequence scaleText(String text, int sizeSp) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new AbsoluteSizeSpan(sizeSp, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** Dialogs sit at the bottom on phones and in the middle on large screens. */
    public static void applyDialogStyle(Context context, AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(isLargeScreen(context) ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    /** Opens the terms screen with the date the user agreed to them. */
    public static void openUserAgreement() {
        Context context = PhoneFinderApplication.getInstance();
        context.startActivity(new Intent(context, FindMyPhoneNotifyActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** True while the platform's monkey test drives the device: no prompts, no screens started. */
    public static boolean isInTest(Context context) {
        return ActivityManager.isUserAMonkey();
    }

    /** Lays the launch screen's welcome frame out again for the orientation (large screens). */
    public static void refreshLayout(Activity activity) {
        View frame = activity.findViewById(R.id.findmyphone_welcome_frame);
        if (frame == null || !isLargeScreen(activity)) {
            return;
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LayoutUtils.setLandscape(activity, frame);
        } else {
            LayoutUtils.setPortrait(activity, frame);
        }
    }
}

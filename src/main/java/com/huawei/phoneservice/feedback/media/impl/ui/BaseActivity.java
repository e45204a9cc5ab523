/*
 * Template activity for the media pages: onCreate sets the theme and status bar before the
 * framework creates the window content, chooses an orientation policy, inflates the subclass
 * layout, and then calls the subclass hooks in the fixed order initViews, bindListeners, initData.
 * applyTheme records in useFallbackTheme whether the EMUI theme was missing, and setupStatusBar
 * reads that flag, so applyTheme must run first. On EMUI the platform action bar's back icon
 * margin is adjusted after layout, with one delayed retry. onConfigurationChanged keeps
 * lastLandscape in step with the display, so the orientation request changes only when the
 * orientation actually flips.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.impl.utils.DisplayUtils;
import com.huawei.phoneservice.feedback.media.impl.utils.EmuiUtils;
import com.huawei.phoneservice.feedback.media.impl.utils.ViewUtils;

/**
 * Base activity of the media pages
 */

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    private ProgressDialog progressDialog;
    /**
     * Landscape state seen at onCreate or the last configuration change; compared against the new
     * state so setRequestedOrientation runs only on a real flip.
     */
    private boolean lastLandscape;
    /**
     * Set by applyTheme when the EMUI theme resource is absent; setupStatusBar relies on it being
     * set before it runs.
     */
    private boolean useFallbackTheme = false;

    /**
     * Single attempt (later = false), used by the delayed retry, so it applies whatever start
     * margin it finds and never schedules another retry.
     */
    private void adjustBackIcon(final View actionBar) {
        adjustBackIconMargin(actionBar, false);
    }

    /**
     * Works on the first child of the action bar view; when that child is an ImageView, it sets
     * the action bar's start and end margins so that the icon's start margin plus the new margin
     * equals the 4 dip dimension, adding the 8 dip dimension when the screen type is 3. Any
     * failure, such as a ClassCastException when the view or its layout params have other types,
     * is caught and logged.
     */
    private void adjustBackIconMargin(final View actionBar, boolean later) {
        if (actionBar == null) {
            return;
        }
        try {
            View backIcon = ((ViewGroup) actionBar).getChildAt(0);
            if (backIcon instanceof ImageView) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backIcon.getLayoutParams();
                int start = params.getMarginStart();
                // A start margin of 0 on the first pass means layout is not final yet; the retry
                // after 50 ms goes through adjustBackIcon, so there is at most one retry.
                if (start == 0 && later) {
                    // 如果图标未位于指定位置，则延时一段时间再次尝试重新设置布局参数
                    backIcon.postDelayed(() -> adjustBackIcon(actionBar), 50);
                    return;
                }
                int fourDip = (int) getResources().getDimension(R.dimen.feedback_sdk_common_4_dip);
                int eightDip = (int) getResources().getDimension(R.dimen.feedback_sdk_common_8_dip);
                int screenType = DisplayUtils.getScreenType();
                // Example: a 4 dip dimension of 8 px and a current start margin of 2 px give a
                // margin of 6 px, or 6 px plus the 8 dip value when the screen type is 3.
                int margin = fourDip - start;
                if (3 == screenType) {
                    margin += eightDip;
                }
                ViewUtils.setStartEndMargin(actionBar, margin, margin);
            }
        } catch (Throwable currentException) {
            FaqLogger.e("model_medias", TAG + "initActionBat Ex" + currentException.getMessage());
        }
    }

    /**
     * First attempt, which may schedule the one delayed retry.
     */
    private void adjustBackIconLater(final View actionBar) {
        adjustBackIconMargin(actionBar, true);
    }

    /**
     * onConfigurationChanged
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = DisplayUtils.isLandscape(this);
        FaqLogger.e("BaseActivity", "onConfigurationChanged newConfig.orientation:", newConfig.orientation);

        // Runs on every configuration change, even when the orientation is unchanged.
        setViewSize();

        // 横屏且未固定方向时放开方向限制，否则锁定为竖屏
        if (landscape != lastLandscape) {
            lastLandscape = landscape;
            if (landscape && !isFixedOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both steps come before super.onCreate so the theme and window flags apply before any
        // view is inflated; applyTheme must precede setupStatusBar because of useFallbackTheme.
        applyTheme();
        setupStatusBar();

        // setRequestedOrientation can throw IllegalStateException; catching it keeps a refused
        // request from aborting creation.
        try {
            // Baseline for the comparison in onConfigurationChanged.
            lastLandscape = DisplayUtils.isLandscape(this);
            boolean supportsRotation = DisplayUtils.supportsRotation(this);
            if (!supportsRotation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } catch (IllegalStateException exception) {
            FaqLogger.e("model_medias", exception.getMessage());
        }
        super.onCreate(savedInstanceState);
        // The layout must exist before initViews looks up views, and bindListeners runs after
        // initViews so the views it wires up are already found.
        setContentView(getLayoutId());
        initViews();
        bindListeners();

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.feedback_sdk_ic_back_public);
        }
        // Looks up the framework action bar view by resource name; the adjustment is posted so it
        // runs after the view has been laid out and its margins are set.
        final int actionBarId = Resources.getSystem().getIdentifier("action_bar", "id", "android");
        final View actionBarView = findViewById(actionBarId);
        if (EmuiUtils.isEmui() && actionBarView != null) {
            actionBarView.post(() -> adjustBackIconLater(actionBarView));
        }
        // Runs last, once views and listeners are in place.
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one the activity was
        // created with.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar acts exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void applyTheme() {
        // Fully qualified resource name with null type and package; a result of 0 means the theme
        // is not present on this system, which selects the library theme and sets the fallback
        // flag.
        int mediaTheme = getResources().getIdentifier("androidhwext:style/Theme.Emui.NoActionBar", null, null);
        if (mediaTheme == 0) {
            mediaTheme = R.style.MediaActivityTheme;
            useFallbackTheme = true;
        }
        super.setTheme(mediaTheme);
    }

    /**
     * API 23 and above only: paints the status bar white and, under the fallback theme, picks the
     * icon shade itself. The EMUI theme returns early and leaves the icons to the theme.
     */
    protected void setupStatusBar() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.faq_emui_white_bg, null));

            // 如果不是 Theme.Emui.NoActionBar 主题，则写出 UI 自己处理状态栏图标深浅色
            if (!useFallbackTheme) {
                return;
            }

            int systemUI = window.getDecorView().getSystemUiVisibility();
            // Example: fallback theme on API 29 in night mode clears the light flag, so icons draw
            // light; below API 29, or in day mode, the flag is set and icons draw dark.
            if (sdk >= Build.VERSION_CODES.Q && isNightMode()) {
                systemUI &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUI |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(systemUI);
        }
    }

    protected boolean isNightMode() {
        // Keeps only the night bits of uiMode, so other mode bits do not affect the check.
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Layout resource passed to setContentView in onCreate.
     */
    protected abstract int getLayoutId();

    /**
     * Called right after setContentView.
     */
    protected abstract void initViews();

    /**
     * Called last in onCreate.
     */
    protected abstract void initData();

    /**
     * Called after initViews.
     */
    protected abstract void bindListeners();

    /**
     * setViewSize
     */
    protected void setViewSize() {
        // Hook for subclasses to resize views; the base version only logs.
        FaqLogger.e("model_medias", TAG + " setViewSize");
    }

    /**
     * Returning false lets a landscape change unlock rotation in onConfigurationChanged; returning
     * true keeps it locked to portrait.
     */
    protected boolean isFixedOrientation() {
        return false;
    }

    /**
     * dismissProgressDialog
     */
    public void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

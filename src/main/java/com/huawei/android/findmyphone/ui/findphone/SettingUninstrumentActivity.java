/*
 * Shows the find-phone settings screen with an action-bar menu, a press-back-twice-to-go-home
 * rule, and a one-time first-use tip in a PopupWindow pointing at the overflow or bottom-bar
 * "more" icon. onCreate reads the first-use flag and, if it is set, registers a global-layout
 * listener on the decor view. On the first layout where the anchor view exists, that listener
 * removes itself and the popup is shown. A second listener on the tip view then moves the popup
 * once, using the tip's real layout size. Any touch dismisses the tip and clears the stored flag
 * for good.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.BaseActivity;
import com.huawei.android.findmyphone.ui.widget.ItemTabItem;
import com.huawei.android.findmyphone.ui.widget.NetErrorTip;

import java.lang.ref.WeakReference;
import java.util.Locale;

import common.ViewUtils;
import common.DeviceUtils;
import common.LoginInfo;
import common.LoginState;
import common.MapPreferences;
import common.HwLog;
import common.StringFormatter;
import common.LayoutUtils;

public class SettingUninstrumentActivity extends BaseActivity {
    private PopupWindow firstUsePopup;

    private ActionBar actionBar;

    private Context activityContext;

    /**
     * Time in milliseconds of the back press that showed the quit toast; 0 means no press is
     * pending.
     */
    private long lastBackPressTime = 0;

    /**
     * Mode 0 listener that waits for the anchor to appear; it is set to null once it has done its
     * work or the activity is destroyed.
     */
    private TipLayoutListener decorLayoutListener;

    /**
     * Mode 1 listener that repositions the shown popup once; it is set to null after it runs.
     */
    private TipLayoutListener tipLayoutListener;

    /**
     * Copy of the stored first-use flag; attachDecorListener does nothing while it is false.
     */
    private boolean firstUseEnabled;

    private View tipView;

    /**
     * The visible pointer arrow of the tip; half its width is used to line the arrow up with the
     * anchor's centre.
     */
    private View tipTriangle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        HwLog.i("SettingUninstrumentActivity", "onCreate");
        super.onCreate(savedInstanceState);
        initView();
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(getString(R.string.phone_findback_title_new));

        // Makes the menu rebuild, so onCreateOptionsMenu runs and sets up the overflow item that
        // findAnchorView looks for outside split mode.
        invalidateOptionsMenu();

        // The flag must be read before attachDecorListener runs, because that method returns early
        // when the flag is false.
        firstUseEnabled = LoginState.isShowFirstUseTip();
        attachDecorListener();
    }

    @Override
    protected void onDestroy() {
        HwLog.i("SettingUninstrumentActivity", "onDestroy " + getClass().getSimpleName());
        // The decor listener is removed while the window still exists, so no layout callback can
        // show a tip on a dying activity.
        detachDecorListener();
        if (firstUsePopup != null && firstUsePopup.isShowing()) {
            HwLog.i("SettingUninstrumentActivity", "dismiss firstUseInstructionsPop when SettingUninstrumentActivity onDestroy");
            firstUsePopup.dismiss();
            firstUsePopup = null;
        }
        super.onDestroy();
        activityContext = null;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        MenuItem instructions = menu.findItem(R.id.menu_instructions);
        MenuItem settings = menu.findItem(R.id.menu_setting);
        MenuItem exit = menu.findItem(R.id.menu_exit);
        MenuItem overflow_menus = menu.findItem(R.id.overflow_menus);

        // Each item is looked up by id and changed only if the inflated menu contains it.
        if (null != instructions) {
            instructions.setVisible(true);
        }
        if (null != settings) {
            settings.setVisible(true);
        }
        if (null != exit) {
            exit.setVisible(true);
        }
        if (overflow_menus != null) {
            overflow_menus.setIcon(R.drawable.ic_toolbar_more);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_instructions:
                DeviceUtils.openUserAgreement();
                return true;
            case R.id.menu_setting:
                openMoreSettings();
                return true;
            case R.id.menu_exit:
                // Exit clears the stored login data and closes this screen.
                LoginInfo.clear();
                LoginInfo.reset();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 初始化界面UI元素
     */
    protected void initView() {
        activityContext = this;
        setContentView(R.layout.setting_uninstrument_activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events are ignored, so holding the key counts as one press. For example, a
        // press at t=10000 shows the toast, and a press at t=11500 (1500 < 2000) sends the user
        // home. A second press at t=12500 (2500 ms later) only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long time = System.currentTimeMillis();
            if (time - lastBackPressTime < 2000) {
                // The reset means a third quick press starts the two-press sequence over.
                lastBackPressTime = 0;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The HOME intent moves the task to the background instead of finishing the
                // activity.
                startActivity(intent);
            } else {
                lastBackPressTime = time;
                Toast.makeText(activityContext, R.string.quit_confirm, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tip closes on any touch, and the touch still goes on to super, so the tapped view
        // receives it as well.
        if (firstUsePopup != null && firstUsePopup.isShowing()) {
                HwLog.i("SettingUninstrumentActivity", "dismiss firstUseInstructionsPop");
                firstUsePopup.dismiss();
                firstUseEnabled = false;
                // Persisting false means later launches never show the tip again.
                LoginState.setShowFirstUseTip(false);
        }

        return super.dispatchTouchEvent(ev);
    }
    public void showFirstUseInstructionsTip(View anchor) {
        // Stops a second popup from being created while one is visible.
        if (null != firstUsePopup && firstUsePopup.isShowing()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        tipView = inflater.inflate(R.layout.instructions_tip, null);
        // In split mode the tip sits above the anchor, so the bottom arrow is kept; otherwise the
        // tip sits below it and the top arrow is kept.
        if (MapPreferences.isSplitMode()) {
            ViewUtils.findView(tipView, R.id.tip_triangle_above).setVisibility(View.GONE);
            tipTriangle = ViewUtils.findView(tipView, R.id.tip_triangle_bottom);
        } else {
            ViewUtils.findView(tipView, R.id.tip_triangle_bottom).setVisibility(View.GONE);
            tipTriangle = ViewUtils.findView(tipView, R.id.tip_triangle_above);
        }
        TextView tvTipContent = ViewUtils.findView(tipView, R.id.instructions_tip_content);

        Drawable bg_tips = getDrawable(R.drawable.bg_tips_firstuser);
        if (null != bg_tips) {
            // 0.95 * 255 = 242.25, which the cast turns into an alpha of 242.
            bg_tips.setAlpha((int) (0.95 * 255));
        }
        tvTipContent.setBackground(bg_tips);
        // The text width is capped at two thirds of the screen, for example 720 px on a 1080 px
        // wide display.
        tvTipContent.setMaxWidth(LayoutUtils.getDisplayMetrics(this).widthPixels * 2 / 3);
        String tipText = StringFormatter.format(R.string.first_use_instructions_tips, getString(R.string.instructions));
        tvTipContent.setText(tipText);

        // The tip has not been laid out yet, so it is measured here first.
        int[] location = computeTipOffset(true, anchor);
        firstUsePopup = new PopupWindow(tipView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        firstUsePopup.showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);

        // After the popup has its real layout, the tip listener corrects its position once.
        attachTipListener();
    }

    /**
     * Returns window x/y for the popup's top-left corner. It returns {0,0} when no tip view
     * exists. With measureFirst false, it uses the sizes from the tip's finished layout.
     */
    public int[] computeTipOffset(boolean measureFirst, View anchor) {
        int[] location = new int[2];
        int[] anchorLoc = new int[2];
        if (null == tipView || null == tipTriangle) {
            return location;
        }

        if (measureFirst) {
            tipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        // This holds half of the arrow's width, not the full width.
        int triangle_width = tipTriangle.getMeasuredWidth() / 2;
        int tipView_width = tipView.getMeasuredWidth();
        int tipView_height = tipView.getMeasuredHeight();

        int anchor_width = anchor.getMeasuredWidth();
        int anchor_height = anchor.getMeasuredHeight();

        anchor.getLocationInWindow(anchorLoc);

        // 24 dp converted to pixels, for example 72 px at density 3.
        int tipY_space = (int) LayoutUtils.dpToPx(this, 24);
        int y_space = (int) getResources().getDimension(R.dimen.padding_m);
        // Right-to-left locales mirror which side of the anchor the tip extends toward.
        boolean is_RTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

        if (MapPreferences.isSplitMode()) {
            // In left-to-right split mode, an anchor at x=900, 96 wide, with a half-arrow of 20
            // gives x = 900 + 48 - 20 = 928. The tip then extends right from the anchor's centre,
            // and y places it above the anchor's shifted top.
            anchorLoc[1] = anchorLoc[1] + anchor_height / 2 - tipY_space / 2;
            if (is_RTL) {
                location[0] = anchorLoc[0] - tipView_width + anchor_width / 2 + triangle_width;
            } else {
                location[0] = anchorLoc[0] + anchor_width / 2 - triangle_width;
            }
            location[1] = anchorLoc[1] - tipView_height - y_space;
        } else {
            // In left-to-right mode without split, an anchor at x=980, 96 wide, with a 600-wide
            // tip gives x = 980 - 600 + 48 + 20 = 448. The tip's right edge is then 20 px past the
            // anchor's centre, and y places it below the anchor.
            anchorLoc[1] = anchorLoc[1] - anchor_height / 2 + tipY_space / 2;
            if (is_RTL) {
                location[0] = anchorLoc[0] + anchor_width / 2 - triangle_width;
            } else {
                location[0] = anchorLoc[0] - tipView_width + anchor_width / 2 + triangle_width;
            }
            location[1] = anchorLoc[1] + anchor_height + y_space;
        }

        return location;
    }

    /**
     * Sends layout callbacks to the activity through a weak reference and does nothing once the
     * activity has been collected. Mode 0 shows the tip, mode 1 repositions it, and any other mode
     * is ignored.
     */
    public static class TipLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int mode = 0;

        /**
         * Stops the listener from being added twice or removed when it was never added. A null
         * view leaves this flag unchanged.
         */
        private boolean attached = false;

        private WeakReference<SettingUninstrumentActivity> activityRef;

        public TipLayoutListener(SettingUninstrumentActivity activity,int mode) {
            activityRef = new WeakReference<>(activity);
            this.mode = mode;
        }

        public void attachTo(View v) {
            if (attached) {
                return;
            }

            if (null == v) {
                return;
            }

            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(this);
            attached = true;
        }

        public void detachFrom(View v) {
            if (!attached) {
                return;
            }

            if (null == v) {
                return;
            }

            ViewTreeObserver vto = v.getViewTreeObserver();
            vto.removeOnGlobalLayoutListener(this);
            attached = false;
        }

        @Override
        public void onGlobalLayout() {
            SettingUninstrumentActivity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            switch (mode) {
                case 0:
                    activity.showFirstUseTipAtAnchor();
                    break;
                case 1:
                    activity.updateTipPosition();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The listener object is reused if one already exists; attachTo ignores a second attach.
     */
    public void attachDecorListener() {
        if (!firstUseEnabled) {
            return;
        }
        if (null == decorLayoutListener) {
            decorLayoutListener = new TipLayoutListener(this, 0);
        }

        decorLayoutListener.attachTo(getWindow().getDecorView());
    }

    /**
     * The reference is dropped, so any later attach creates a new listener.
     */
    public void detachDecorListener() {
        if (null != decorLayoutListener) {
            decorLayoutListener.detachFrom(getWindow().getDecorView());
            decorLayoutListener = null;
        }
    }

    private void attachTipListener() {
        if (null == tipView) {
            return;
        }

        if (null == tipLayoutListener) {
            tipLayoutListener = new TipLayoutListener(this, 1);
        }

        tipLayoutListener.attachTo(tipView);
    }

    /**
     * Removes its own listener first, so later layout passes do not move the popup again.
     * PopupWindow.update treats -1 width and height as "keep the current size".
     */
    public void updateTipPosition() {
        if (null != tipLayoutListener && null != tipView) {
            tipLayoutListener.detachFrom(tipView);
            tipLayoutListener = null;
        }

        if (null == firstUsePopup) {
            return;
        }

        View v = findAnchorView();
        int[] location = computeTipOffset(false, v);

        firstUsePopup.update(location[0], location[1], -1, -1);
    }

    /**
     * Split mode uses the icon of the bottom-bar "more" item; otherwise the overflow menu view in
     * the decor view is used. Either lookup may give null.
     */
    private View findAnchorView() {
        View v = null;
        if (MapPreferences.isSplitMode()) {
            ItemTabItem overflow_menus = ViewUtils.findView(this, R.id.bottom_bar_more);
            if (null != overflow_menus) {
                v = overflow_menus.getIcon();
            }
        } else {
            v = ViewUtils.findView(getWindow().getDecorView(),
                    R.id.overflow_menus);
        }
        return v;
    }

    /**
     * Runs on every global layout until an anchor is found; while the anchor is missing it returns
     * and the decor listener stays attached.
     */
    public void showFirstUseTipAtAnchor() {
        View anchor = findAnchorView();
        if (null == anchor) {
            return;
        }

        if (null != decorLayoutListener) {
            decorLayoutListener.detachFrom(getWindow().getDecorView());
            decorLayoutListener = null;
        }
        showFirstUseInstructionsTip(anchor);

    }
    /**
     * 打开更多设置页面
     */
    private void openMoreSettings() {
        // With no network, an error tip is shown and the settings page is not opened.
        if (!DeviceUtils.isNetworkConnected(activityContext)) {
            //网络错误，请检查网络
            showNetErrorTip(NetErrorTip.TipType.INSERT);
            return;
        }
        startActivity(new Intent(this.getApplicationContext(), MoreSettingActivity.class));
    }
}

/*
 * Full-screen pager that previews a list of media items handed over in the intent inside a Binder
 * object, with a counter of the form current/total. onCreate extracts the list and start index
 * before BaseActivity.onCreate, which calls this class's applyTheme and setupStatusBar and then
 * initViews, where the adapter and pager are built. The window draws edge to edge, so once the
 * pager is attached to the window, the status and navigation bar insets are added to the heights
 * and paddings of the title and bottom bars. Tapping an item animates the bars out or back and
 * hides or shows the status bar. The current item is paused and resumed along with the activity.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.impl.adapter.MediaAdapterCallbacks;
import com.huawei.phoneservice.feedback.media.impl.adapter.MediaPreviewAdapter;
import com.huawei.phoneservice.feedback.media.impl.adapter.holder.preview.PreviewViewHolder;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.PreviewListBinder;
import com.huawei.phoneservice.feedback.media.impl.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览 Activity
 */
public class MediaPreviewActivity extends BaseActivity implements View.OnAttachStateChangeListener,
        View.OnClickListener, MediaAdapterCallbacks.OnItemClickListener {

    /**
     * 缓存的数据源，需要初始化到Adapter中
     */
    protected ArrayList<MediaItem> previewList;

    /**
     * ViewPager2控件，默认为横向滑动
     */
    protected ViewPager2 viewPager;

    /**
     * ViewPager2 的适配器
     */
    protected MediaPreviewAdapter adapter;

    /**
     * Counter text; it also takes the navigation bar inset as bottom padding.
     */
    private TextView selectedNumText;

    /**
     * 当前展示index
     */
    private int currentIndex = 0;

    /**
     * The title and bottom bars, filled in initViews and animated together by toggleBars.
     */
    private final List<View> animatedViews = new ArrayList<>();

    private PreviewPageCallback pageCallback;

    private View titleBar;

    private View bottomBar;

    /**
     * True while the bar animation started by toggleBars is running; onDestroy uses it together
     * with barsAnimator.
     */
    private boolean animating;

    private AnimatorSet barsAnimator;

    /**
     * 启动预览页
     */
    public static void start(Context context, ArrayList<MediaItem> previewList, int position) {
        // The caller's list object goes into the binder as given, and the activity is started
        // without asking for a result.
        Bundle bundle = new Bundle();
        bundle.putBinder("key_preview", new PreviewListBinder(previewList));
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("key_preview_index", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void applyTheme() {
        // Does not call the base version, so no theme is set here and the base fallback flag stays
        // false; it only allows content into the display cutout on API 28 and above.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupStatusBar() {
        Window window = getWindow();
        // Content draws behind the system bars; this is why the bar insets are applied by hand in
        // applyStatusBarInsets and applyNavigationBarInsets.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setNavigationBarDividerColor(Color.TRANSPARENT);
        }

        // Runs both from BaseActivity.onCreate and again from onViewAttachedToWindow; when no
        // controller is returned, the icon shade is left unchanged.
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(findViewById(android.R.id.content));
        if (controller != null) {
            // Day mode asks for dark status bar icons over light content, night mode for light
            // ones.
            controller.setAppearanceLightStatusBars(!isNightMode());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_sdk_preview_activity;
    }

    @Override
    protected void initViews() {
        // previewList was guaranteed non-null in onCreate before this runs.
        viewPager = findViewById(R.id.container);
        selectedNumText = findViewById(R.id.tv_selected_num);
        titleBar = findViewById(R.id.ftw_title);
        bottomBar = findViewById(R.id.bottom_status_bar);

        adapter = new MediaPreviewAdapter(previewList);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setPageTransformer(new MarginPageTransformer(DisplayUtils.dpToPx(this, 3.0f)));
        viewPager.setAdapter(adapter);
        pageCallback = new PreviewPageCallback();
        viewPager.registerOnPageChangeCallback(pageCallback);
        // Jumps only when the start index lies inside the list; with 5 items, an index of 5 leaves
        // the pager on the first item.
        if (previewList.size() > currentIndex) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        DisplayUtils.adjustViews(this, new int[] {R.id.ftw_title, R.id.bottom_status_bar});

        animatedViews.add(findViewById(R.id.ftw_title));
        // Filled after the pager setup; toggleBars iterates over this list.
        animatedViews.add(findViewById(R.id.bottom_status_bar));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        // The attach callback is where the insets are applied, since root insets are only
        // available once the view is attached.
        viewPager.addOnAttachStateChangeListener(this);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        setupStatusBar();
        applyStatusBarInsets();
        applyNavigationBarInsets();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    /**
     * Example: a status bar of 24 px and 56 dp at a density of 3 give a title bar 192 px tall,
     * with 24 px of top padding. The layout params cast requires the title bar to sit in a
     * RelativeLayout.
     */
    private void applyStatusBarInsets() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(findViewById(android.R.id.content));
        int top = insets != null ? insets.getInsets(WindowInsetsCompat.Type.statusBars()).top : 0;
        FaqLogger.e("model_medias", "statusBars height " + top);
        titleBar.setPadding(titleBar.getPaddingLeft(), top, titleBar.getPaddingRight(), 0);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        lp.height = top + DisplayUtils.dpToPx(this, 56.0F);
        titleBar.setLayoutParams(lp);
    }

    /**
     * Pads the counter text using the bottom bar's side paddings and makes the bottom bar 48 dp
     * plus the inset tall; for example, an inset of 42 px at a density of 2 gives 138 px.
     */
    private void applyNavigationBarInsets() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(findViewById(android.R.id.content));
        int bottom = insets != null ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
        FaqLogger.e("model_medias", "navigationBars height " + bottom);
        selectedNumText.setPadding(bottomBar.getPaddingLeft(), 0, bottomBar.getPaddingRight(), bottom);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        lp.height = bottom + DisplayUtils.dpToPx(this, 48.0F);
        bottomBar.setLayoutParams(lp);
    }

    /**
     * The bars count as shown when the title's translationY is 0. Shown bars fade to alpha 0, the
     * title slides up by its own height, and both views are disabled. Hidden bars reverse each
     * step. Example: a 200 px title moves from 0 to -200 and back on the next tap.
     */
    private void toggleBars() {
        boolean barsShown = titleBar.getTranslationY() == 0;
        float fromTitle = barsShown ? 0 : -titleBar.getHeight();
        float toTitle = barsShown ? -titleBar.getHeight() : 0;
        float fromAlpha = barsShown ? 1f : 0f;
        float toAlpha = barsShown ? 0f : 1f;

        AnimatorSet set = new AnimatorSet();
        for (View view : animatedViews) {
            view.setEnabled(!barsShown);
            set.playTogether(ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha));
            if (view.getId() == R.id.ftw_title) {
                set.playTogether(ObjectAnimator.ofFloat(view, "translationY", fromTitle, toTitle));
            }
        }
        set.setDuration(350);
        set.start();
        // The flag and the set let onDestroy cancel animations that are still running.
        barsAnimator = set;
        animating = true;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
    }

    private void toggleSystemBars() {
        // Uses the same shown test as toggleBars, so the status bar hides when the bars hide and
        // returns with them.
        boolean barsShown = titleBar.getTranslationY() == 0;
        if (barsShown) {
            WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(findViewById(android.R.id.content));
            controller.hide(WindowInsetsCompat.Type.statusBars());
        } else {
            WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(findViewById(android.R.id.content));
            controller.show(WindowInsetsCompat.Type.statusBars());
        }
    }

    /**
     * The pager's views are searched for the first RecyclerView, where the holder at the current
     * position is looked up. If that position is not laid out, nothing is paused, and the search
     * stops after the first RecyclerView either way.
     */
    private void pauseCurrentItem() {
        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View view = viewPager.getChildAt(i);
                if (!(view instanceof RecyclerView)) {
                    continue;
                }
                RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(viewPager.getCurrentItem());
                if (holder == null) {
                    return;
                }
                adapter.pauseHolder((PreviewViewHolder) holder);
                return;
            }
        }
    }

    private void resumeCurrentItem() {
        // Does nothing while the pager is detached; otherwise it follows the same lookup as
        // pauseCurrentItem.
        if (viewPager == null || !viewPager.isAttachedToWindow()) {
            return;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View view = viewPager.getChildAt(i);
            if (!(view instanceof RecyclerView)) {
                continue;
            }
            RecyclerView.ViewHolder holder = ((RecyclerView) view).findViewHolderForAdapterPosition(viewPager.getCurrentItem());
            if (holder == null) {
                return;
            }
            adapter.resumeHolder((PreviewViewHolder) holder);
            return;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The finally block makes sure previewList is non-null even when the extras are missing or
        // the cast fails, so initViews and the counter can always read its size.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                PreviewListBinder binder = (PreviewListBinder) bundle.getBinder("key_preview");
                if (binder != null) {
                    previewList = binder.getPreviewList();
                }
            }
        } catch (ClassCastException ex) {
            FaqLogger.e("model_medias", "get PreviewList fail");
        } finally {
            previewList = this.previewList == null ? new ArrayList<>() : this.previewList;
        }
        // Read before super.onCreate, because that call runs initViews, which uses this index.
        currentIndex = getIntent().getIntExtra("key_preview_index", currentIndex);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved index is the 1-based counter value once a page has been selected, but still
        // the 0-based start position before that.
        outState.putInt("currIndex", currentIndex);
        outState.putInt("totalCount", previewList.size());
        FaqLogger.e("model_medias",
                "MediaPreviewActivity"
                + String.format(" : onSaveInstanceState %s/%s", currentIndex, previewList.size()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the counter text is rebuilt from these values; currentIndex itself is not
        // overwritten here.
        int currIndex = savedInstanceState.getInt("currIndex", currentIndex);
        int totalCount = savedInstanceState.getInt("totalCount", currentIndex);
        if (selectedNumText != null) {
            selectedNumText.setText(String.format(getResources().getString(R.string.feedback_sdk_problem_input_number),
                    currIndex, totalCount));
        }
        FaqLogger.e("model_medias", "MediaPreviewActivity : onRestoreInstanceState " + savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The current item is resumed before super.onResume and paused before super.onPause.
        resumeCurrentItem();
        super.onResume();
    }

    @Override
    protected void onPause() {
        pauseCurrentItem();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Any click routed here closes the preview; MediaExtendPreviewActivity overrides this to
        // set a result first.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }

        // A bar animation still running when the activity is destroyed is cancelled.
        if (animating) {
            barsAnimator.cancel();
            for (View view : animatedViews) {
                view.clearAnimation();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap on a media item toggles the app bars and the system status bar together.
        toggleBars();
        toggleSystemBars();
    }

    /**
     * Sets currentIndex to position + 1 and shows it against the list size, which is read on each
     * selection, so the total grows as MediaExtendPreviewActivity appends items. Example:
     * selecting position 2 in a list of 10 shows 3 and 10.
     */
    private class PreviewPageCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (selectedNumText != null) {
                currentIndex = position + 1;
                selectedNumText.setText(String.format(getResources().getString(R.string.feedback_sdk_problem_input_number),
                        currentIndex, previewList.size()));
            }
        }
    }
}

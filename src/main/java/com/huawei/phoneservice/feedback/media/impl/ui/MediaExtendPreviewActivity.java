/*
 * Extends the preview so that more media from the same album are loaded page by page as the user
 * swipes near the end of the loaded items. startPreview hands over a copy of the list, the start
 * position and the album. onCreate reads the position and album before the parent's creation runs
 * initViews, which registers the page callback. When a page is selected close enough to the end,
 * loadMore fetches the album's next page on an IO thread and maps it to items with global indices.
 * On the main thread the new items are appended to the pager and recorded in extendMedias. On back
 * or close, those recorded media and the album's page state are returned to the caller as the
 * activity result.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.exception.MediaException;
import com.huawei.phoneservice.feedback.media.api.loader.bean.PageState;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.api.observe.MediaObserver;
import com.huawei.phoneservice.feedback.media.impl.MediaComponents;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaAlbum;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.PreviewListBinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览时按页加载文件夹中更多媒体的预览页
 */
public class MediaExtendPreviewActivity extends MediaPreviewActivity {

    private LoadMoreCallback loadMoreCallback;

    /** 预览过程中加载的媒体，返回给调用方 */
    private ArrayList<MediaModel> extendMedias = new ArrayList<>();

    /**
     * Album being previewed; its page state drives each load, is advanced after each non-empty
     * load, and is reported back in the result.
     */
    private MediaAlbum previewFolder;

    /**
     * Must be set before super.onCreate, because that call reaches initViews, which jumps to this
     * position.
     */
    private int startIndex = 0;

    /** A page load is under way; further swipes near the end wait for its result. */
    private boolean loading;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are read before super.onCreate; the parent's creation calls initViews, which
        // needs them.
        startIndex = getIntent().getIntExtra("key_preview_index", 0);
        previewFolder = (MediaAlbum) getIntent().getSerializableExtra("key_preview_folder");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The pager is created in initViews, so it is null if creation stopped before that point.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(loadMoreCallback);
        }
        super.onDestroy();
    }

    /**
     * 将扩展的媒体信息进行了返回
     */
    @SuppressWarnings("unchecked")
    private void setExtendResult() {
        // Under key_preview_folder the result holds the current page number, not the album object
        // the request carried under the same key.
        Intent intent = new Intent();
        intent.putExtra("key_diff_medias", extendMedias);
        intent.putExtra("key_preview_folder", previewFolder.getPageState().getPage());
        intent.putExtra("key_preview_more", previewFolder.getPageState().hasMore());
        FaqLogger.e("model_medias", "MediaExtendPreviewActivity : " + previewFolder.getPageState().getPage());
        setResult(RESULT_OK, intent);
    }

    /**
     * 是否有Extend数据
     */
    private boolean hasExtendMedias() {
        return extendMedias != null && !extendMedias.isEmpty();
    }

    /**
     * The loading flag is raised before subscribing, so page selections that arrive while this
     * request is under way do not start a second request. The loader call and the mapping run on
     * an IO thread, and the result is delivered on the main thread, where the list and the adapter
     * are changed.
     */
    private void loadMore() {
        loading = true;
        MediaComponents.INSTANCE.loader.loadMedias(getApplication(), previewFolder.getId(), previewFolder.getPageState())
                .map(list -> {
                    return mapLoaded(list);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadObserver());
    }

    /**
     * Wraps each loaded model in a MediaItem and gives it an index based on the album's current
     * page number, read before onLoaded advances the page.
     */
    private List<MediaItem> toPreviewMedias(MediaAlbum previewFolder, List<MediaModel> medias) {
        List<MediaItem> results = new ArrayList<>();
        PageState page = previewFolder.getPageState();
        for (int i = 0; i < medias.size(); i++) {
            // 媒体在所有已加载页中的位置
            MediaItem tempMedia = MediaItem.of(medias.get(i));
            // Example: page 3 with a page size of 20 gives indices 40 to 59 for the 20 items of
            // that page.
            tempMedia.setIndex((page.getPage() - 1) * page.getPageSize() + i);
            results.add(tempMedia);
        }
        return results;
    }

    /**
     * Raw List types let the mapping lambda return the result without casts; LoadObserver casts it
     * back to List<MediaItem>.
     */
    private List mapLoaded(List medias) throws Throwable {
        return toPreviewMedias(this.previewFolder, medias);
    }

    /**
     * The list is copied, so items appended during the preview do not change the caller's list.
     * Request code 1003 identifies the result in the caller's onActivityResult, and the album
     * travels as a Serializable extra, matching the getSerializableExtra call in onCreate.
     */
    public static void startPreview(Activity activity, ArrayList<MediaItem> previewList, int position,
            MediaAlbum previewFolder) {
        Bundle bundle = new Bundle();
        bundle.putBinder("key_preview", new PreviewListBinder(new ArrayList<>(previewList)));
        Intent intent = new Intent(activity, MediaExtendPreviewActivity.class);
        intent.putExtra("key_preview_index", position);
        intent.putExtra("key_preview_folder", previewFolder);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1003);
    }

    /**
     * Example: with 20 items loaded, selecting position 17, 18 or 19 starts a load; with fewer
     * than three items, any position qualifies. A null album or page state, an album with no more
     * pages, or a load already under way returns false.
     */
    private boolean shouldLoadMore(int position) {
        if (this.previewFolder == null) {
            return false;
        }
        PageState page = this.previewFolder.getPageState();
        // Loading starts once the user reaches one of the last three loaded items, and only while
        // the page reports more and no load is under way.
        return !loading && page != null && page.hasMore() && position >= previewList.size() - 3;
    }

    @Override
    public void onBackPressed() {
        // A result is set only when media were added; otherwise the default back handling runs
        // without setting a result here.
        if (hasExtendMedias()) {
            setExtendResult();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initViews() {
        // The parent creates the pager and adapter first, so the callback can be registered on an
        // existing pager before the jump to the start position.
        super.initViews();
        loadMoreCallback = new LoadMoreCallback();
        viewPager.registerOnPageChangeCallback(loadMoreCallback);
        viewPager.setCurrentItem(startIndex, false);
    }

    @Override
    public void onClick(View view) {
        // Unlike the parent, which only finishes, this passes the loaded media back before
        // closing.
        if (hasExtendMedias()) {
            setExtendResult();
        }
        finish();
    }

    /**
     * 接收下一页加载的媒体
     */
    private class LoadObserver extends MediaObserver {
        /**
         * Clears the loading flag on success and on error, so a later swipe near the end can start
         * a new load.
         */
        @Override
        public void onSuccess(Object data) {
            loading = false;
            onLoaded((List<MediaItem>) data);
        }

        public void onLoaded(List<MediaItem> medias) {
            // An empty or null page appends nothing and leaves the page state unchanged.
            if (medias == null || medias.isEmpty()) {
                return;
            }
            // Example: with 20 items shown and 20 loaded, the adapter is told about 20 items
            // inserted starting at position 20.
            int rangeStart = previewList.size();
            previewList.addAll(medias);
            // Loaded media are kept, on the main thread that reads them on return, so the caller
            // can merge them into its own list.
            for (MediaItem media : medias) {
                extendMedias.add(media.getModel());
            }
            adapter.notifyItemRangeInserted(rangeStart, medias.size());

            // Advanced only after a non-empty page has been appended.
            previewFolder.getPageState().nextPage();
        }

        @Override
        public void onError(MediaException error) {
            // The page state is left as it was, so the next near-end selection asks for the same
            // page again.
            loading = false;
        }
    }

    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private class LoadMoreCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (shouldLoadMore(position)) {
                loadMore();
            }
        }
    }
}

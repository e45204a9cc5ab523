/*
 * Runs a media grid that loads device albums through a pluggable loader, lets the user check items
 * within the configured limits, and hands the chosen models to a result callback held by the
 * selector manager. onCreate restores the configs and any earlier selection before calling
 * super.onCreate. initData then loads the albums, fixes the current album and fetches its first
 * page. Later pages come from loadMore, fired by the list's preload listener or by showAlbum, or
 * from the preview screen's result. Every page goes through buildMediaItems, which reuses
 * already-selected instances so their state carries over, and appendMediaPage merges it into both
 * the adapter's list and the album's own cache. The loader results that touch this shared state
 * are observed on the main thread, while submission runs the selection through a chain of
 * composers on an io thread and finishes the activity either way.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import io.reactivex.rxjava3.core.Observable;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.api.exception.MediaException;
import com.huawei.phoneservice.feedback.media.api.loader.LoadMoreCallback;
import com.huawei.phoneservice.feedback.media.api.loader.MediaLoader;
import com.huawei.phoneservice.feedback.media.api.loader.bean.PageState;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.api.model.VideoModel;
import com.huawei.phoneservice.feedback.media.api.observe.MediaObserver;
import com.huawei.phoneservice.feedback.media.api.observe.MediaUpdateObserver;
import com.huawei.phoneservice.feedback.media.api.result.MediaResultCallback;
import com.huawei.phoneservice.feedback.media.impl.MediaComponents;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.MediaSelectorManager;
import com.huawei.phoneservice.feedback.media.impl.adapter.MediaAdapter;
import com.huawei.phoneservice.feedback.media.impl.adapter.MediaAdapterCallbacks;
import com.huawei.phoneservice.feedback.media.impl.bean.AlbumCollection;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaAlbum;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaAlbumSet;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaSelectionList;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.MediaFilterComposer;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.MediaSelectionInit;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.MediaTransformComposer;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.OriginalFlagComposer;
import com.huawei.phoneservice.feedback.media.impl.utils.ClickFilter;
import com.huawei.phoneservice.feedback.media.impl.utils.DisplayUtils;
import com.huawei.phoneservice.feedback.media.impl.wiget.LoadMoreRecyclerView;
import com.huawei.phoneservice.feedback.widget.decortion.GridSpacingItemDecoration;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectorActivity extends BaseActivity implements View.OnClickListener,
        MediaAdapterCallbacks.OnItemClickListener, LoadMoreRecyclerView.PreloadListener {
    private static final String TAG = "model_medias";

    protected LoadMoreRecyclerView recyclerView;

    private ImageView selectButton;

    private TextView titleView;

    private AlbumCollection albumCollection;

    private MediaLoader loader;

    private LoadMoreCallback loadMoreCallback;

    /**
     * Backing list handed to MediaAdapter in initAdapter; it is only cleared and refilled in
     * place, never replaced, so the adapter keeps seeing the current album's items.
     */
    private final List<MediaItem> mediaItems = new ArrayList<>();

    private MediaAdapter adapter;

    /**
     * Checked items across all albums; seeded from the intent's "key_selector" extra, overridden
     * by saved state, and saved again under the same key.
     */
    private final MediaSelectionList selectedItems = new MediaSelectionList();

    /**
     * Taken from the manager singleton, then replaced by the serialized copy when the activity is
     * recreated from saved state.
     */
    private MediaConfigs mediaConfigs;

    /** A next page is being loaded; further requests wait for its result. */
    private boolean loadingMore;

    /**
     * Starts from the column system's total and clamps it: on a pad, 4 or fewer becomes 6, then
     * portrait caps 8 or more to 6 and landscape caps 12 or more to 10; on a phone anything under
     * 4 becomes 4. Example: a pad in landscape reporting 12 gets 10, a phone reporting 2 gets 4.
     */
    private int getSpanCount() {
        int spanCount;
        HwColumnSystem hwColumnSystem = new HwColumnSystem(MediaSelectorActivity.this);
        spanCount = hwColumnSystem.getTotalColumnCount();
        if (DisplayUtils.isPad()) {
            if (spanCount <= 4) {
                spanCount = 6;
            }
            int orientation = getResources().getConfiguration().orientation;
            if ((orientation == Configuration.ORIENTATION_PORTRAIT && spanCount >= 8)) {
                spanCount = 6;
            }
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && spanCount >= 12) {
                spanCount = 10;
            }
        } else {
            if (spanCount < 4) {
                spanCount = 4;
            }
        }
        return spanCount;
    }

    /**
     * Passed to OriginalFlagComposer when the selection is submitted.
     */
    private boolean isUseOriginalDefault() {
        return mediaConfigs.useOriginalDefault;
    }

    /**
     * Recyclerview的初始化
     */
    private void initAdapter() {
        // Pushes this activity's configs into the manager singleton before the adapter is built;
        // setViewSize repeats this.
        MediaSelectorManager.getInstance().setMediaConfigs(mediaConfigs);
        int spanCount = getSpanCount();
        // A decoration is added only when none exists, so a repeated call does not stack spacing;
        // setViewSize removes them all before adding a new one.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, DisplayUtils.dpToPx(this, 1.0F), false));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        // Change animations are turned off and the animator then removed, so the notifyItemChanged
        // calls made on every check toggle redraw cells without animation.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setItemAnimator(null);
        }
        // Without auto load-more no preload listener is registered, so further pages are requested
        // only through showAlbum.
        if (mediaConfigs != null && mediaConfigs.isAutoLoadMore) {
            //通过设置触发预加载时距离列表底部的行数
            recyclerView.setReachBottomRow(2);
            recyclerView.setOnRecyclerViewPreloadListener(MediaSelectorActivity.this);
        } else {
            recyclerView.setHasFixedSize(true);
        }
        adapter = new MediaAdapter(mediaItems, mediaConfigs);
        recyclerView.setAdapter(adapter);

        // Scroll start and stop are forwarded to loadMoreCallback, which onCreate takes from
        // MediaComponents; it must be non-null once the list can scroll.
        recyclerView.setOnRecyclerViewScrollStateListener(new LoadMoreRecyclerView.ScrollStateListener() {
            @Override
            public void onScrollStart() {
                loadMoreCallback.onScrollStart(MediaSelectorActivity.this);
            }

            @Override
            public void onScrollStop() {
                loadMoreCallback.onScrollStop(MediaSelectorActivity.this);
            }
        });

        // Starts enabled; appendMediaPage and showAlbum later set it from the album's page state.
        recyclerView.setEnabledLoadMore(true);
    }

    /**
     * 提交当前选中
     */
    private void onSubmit() {
        // With a callback registered, the selection becomes models, passes through the four
        // composers in the order written on an io thread, and reaches SelectResultObserver on the
        // main thread; without one the screen only logs and finishes, delivering nothing.
        final MediaResultCallback callback = MediaSelectorManager.getInstance().getSelectResult();
        if (callback != null) {
            Observable.just(selectedItems)
                    .map((Function<ArrayList, List<MediaModel>>) medias -> toMediaModels(medias))
                    .compose(new MediaSelectionInit())
                    .compose(new OriginalFlagComposer(isUseOriginalDefault(), getApplication()))
                    .compose(new MediaTransformComposer(mediaConfigs, getApplication()))
                    .compose(new MediaFilterComposer(mediaConfigs, getApplication()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SelectResultObserver(callback));
        } else {
            FaqLogger.e(TAG, "MediaSelectorActivity : SelectMediaResult is null");
            finish();
        }
    }

    /**
     * Whether anything is selected is judged by selectedItems, while the number shown in the
     * plural title comes from albumCollection's selected count.
     */
    private void refreshForSelectedItems() {
        if (selectButton != null) {
            selectButton.setEnabled(selectedItems.size() > 0);
        }
        if (titleView != null) {
            titleView.setText(
                    selectedItems.size() > 0 ? getResources().getQuantityString(R.plurals.feedback_sdk_already_select,
                            albumCollection.getSelectedCount(), albumCollection.getSelectedCount()) : getString(R.string.feedback_sdk_upload_attachment));
        }
    }

    /**
     * Posted to the UI thread because loadDefaultMedias calls it from inside flatMap on an io
     * thread.
     */
    private void refreshForAllAlbums() {
        runOnUiThread(this::refreshForSelectedItems);
    }

    private void refreshForAlbumItems() {
        runOnUiThread(this::refreshForAlbumItemsInner);
    }

    /**
     * Does nothing when the collection has no current album; otherwise the grid is replaced with
     * that album's cached items.
     */
    private void refreshForAlbumItemsInner() {
        MediaAlbum album = albumCollection.getCurrentAlbum();
        if (!albumCollection.hasCurrentAlbum()) {
            return;
        }
        showAlbum(album);
    }

    /**
     * Runs inside flatMap on an io thread. An empty album list becomes a MediaException(1003)
     * error that ends in MediaLoadObserver.onError; otherwise the first page of the current album
     * is loaded and mapped through mapFirstPage.
     */
    private ObservableSource<List<MediaItem>> loadDefaultMedias(List medias) throws Throwable {
        if (medias.size() == 0) {
            return Observable.error(new MediaException(1003));
        }
        albumCollection.setAlbums(medias);
        // Each restored selection adds one to the count of the album whose id matches its album
        // id; two selected items from one album raise its count by 2.
        if (!selectedItems.isEmpty()) {
            for (MediaAlbum album : albumCollection.getAlbums()) {
                for (MediaItem item : selectedItems) {
                    if (album.getId() == item.getAlbumId()) {
                        album.setCount(album.getCount() + 1);
                    }
                }
            }
            refreshForAllAlbums();
        }
        // Only posted here, so showAlbum runs later on the UI thread while this chain continues.
        refreshForAlbumItems();
        // Captured so the first page is mapped with the album whose page state was passed to the
        // loader.
        final MediaAlbum album = albumCollection.getCurrentAlbum();
        return loader.loadMedias(getApplication(), album.getId(), album.getPageState())
                .map((Function<List<MediaModel>, List<MediaItem>>) models -> mapFirstPage(album, models));
    }

    /**
     * Each element is cast to MediaItem; any other type throws inside map and reaches the observer
     * as an error.
     */
    private static List toMediaModels(ArrayList medias) throws Throwable {
        final List<MediaModel> ret = new ArrayList<>();

        for (Object object : medias) {
            ret.add(((MediaItem) object).getModel());
        }
        return ret;
    }

    /**
     * A refresh page replaces both the grid and the album cache and triggers a full notify; a
     * later page is appended and notified as an inserted range. Example: with 60 items shown, a
     * page of 30 gives notifyItemRangeInserted(60, 30).
     */
    private void appendMediaPage(MediaAlbum album, List<MediaItem> list) {
        PageState pageState = album.getPageState();
        int count = list.size();
        if (pageState.isRefresh()) {
            mediaItems.clear();
            album.getMedias().clear();
            if (count == 0) {
                adapter.notifyDataSetChanged();
                recyclerView.setEnabledLoadMore(false);
                return;
            }
            mediaItems.addAll(list);
            // A refresh with an empty page shows the empty list and turns load-more off, but
            // returns before the page counter is touched, so the album stays on the same page.
            album.getMedias().addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            int start = mediaItems.size();
            mediaItems.addAll(list);
            album.getMedias().addAll(list);
            adapter.notifyItemRangeInserted(start, count);
        }

        // Load-more follows the page state's hasMore, and the page counter advances so the next
        // loader call asks for the following page.
        recyclerView.setEnabledLoadMore(pageState.hasMore());
        pageState.nextPage();
    }

    /**
     * Shows the album's cached items rather than reloading them.
     */
    private void showAlbum(MediaAlbum album) {
        mediaItems.clear();
        mediaItems.addAll(album.getMedias());
        adapter.notifyDataSetChanged();
        recyclerView.setEnabledLoadMore(album.getPageState().hasMore());
        // Switching to an album with more pages immediately requests the next one, so the grid is
        // not left short. An album without its first page is left to the chain that loads it.
        if (album.getPageState().hasMore() && !album.getPageState().isRefresh()) {
            // loadMore itself ignores the call while another page is in flight.
            loadMore();
        }
    }

    /**
     * limitReached is whether the maximum was already hit before the toggle. Example with a
     * maximum of 9: checking the 9th item gives false and an updated count of 9, so every
     * unselected item is disabled; unchecking from 9 gives true, so all items are enabled again.
     * Below the limit both are false and nothing runs.
     */
    private void tryUpdateSelectedItems(boolean limitReached) {
        boolean updatedEnable = albumCollection.getSelectedCount() >= mediaConfigs.maxSelectNum;
        if (updatedEnable || limitReached) {
            // Walks every album's cached items on an io thread, then redraws the whole grid on the
            // main thread.
            Observable.just(albumCollection)
                    .map(albumSelection ->
                            markItemsEnabled(limitReached, albumSelection))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MediaUpdateObserver<AlbumCollection>() {
                        @Override
                        public void onUpdate(AlbumCollection selection) {
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Selected items always stay enabled; the rest take the given flag.
     */
    private static AlbumCollection markItemsEnabled(boolean enable, AlbumCollection selection) throws Throwable {
        for (MediaAlbum album : selection.getAlbums()) {
            for (MediaItem item : album.getMedias()) {
                item.setEnabled(item.isSelected() || enable);
            }
        }
        return selection;
    }

    /**
     * First and later pages use the same mapping, through buildMediaItems.
     */
    private List mapFirstPage(final MediaAlbum album, List medias) throws Throwable {
        return buildMediaItems(album, medias);
    }

    private List mapNextPage(final MediaAlbum album, List medias) throws Throwable {
        return buildMediaItems(album, medias);
    }

    /**
     * A model equal to a selected item is replaced by that selected instance, so its selected
     * state carries over into the new list.
     */
    private List<MediaItem> buildMediaItems(MediaAlbum album,
                                             List<MediaModel> medias) {
        List<MediaItem> ret = new ArrayList<>();
        PageState pageState = album.getPageState();
        for (int i = 0; i < medias.size(); i++) {
            MediaItem item = MediaItem.of(medias.get(i));
            if (selectedItems.contains(item)) {
                for (MediaItem selectedItem : selectedItems) {
                    if (selectedItem.equals(item)) {
                        item = selectedItem;
                        break;
                    }
                }
            }
            // Position in the grid: (page - 1) * pageSize + i, plus 1 when the camera cell is on.
            // Example: page 2, pageSize 30, camera on, i 0 gives 31. Reused selected items get
            // their index overwritten too.
            item.setIndex((pageState.getPage() - 1) * pageState.getPageSize() + i
                    + (mediaConfigs.useCamera ? 1 : 0));
            // An item stays checkable while it is selected or the selection is below the maximum.
            item.setEnabled(item.isSelected()
                    || albumCollection.getSelectedCount() < mediaConfigs.maxSelectNum);

            ret.add(item);
        }
        return ret;
    }

    @Override
    public void loadMore() {
        final MediaAlbum album = albumCollection.getCurrentAlbum();
        // The album with id -2 is never paged from the loader, and a page already requested is
        // not requested again.
        if (album.getId() == -2L || loadingMore) {
            return;
        }
        // Cleared by MediaLoadObserver on both success and error, so a failed page can be
        // requested again.
        loadingMore = true;
        FaqLogger.e(TAG, "MediaSelectorActivity : begin load more data");
        // The page is requested with the album captured here, but MediaLoadObserver appends it to
        // whatever album is current when it arrives.
        loader.loadMedias(getApplication(), album.getId(), album.getPageState())
                .map((Function<List<MediaModel>, List<MediaItem>>) medias -> mapNextPage(album, medias))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MediaLoadObserver());
    }

    @Override
    public void onItemClick(View view, int position) {
        // Taps on the check area toggle selection and skip the fast-click filter; any other tap is
        // filtered and opens the preview.
        if (view.getId() == R.id.ll_check_host) {
            onCheckClick(view, position);
            return;
        }
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        MediaAlbum album = albumCollection.getCurrentAlbum();
        FaqLogger.e(TAG, "MediaSelectorActivity" + albumCollection.getCurrentAlbum().getPageState().getPage());
        // The cast holds because mediaItems is created as an ArrayList; the preview gets the whole
        // current list, the tapped position and the album.
        MediaExtendPreviewActivity.startPreview(this, (ArrayList<MediaItem>) mediaItems, position, album);
    }

    /**
     * item的选中
     */
    public void onCheckClick(View view, int position) {
        // A position outside the current list is ignored.
        MediaItem part;
        try {
            part = mediaItems.get(position);
        } catch (IndexOutOfBoundsException exception) {
            return;
        }
        if (part == null || !part.isSelectable()) {
            return;
        }
        // Computed before the toggle; it blocks new selections at the maximum and is passed on to
        // tryUpdateSelectedItems.
        boolean isMax = albumCollection.getSelectedCount() >= mediaConfigs.maxSelectNum;
        // The video limit is checked only when checking a video; unchecking one is always allowed.
        if (part.getModel() instanceof VideoModel) {
            if (selectedItems.isVideoLimitReached(mediaConfigs) && !part.isSelected()) {
                Toast.makeText(this, R.string.feedback_sdk_upload_video_count_remind, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (isMax && !part.isSelected()) {
            return;
        }
        part.setSelected(!part.isSelected());
        final MediaAlbum album = albumCollection.getCurrentAlbum();
        // The album count goes up or down with each toggle, matching the counting in
        // loadDefaultMedias.
        if (part.isSelected()) {
            selectedItems.add(part);
            album.setCount(album.getCount() + 1);
        } else {
            selectedItems.remove(part);
            album.setCount(album.getCount() - 1);
        }
        adapter.notifyItemChanged(position);

        // Every selected item's cell is redrawn at the index buildMediaItems stored for it.
        for (int i = 0; i < selectedItems.size(); i++) {
            MediaItem item = selectedItems.get(i);
            adapter.notifyItemChanged(item.getIndex());
        }
        refreshForAllAlbums();
        tryUpdateSelectedItems(isMax);
    }

    @Override
    public void onClick(final View view) {
        if (ClickFilter.isFastClick(view)) {
            return;
        }
        // Back clears the manager's state before finishing; the select button submits.
        if (view.getId() == R.id.ivw_back) {
            MediaSelectorManager.getInstance().clear();
            finish();
        } else if (view.getId() == R.id.ivw_select) {
            onSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Configs come from the manager unless saved state holds a copy, which is then pushed back
        // into the manager.
        mediaConfigs = MediaSelectorManager.getInstance().getMediaConfigs();
        if (savedInstanceState != null) {
            mediaConfigs = (MediaConfigs) savedInstanceState.getSerializable("media_config");
            MediaSelectorManager.getInstance().setMediaConfigs(mediaConfigs);
            FaqLogger.e(TAG, "MediaSelectorActivity : onCreate savedInstanceState has data");
        }
        final MediaComponents component = MediaComponents.INSTANCE;
        loader = component.loader;
        loadMoreCallback = component.loadMoreCallback;

        // Built after any saved configs are restored, so it sees the restored values.
        albumCollection = new MediaAlbumSet(mediaConfigs);

        // An intent extra that fails to read is logged, and the selection is left as it was.
        try {
            ArrayList list = (ArrayList) getIntent().getSerializableExtra("key_selector");
            if (list == null) {
                list = new ArrayList();
            }
            if (!list.isEmpty()) {
                selectedItems.clear();
                selectedItems.addAll(list);
            }
        } catch (Exception e) {
            FaqLogger.e(TAG, "get SelectorFiles fail");
        }
        // Saved state is read after the intent and clears the selection first, so on recreation it
        // wins; the video count is restored only from here.
        if (savedInstanceState != null) {
            ArrayList list = (ArrayList) savedInstanceState.getSerializable("key_selector");
            if (list == null) {
                list = new ArrayList();
            }
            if (!list.isEmpty()) {
                selectedItems.clear();
                selectedItems.addAll(list);
            }
            int videoNum = savedInstanceState.getInt("video_num", 0);
            selectedItems.setVideoCount(videoNum);
        }
        // Called last, so every field above is already set for any setup the base class runs
        // inside onCreate.
        super.onCreate(savedInstanceState);
    }

    /**
     * Items that the preview loaded beyond the grid are appended to it, and the album continues
     * from the preview's page.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled results, missing data and the case of no current
        // album.
        if (requestCode != 1003 || resultCode != RESULT_OK || data == null || !albumCollection.hasCurrentAlbum()) {
            return;
        }
        List<MediaModel> medias = (List<MediaModel>) data.getSerializableExtra("key_diff_medias");
        if (medias == null || medias.isEmpty()) {
            return;
        }
        MediaAlbum album = albumCollection.getCurrentAlbum();
        // The items are built using the page counter as it was before the preview's page is
        // applied below.
        List<MediaItem> items = buildMediaItems(album, medias);
        PageState pageState = album.getPageState();
        // The page is set to the preview's page minus one, and appendMediaPage then advances it;
        // without the extra the default works out to the current page. Example: a preview page of
        // 4 sets 3 here.
        pageState.setPage(data.getIntExtra("key_preview_folder", pageState.getPage() + 1) - 1);
        // Treated as having no more pages when the extra is absent.
        pageState.setHasMore(data.getBooleanExtra("key_preview_more", false));
        appendMediaPage(album, items);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the base class tears down.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here match the ones onCreate reads back.
        outState.putSerializable("media_config", mediaConfigs);
        outState.putSerializable("key_selector", selectedItems);
        outState.putInt("video_num", selectedItems.getVideoCount());
        FaqLogger.e(TAG, "MediaSelectorActivity : onSaveInstanceState " + outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feedback_sdk_selector_activity;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.container);
        selectButton = findViewById(R.id.ivw_select);
        titleView = findViewById(R.id.tvw_title);
        DisplayUtils.adjustViews(this, new int[]{R.id.ftw_title});
        // The submit button starts disabled; refreshForSelectedItems enables it once something is
        // selected.
        selectButton.setEnabled(false);
        // bindListeners uses the adapter created here.
        initAdapter();
        titleView.setText(R.string.feedback_sdk_upload_attachment);
    }

    @Override
    protected void initData() {
        // One observer handles the first page, and the failures of the whole chain, including an
        // empty album list.
        loader.loadAlbums(getApplication())
                .flatMap(albums -> loadDefaultMedias((List) albums))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MediaLoadObserver());
    }

    @Override
    protected void bindListeners() {
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void setViewSize() {
        // Removes every existing decoration before adding one built for the new span count, so
        // spacing does not stack across size changes.
        super.setViewSize();
        MediaSelectorManager.getInstance().setMediaConfigs(mediaConfigs);
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        int spanCount = getSpanCount();
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, DisplayUtils.dpToPx(this, 1.0F), false));
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
    }

    /**
     * Shared by the first-page load and each next-page load; both outcomes clear loadingMore.
     */
    private class MediaLoadObserver extends MediaObserver<List<MediaItem>> {

        @Override
        public void onError(MediaException exception) {
            loadingMore = false;
            FaqLogger.e(TAG, "MediaSelectException" + exception.getMessage());
        }

        @Override
        public void onSuccess(List<MediaItem> items) {
            loadingMore = false;
            // The page goes to the album that is current when it arrives.
            final MediaAlbum album = albumCollection.getCurrentAlbum();
            appendMediaPage(album, items);
        }
    }

    /**
     * Both outcomes pass the result to the callback, dismiss the progress dialog, clear the
     * manager's state and finish the activity.
     */
    private class SelectResultObserver extends MediaObserver<List<MediaModel>> {

        private final MediaResultCallback callback;

        SelectResultObserver(final MediaResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            super.onSubscribe(d);
        }

        @Override
        public void onError(MediaException exception) {
            callback.onError(exception);
            MediaSelectorActivity.this.dismissProgressDialog();
            MediaSelectorManager.getInstance().clear();
            MediaSelectorActivity.this.finish();
        }

        @Override
        public void onSuccess(List<MediaModel> mediaModels) {
            callback.onSuccess(mediaModels);
            MediaSelectorActivity.this.dismissProgressDialog();
            MediaSelectorManager.getInstance().clear();
            MediaSelectorActivity.this.finish();
        }
    }
}

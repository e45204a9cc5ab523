/*
 * A RecyclerView that checks on each scroll whether the last visible cell lies within
 * reachBottomRow rows of the end, then calls the preload listener once and clears enabledLoadMore,
 * so later scroll events do not call it again until setEnabledLoadMore(true). Scroll state changes
 * go to a separate listener.
 */
package com.huawei.phoneservice.feedback.media.impl.wiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid that asks for the next page once its last rows come into view, and tells when it starts
 * and stops scrolling. A request turns loading off until the owner enables it again.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private int reachBottomRow = 1;

    private boolean enabledLoadMore;

    private PreloadListener preloadListener;

    private ScrollStateListener scrollStateListener;

    public LoadMoreRecyclerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReachBottomRow(int reachBottomRow) {
        this.reachBottomRow = reachBottomRow;
    }

    public void setOnRecyclerViewPreloadListener(PreloadListener listener) {
        this.preloadListener = listener;
    }

    public void setOnRecyclerViewScrollStateListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    public void setEnabledLoadMore(boolean enabled) {
        this.enabledLoadMore = enabled;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a GridLayoutManager is handled, since the threshold is counted in rows of spanCount
        // cells.
        if (!enabledLoadMore || preloadListener == null || !(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) getLayoutManager();
        int lastVisible = manager.findLastVisibleItemPosition();
        // With 100 items, 4 columns and reachBottomRow 1 the threshold is 100 - 1 - 4 = 95, so
        // showing position 95 or beyond requests the next page.
        if (lastVisible >= 0 && lastVisible >= manager.getItemCount() - 1 - reachBottomRow * manager.getSpanCount()) {
            enabledLoadMore = false;
            preloadListener.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollStateListener == null) {
            return;
        }
        // Settling after a fling reports neither event, so one drag gives one start and the
        // following idle one stop.
        if (state == SCROLL_STATE_IDLE) {
            scrollStateListener.onScrollStop();
        } else if (state == SCROLL_STATE_DRAGGING) {
            scrollStateListener.onScrollStart();
        }
    }

    /** Asked for the next page. */
    public interface PreloadListener {
        void loadMore();
    }

    /** Told when scrolling starts and stops. */
    public interface ScrollStateListener {
        void onScrollStart();

        void onScrollStop();
    }
}

package com.huawei.phoneservice.feedback.media.api.loader.bean;

import java.io.Serializable;

/**
 * Paging state of an album: the page to load next (from 1), its size (0: all in one page) and
 * whether the last loaded page was full.
 */
public class PageState implements Serializable {
    private static final long serialVersionUID = 1L;

    private int page = 1;

    private int pageSize;

    private volatile boolean hasMore;

    public boolean isRefresh() {
        return page == 1;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void nextPage() {
        page++;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

package com.huawei.phoneservice.feedback.media.impl.adapter;

import android.view.View;

/**
 * Callbacks of the media adapters.
 */
public interface MediaAdapterCallbacks {
    /** A tap on a cell or page, or on a cell's check area (view id ll_check_host). */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

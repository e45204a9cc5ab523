/*
 * Turns MediaItems into full-screen preview pages. Each holder binds its item, resumes when
 * attached to the window and pauses when detached. A tap on a page goes to the listener with its
 * current position. pauseHolder and resumeHolder let the hosting screen do the same on demand.
 */
package com.huawei.phoneservice.feedback.media.impl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.impl.adapter.holder.preview.PreviewViewHolder;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;

import java.util.ArrayList;

/**
 * Full-screen pages of the preview; a video plays while its page is on screen.
 */
public class MediaPreviewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {
    private final ArrayList<MediaItem> items;

    private MediaAdapterCallbacks.OnItemClickListener listener;

    public MediaPreviewAdapter(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(MediaAdapterCallbacks.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void pauseHolder(PreviewViewHolder holder) {
        holder.pause();
    }

    public void resumeHolder(PreviewViewHolder holder) {
        holder.resume();
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_sdk_preview_item, parent, false);
        PreviewViewHolder holder = new PreviewViewHolder(view);
        // The click listener is set once per holder and reads the position at tap time, so it
        // stays right after the holder is recycled for another item.
        view.setOnClickListener(v -> {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PreviewViewHolder holder) {
        // Playback starts on attachment rather than on binding, so a page that is bound but not in
        // the window stays silent.
        holder.resume();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PreviewViewHolder holder) {
        // Detaching pauses the page's video, so a page scrolled away stops playing.
        holder.pause();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

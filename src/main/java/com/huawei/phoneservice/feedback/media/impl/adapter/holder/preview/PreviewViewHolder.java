/*
 * Shows one MediaItem as an image loaded at screen width, or as a VideoView of its URI, switching
 * which view is visible. pause and resume act only on video pages and are driven by the adapter's
 * attach and detach events.
 */
package com.huawei.phoneservice.feedback.media.impl.adapter.holder.preview;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.api.model.VideoModel;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;
import com.huawei.phoneservice.feedback.media.impl.utils.ThumbnailLoader;

/**
 * A preview page: the picture, or the video that plays while resumed.
 */
public class PreviewViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;

    private final VideoView video;

    /**
     * Set by bind; while it is false, pause and resume do nothing, so image pages ignore them.
     */
    private boolean isVideo;

    public PreviewViewHolder(@NonNull View view) {
        super(view);
        image = view.findViewById(R.id.iv_preview);
        video = view.findViewById(R.id.vv_preview);
    }

    public void bind(MediaItem item) {
        isVideo = item.getModel() instanceof VideoModel;
        video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        image.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        if (isVideo) {
            video.setVideoURI(Uri.parse(item.getModel().getUri()));
        } else {
            // The screen width in pixels is the requested size, larger than a grid cell's, for the
            // full-screen picture.
            ThumbnailLoader.getInstance().load(image, item.getModel(),
                    itemView.getResources().getDisplayMetrics().widthPixels);
        }
    }

    public void pause() {
        // Checking isPlaying first means a video that is not playing is left untouched.
        if (isVideo && video.isPlaying()) {
            video.pause();
        }
    }

    public void resume() {
        if (isVideo) {
            video.start();
        }
    }
}

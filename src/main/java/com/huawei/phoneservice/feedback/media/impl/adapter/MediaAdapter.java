/*
 * Binds MediaItems to grid cells. onCreateViewHolder makes each cell square from the grid width.
 * onBindViewHolder loads the thumbnail through the shared ThumbnailLoader, shows a video's length,
 * and sets the check state and dimming. A tap on a cell or on its check area reports the adapter
 * position to the listener.
 */
package com.huawei.phoneservice.feedback.media.impl.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.api.model.VideoModel;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaItem;
import com.huawei.phoneservice.feedback.media.impl.utils.ThumbnailLoader;

import java.util.List;
import java.util.Locale;

/**
 * Square cells of the selector grid: thumbnail, a video's length and the check area.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
    private final List<MediaItem> items;

    private final MediaConfigs configs;

    private MediaAdapterCallbacks.OnItemClickListener listener;

    public MediaAdapter(List<MediaItem> items, MediaConfigs configs) {
        this.items = items;
        this.configs = configs;
    }

    public void setOnItemClickListener(MediaAdapterCallbacks.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_sdk_media_item, parent, false);
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        // The span count of a GridLayoutManager wins; configs.imageSpanCount is used only under
        // another layout manager.
        int span = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount()
                : configs.imageSpanCount;
        // The height equals one column's width: a 1080 px grid with 4 spans gives 270 px cells.
        // Math.max keeps a span of 0 from dividing by zero.
        view.getLayoutParams().height = parent.getWidth() / Math.max(1, span);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Because the cell is square, its height also serves as the requested thumbnail size.
        ThumbnailLoader.getInstance().load(holder.thumb, item.getModel(), holder.itemView.getLayoutParams().height);
        if (item.getModel() instanceof VideoModel) {
            // The duration is taken as milliseconds. 125000 gives 125 s, shown as 2:05; minutes do
            // not wrap into hours, so 4500000 shows 75:00.
            long seconds = ((VideoModel) item.getModel()).getDuration() / 1000;
            holder.duration.setText(String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        holder.check.setSelected(item.isSelected());
        // Items that cannot be chosen stay in the grid but are drawn at 40 percent opacity.
        holder.itemView.setAlpha(item.isSelectable() ? 1f : 0.4f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumb;

        final TextView duration;

        final ImageView check;

        MediaViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            duration = view.findViewById(R.id.tv_duration);
            check = view.findViewById(R.id.iv_check);
            view.setOnClickListener(this);
            // The cell and its check area share this listener, and the view passed on lets the
            // listener tell the two taps apart.
            view.findViewById(R.id.ll_check_host).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the item is being removed or its layout is
            // pending, so such taps are dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}

/*
 * A single shared instance decodes on a pool of two threads and delivers each bitmap back through
 * the view's own message queue. The grid's scroll callbacks flip the paused flag; load either
 * submits its task at once or parks it in pending, and onScrollStop submits the parked tasks in
 * request order. paused and pending are used without locking, so load and the scroll callbacks
 * belong on the main thread; the static loadBitmap is also called on its own.
 */
package com.huawei.phoneservice.feedback.media.impl.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.ImageView;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.api.loader.LoadMoreCallback;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.api.model.VideoModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes thumbnails off the main thread. While the grid scrolls, new requests wait until it stops.
 */
public final class ThumbnailLoader implements LoadMoreCallback {
    private static final String TAG = "model_medias";

    private static final ThumbnailLoader INSTANCE = new ThumbnailLoader();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private final List<Runnable> pending = new ArrayList<>();

    private boolean paused;

    private ThumbnailLoader() {
    }

    public static ThumbnailLoader getInstance() {
        return INSTANCE;
    }

    /** Shows the placeholder, then the item's picture scaled to about sizePx (main thread). */
    public void load(ImageView view, MediaModel model, int sizePx) {
        // The placeholder goes in first so a recycled view does not keep showing its previous
        // item's picture while the new one decodes.
        view.setImageResource(R.drawable.feedback_sdk_media_placeholder);
        // Tagging the view with the uri lets the delivery step check that the view still shows
        // this item.
        view.setTag(R.id.feedback_sdk_thumb_uri, model.getUri());
        Runnable task = () -> executor.execute(() -> {
            Bitmap bitmap = loadBitmap(view.getContext(), model, sizePx);
            view.post(() -> {
                // A late result for a view since bound to another uri is dropped, and so is a
                // failed decode.
                if (bitmap != null && model.getUri().equals(view.getTag(R.id.feedback_sdk_thumb_uri))) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
        if (paused) {
            pending.add(task);
        } else {
            task.run();
        }
    }

    /** The item's picture (a video's frame) scaled to about sizePx, or null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, MediaModel model, int sizePx) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse(model.getUri());
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the resolver produces the thumbnail for images and videos alike.
                return resolver.loadThumbnail(uri, new Size(sizePx, sizePx), null);
            }
            if (model instanceof VideoModel) {
                return ThumbnailUtils.createVideoThumbnail(model.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Samples by the short side: a 4000x3000 image at sizePx 256 gives 3000 / 256 = 11;
            // the Math.max calls keep the factor at least 1 and avoid dividing by zero.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, sizePx));
            options.inJustDecodeBounds = false;
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            // Any read or decode error is logged and becomes a null bitmap, so callers keep the
            // placeholder.
            FaqLogger.e(TAG, "ThumbnailLoader : " + e.getMessage());
            return null;
        }
    }

    @Override
    public void onScrollStart(Activity activity) {
        paused = true;
    }

    @Override
    public void onScrollStop(Activity activity) {
        paused = false;
        for (Runnable task : pending) {
            task.run();
        }
        pending.clear();
    }
}

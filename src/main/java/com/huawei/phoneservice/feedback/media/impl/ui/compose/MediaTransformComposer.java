/*
 * A stream transformer that enriches each model of the list in place and passes the same list on.
 * Base64 content and video thumbnails are added only when the matching config flag is set, and an
 * I/O failure while reading or writing ends the stream with that error rather than skipping the
 * item.
 */
package com.huawei.phoneservice.feedback.media.impl.ui.compose;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.api.model.VideoModel;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.utils.ThumbnailLoader;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Adds what the configs ask for: each item's content as Base64, and a JPEG thumbnail file for videos.
 */
public class MediaTransformComposer implements ObservableTransformer<List<MediaModel>, List<MediaModel>> {
    private static final int THUMBNAIL_SIZE = 512;

    private final MediaConfigs configs;

    private final Application application;

    public MediaTransformComposer(MediaConfigs configs, Application application) {
        this.configs = configs;
        this.application = application;
    }

    @Override
    public ObservableSource<List<MediaModel>> apply(Observable<List<MediaModel>> upstream) {
        return upstream.map(medias -> {
            for (MediaModel media : medias) {
                if (configs.useBase64) {
                    // NO_WRAP keeps the encoded string on one line, with no line breaks inserted.
                    media.setBase64(Base64.encodeToString(read(media), Base64.NO_WRAP));
                }
                if (configs.useVideoThumbnail && media instanceof VideoModel) {
                    ((VideoModel) media).setThumbnailPath(writeThumbnail(media));
                }
            }
            return medias;
        });
    }

    private byte[] read(MediaModel media) throws IOException {
        // Reads through the content resolver by uri, so the file path is not used; a null stream
        // becomes an IOException that fails the whole list.
        try (InputStream in = application.getContentResolver().openInputStream(Uri.parse(media.getUri()))) {
            if (in == null) {
                throw new IOException("cannot open " + media.getUri());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private String writeThumbnail(MediaModel media) throws IOException {
        Bitmap bitmap = ThumbnailLoader.loadBitmap(application, media, THUMBNAIL_SIZE);
        // When no frame can be decoded the thumbnail path is set to null rather than failing the
        // list.
        if (bitmap == null) {
            return null;
        }
        // The name uses the uri's last segment, the row id, so the same video writes to the same
        // cache file each time and overwrites it.
        File file = new File(application.getCacheDir(), "video_thumb_" + Uri.parse(media.getUri()).getLastPathSegment() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}

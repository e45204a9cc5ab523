/*
 * Both public calls wrap a query in an Observable that runs it on subscription, on whatever
 * scheduler the subscriber picks. queryAlbums scans the bucket column of every matching row to
 * build the album list, while queryPage reads one page of full rows for an album and updates the
 * given PageState's has-more flag. buildSelection builds the same WHERE clause for both, reading
 * the configs from MediaSelectorManager at query time, and toModel turns each row into an image or
 * video model.
 */
package com.huawei.phoneservice.feedback.media.impl.loader;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huawei.phoneservice.feedback.media.api.config.MediaMode;
import com.huawei.phoneservice.feedback.media.api.loader.MediaLoader;
import com.huawei.phoneservice.feedback.media.api.loader.bean.PageState;
import com.huawei.phoneservice.feedback.media.api.model.MediaModel;
import com.huawei.phoneservice.feedback.media.api.model.VideoModel;
import com.huawei.phoneservice.feedback.media.impl.MediaConfigs;
import com.huawei.phoneservice.feedback.media.impl.MediaSelectorManager;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaAlbum;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images and videos from the platform media store, newest first. The album
 * with id -1 holds all media; the others are the store's buckets. The media mode and the filter
 * sizes of the current configs narrow every query.
 */
public class LocalMediaLoader implements MediaLoader {
    /** Id of the album that holds every image and video. */
    public static final long ALL_MEDIA = -1L;

    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    private static final String BUCKET_ID = MediaStore.Images.ImageColumns.BUCKET_ID;

    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;

    /**
     * Newest modified first; the album order and the content of every page depend on this
     * ordering.
     */
    private static final String ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    /**
     * toModel reads these columns by position, so their order here must match its indices: 0 id, 1
     * path, 2 mime type, 3 size, 4 bucket, 5 media type, 6 duration.
     */
    private static final String[] MEDIA_COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, BUCKET_ID, MEDIA_TYPE,
        MediaStore.Video.VideoColumns.DURATION};

    @Override
    public Observable<List<MediaAlbum>> loadAlbums(Application application) {
        // fromCallable defers the query until subscription, and an exception thrown by the query
        // reaches the subscriber as an error.
        return Observable.fromCallable(() -> queryAlbums(application.getContentResolver()));
    }

    @Override
    public Observable<List<MediaModel>> loadMedias(Application application, long albumId, PageState pageState) {
        return Observable.fromCallable(() -> queryPage(application.getContentResolver(), albumId, pageState));
    }

    private List<MediaAlbum> queryAlbums(ContentResolver resolver) {
        List<String> args = new ArrayList<>();
        String selection = buildSelection(ALL_MEDIA, args);
        Map<Long, MediaAlbum> albums = new LinkedHashMap<>();
        try (Cursor cursor = resolver.query(FILES, new String[] {BUCKET_ID}, selection,
                args.toArray(new String[0]), ORDER)) {
            while (cursor != null && cursor.moveToNext()) {
                // The all-media album is added just before the first bucket, and only when at
                // least one row matches, so an empty store returns an empty list.
                if (albums.isEmpty()) {
                    albums.put(ALL_MEDIA, new MediaAlbum(ALL_MEDIA));
                }
                long bucket = cursor.getLong(0);
                // The LinkedHashMap keeps buckets in the order of their first row, so with
                // newest-first rows the bucket holding the most recent item comes right after all
                // media.
                if (!albums.containsKey(bucket)) {
                    albums.put(bucket, new MediaAlbum(bucket));
                }
            }
        }
        return new ArrayList<>(albums.values());
    }

    private List<MediaModel> queryPage(ContentResolver resolver, long albumId, PageState pageState) {
        List<String> args = new ArrayList<>();
        String selection = buildSelection(albumId, args);
        String[] selectionArgs = args.toArray(new String[0]);
        int size = pageState.getPageSize();
        // Pages start at 1: with page size 60, page 1 reads from offset 0 and page 3 from offset
        // 120.
        int offset = (pageState.getPage() - 1) * size;
        Cursor cursor;
        // A page size of 0 or less, which MediaAlbumSet sets when auto load-more is off, reads the
        // whole album in one query.
        if (size <= 0) {
            cursor = resolver.query(FILES, MEDIA_COLUMNS, selection, selectionArgs, ORDER);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle query = new Bundle();
            query.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            query.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            query.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, ORDER);
            query.putInt(ContentResolver.QUERY_ARG_LIMIT, size);
            query.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            cursor = resolver.query(FILES, MEDIA_COLUMNS, query, null);
        } else {
            cursor = resolver.query(FILES, MEDIA_COLUMNS, selection, selectionArgs,
                    ORDER + " LIMIT " + size + " OFFSET " + offset);
        }
        List<MediaModel> medias = new ArrayList<>();
        try (Cursor rows = cursor) {
            while (rows != null && rows.moveToNext()) {
                medias.add(toModel(rows));
            }
        }
        // A full page means more rows may follow: with size 60, 60 rows set hasMore and 45 rows
        // clear it; an unpaged query never has more.
        pageState.setHasMore(size > 0 && medias.size() >= size);
        return medias;
    }

    /**
     * Each placeholder appended to the selection has its value added to args in the same step, so
     * args stays in placeholder order.
     */
    private static String buildSelection(long albumId, List<String> args) {
        MediaConfigs configs = MediaSelectorManager.getInstance().getMediaConfigs();
        MediaMode mode = configs == null || configs.mediaMode == null ? MediaMode.ALL : configs.mediaMode;
        StringBuilder selection = new StringBuilder();
        if (mode == MediaMode.ALL) {
            selection.append(MEDIA_TYPE).append(" IN (?,?)");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        } else {
            selection.append(MEDIA_TYPE).append("=?");
            args.add(String.valueOf(mode == MediaMode.IMAGE ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        // A filter size of 0 or less means no bound; mode IMAGE with filterMinFileSize 1024 gives
        // a type and a minimum-size condition, with the image type and 1024 as arguments.
        if (configs != null && configs.filterMinFileSize > 0) {
            selection.append(" AND ").append(MediaStore.MediaColumns.SIZE).append(">=?");
            args.add(String.valueOf(configs.filterMinFileSize));
        }
        if (configs != null && configs.filterMaxFileSize > 0) {
            selection.append(" AND ").append(MediaStore.MediaColumns.SIZE).append("<=?");
            args.add(String.valueOf(configs.filterMaxFileSize));
        }
        // The all-media album adds no bucket condition; any other id restricts rows to that
        // bucket.
        if (albumId != ALL_MEDIA) {
            selection.append(" AND ").append(BUCKET_ID).append("=?");
            args.add(String.valueOf(albumId));
        }
        return selection.toString();
    }

    private static MediaModel toModel(Cursor cursor) {
        // Index 5 is the media type; any non-video row is treated as an image, and the selection
        // admits only these two types.
        boolean video = cursor.getInt(5) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        MediaModel model = video ? new VideoModel() : new MediaModel();
        Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        model.setUri(ContentUris.withAppendedId(base, cursor.getLong(0)).toString());
        model.setFilePath(cursor.getString(1));
        model.setMimeType(cursor.getString(2));
        model.setSize(cursor.getLong(3));
        model.setAlbumId(cursor.getLong(4));
        if (video) {
            ((VideoModel) model).setDuration(cursor.getLong(6));
        }
        return model;
    }
}

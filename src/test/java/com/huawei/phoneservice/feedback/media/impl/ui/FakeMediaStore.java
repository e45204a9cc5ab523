/*
 * Serves media rows to the code under test as a ContentProvider registered under the authority
 * media. The rows sit in a table named files in an in-memory SQLite database. Tests call install,
 * then add rows. Both query overloads read that table whatever the URI, and the Bundle overload
 * turns ContentResolver query arguments into a selection, a sort order and a LIMIT clause. The
 * write methods change nothing.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import org.robolectric.Robolectric;

/** The host's media store for tests: rows of the files table in an in-memory database. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Set only in onCreate, which install triggers, so add and query need install to have run
     * first.
     */
    private SQLiteDatabase db;

    static FakeMediaStore install() {
        return Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each install starts from an empty table.
        db = SQLiteDatabase.create(null);
        // Column names follow MediaStore's files table, so projections and selections written for
        // the platform store work here.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size INTEGER,"
                + " bucket_id INTEGER, media_type INTEGER, duration INTEGER, date_modified INTEGER)");
        return true;
    }

    /** Row id (newest first by id), in bucket, image or video. */
    void add(int id, long bucket, boolean video) {
        // Worked example: id 3, bucket 7, image gives _data /sdcard/DCIM/3.jpg, image/jpeg, size
        // 1003, media_type 1 (3 marks video, as in MediaStore), duration 0 and date_modified 997;
        // a higher id gets an earlier date_modified.
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", "/sdcard/DCIM/" + id + (video ? ".mp4" : ".jpg"));
        row.put("mime_type", video ? "video/mp4" : "image/jpeg");
        row.put("_size", 1000 + id);
        row.put("bucket_id", bucket);
        row.put("media_type", video ? 3 : 1);
        row.put("duration", video ? 5000 : 0);
        row.put("date_modified", 1000 - id);
        db.insert("files", null, row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        // Paging applies only when QUERY_ARG_LIMIT is present; the offset defaults to 0 through
        // getInt, and SQLite reads "offset,count", so offset 40 with limit 40 gives "40,40", the
        // rows after the first forty.
        String limit = args.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? args.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + args.getInt(ContentResolver.QUERY_ARG_LIMIT)
                : null;
        // Selection, its arguments and sort order come from the Bundle keys ContentResolver uses;
        // an absent key gives null, which SQLiteDatabase treats as no clause.
        return db.query("files", projection, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The older overload has no paging and returns every matching row.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * getType and insert give null and delete and update report zero rows, so rows enter only
     * through add.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

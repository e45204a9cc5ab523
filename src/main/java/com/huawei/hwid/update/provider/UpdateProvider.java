/*
 * Exposes files to other apps as content URIs through a provider that must not be exported and
 * must grant URI permissions. Every operation and both static helpers go through one shared
 * UpdateFileHelper, which maps files to URIs and back. Each static entry point calls init with a
 * Context before the lookup, and attachInfo does the same. query returns one row of name and size,
 * getType derives a MIME type from the file extension, openFile parses a mode string into
 * descriptor flags, delete removes the file, and insert and update always throw.
 */
package com.huawei.hwid.update.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class UpdateProvider extends ContentProvider {
    /**
     * Columns that query returns when the caller passes a null projection.
     */
    private static final String[] DEFAULT_PROJECTION = new String[] {
            "_display_name",
            "_size"
        };

    /**
     * Static, so the static helpers and the provider instance share it; the static helpers call
     * init themselves, so they work from any Context.
     */
    private static UpdateFileHelper helper = new UpdateFileHelper();

    public static Uri getUriForFile(Context context, String authority, File file) {
        helper.init(context);
        return helper.getUriForFile(file, authority);
    }

    public static File getFileForUri(Context context, String uriWithPath) {
        helper.init(context);
        return helper.getFileForPath(uriWithPath);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        // Startup fails with SecurityException unless the provider is not exported and grants URI
        // permissions; only that case initialises the helper.
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        } else if (info.grantUriPermissions) {
            helper.init(context);
        } else {
            throw new SecurityException("Provider must grant uri permissions");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        String path = helper.getFileForUri(uri).getName();
        // For example "update.apk" looks up "apk" in MimeTypeMap; a name with no dot, or an
        // extension the map does not know, falls back to application/octet-stream.
        int lastDot = path.lastIndexOf('.');
        if (lastDot >= 0) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(lastDot + 1));
            if (!TextUtils.isEmpty(mimeType)) {
                return mimeType;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = helper.getFileForUri(uri);
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        // i counts only recognised columns, and unknown names are skipped; for projection
        // {"_size", "title"} the cursor gets the single column "_size".
        int i = 0;
        for (String col : projection) {
            if ("_display_name".equals(col)) {
                cols[i] = "_display_name";
                values[i] = file.getName();
                i++;
            } else if ("_size".equals(col)) {
                cols[i] = "_size";
                values[i] = file.length();
                i++;
            }
        }
        // The arrays are trimmed to the i filled slots, and the cursor always holds exactly one
        // row.
        MatrixCursor cursor = new MatrixCursor(copyStrings(cols, i), 1);
        cursor.addRow(copyObjects(values, i));
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports 1 when File.delete succeeds and 0 otherwise; selection and its arguments are
        // ignored.
        return helper.getFileForUri(uri).delete() ? 1 : 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(helper.getFileForUri(uri), parseMode(mode));
    }

    // Maps a file mode string to ParcelFileDescriptor mode flags.
    private static int parseMode(String mode) {
        // Any mode not listed here, including null, throws IllegalArgumentException. Every write
        // mode adds MODE_CREATE, and "w" truncates just as "wt" does.
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_APPEND;
        }
        if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        }
        if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        throw new IllegalArgumentException("Invalid mode: " + mode);
    }

    /**
     * Keeps only the first newLen entries; query uses it to drop the empty slots left by
     * unrecognised columns.
     */
    private static String[] copyStrings(String[] original, int newLen) {
        String[] result = new String[newLen];
        System.arraycopy(original, 0, result, 0, newLen);
        return result;
    }

    private static Object[] copyObjects(Object[] original, int newLen) {
        Object[] result = new Object[newLen];
        System.arraycopy(original, 0, result, 0, newLen);
        return result;
    }
}

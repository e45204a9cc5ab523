/*
 * Checks a content provider that shares files from app storage. A file under getFilesDir becomes a
 * content URI with a files root segment. The file is read back through the ContentResolver with
 * its name and size columns, then mapped back to its canonical File. The second test checks the
 * refusals: a file outside any root, a URI whose encoded path climbs out of the root, and a
 * provider declared as exported.
 */
package com.huawei.hwid.update.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UpdateProviderTest {
    /**
     * The resolver routes content URIs by this authority, so it must match both the ProviderInfo
     * the provider is created with and the URIs built below.
     */
    private static final String AUTHORITY = "com.huawei.android.findmyphone.hwid.updateSdk.fileProvider";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the manifest entry by hand; only exported changes between the two tests, and
     * grantUriPermissions stays on.
     */
    private static ProviderInfo info(boolean exported) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = exported;
        info.grantUriPermissions = true;
        return info;
    }

    @Test
    public void servesAFileOfItsOwnStorageThroughAContentUri() throws Exception {
        // Creating the provider with this info registers it under AUTHORITY, which is what lets
        // the resolver calls below reach it.
        Robolectric.buildContentProvider(UpdateProvider.class).create(info(false));
        File file = new File(context.getFilesDir(), "update/app.apk");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("package".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = UpdateProvider.getUriForFile(context, AUTHORITY, file);
        // The URI is the authority, then the root name files, then the path relative to
        // getFilesDir.
        assertEquals("content://" + AUTHORITY + "/files/update/app.apk", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] data = new byte[16];
            // The 16-byte buffer is larger than the 7-byte file, so one read returns it all and
            // its count bounds the string.
            assertEquals("package", new String(data, 0, in.read(data), StandardCharsets.UTF_8));
        }
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // _display_name is the file's last name segment and _size its length, the seven bytes
            // of the UTF-8 word written above.
            assertEquals("app.apk", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals(7, cursor.getLong(cursor.getColumnIndex("_size")));
        }
        // The mapping back is compared with the canonical form of the file rather than the path as
        // written.
        assertEquals(file.getCanonicalFile(), UpdateProvider.getFileForUri(context, uri.toString()));
    }

    @Test
    public void refusesPathsOutsideItsRootsAndAnExportedDeclaration() {
        assertThrows(IllegalArgumentException.class,
                () -> UpdateProvider.getUriForFile(context, AUTHORITY, new File("/etc/hosts")));
        // The %2F-encoded .. segments decode to a path leaving the files root; this must throw
        // SecurityException instead of resolving to a file.
        assertThrows(SecurityException.class, () -> UpdateProvider.getFileForUri(context,
                "content://" + AUTHORITY + "/files/..%2F..%2F..%2Fetc%2Fhosts"));
        // Creating the provider with exported set to true must fail with SecurityException.
        assertThrows(SecurityException.class,
                () -> Robolectric.buildContentProvider(UpdateProvider.class).create(info(true)));
    }
}

package common;

import android.Manifest;
import android.os.Build;

/**
 * The permissions the launch screen asks for before it goes on.
 */
public final class PermissionConstants {
    /** Storage access; from Android 13 on, the system grants it per media type only. */
    public static final String[] STORAGE_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[] {Manifest.permission.READ_MEDIA_IMAGES}
            : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionConstants() {
    }
}

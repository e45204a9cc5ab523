/*
 * Declares GET_ACCOUNTS as the single permission and offers static checks built on
 * RequestPermissionsActivityBase. checkPermissions may start this activity to request it, while
 * hasPermissions only reports whether it is granted.
 */
package com.huawei.android.findmyphone.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class RequestPermissionsActivity extends RequestPermissionsActivityBase {
    /**
     * The same array serves as both the special and the required permissions.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS};

    @Override
    protected String[] getSpecialPermissions() {
        return PERMISSIONS;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return PERMISSIONS;
    }

    public static boolean checkPermissions(Activity activity) {
        // Below Android M there is no runtime grant, so both checks report true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // Returns the base class's result, which may start this activity when the permission
            // is missing.
            return startActivityIfNotGranted(activity, PERMISSIONS, RequestPermissionsActivity.class);
        }
    }

    public static boolean hasPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return RequestPermissionsActivityBase.arePermissionsGranted(context, PERMISSIONS);
        }
    }
}

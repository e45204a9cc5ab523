/*
 * Sends the user through runtime-permission prompts before returning to the screen that needed
 * them. A gated screen calls startActivityIfNotGranted, which starts a subclass of this base only
 * when a permission is missing, hands over the caller's intent in the "previous_intent" extra and
 * finishes the caller. On a fresh start the subclass asks the platform for its missing required
 * permissions, or for its special permissions when none are missing. A denied special permission,
 * or an empty or unusable result, opens an external permission-manager screen. When grants are
 * acceptable, or when that screen returns, the saved intent is relaunched and this activity
 * finishes.
 */
package com.huawei.android.findmyphone.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.HwLog;

public abstract class RequestPermissionsActivityBase extends Activity {
    /**
     * Request code that onActivityResult uses to recognise the return from the permission-manager
     * screen.
     */
    private static final int RESULT_HWSYSMGR_PERMISSIONS = 100;

    /**
     * Intent of the gated screen, read from the "previous_intent" extra; it stays null when the
     * extra is absent or reading it throws.
     */
    private Intent previousIntent = null;

    /**
     * Permissions checked on start; any not yet granted are requested together in one dialog.
     */
    protected abstract String[] getRequiredPermissions();

    /**
     * Permissions whose denial sends the user to the permission manager; the same array is passed
     * to that manager as the set to grant.
     */
    protected abstract String[] getSpecialPermissions();

    /**
     * Returns false and does nothing when every permission is already granted; otherwise it starts
     * activityClass carrying the current intent, finishes the caller and returns true.
     */
    protected static boolean startActivityIfNotGranted(Activity activity, String[] permissions, Class<?> activityClass) {
        if (RequestPermissionsActivity.arePermissionsGranted(activity, permissions))
            return false;

        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("previous_intent", activity.getIntent());
        intent.setPackage("com.huawei.android.findmyphone");
        activity.startActivity(intent);
        // The caller finishes so that its screen is rebuilt from the relaunched intent once
        // permissions are settled.
        activity.finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            try {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    this.previousIntent = ((Intent) bundle.get("previous_intent"));
                }
            } catch (Exception e) {
                HwLog.e("RequestPermissionsActivityBase", "get mPreviousActivityIntent exception");
            }
        } else {
            // With no intent, no permissions are requested at all.
            return;
        }
        // Only a fresh start asks; a recreated activity has a saved state and does not show the
        // dialog a second time.
        if (null == savedInstanceState) {
            requestMissingPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as a failure, which the platform delivers when the request
        // is interrupted.
        if ((permissions == null || permissions.length <= 0) || !areGrantsAcceptable(permissions, grantResults)) {
            requestHwPermissionManager();
        } else if (null != this.previousIntent) {
            // setFlags replaces whatever flags the saved intent carried with only NO_ANIMATION.
            this.previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.previousIntent.setPackage("com.huawei.android.findmyphone");
            startActivity(this.previousIntent);
            finish();
        } else {
            requestHwPermissionManager();
        }
    }

    /**
     * Stops at the first permission that is not granted; an empty array yields true.
     */
    protected static boolean arePermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * Only special permissions must be granted, and other denials are tolerated. Example: the
     * dialog covers A and B, special is {B}, A is denied and B is granted, so the result is true.
     * grantResults is read at the same index as permissions.
     */
    private boolean areGrantsAcceptable(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if ((grantResults[i] != PackageManager.PERMISSION_GRANTED) && (isSpecialPermission(permissions[i]))) {
                return false;
            }
        }
        return true;
    }

    private boolean isSpecialPermission(String permission) {
        List<String> specialPermissionList = Arrays.asList(getSpecialPermissions());
        return specialPermissionList.contains(permission);
    }

    private void requestMissingPermissions() {
        ArrayList<String> permissionsMissing = new ArrayList<>();
        String[] requiredPermissions = getRequiredPermissions();
        for (String permission : requiredPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsMissing.add(permission);
            }
        }
        // Even when every required permission is held, a dialog is still shown for the special
        // list, so onRequestPermissionsResult always runs and drives the handoff.
        if (permissionsMissing.size() == 0) {
            requestPermissions(getSpecialPermissions(), 1);
        } else {
            String[] permissionsMissingArray = new String[permissionsMissing.size()];
            permissionsMissingArray = permissionsMissing.toArray(permissionsMissingArray);
            requestPermissions(permissionsMissingArray, 1);
        }
    }

    private void requestHwPermissionManager() {
        Intent intent = new Intent("huawei.intent.action.REQUEST_PERMISSIONS");
        intent.setPackage("com.huawei.systemmanager");
        intent.putExtra("KEY_HW_PERMISSION_ARRAY", getSpecialPermissions());
        intent.putExtra("KEY_HW_PERMISSION_PKG", getPackageName());
        try {
            startActivityForResult(intent, RESULT_HWSYSMGR_PERMISSIONS);
        } catch (ActivityNotFoundException e) {
            HwLog.logException(HwLog.defaultTag(), "ShowPhoneManagerDialog ActivityNotFoundException: Exception", e);
            // If the manager cannot be started, the activity finishes without relaunching the
            // saved intent.
            finish();
        } catch (Exception e) {
            HwLog.logException(HwLog.defaultTag(), "ShowPhoneManagerDialog checkAndRequestPermission: Exception", e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: the saved intent is relaunched whatever the user chose
        // on the manager screen.
        if (requestCode == RESULT_HWSYSMGR_PERMISSIONS) {
            if (null != this.previousIntent) {
                this.previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                this.previousIntent.setPackage("com.huawei.android.findmyphone");
                startActivity(this.previousIntent);
                finish();
            } else {
                finish();
            }
            HwLog.d(HwLog.defaultTag(), "onActivityResult: Permission is granted");
        }
    }
}

/*
 * Checks and requests two permissions for an activity: writing to external storage and drawing
 * over other apps. Below Android M the canDrawOverlays check reports true and the request methods
 * do nothing.
 */
package com.zenretia.carebears.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    public static boolean hasStoragePermission(Activity activity) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String perm : perms) {
            // Returns false at the first permission not granted. The array holds one entry.
            if (activity.checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean canDrawOverlays(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    public static void requestStoragePermission(Activity activity) {
        requestPermissionsCompat(activity);
    }

    private static void requestPermissionsCompat(Activity activity) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result comes back to the activity's permission callback under request code 201,
            // which the activity must match.
            activity.requestPermissions(perms, 201);
        }
    }

    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            // Opens the system overlay settings page for this package, and the outcome reaches
            // onActivityResult under request code 204. The request is skipped when the permission
            // is already held.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 204);
        }
    }
}

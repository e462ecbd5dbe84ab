/*
 * Wraps the AndroidX compat calls for checking and requesting runtime permissions.
 */
package com.welralia.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission check and request; the answer goes to the activity's
 * onRequestPermissionsResult.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        // Only an exact PERMISSION_GRANTED counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Returns at once; the user's answer arrives later with this requestCode, which the
        // activity must match.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

/*
 * Runs the runtime-permission flow around a PermissionHandlerIntf callback. onPermissionRequest
 * either reports success at once, when nothing is missing, or asks Android for the missing
 * permissions through the given Fragment or Activity. The system answer arrives later in the
 * host's result callback, which must pass it to handlePermissionResponse with the same request
 * code so the callback gets onPermissionGranted or onPermissionRejected.
 */
package com.torrarex.fomobility.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torrarex.fomobility.intf.PermissionHandlerIntf;

import java.util.Iterator;
import java.util.List;

public class PermissionHandler {

    public static void onPermissionRequest(Context context, Object source,
                                           PermissionHandlerIntf permissionHandlerIntf,
                                           List<String> permissions, int requestCode) {

        if (PermissionHandler.isPermissionListGranted(context, permissions)) {
            permissionHandlerIntf.onPermissionGranted();
        } else {
            // If source is neither a Fragment nor an Activity, nothing is requested and no
            // callback runs.
            if (source instanceof Fragment) {
                ((Fragment) source).requestPermissions(permissions.toArray(new String[0]), requestCode);
            } else if (source instanceof Activity) {
                ActivityCompat.requestPermissions(
                        ((Activity) source),
                        permissions.toArray(new String[0]),
                        requestCode);
            }
        }
    }

    /**
     * This mutates the caller's list, leaving only the permissions still missing. The list must
     * support Iterator.remove.
     */
    private static boolean isPermissionListGranted(Context context, List<String> permissions) {
        // Below API 23 permissions are granted at install time, so the list is treated as fully
        // granted and left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Iterator<String> iterator = permissions.iterator();
            while (iterator.hasNext()) {
                if (ContextCompat.checkSelfPermission(context, iterator.next()) == PackageManager.PERMISSION_GRANTED) {
                    iterator.remove();
                }
            }
            if (permissions.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean handlePermissionResponse(int expectedRequestCode,
                                                   int requestCode, int[] grantResults,
                                                   PermissionHandlerIntf permissionHandlerIntf) {

        boolean permissionResultProcessed;

        // Returning false for another request code lets the caller pass the result to other
        // handlers.
        if (requestCode == expectedRequestCode) {

            // An empty grantResults array means the request was cancelled or interrupted: neither
            // callback runs (HomeScreenActivity's onPermissionRejected would ask again at once).
            if (grantResults.length == 0) {
                return true;
            }
            boolean allPermissionGranted = true;

            // A single denial is enough to reject: for example, {GRANTED, DENIED} calls
            // onPermissionRejected.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) {
                    allPermissionGranted = false;
                    break;
                }
            }

            if (allPermissionGranted) {
                permissionHandlerIntf.onPermissionGranted();
            } else {
                permissionHandlerIntf.onPermissionRejected();
            }

            permissionResultProcessed = true;

        } else {
            permissionResultProcessed = false;
        }

        return permissionResultProcessed;
    }
}

/*
 * Requests runtime permissions and reports the outcome as an int array to a callback, one entry
 * per permission. Incognito builds deny every permission at once without asking. If all
 * permissions are already granted, every entry is granted at once. Otherwise a PermissionRequest
 * is stored in pendingRequests and the system dialog is shown, with that entry's list index as the
 * request code.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionManager {
    /**
     * Static list shared by every caller; the position of each entry is its request code.
     */
    public static ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();

    public interface PermissionCallback {
        void onPermissionResult(int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // In both shortcuts the callback runs synchronously, before this method returns.
        if (LemonUtilities.isIncognitoBuild()) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < results.length; ++i) {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
            callback.onPermissionResult(results);
            return;
        }

        // A single permission that is not yet granted is enough to ask for the whole array.
        boolean anyUndetermined = false;
        for (String p : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, p)) {
                anyUndetermined = true;
                break;
            }
        }

        if (!anyUndetermined) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < results.length; ++i) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            callback.onPermissionResult(results);
            return;
        }

        PermissionRequest request = new PermissionRequest(callback);
        pendingRequests.add(request);
        // The list index serves as the request code. Answered entries are nulled, not removed, so
        // indexes stay stable while the list grows.
        ActivityCompat.requestPermissions(activity, permissions, pendingRequests.indexOf(request));
    }
}

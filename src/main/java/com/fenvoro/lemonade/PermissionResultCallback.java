/*
 * Maps a permission result to a status for the page. Only the first grant result counts: granted
 * gives 0, and anything else, including an empty array, gives 2.
 */
package com.fenvoro.lemonade;

import android.content.pm.PackageManager;

public final class PermissionResultCallback implements PermissionManager.PermissionCallback {
    public final PuffinPage page;
    public final int requestId;
    public final int[] resourceIds;

    public PermissionResultCallback(PuffinPage page, int requestId, int[] resourceIds) {
        this.page = page;
        this.requestId = requestId;
        this.resourceIds = resourceIds;
    }

    @Override
    public final void onPermissionResult(int[] grantResults) {
        int status;
        // Example: {GRANTED, DENIED} gives 0, while {} gives 2.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            status = 0;
        } else {
            status = 2;
        }

        page.respondPermissions(requestId, status, resourceIds);
    }
}

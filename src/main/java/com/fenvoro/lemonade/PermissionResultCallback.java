package com.fenvoro.lemonade;

import android.content.pm.PackageManager;

public final class PermissionResultCallback implements PermissionManager.PermissionCallback {
    public final PuffinPage page;
    public final int nativeID;
    public final int[] dialogActions;

    public PermissionResultCallback(PuffinPage page, int nativeID, int[] dialogActions) {
        this.page = page;
        this.nativeID = nativeID;
        this.dialogActions = dialogActions;
    }

    /**
     * Only the first grant result counts. An empty result counts as denied. 0 means accepted and 2
     * means refused.
     */
    @Override
    public final void onPermissionResult(int[] grantResults) {
        int accepted;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            accepted = 0;
        } else {
            accepted = 2;
        }

        page.respondPermissions(nativeID, accepted, dialogActions);
    }
}

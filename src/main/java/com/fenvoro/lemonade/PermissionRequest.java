/*
 * Holds the callback for one pending permission request.
 */
package com.fenvoro.lemonade;

public final class PermissionRequest {
    public PermissionManager.PermissionCallback callback;

    public PermissionRequest(PermissionManager.PermissionCallback callback) {
        this.callback = callback;
    }
}

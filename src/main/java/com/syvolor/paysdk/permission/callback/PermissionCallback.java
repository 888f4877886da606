package com.syvolor.paysdk.permission.callback;

/**
 * Answer of the system permission dialog (PermissionFragment).
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}

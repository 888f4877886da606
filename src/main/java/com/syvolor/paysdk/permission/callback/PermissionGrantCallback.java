package com.syvolor.paysdk.permission.callback;

/**
 * Result of a permission request made through PermissionRequester. onComplete is called when the
 * SDK's settings dialog closes; unless overridden it counts as granted.
 */
public abstract class PermissionGrantCallback {

    public abstract void onGranted();

    public void onComplete() {
        onGranted();
    }
}

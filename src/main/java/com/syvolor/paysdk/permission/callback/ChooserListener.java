package com.syvolor.paysdk.permission.callback;

/**
 * A PermissionGrantCallback that also hears a refusal. onCancel is called when the player closes
 * the SDK's settings dialog with its cancel button; unless overridden it counts as denied.
 */
public abstract class ChooserListener extends PermissionGrantCallback {

    public abstract void onDenied();

    public void onCancel() {
        onDenied();
    }
}

package com.syvolor.paysdk.permission.task;

import android.content.Context;

import com.syvolor.paysdk.permission.PermissionDialog;
import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;

/**
 * Asks through the SDK's own dialog, which explains the need and leads to the app's settings.
 */
public final class SettingsDialogTask extends BasePermissionTask {

    @Override
    public final void requestPermission(Context context, PermissionGrantCallback callback) {
        PermissionDialog.showPermissionDialog(context, getRequest(), callback);
    }
}

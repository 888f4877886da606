package com.syvolor.paysdk.permission.callback;

import android.content.Context;

import com.syvolor.paysdk.permission.task.request.BasePermissionRequest;

/**
 * The way a request asks: the system dialog first (PermissionTask) or the SDK's settings dialog
 * (SettingsDialogTask). A request links itself with setRequest and asks through handleRequest.
 */
public interface PermissionHandler {
    void setRequest(BasePermissionRequest request);

    void handleRequest(Context context, PermissionGrantCallback callback);
}

/*
 * Static checks that the identity holders consult. isAccepted reads cachedFlag, which nothing in
 * this class assigns, so it returns false while the flag stays null; isDeclined is its inverse.
 */
package com.syvolor.paysdk.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.syvolor.bridge.AppContextProvider;

public final class PermissionChecker {
    private static Boolean cachedFlag = null;

    public static boolean isAccepted() {
        if (cachedFlag == null) {
            return false;
        }
        return cachedFlag;
    }

    public static boolean isDeclined() {
        return !isAccepted();
    }

    public static boolean isServiceReady() {
        return AppContextProvider.getInstance().isReady();
    }

    public static boolean hasStoragePermission(Context context) {
        // Returns true only when ContextCompat reports PERMISSION_GRANTED for external-storage
        // writes.
        int ret = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
        return ret == PackageManager.PERMISSION_GRANTED;
    }
}

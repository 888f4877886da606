package com.syvolor.paysdk.permission.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanvevex.common.util.LogUtil;

/**
 * Opens this app's page of the system settings, where the player can grant a refused permission.
 */
public final class SettingsLauncher {

    public static void launchSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}

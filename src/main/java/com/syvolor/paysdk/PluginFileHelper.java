package com.syvolor.paysdk;

import android.content.Context;

import java.io.File;

/**
 * Paths of the SDK's files under the app's data directory; PLUGIN_APK is the downloaded core
 * package (the version manager's corePkgPath).
 */
public final class PluginFileHelper {
    public static final String PLUGIN_APK = "demokit" + File.separator + "demokit_core.apk";

    private PluginFileHelper() {
    }

    public static String getPath(Context context, String relativePath) {
        return PathConfig.getRootDir(context) + File.separator + relativePath;
    }
}

/*
 * Builds storage paths: the app's private data directory is the root, and a fixed-name
 * subdirectory inside it holds content.
 */
package com.syvolor.paysdk;

import android.content.Context;

import com.syvolor.common.IPublic;

import java.io.File;

public class PathConfig implements IPublic {
    public static final String ROOT_DIR_NAME = "gamiplay";

    public static String getRootDir(Context context) {
        return context.getApplicationInfo().dataDir;
    }

    public static String getContentDir(Context context) {
        // A data directory D yields D/gamiplay.
        return getRootDir(context) + File.separator + ROOT_DIR_NAME;
    }
}

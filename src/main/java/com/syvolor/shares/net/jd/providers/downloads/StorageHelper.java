package com.syvolor.shares.net.jd.providers.downloads;

import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps files shared with other apps of the same publisher: the root of the
 * external storage.
 */
public final class StorageHelper {

    public static File getBaseDirectory() {
        return Environment.getExternalStorageDirectory();
    }
}

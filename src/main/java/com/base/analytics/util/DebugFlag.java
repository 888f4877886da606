/*
 * Decides once per process whether debug logging is on by checking for a marker file in a fixed
 * folder on external storage, and caches the answer. enableDebugIfMarked sets the Logger level to
 * 0 when the flag is set and swallows any error along the way.
 */
package com.base.analytics.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Debug logging is switched on when a marker file exists on external storage.
 */
public class DebugFlag {
    private static final String MARKER_DIR_NAME = "ees";
    private static final String MARKER_FILE_NAME = "eesdag";
    private static Boolean cachedFlag = null;
    private static final String DEBUG_INFO_NAME = "debug_info";
    private static final String DEBUG_INFO_LAST_START_LOG_NAME = "debug_info_last_start_log";

    private final String prefName = "ofni_gubed_pref";
    private final String prefKey = "state";

    public DebugFlag() {
    }

    private static File getMarkerFile() {
        File rootDir = Environment.getExternalStorageDirectory();
        File dir = new File(rootDir, "ees");
        // Creates the folder as a side effect when it is absent, even though only the file's
        // existence is read.
        if (!dir.exists()) {
            dir.mkdir();
        }

        return new File(dir, "eesdag");
    }

    public static boolean isDebugEnabled(Context context) {
        if (cachedFlag == null) {
            // If the file check throws, cachedFlag stays null and the unboxing below throws in
            // turn; enableDebugIfMarked catches that.
            detectMarker(context);
        }

        return cachedFlag.booleanValue();
    }

    public static void enableDebugIfMarked(Context context) {
        try {
            if (isDebugEnabled(context)) {
                Logger.setLogLevel(0);
            }
        } catch (Exception ignore) {
        }

    }

    private static void detectMarker(Context context) {
        try {
            File markerFile = getMarkerFile();
            cachedFlag = new Boolean(markerFile.exists());
        } catch (Exception ignore) {
        }

    }
}

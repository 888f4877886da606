// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (agconnect-core, not on Maven
// Central): keeps the overlay the caller hands it; reads it only when a test asks.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;
    private LazyInputStream overlay;

    private AGConnectServicesConfig() {
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    public void overlayWith(LazyInputStream input) {
        overlay = input;
    }

    /** The overlay's text, or null when there is none or it cannot be opened. */
    public String readOverlay() throws IOException {
        InputStream in = overlay == null ? null : overlay.loadInputStream();
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

/*
 * Decodes a bitmap from an app asset path and returns null if opening or decoding fails; the
 * stream is closed whenever it was opened.
 */
package com.syvolor.shares.net.shares.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmapLoader {

    public static Bitmap loadFromAssets(Context ctx, String assetsPath) {
        Bitmap bmp = null;
        InputStream stm = null;
        try {
            AssetManager am = ctx.getAssets();
            stm = am.open(assetsPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The source is marked as high density (240 dpi) with scaling on, so
            // decodeResourceStream rescales to the density of the Resources from
            // DynamicAPK.getResources. For example, at 480 dpi a 100-pixel-wide asset comes out
            // 200 pixels wide.
            opts.inDensity = DisplayMetrics.DENSITY_HIGH;
            opts.inScaled = true;
            bmp = BitmapFactory.decodeResourceStream(DynamicAPK.getResources(ctx), null, stm, null, opts);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(e);
        } finally {
            if (stm != null) {
                try {
                    stm.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bmp;
    }
}

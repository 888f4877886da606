/*
 * Reads screen density and pixel size from the context's DisplayMetrics, returning density 1.0 or
 * size 0 when reading throws. It also looks up the status bar height from the platform's
 * "status_bar_height" dimension.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static float getDensity(Context context) {
        float density = 1.0f;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // The freshly allocated metrics are replaced at once by the Resources instance, so
            // only that instance's values are read.
            dm = context.getResources().getDisplayMetrics();
            density = dm.density;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return density;
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        int height = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            height = dm.heightPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * The status bar height, below which a window at the top is placed; 0 when unknown.
     */
    public static int getTopOffset(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, which yields the 0
        // fallback. Otherwise the size is converted to pixels for this device.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

}

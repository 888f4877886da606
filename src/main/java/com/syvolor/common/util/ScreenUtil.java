/*
 * Reads display density and pixel width and height from the Context's Resources, catching any
 * Throwable, such as a null Context, and then returning 1.0 or 0.
 */
package com.syvolor.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 *屏幕相关
 */
public class ScreenUtil {
    //获得屏幕密度
    public static float getDensity(Context context){
        // A default of 1.0 means one pixel per dp, so scaling by it leaves values unchanged.
        float density = 1.0f;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            density = context.getResources().getDisplayMetrics().density;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return density;
    }

    //获得屏幕宽度
    public static int getScreenWidth(Context context){
        // Stays 0 on failure, a value no real screen reports.
        int screenWidth = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Width in pixels for the current configuration, so it changes with rotation.
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return screenWidth;
    }

    //获得屏幕高度
    public static int getScreenHeight(Context context){
        int screenHeight = 0;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return screenHeight;
    }
}

/*
 * Small bitmap helpers: one extracts the Bitmap behind a Drawable and one resizes a Bitmap.
 */
package com.lanvevex.common.system;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class BitmapUtil {

    private static HashMap<Integer, SoftReference<Bitmap>> iconCache = new HashMap<Integer, SoftReference<Bitmap>>();
    
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Stays null for a null drawable or for any Drawable that is not a BitmapDrawable.
        Bitmap result = null;
        if(drawable != null){
            if(drawable instanceof BitmapDrawable){
                result = ((BitmapDrawable)drawable).getBitmap();
            }
        }
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight)
    {
        // Passing false turns off bilinear filtering, so scaling picks nearest pixels.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }
}

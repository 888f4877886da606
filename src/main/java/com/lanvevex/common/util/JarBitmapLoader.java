/*
 * Decodes an image from the app's assets by path, returning null when opening or decoding fails;
 * the stream is closed in every case.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class JarBitmapLoader {

	public static Bitmap loadBitmapByName(Context mContext, String bitmap_name) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = mContext.getAssets().open(bitmap_name);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Declaring the source as high density with inScaled lets decodeResourceStream scale
			// the image to the screen density taken from the Resources.
			opts.inDensity = DisplayMetrics.DENSITY_HIGH;
			opts.inScaled = true;
			bitmap = BitmapFactory
					.decodeResourceStream(mContext.getResources(), null, is,
							null, opts);
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.e(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtil.e(e);
				}
			}
		}
		return bitmap;
	}

}

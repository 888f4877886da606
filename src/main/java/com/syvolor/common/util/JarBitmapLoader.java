/*
 * Decodes an image from the app's assets as if drawn at 240 dpi, so Android rescales it to the
 * screen density; any failure gives null.
 */
package com.syvolor.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvevex.common.util.LogUtil;

import java.io.InputStream;

/**
 * 加载jar包内的bitmap
 *
 */
public class JarBitmapLoader {
	/**
	 * 根据assets目录下文件名称加载图片
	 * */
	public static Bitmap loadBitmapByName(Context context, String bitmap_name) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(bitmap_name);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decodeResourceStream takes the target density from the resources' display metrics,
			// so a 240 dpi image on a 480 dpi screen comes out twice as wide and tall.
			options.inDensity = 240;//设置该bitmap的像素分布密度==资源图片的像素密度==px基准资源每英寸多少个像素
			options.inScaled = true;
			bitmap = BitmapFactory.decodeResourceStream(context.getResources(), null, inputStream, null, options);
		} catch (Throwable th) {
			th.printStackTrace();
			LogUtil.e(th);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}

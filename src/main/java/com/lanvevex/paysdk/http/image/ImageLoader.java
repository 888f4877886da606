package com.lanvevex.paysdk.http.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvevex.common.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image from a URL, on the calling thread. getBitmap is null when the download or the
 * decoding failed.
 */
public final class ImageLoader {
    private final Bitmap bitmap;

    private ImageLoader(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageLoader load(Context context, String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            InputStream in = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new ImageLoader(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

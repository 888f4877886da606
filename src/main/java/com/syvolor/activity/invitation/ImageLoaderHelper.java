/*
 * Sets up the Universal Image Loader once per process and offers display options and memory-cache
 * keys that match that setup. A single lazily created instance holds the configuration, the
 * display options, a ready flag and a cached reflected method. init builds the configuration,
 * registers it with ImageLoader, then builds the display options and sets the flag that
 * getDisplayOptions checks. getImageKey sizes an ImageView against the configuration's max image
 * size, read through reflection, and forms a key with the library's memory-cache key builder, so
 * it depends on init having run.
 */
package com.syvolor.activity.invitation;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lanvevex.common.util.ReflactUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syvolor.activity.invite.HttpImageDownloader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds the image loader setup for the whole process. init must run before getImageKey, which
 * reads loaderConfig.
 */
public final class ImageLoaderHelper {

    ImageLoaderConfiguration loaderConfig;
    DisplayImageOptions displayOptions;
    boolean initialized = false;

    /**
     * Reflected getter for the configuration's max image size, looked up on the first
     * getMaxImageSize call and reused afterwards.
     */
    Method mMaxImageSize;
    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once under the JVM's class-initialization rules.
     */
    private static final class InstanceHolder {
        static final ImageLoaderHelper INSTANCE = new ImageLoaderHelper();
    }

    public static ImageLoaderHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void init(Context context) {
        // Locks on the instance so concurrent init calls build and register their configurations
        // one after another.
        synchronized (this) {
            File cacheDir = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(),
                    "imageloader/Cache");
            // The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes, LIFO serves the most
            // recently queued requests first, and the disc cache under cacheDir has no size limit.
            loaderConfig = new ImageLoaderConfiguration.Builder(context)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .discCache(new UnlimitedDiscCache(cacheDir))
                    .imageDownloader(new HttpImageDownloader(context))
                    .build();
            ImageLoader.getInstance().init(loaderConfig);
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Set only after both the configuration and the display options exist.
            initialized = true;
        }
    }

    public DisplayImageOptions getDisplayOptions() {
        // Null until init has completed.
        return initialized ? displayOptions : null;
    }

    public String getImageKey(String url, ImageView imageView) {
        ImageSize imageSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView),
                getMaxImageSize(loaderConfig));
        // Gives an empty string instead of null when no target size comes back.
        return imageSize == null ? "" : MemoryCacheUtils.generateKey(url, imageSize);
    }

    // Reads the configuration's max image size through reflection.
    private ImageSize getMaxImageSize(ImageLoaderConfiguration imageLoaderConfiguration) {
        // The reflective lookup happens only while the cached method is still unset.
        if (mMaxImageSize == null) {
            mMaxImageSize = ReflactUtil.getMethod(ImageLoaderConfiguration.class, "getMaxImageSize");
        }

        ImageSize imageSize = null;
        try {
            // On an access or invocation failure the stack trace is printed and null is returned.
            imageSize = (ImageSize) mMaxImageSize.invoke(imageLoaderConfiguration);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return imageSize;
    }


}

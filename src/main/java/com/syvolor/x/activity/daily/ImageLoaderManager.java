/*
 * Singleton that configures the Universal Image Loader once and supplies matching display options
 * and cache keys. init builds a configuration with a 2 MB LRU memory cache, LIFO task order, an
 * unlimited disk cache and an HttpClient-based downloader. It installs that configuration in the
 * global ImageLoader and builds display options that cache in memory and on disk.
 * getDisplayOptions and generateCacheKey depend on init having run first. Cache keys come from the
 * library's own key function, applied to the URI and a target size bounded by the configuration's
 * maximum image size, which is fetched reflectively.
 */
package com.syvolor.x.activity.daily;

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

import com.syvolor.activity.invite3.FbInviteDialog.HttpClientImageDownloader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ImageLoaderManager
{
	/**
	 * Set last, inside the synchronized block, once the configuration and options exist.
	 */
	boolean initialized = false;
	ImageLoaderConfiguration loaderConfig;
	DisplayImageOptions displayOptions;
	Method maxSizeMethod;

	public static ImageLoaderManager getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/***
	 * 初始化配置
	 */
	public final void init(Context context)
	{
		synchronized (this)
		{
			// The disk cache lives in an "imageloader/Cache" directory resolved from the
			// application context.
			File cacheDir = StorageUtils.getOwnCacheDirectory(context.getApplicationContext(), "imageloader/Cache");
			// 2 * 1024 * 1024 = 2,097,152 bytes of memory cache; only one decoded size per URI is
			// kept, and the most recently queued task runs first.
			loaderConfig = new ImageLoaderConfiguration.Builder(context).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.imageDownloader(new HttpClientImageDownloader(context)).build();
			ImageLoader.getInstance().init(loaderConfig);
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			initialized = true;
		}
	}

	/** 获得显示配置*/
	public final DisplayImageOptions getDisplayOptions()
	{
		// null until init has completed.
		return !initialized ? null : displayOptions;
	}

	/***
	 * 生成指定URL和ImageView对应的缓存key
	 */
	public final String generateCacheKey(String uri, ImageView imageView)
	{
		// Needs init first, because the maximum size comes from loaderConfig; returns an empty
		// string when no target size could be defined.
		ImageSize imageSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView), getMaxImageSize(loaderConfig));
		return imageSize == null ? "" : MemoryCacheUtils.generateKey(uri, imageSize);
	}

	/*** 获得图片配置的最大尺寸 */
	private ImageSize getMaxImageSize(ImageLoaderConfiguration config)
	{
		if (maxSizeMethod == null)
		{
			// The reflective lookup is done once and kept in the field for later calls.
			maxSizeMethod = ReflactUtil.getMethod(ImageLoaderConfiguration.class, "getMaxImageSize");
		}
		ImageSize result;
		try
		{
			// Access or invocation failures are printed and yield a null size.
			result = (ImageSize) maxSizeMethod.invoke(config);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
			result = null;
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/*** 单例模式，持有者模式*/
	private static final class SingletonHolder
	{
		/**
		 * Created when getInstance first loads the holder class.
		 */
		final static ImageLoaderManager INSTANCE = new ImageLoaderManager();
	}
}

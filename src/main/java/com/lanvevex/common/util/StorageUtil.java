/*
 * Measures total and free bytes for the app's own storage directory and for the other mounted
 * volumes, and can pack both into one JSON object. getInnerSDcardPath picks the inner path,
 * getExtSDCardPath lists volumes by reflection, and the two StatFs helpers size each path. Any
 * volume equal to the inner path, or containing it, is skipped, so external results cover only the
 * other volumes. The single-value external methods return the first volume whose result is
 * nonzero, and 0 when there is none.
 */
package com.lanvevex.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储信息工具类
 */
public class StorageUtil {
	/**
	 * 获取SDcard的总大小
	 * 
	 * @param osPath
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getSDcardTotalSize(String osPath) {
		File path = new File(osPath);
		// A missing path returns 0 and never reaches StatFs.
		if (!path.exists()) {
			return 0L;
		}

		StatFs statFs = new StatFs(osPath);
		long blocSize;
		long totalBlocks;
		// On API 18 and up StatFs reports bytes directly. Older levels multiply block size by
		// block count in long arithmetic, e.g. 4096 × 1,000,000 = 4,096,000,000, which is past the
		// int range.
		if (Build.VERSION.SDK_INT >= 18) {
			return statFs.getTotalBytes();
		} else {
			blocSize = statFs.getBlockSize();
			totalBlocks = statFs.getBlockCount();
			return blocSize * totalBlocks;
		}
	}

	/**
	 * 获取SDcard的可用大小
	 * 
	 * @param osPath
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getSDcardAvailableSize(String osPath) {
		File path = new File(osPath);
		if (!path.exists()) {
			return 0L;
		}

		StatFs statFs = new StatFs(osPath);
		// Free space is available blocks times block size, with the same API 18 split as the
		// total.
		if (Build.VERSION.SDK_INT >= 18) {
			return statFs.getAvailableBytes();
		} else {
			long blocSize;
			long availaBlocks;

			if (Build.VERSION.SDK_INT >= 18) {
				availaBlocks = statFs.getAvailableBlocksLong();
			} else {
				availaBlocks = statFs.getAvailableBlocks();
			}

			if (Build.VERSION.SDK_INT >= 18) {
				blocSize = statFs.getBlockSizeLong();
			} else {
				blocSize = statFs.getBlockSize();
			}
			return blocSize * availaBlocks;
		}
	}

	/**
	 * 获取内部存储卡路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getInnerSDcardPath(Context context) {
		// A null context falls back to the external storage root.
		if (context == null) {
			return Environment.getExternalStorageDirectory().getPath();
		}

		String dirExt = "testExterDir";
		try {
			// Creating and deleting the probe tests whether the app's external files directory is
			// usable. Any exception, including a null directory when storage is unmounted, selects
			// the internal data directory instead.
			context.getExternalFilesDir(dirExt).createNewFile();
			context.getExternalFilesDir(dirExt).delete();
			// The parent of the external cache dir is the app's own external data directory, not
			// the volume root.
			return context.getExternalCacheDir().getParentFile().getPath();
		} catch (Exception e) {
			//挂载的sd卡不允许操作时，为了不妨碍操作，返回这个路径
			return context.getFilesDir().getParentFile().getPath();
		}
	}

	/**
	 * 获取外部SDcard路径，可能有多个
	 * 
	 * @param context
	 * @return
	 */
	public static String[] getExtSDCardPath(Context context) {
		StorageManager sm = null;
	  sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

	  Method getVolumePathsMethod;
		try {
			// getVolumePaths is not public, so it is called by reflection. Each caught failure
			// returns null, which callers treat as having no external volumes.
			getVolumePathsMethod = ReflactUtil.getHiddenMethod(StorageManager.class, "getVolumePaths");
			getVolumePathsMethod.setAccessible(true);
		  Object[] params = {};
		  Object invoke = getVolumePathsMethod.invoke(sm, params);  

		  return (String[]) invoke;
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取存储空间信息的json
	 * 
	 * @param context
	 * @return
	 */
	public static JSONObject getStorageInfo(Context context) {
		// A failure in the inner section is printed, and the inner keys after it are left out. The
		// external section still runs.
		JSONObject job = new JSONObject();
		
		String innerSDcardPath = null;
		try {
			innerSDcardPath = getInnerSDcardPath(context);
			job.put("innerSDcardPath", innerSDcardPath);
			
			long innerSDcardTotalSize = getSDcardTotalSize(innerSDcardPath);
			job.put("innerSDcardTotalSize", innerSDcardTotalSize);
			
			long innerSDcardAvailableSize = getSDcardAvailableSize(innerSDcardPath);
			job.put("innerSDcardAvailableSize", innerSDcardAvailableSize);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		JSONArray extSDcardJar = new JSONArray();
		try {
			String[] extSDcardPaths = getExtSDCardPath(context);
			if (extSDcardPaths != null) {
				// A volume is skipped when it equals the inner path or is a directory above it.
				// The separator stops "/storage/sdcard1" from matching an inner path under
				// "/storage/sdcard10".
				for (String path : extSDcardPaths) {
					//与内部的相同就略过，以防有误
					if(!StringUtil.isBlank(innerSDcardPath) && (innerSDcardPath.equals(path) || innerSDcardPath.startsWith(path + File.separator))) {
						//内部的就不放进去
						continue;
					}
					
					JSONObject extSDcard = new JSONObject();
					// A failure on one volume is logged and only that volume is dropped.
					try {
						extSDcard.put("extSDcardPath", path);
						extSDcard.put("extSDcardTotalSize", StorageUtil.getSDcardTotalSize(path));
						extSDcard.put("extSDcardAvailableSize", StorageUtil.getSDcardAvailableSize(path));
						extSDcardJar.put(extSDcard);
					} catch (Exception e) {
						LogUtil.e(e);
						continue;
					}
				}
				// "extSDcard" is added only when the volume list was obtained, even if it is
				// empty.
				job.put("extSDcard", extSDcardJar);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		return job;
	}

	/**
	 * 获取内置存储总量
	 * @param context
	 * @return
	 */
	public static long getInnerSDcardTotalSize(Context context) {
		// Any failure leaves the result at 0.
		long totalSize = 0;
		try {
			String innerSDcardPath = getInnerSDcardPath(context);
			totalSize = getSDcardTotalSize(innerSDcardPath);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return totalSize;
	}

	/**
	 * 获取内置存储可用存储
	 * @param context
	 * @return
	 */
	public static long getInnerSDcardAvailableSize(Context context) {
		long availableSize = 0;
		try {
			String innerSDcardPath = getInnerSDcardPath(context);
			availableSize = getSDcardAvailableSize(innerSDcardPath);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return availableSize;
	}

	/**
	 * 获取外置存储总量
	 * @param context
	 * @return
	 */
	public static long getExtSDcardTotalSize(Context context) {
		long totalSize = 0;

		String innerSDcardPath = null;
		try {
			// If this fails, innerSDcardPath stays null, the blank check turns off the skip rule,
			// and every volume is measured.
			innerSDcardPath = getInnerSDcardPath(context);
		} catch (Exception e) {
			LogUtil.e(e);
		}

		try {
			String[] extSDcardPaths = StorageUtil.getExtSDCardPath(context);
			if (extSDcardPaths != null) {
				for (String path : extSDcardPaths) {
					//与内部的相同就略过，以防有误
					if(!StringUtil.isBlank(innerSDcardPath) && (innerSDcardPath.equals(path) || innerSDcardPath.startsWith(path + File.separator))) {
						//内部的就不放进去
						continue;
					}

					// 返回第一个总量不为0的外置SD卡的总量
					try {
						totalSize = getSDcardTotalSize(path);
					} catch (Exception e) {
						LogUtil.e(e);
						continue;
					}

					// A volume that reports 0 lets the loop go on to the next one. The value stays
					// 0 when no volume has a nonzero total.
					if (totalSize != 0) {
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return totalSize;
	}

	/**
	 * 获取外置存储可用存储
	 * @param context
	 * @return
	 */
	public static long getExtSDcardAvailableSize(Context context) {
		long availableSize = 0;

		String innerSDcardPath = null;
		try {
			// Works the same as getExtSDcardTotalSize, using free space instead of total.
			innerSDcardPath = getInnerSDcardPath(context);
		} catch (Exception e) {
			LogUtil.e(e);
		}

		try {
			String[] extSDcardPaths = StorageUtil.getExtSDCardPath(context);
			if (extSDcardPaths != null) {
				for (String path : extSDcardPaths) {
					//与内部的相同就略过，以防有误
					if(!StringUtil.isBlank(innerSDcardPath) && (innerSDcardPath.equals(path) || innerSDcardPath.startsWith(path + File.separator))) {
						//内部的就不放进去
						continue;
					}

					// 返回第一个可用存储不为0的外置SD卡的可用存储
					try {
						availableSize = getSDcardAvailableSize(path);
					} catch (Exception e) {
						LogUtil.e(e);
						continue;
					}

					if (availableSize != 0) {
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return availableSize;
	}
}

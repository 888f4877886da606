/*
 * Reports total and free bytes for the app's primary storage and for one other mounted volume,
 * using StatFs. getStoragePath picks the primary path, and getTotalSize and getAvailableSize
 * measure it. getVolumePaths lists all volumes through a hidden StorageManager method found by
 * reflection. The external variants skip the volume that holds the primary path and return the
 * first other volume with a nonzero size. Every public method catches failures, logs them and
 * returns 0, so 0 means "unknown" as well as "empty".
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.ReflactUtil;
import com.lanvevex.common.util.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public final class StorageUtil {

    // 使用StatFs获取相应信息
    
    private static long totalBytes(String storagePath) {
        // A missing path gives 0 instead of letting StatFs throw.
        File file = new File(storagePath);
        if (!file.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(storagePath);
        if (Build.VERSION.SDK_INT >= 18) {// ≥4.3
            return stat.getTotalBytes();
        } else {
            // getBlockCount returns an int, but it is stored in a long before the multiply, so
            // large volumes do not overflow 32 bits.
            long blockCount = stat.getBlockCount();
            long blockSize = stat.getBlockSize();
            return blockCount * blockSize;
        }
    }

    /**
     * Same 0-on-missing rule as totalBytes, but it counts only the blocks free to the app.
     */
    private static long availableBytes(String storagePath) {
        File file = new File(storagePath);
        if (!file.exists()) {
            return 0;
        }
        StatFs stat = new StatFs(storagePath);
        if (Build.VERSION.SDK_INT >= 18) {
            return stat.getAvailableBytes();
        } else if (Build.VERSION.SDK_INT >= 18) {
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } else {
            // The cast to long comes before the multiply so the int block count times block size
            // cannot wrap.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        }

    }

    /**
     * 获取主手机存储路径
     */
    private static String getStoragePath(Context context) {
        if (context != null) {
            try {
                // Probes whether external storage can be used; getExternalFilesDir returns null
                // when it is unavailable, and the resulting exception switches to the internal
                // files directory.
                context.getExternalFilesDir("testExterDir").createNewFile();
                context.getExternalFilesDir("testExterDir").delete();
                // The parent of the external cache dir is the app's own external folder, which
                // lies on the primary shared volume measured by StatFs.
                String path = context.getExternalCacheDir().getParentFile().getPath();
                return path;
            } catch (Exception e) {
                String path = context.getFilesDir().getParentFile().getPath();
                return path;
            }
        } else {
            // Without a Context, the shared external storage root is used directly.
            return Environment.getExternalStorageDirectory().getPath();
        }
    }

    /**
     * 底层方法，获取所有外存路径
     */
    private static String[] getVolumePaths(Context context) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {

            // getVolumePaths is not public API, so it is reached by reflection; any of the caught
            // reflection failures ends in a null return, which callers treat as "no volumes".
            Method getVolumePaths = ReflactUtil.getHiddenMethod(StorageManager.class, "getVolumePaths");
            getVolumePaths.setAccessible(true);

            return (String[]) getVolumePaths.invoke(mStorageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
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
     * 获取主存总大小
     */
    public static long getTotalSize(Context context) {
        long bytes = 0;
        try {
            String path = getStoragePath(context);
            bytes = totalBytes(path);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bytes;
    }

    /**
     * 获取主存剩余大小
     */
    public static long getAvailableSize(Context context) {
        long bytes = 0;
        try {
            String path = getStoragePath(context);
            bytes = availableBytes(path);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return bytes;
    }

    /**
     * 获取外存总大小
     */
    public static long getExternalTotalSize(Context context) {
        String path = null;
        try {
            // If this fails, path stays null and the blank check below lets every volume be
            // measured.
            path = getStoragePath(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            String[] strs = getVolumePaths(context);
            if (strs != null) {
                for (String str : strs) {
                    // A volume is skipped when the primary path equals it or lies inside it;
                    // appending the separator stops "/storage/sd1" from matching a path under
                    // "/storage/sd10".
                    if (StringUtil.isBlank(path) || !(path.equals(str) || path.startsWith(str + File.separator))) {
                        long bytes = 0;
                        try {
                            bytes = totalBytes(str);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        // Volumes that report 0, such as missing paths, are passed over, so the
                        // first volume with a real size wins.
                        if (bytes != 0) {
                            return bytes;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }

    /**
     * 获取外存剩余大小
     */
    public static long getExternalAvailableSize(Context context) {
        String path = null;
        try {
            path = getStoragePath(context);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        try {
            String[] strs = getVolumePaths(context);
            if (strs != null) {
                for (String str : strs) {
                    if (StringUtil.isBlank(path) || !(path.equals(str) || path.startsWith(str + File.separator))) {
                        long bytes = 0;
                        try {
                            bytes = availableBytes(str);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                        if (bytes != 0) {
                            return bytes;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return 0;
    }
}

/*
 * Measures storage: total and free bytes of any directory through StatFs, the app's folder on
 * primary storage, and the mounted volume paths from StorageManager's hidden getVolumePaths,
 * called by reflection. getStorageInfo combines these into one JSON object, while the inner and
 * ext helpers each return a single number. Each method that loops over volumes first derives the
 * inner path and skips any volume that equals or contains it. getSDcardTotalSize and
 * getSDcardAvailableSize return 0 for a path that does not exist, and the context-based size
 * helpers also return 0 when a step throws.
 */
package com.syvolor.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储容量相关
 *  */
public class StorageUtil {

    //获取指定目录的 存储总容量
    public static long getSDcardTotalSize(String sdcardPath){
        // A null path throws NullPointerException here; the context-based callers catch it.
        File file = new File(sdcardPath);
        if(!file.exists()) {
            return 0;
        }

        StatFs statFs       = new StatFs(sdcardPath);
        // Below API 18 the block count is widened to long before multiplying: 3,857,392 blocks of
        // 4,096 bytes give 15,799,877,632, far above int's 2,147,483,647.
        long sdcardTotal    = Build.VERSION.SDK_INT >= 18 ?
                statFs.getTotalBytes() : (long)statFs.getBlockCount() * statFs.getBlockSize();

        return sdcardTotal;
    }

    //获取指定目录的剩余 存储容量
    public static long getSDcardAvailableSize(String sdcardPath){
        File file = new File(sdcardPath);
        if(!file.exists()) {
            return 0;
        }

        StatFs statFs                   = new StatFs(sdcardPath);
        // From API 18 the byte count comes straight from StatFs; older devices multiply available
        // blocks by block size, both as longs.
        long sdcardAvailableBolocks     = Build.VERSION.SDK_INT >= 18 ?
                                            statFs.getAvailableBytes() :
                                                (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                                    statFs.getAvailableBlocksLong() :
                                                        (long)statFs.getAvailableBlocks())
                                                *
                                                (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                                                    statFs.getBlockSizeLong():
                                                        (long)statFs.getBlockSize()) ;

        return sdcardAvailableBolocks;
    }

    //获取内部存储器的路径
    public static String getInnerSDcardPath(Context context){
        String iSdcardPath = null;
        if (context != null) {
            try {
                // getExternalFilesDir returns null when shared storage is unavailable, and the
                // resulting exception, like any other in this block, switches to the internal
                // fallback.
                context.getExternalFilesDir("testExterDir").createNewFile();
                context.getExternalFilesDir("testExterDir").delete();
                File cachePath = context.getExternalCacheDir();
                // The parent of the external cache dir is the app's folder on shared storage, such
                // as /storage/emulated/0/Android/data/<package>.
                iSdcardPath = cachePath.getParentFile().getPath();

            } catch (Exception e2) {
                // Fallback: the parent of the internal files dir, which is the app's private data
                // directory.
                iSdcardPath = context.getFilesDir().getParentFile().getPath();
            }

        } else {
            // Without a Context, only the root of primary shared storage can be given.
            iSdcardPath = Environment.getExternalStorageDirectory().getPath();
        }

        return iSdcardPath;
    }

    //获取所有外部存储路径
    public static String[] getExtSDCardPath(Context ctx) {
        // A null ctx throws here, before the try, and the exception reaches the caller.
        StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);

        String[] paths = null;
        try {
            Method getVolumePathsMethod = ReflactUtil.getHiddenMethod(StorageManager.class, "getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            Object[] paramsArray = new Object[0];

            Object paths_object = getVolumePathsMethod.invoke(sm, paramsArray);
            // Stays null if any of the four caught exceptions occurs; other exceptions, such as
            // ClassCastException, propagate.
            paths = (String[]) paths_object;

        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        }

        return paths;
    }

    /*
     * 获取 存储信息 json
     * 结果：
     * {"innerSDcardPath":"/storage/emulated/0/Android/data/<package>","extSDcard":
         [
         {"extSDcardTotalSize":15799877632,"extSDcardPath":"/storage/44DE-3EEB","extSDcardAvailableSize":7711649792}
         ],
      "innerSDcardAvailableSize":7711649792,"innerSDcardTotalSize":15799877632}

     * */
    public static JSONObject getStorageInfo(Context context){
        JSONObject job = new JSONObject();
        String innerSDcardPath = null;
        try {
            innerSDcardPath = getInnerSDcardPath(context);
            // If a step throws, the keys after it are left out rather than set to 0.
            job.put("innerSDcardPath", innerSDcardPath);
            job.put("innerSDcardTotalSize", getSDcardTotalSize(innerSDcardPath));
            job.put("innerSDcardAvailableSize", getSDcardAvailableSize(innerSDcardPath));
        } catch (Exception e) {

            e.printStackTrace();
        }

        JSONArray extSDcardJar = new JSONArray();
        try {
            String[] extSDcardPaths = getExtSDCardPath(context);
            if (extSDcardPaths != null) {

                // Example: the inner path /storage/emulated/0/Android/data/<package> causes
                // /storage/emulated/0 to be skipped and /storage/44DE-3EEB to be kept; the
                // appended separator stops /storage/emulated/0 from matching /storage/emulated/01.
                for (String extSDcardPath : extSDcardPaths) {
                    // A volume whose path equals or contains the inner path is skipped, so it is
                    // not reported twice.
                    if (!StringUtil.isBlank(innerSDcardPath) && (innerSDcardPath.equals(extSDcardPath)
                            || innerSDcardPath.startsWith(extSDcardPath + File.separator))) continue;

                    JSONObject extSDcard = new JSONObject();
                    try {
                        extSDcard.put("extSDcardPath", extSDcardPath);
                        extSDcard.put("extSDcardTotalSize", getSDcardTotalSize(extSDcardPath));
                        extSDcard.put("extSDcardAvailableSize", getSDcardAvailableSize(extSDcardPath));
                        // An entry is appended only when all three puts succeed.
                        extSDcardJar.put(extSDcard);

                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }

                // The key is absent when the volume list is null; if every volume is skipped, it
                // holds an empty array.
                job.put("extSDcard", extSDcardJar);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return job;
    }

    //获取内部存储总容量
    public static long getInnerSDcardTotalSize(Context context){
        // Stays 0 if the inner path cannot be measured, for example when it is null.
        long innerTotalSize = 0;
        try {
            String innerSDcardPath = getInnerSDcardPath(context);
            innerTotalSize = getSDcardTotalSize(innerSDcardPath);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return innerTotalSize;
    }

    //获取内部存储可用容量
    public static long getInnerSDcardAvailableSize(Context context){
        long innerAvailableSize = 0;
        try {
            String innerSDcardPath = getInnerSDcardPath(context);
            innerAvailableSize = getSDcardAvailableSize(innerSDcardPath);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return innerAvailableSize;
    }

    //获取扩展存储总容量，直到找到第一个有容量的退出
    public static long getExtSDcardTotalSize(Context context){
        long extTotalSize = 0;
        String innerSDcardPath = null;
        try {
            // If this throws, the inner path stays null, which turns the skip check off, so every
            // volume is measured.
            innerSDcardPath = getInnerSDcardPath(context);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        try {
            String[] extSDcardPaths = getExtSDCardPath(context);
            if (extSDcardPaths != null) {

                for (String extSDcardPath : extSDcardPaths) {
                    if (!StringUtil.isBlank(innerSDcardPath) && (innerSDcardPath.equals(extSDcardPath)
                            || innerSDcardPath.startsWith(extSDcardPath + File.separator))) continue;

                    try {
                        extTotalSize = getSDcardTotalSize(extSDcardPath);

                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    // The first volume, in getVolumePaths order, with a non-zero total wins; a
                    // missing path gives 0 and the search continues.
                    if (extTotalSize != 0) break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return extTotalSize;
    }

    //获取扩展存储可用容量，直到找到第一个有容量的退出
    public static long getExtSDcardAvailableSize(Context context){
        long extAvailableSize = 0;
        String innerSDcardPath = null;
        try {
            innerSDcardPath = getInnerSDcardPath(context);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        try {
            String[] extSDcardPaths = getExtSDCardPath(context);
            if (extSDcardPaths != null) {

                for (String extSDcardPath : extSDcardPaths) {
                    if (!StringUtil.isBlank(innerSDcardPath) && (innerSDcardPath.equals(extSDcardPath)
                            || innerSDcardPath.startsWith(extSDcardPath + File.separator))) continue;

                    try {
                        extAvailableSize = getSDcardAvailableSize(extSDcardPath);

                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    // Same search as getExtSDcardTotalSize, stopping at the first volume with free
                    // space; a full volume gives 0 and is passed over.
                    if (extAvailableSize != 0) break;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // 0 when no volume other than the inner one reports space.
        return extAvailableSize;
    }
}

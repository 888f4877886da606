/*
 * Copies every file under an assets directory into a storage folder on a background thread. It
 * first reads the app's own package as a zip, and only if that archive can't be opened or scanned
 * does it walk the assets tree through AssetManager. doInvoke checks the parameters, trims one
 * trailing separator from both paths, wraps the caller's listener with one that logs analytics
 * events, and then starts the thread. unzipWitZip returns false only on an UnzipAbortException,
 * which is the signal to use the fallback. Both copy paths report up to 100 progress steps and one
 * callback per finished file, then end with onFail or onAllUnzipSuccess.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.ObbFilesUnzipListener;
import com.syvolor.analyze.AnalyticsReporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/*
将assets下的目录解压到指定的存储目录,
先直接从apk的zip里读取, 不行再通过AssetManager逐个复制
*/
public class CmdUnzipAssetsObbFilesTwo extends IComandImpl {

    @Override
    public void doInvoke(final InvokeParam param) {
        Context context = param.getContext();

        Object[] objs = param.getParams();

        // Too few parameters or no context ends the command silently: no listener is told, since
        // the listener itself is parameter 0.
        if (null == context || null == objs || objs.length < 4) {// 传参不对,直接返回
            return;
        }
        // Parameters are, in order: the caller's listener (may be null), the assets path, the
        // target folder, and a Long total size that only the AssetManager fallback uses for
        // progress.
        final ObbFilesUnzipListener callback = (ObbFilesUnzipListener) param.getParam(0);
        // Every result passes through this wrapper. Fail and success are first reported to
        // analytics, with reporting errors swallowed so they can't stop the caller's callback, and
        // are then forwarded to the caller's listener when it is not null.
        final ObbFilesUnzipListener registedListener = new ObbFilesUnzipListener() {

            public final void onFail(Exception e) {

                try {
                    AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_unzipAssetsObbFilesFail", new HashMap<String, Object>() {
                        {
                            if (e != null)
                                put("errorMsg", e.toString());
                        }
                    });
                } catch (Exception e1) {
                }

                if (null != callback) {
                    callback.onFail(e);
                }

            }

            public final void onEachFileUnzipFinish(File file) {
                if (null != callback) {
                    callback.onEachFileUnzipFinish(file);
                }

            }

            public final void onProgress(int nowSize, int AllFileSize) {
                if (null != callback) {
                    callback.onProgress(nowSize, AllFileSize);
                }

            }

            public final void onAllUnzipSuccess(ArrayList<String> filesHadUnzip) {
                try {
                    AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_unzipAssetsObbFilesSucceed", null);
                } catch (Exception e) {
                }

                if (null != callback) {
                    callback.onAllUnzipSuccess(filesHadUnzip);
                }
            }
        };
        String originAssetsPath = (String) param.getParam(1);// assets下需要解压的路径
        String storageFolderAbsolutePath = (String) param.getParam(2);// 设置解压出来的文件的存放路径，
        // Only one trailing separator is removed, e.g. "obb/" becomes "obb", so later joins with
        // File.separator don't produce a double separator; the zip path is normalized again inside
        // unzipWitZip.
        if (null != originAssetsPath && originAssetsPath.endsWith(File.separator)) {
            originAssetsPath = originAssetsPath.substring(0, originAssetsPath.length() - File.separator.length());
        }

        if (null != storageFolderAbsolutePath && storageFolderAbsolutePath.endsWith(File.separator)) {
            storageFolderAbsolutePath = storageFolderAbsolutePath.substring(0, storageFolderAbsolutePath.length()
                    - File.separator.length());
        }

        final long ZIP_FILE_SIZE = (Long) param.getParam(3);

        // Empty paths fail through the wrapper, so the caller still gets onFail and analytics
        // records it.
        if (TextUtils.isEmpty(storageFolderAbsolutePath)) {
            registedListener.onFail(new Exception("storageFolderAbsolutePath is null"));
            return;
        }

        if (TextUtils.isEmpty(originAssetsPath)) {
            registedListener.onFail(new Exception("originAssetsPath is null"));
            return;
        }
        final String assetsRoot = originAssetsPath;
        final String targetDir = storageFolderAbsolutePath;

        ThreadUtil2.runInNewThread(new Runnable() {

            @Override
            public void run() { // 启动新线程 开始读文件信息操作
                // The package-zip attempt runs first; its listener adds a method-specific
                // analytics event and forwards to the wrapper. A false result means the archive
                // couldn't be opened or scanned and no callback was made yet, so the AssetManager
                // copy that follows can report instead.
                if (!unzipWitZip(param.getContext(), assetsRoot, targetDir, new ObbFilesUnzipListener() { // 通过apk的zip解压文件


                    @Override
                    public void onProgress(int i, int i2) {
                        registedListener.onProgress(i, i2);
                    }

                    @Override
                    public void onFail(Exception e) {

                        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_asset_unzip_with_zip_onFail", new HashMap<String, Object>() {
                            {
                                put("exception", e.getMessage());
                            }
                        });
                        registedListener.onFail(e);
                    }

                    @Override
                    public void onEachFileUnzipFinish(File file) {

                        registedListener.onEachFileUnzipFinish(file);
                    }

                    @Override
                    public void onAllUnzipSuccess(ArrayList<String> arrayList) {
                        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_asset_unzip_with_zip_onAllUnzipSuccess", null);
                        registedListener.onAllUnzipSuccess(arrayList);
                    }
                })) {
                    //如果zip不行，就这个！
                    unzipWithAsset(param.getContext(), ZIP_FILE_SIZE, assetsRoot, targetDir, new ObbFilesUnzipListener() { // 逐一解压缩文件


                        @Override
                        public void onProgress(int i, int i2) {
                            registedListener.onProgress(i, i2);
                        }

                        @Override
                        public void onFail(Exception e) {

                            AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_asset_unzip_with_asset_onFail", new HashMap<String, Object>() {
                                {
                                    put("exception", e.getMessage());
                                }
                            });
                            registedListener.onFail(e);
                        }

                        @Override
                        public void onEachFileUnzipFinish(File file) {

                            registedListener.onEachFileUnzipFinish(file);
                        }

                        @Override
                        public void onAllUnzipSuccess(ArrayList<String> arrayList) {
                            AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_asset_unzip_with_asset_onAllUnzipSuccess", null);
                            registedListener.onAllUnzipSuccess(arrayList);
                        }
                    });
                }
            }
        });
    }


    /**
     * Fallback copy that walks the assets tree depth-first with a stack. Any path whose
     * AssetManager listing is empty is treated as a file and copied to the same relative path
     * under targetDir. Unreadable listings and files that can't be opened are skipped, but a
     * failure while writing a file aborts the whole walk with onFail.
     */
    private void unzipWithAsset(final Context context, final long totalSize, final String assetsRoot, final String targetDir, final ObbFilesUnzipListener callback) {
        LogUtil.d("ObbUnzip unzipWithAsset");
        Exception save;
        try {
            // Progress is counted in read calls on a 2048-byte buffer: one step per
            // totalSize/2048/100 reads, at least 1. For totalSize 10,240,000 that is 5000/100 = 50
            // reads per step; short reads still count as one, so a step need not be exactly that
            // many bytes.
            int stepTimes = Math.max(1, Integer.valueOf(totalSize / (1024 * 2) + "").intValue() / 100);
            int progress = 0;
            int countTemp = 0;
            int buffLength = 1024 * 2;
            byte[] buffer = new byte[buffLength];
            ArrayList<String> mFilesHadUnzip = new ArrayList<>();

            Stack<String> mFilesNeedToUnzip = new Stack<>();
            mFilesNeedToUnzip.add(assetsRoot);
            while (!mFilesNeedToUnzip.isEmpty()) {
                String stackTopPath = mFilesNeedToUnzip.pop();
                String assetsPerRealPath;
                try {
                    // A non-empty listing means a directory: its children are pushed and the loop
                    // continues. Because it is a stack, the last listed child is visited first.
                    String[] childFilesOrdirs = context.getAssets().list(stackTopPath);
                    if (childFilesOrdirs != null && childFilesOrdirs.length > 0) {
                        for (String childFileOrdir : childFilesOrdirs) {
                            String stackElementAbsolutePath = stackTopPath + File.separator + childFileOrdir;
                            mFilesNeedToUnzip.push(stackElementAbsolutePath);
                        }
                        continue;
                    }
                    //代表是文件
                    assetsPerRealPath = stackTopPath.substring((assetsRoot + File.separator).length());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    continue;
                }

                // 直接就开始读asset 文件流

                InputStream is = null;
                OutputStream os = null;
                try {
                    try {
                        is = new BufferedInputStream(context.getAssets().open(stackTopPath)); //获取了asset下的一个文件的读取流
                    } catch (Exception e2) {
                        // A path that lists nothing but can't be opened is skipped without
                        // failing.
                        continue;
                    }
                    if (is != null) {
                        File f;
                        try {
                            f = new File(targetDir, assetsPerRealPath);
                            if (!f.getParentFile().exists()) {
                                f.getParentFile().mkdirs();
                            }
                            os = new BufferedOutputStream(new FileOutputStream(f, false));
                            // 解压
                            mFilesHadUnzip.add(assetsPerRealPath);

                            while (true) {
                                int n = is.read(buffer);
                                if (n == -1) {
                                    break;
                                }

                                os.write(buffer, 0, n);
                                countTemp++;
                                // The counter resets at each step. After 100 steps further reads
                                // are still counted but not reported, so the listener gets at most
                                // 100 calls, the last possibly (100, 100).
                                if (countTemp == stepTimes) {
                                    progress++;
                                    countTemp = 0;
                                    if (progress <= 100) {
                                        callback.onProgress(progress, 100);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // Any error while creating or writing the output becomes
                            // UnzipAbortException, which the catch below rethrows so it ends the
                            // walk instead of skipping the file.
                            throw new UnzipAbortException(t);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Throwable ignored) {
                                }
                            }
                            // os is still null if opening the output failed; the
                            // NullPointerException from close is swallowed along with other close
                            // errors.
                            try {
                                os.close();
                            } catch (Throwable ignored) {
                            }
                        }

                        // Reached only after both streams are closed, so the file is complete on
                        // disk.
                        callback.onEachFileUnzipFinish(f);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof UnzipAbortException) {
                        throw e;
                    }
                }


            }

            // Copying nothing, e.g. from an empty assets directory, counts as failure.
            if (mFilesHadUnzip.size() == 0) {
                callback.onFail(new Exception("mFilesNeedToUnzip size = 0"));
                return;
            }

            callback.onAllUnzipSuccess(mFilesHadUnzip);


        }
        // 通用错误线程返回
        catch (Exception e) // 意外错误
        {
            // Aborts and any other unexpected error end the call with onFail.
            save = e;
            save.printStackTrace();
            Log.i("djtest","trytovaunzip-1:"+save.toString());
            callback.onFail(save);
            return;

        }


    }

    /**
     * Copies entries under assets/<assetsDir>/ out of the installed package file in two passes
     * over its entries: the first sums their sizes for progress, the second writes them. Returns
     * false only when opening or scanning the archive fails, which happens before any callback.
     * Otherwise it returns true after calling onFail or onAllUnzipSuccess.
     */
    private boolean unzipWitZip(Context context, String assetsDir, String targetDir, final ObbFilesUnzipListener callback) {
        LogUtil.d("ObbUnzip unzipWitZip");
        Integer stepTimes = 0;
        int countTemp = 0;


        ArrayList<String> mFilesHadUnzip = new ArrayList<>();
        int progress = 0;
        String oriPath = context.getPackageCodePath();
        ZipFile zip = null;
        try {
            long totalSize = 0;
            int buffLength = 1024 * 2;
            byte[] buffer = new byte[buffLength];


            String assetUnzipPath;
            try {
                zip = new ZipFile(oriPath);

                Enumeration<? extends ZipEntry> zipEntries = zip.entries();//apk的zip  ent
                // 获取assets 目录对应zip 路径
                assetsDir = assetsDir.replace("\\", "/");

                // Normalizes to the zip's forward-slash form with exactly one trailing slash, e.g.
                // "/obb/" becomes "obb/", then "assets/obb", then "assets/obb/". The trailing
                // slash keeps entries such as "assets/obb2/x" from matching.
                while (assetsDir.startsWith("/") && (assetsDir.substring(1, assetsDir.length()) != null)) {
                    assetsDir = assetsDir.substring(1, assetsDir.length());
                }

                assetUnzipPath = "assets/" + assetsDir;
                while (assetUnzipPath.endsWith("/") && (assetUnzipPath.substring(0, assetUnzipPath.length() - 1) != null)) {
                    assetUnzipPath = assetUnzipPath.substring(0, assetUnzipPath.length() - 1);
                }
                assetUnzipPath = assetUnzipPath + "/";
                LogUtil.d("ObbUnzip assetUnzipPath：" + assetUnzipPath);
                while (zipEntries.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) zipEntries.nextElement(); //取出其中的一个entry
                    String name = ze.getName().replace("\\", "/");
                    if (ze.isDirectory()) {
                        continue;
                    }
                    if (!name.startsWith(assetUnzipPath)) {
                        continue;
                    }
                    // Sums the same entries the copy pass selects; ZipEntry.getSize returns -1
                    // when the size is unknown, which lowers the total.
                    long size = ze.getSize(); //取得其容量
                    totalSize += size;
                    LogUtil.d("ObbUnzip zipDetails ze：" + ze.getName());
                }

            } catch (Throwable e) {
                // A failure to open or scan the archive is marked as an abort so the caller falls
                // back to AssetManager.
                throw new UnzipAbortException(e);
            }
            LogUtil.d("ObbUnzip zipTotalSize:" + totalSize);

            // With a zero total, stepTimes stays 0. countTemp is incremented before the
            // comparison, so it never equals 0 and no progress is reported.
            if (totalSize != 0) {
                stepTimes = Math.max(1, Integer.valueOf(totalSize / (1024 * 2) + "").intValue() / 100);
            }


            Enumeration<? extends ZipEntry> zipEntries;
            zipEntries = zip.entries();//apk的zip  ent

            // 解压
            while (zipEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) zipEntries.nextElement(); //取出其中的一個entry
                String name = ze.getName().replace("\\", "/");
                if (ze.isDirectory()) {
                    continue;
                }
                if (!name.startsWith(assetUnzipPath)) {
                    continue;
                }
                // Gives the name relative to the target, e.g. "assets/obb/a/b.dat" gives
                // "a/b.dat".
                String unZipPath = name.substring(assetUnzipPath.length());

                // 设置输出路径
                File outPath = ZipUtil.getOutputFile(targetDir, unZipPath);
                InputStream is = null;
                OutputStream os = null; // 这个是w文件的输出流

                try {
                    is = zip.getInputStream(ze);
                } catch (Exception r) {
                }
                // An entry whose stream can't be opened is skipped without a callback.
                if (is != null) {

                    try {
                        if (!outPath.getParentFile().exists()) {

                            outPath.getParentFile().mkdirs();
                        }
                        os = new BufferedOutputStream(new FileOutputStream(outPath, false));
                        while (true) {
                            int n = is.read(buffer);
                            if (n == -1) {
                                break;
                            }
                            os.write(buffer, 0, n);

                            countTemp++;
                            if (countTemp == stepTimes) {
                                progress++;
                                countTemp = 0;
                                if (progress <= 100) {
                                    callback.onProgress(progress, 100);
                                }
                            }

                        }

                        mFilesHadUnzip.add(unZipPath);
                    } catch (Throwable t1) {
                        // Write errors are rethrown as they are, not wrapped as
                        // UnzipAbortException. They end the copy with onFail and a true return, so
                        // the fallback does not run.
                        throw t1;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Throwable ignored) {
                            }
                        }
                        try {
                            os.close();
                        } catch (Throwable ignored) {
                        }

                    }

                } else {
                    continue;
                }

                callback.onEachFileUnzipFinish(outPath);
            }

            // This path also returns true, so an empty prefix ends with onFail rather than trying
            // the AssetManager route.
            if (mFilesHadUnzip.size() == 0) {
                callback.onFail(new Exception("mFilesHadUnzip size = 0"));
            } else {
                callback.onAllUnzipSuccess(mFilesHadUnzip);
            }


        } catch (Throwable e) {
            if (e instanceof UnzipAbortException) {
                e.printStackTrace();
                return false;
            }
            callback.onFail(new Exception(e));
        } finally {
            // The archive is closed on every exit, including the false return.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return true;

    }

    /**
     * Accepts every parameter set; doInvoke does its own checks.
     */
    @Override
    protected boolean isParamCorrect(final InvokeParam param) {
        return true;
    }

    @Override
    public Object returnValue(String methodName, Object... param) {
        return null;


    }

    /**
     * Wraps the cause of a failure that must stop the current method. In unzipWitZip it means fall
     * back; in unzipWithAsset it ends the walk with onFail.
     */
    final class UnzipAbortException extends Exception {
        public UnzipAbortException(Throwable t) {
            super(t);
        }
    }

}

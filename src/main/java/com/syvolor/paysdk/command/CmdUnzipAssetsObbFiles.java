/*
 * Copies files out of an asset folder into a storage folder on a new thread, reporting percent
 * progress, each finished file and the final list of names. doInvoke reads the caller's listener,
 * the asset folder and the destination from parameters 0 to 2, plus an optional list of names from
 * parameter 3. It validates these on the calling thread and then hands a map of names to sizes to
 * the worker. A wrapping listener sends analytics on failure and success before forwarding each
 * event to the caller's listener, which may be null.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.ObbFilesUnzipListener;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.AssetUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CmdUnzipAssetsObbFiles extends IComandImpl {
    @Override
    public void doInvoke(final InvokeParam invokeParam) {
        // A missing context, or fewer than three parameters, ends the call with no listener event
        // at all.
        if (invokeParam.getContext() == null) {
            return;
        }
        if (invokeParam.getParams() == null || invokeParam.getParams().length < 3) {
            return;
        }
        // Parameter 0 may be null; the wrapper checks it before each forward, so copying and
        // analytics still run without a caller listener.
        final ObbFilesUnzipListener userListener = (ObbFilesUnzipListener) invokeParam.getParam(0);
        ObbFilesUnzipListener listener = new ObbFilesUnzipListener() {
            @Override
            public void onProgress(int progress, int size) {
                if (userListener != null) {
                    userListener.onProgress(progress, size);
                }
            }

            @Override
            public void onFail(Exception e) {
                try {
                    // Analytics errors are swallowed so they do not stop the forward to onFail;
                    // the message is added only for a non-null exception.
                    AnalyticsReporter.getInstance().reportEvent(invokeParam.getContext(), "SDK_unzipAssetsObbFilesFail", new HashMap<String, Object>() {
                        {
                            if (e != null)
                                put("errorMsg", e.toString());
                        }
                    });
                } catch (Exception e2) {
                }
                if (userListener != null) {
                    userListener.onFail(e);
                }
            }

            @Override
            public void onEachFileUnzipFinish(File path) {
                if (userListener != null) {
                    userListener.onEachFileUnzipFinish(path);
                }
            }

            @Override
            public void onAllUnzipSuccess(ArrayList<String> results) {
                try {
                    AnalyticsReporter.getInstance().reportEvent(invokeParam.getContext(), "SDK_unzipAssetsObbFilesSucceed", (Map<String, Object>) null);
                } catch (Exception e) {
                }
                if (userListener != null) {
                    userListener.onAllUnzipSuccess(results);
                }
            }
        };
        String unzipFileMainPath = (String) invokeParam.getParam(1);
        String storageFolderAbsolutePath = (String) invokeParam.getParam(2);
        ArrayList<String> filterFileName = null;
        if (invokeParam.getParams().length >= 4) {
            filterFileName = (ArrayList<String>) invokeParam.getParam(3);
        }
        //check parameters
        if (unzipFileMainPath != null && unzipFileMainPath.endsWith(File.separator)) {
            // Trailing separators are stripped so the later join adds exactly one, e.g. "obb/"
            // becomes "obb" and the asset opened is "obb/data.bin".
            unzipFileMainPath = unzipFileMainPath.substring(0, unzipFileMainPath.length() - File.separator.length());
        }
        if (storageFolderAbsolutePath != null && storageFolderAbsolutePath.endsWith(File.separator)) {
            storageFolderAbsolutePath = storageFolderAbsolutePath.substring(0, storageFolderAbsolutePath.length() - File.separator.length());
        }

        // With no filter, every entry listed under the asset folder is copied; with a filter, only
        // those names are looked up, relative to that folder.
        final String[] files = filterFileName == null ? AssetUtil.listAssetFiles(invokeParam.getContext(), unzipFileMainPath) : filterFileName.toArray(new String[0]);
        final Map<String, Long> map = AssetUtil.getAssetSizes(invokeParam.getContext(), files, unzipFileMainPath);
        // An empty size map fails before the destination check, so when both are bad only this
        // failure is reported.
        if (map.size() == 0) {
            listener.onFail(new Exception("mFilesNeedToUnzip size = 0"));
            return;
        }

        if (TextUtils.isEmpty(storageFolderAbsolutePath)) {
            listener.onFail(new Exception("storageFolderAbsolutePath is null"));
            return;
        }

        String[] filterFileNames = filterFileName == null ? null : filterFileName.toArray(new String[0]);
        if (filterFileNames != null) {
            for (String fileName : filterFileNames) {
                // Null names are skipped; each name absent from the size map gets its own onFail.
                if (fileName == null) {
                    continue;
                }
                if (map.containsKey(fileName) == false) {
                    listener.onFail(new Exception(fileName + "-not found in obb file"));
                }
            }
        }
        final String finalUnzipFileMainPath = unzipFileMainPath;
        final String finalStorageFolderAbsolutePath = storageFolderAbsolutePath;
        // Everything below runs on a separate thread, so doInvoke returns before copying starts
        // and later events arrive off the caller's thread.
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The total of all sizes in the map sets the progress scale.
                    long total = 0;
                    for (Map.Entry<String, Long> each : map.entrySet()) {
                        total = total + each.getValue();
                    }
                    // With 10,485,760 total bytes there are 5,120 blocks of 2048, so one step per
                    // 51 reads; under 204,800 bytes the quotient is 0 and max makes every read a
                    // step. A step counts reads, and a read may return fewer than 2048 bytes.
                    int pertCount = Math.max(1, Integer.valueOf("" + total / 2048).intValue() / 100); /* 每完成百分之1 文件的2kb数量 */
                    byte[] buff = new byte[2048];
                    int len = 0;
                    InputStream is;
                    int fileIndex = 0;
                    int buffCount = 0;
                    ArrayList<String> fileNames = new ArrayList<>();
                    for (Map.Entry<String, Long> each : map.entrySet()) {
                        fileNames.add(each.getKey());
                        File destFile = new File(finalStorageFolderAbsolutePath, each.getKey());
                        // Keys may contain subfolders, so parents are created first; append is
                        // false, so an earlier copy is overwritten.
                        if (!destFile.getParentFile().exists()) {
                            destFile.getParentFile().mkdirs();
                        }

                        OutputStream os = new BufferedOutputStream(new FileOutputStream(destFile, false));
                        is = null;
                        try {
                            is = new BufferedInputStream(invokeParam.getContext().getAssets().open(finalUnzipFileMainPath + File.separator + each.getKey()));

                            // buffCount and fileIndex carry across files, so progress covers the
                            // whole batch rather than one file.
                            while ((len = is.read(buff)) != -1) {
                                os.write(buff, 0, len);
                                buffCount++;
                                if (buffCount == pertCount) {
                                    buffCount = 0;
                                    fileIndex++;
                                    // Progress stops at 100; further steps only reset the counter.
                                    if (fileIndex <= 100) {
                                        listener.onProgress(fileIndex, 100);
                                    } else {
                                        buffCount = 0;
                                    }
                                }
                            }
                        } finally {
                            // The nested finally closes the output even if closing the input
                            // throws.
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } finally {
                                os.close();
                            }
                        }
                        // Fired only after both streams of that file are closed.
                        listener.onEachFileUnzipFinish(destFile);
                    }
                    // fileNames lists the keys in the map's iteration order, one per copied file.
                    listener.onAllUnzipSuccess(fileNames);

                } catch (Exception e) {
                    // Any exception stops the remaining files; files already written stay on disk,
                    // and the wrapper's onFail reports the exception.
                    e.printStackTrace();
                    Log.i("djtest","trytovaunzip-1:"+e.toString());
                    listener.onFail(e);
                }
            }
        });

    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        // Accepts every input; the null and length checks are done in doInvoke.
        return true;
    }

    @Override
    public Object returnValue(String name, Object... args) {
        return null;
    }
}

/*
 * Extracts the files stored in the app's main OBB archive on external storage into a folder the
 * caller names, and reports progress and outcome through an ObbFilesUnzipListener and analytics
 * events. doInvoke resolves the paths and wraps the caller's listener. unZipObbFile then takes a
 * plain-copy path or an XOR-transform path, depending on whether the archive holds a mapping
 * entry. Both paths run on a new thread and count down remaining free space; when space runs out
 * they post a retry dialog that restarts extraction. The encrypted path reads static maps in
 * GetShaObbListCmd, which are filled by invoking a separate command before the first extraction.
 */
package com.syvolor.paysdk.command;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.ObbFilesUnzipListener;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.bridge.AppContextProvider;
import com.syvolor.paysdk.permission.PermissionDialog;
import com.syvolor.paysdk.permission.PermissionRequester;
import com.syvolor.paysdk.permission.PermissionUtil;
import com.syvolor.paysdk.permission.callback.PermissionGrantCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CmdUnzipVObbFilesNew extends IComandImpl {
    /**
     * Prefix joined with the package name before digesting, to form the mapping entry name in
     * getMappingFileName.
     */
    static String Prex_Voob_="Prex_Voob_";
    /**
     * Appended to the external storage root, so for package com.x the folder becomes
     * <root>/Android/obb/com.x.
     */
    private static final String ONLINE_OBB_PATH = File.separator + "Android"+ File.separator + "obb" + File.separator;
    /**
     * Per-instance flag, true until the background load of the OBB file list has been started and
     * finished once; after that, encrypted extractions go on even if the maps are still null.
     */
    private boolean isFirst = true;
    private final String LOG_EV_START = "SDK_UnzipVObbFilesNew_start";
    private final String LOG_EV_FAILED = "SDK_UnzipVObbFilesNew_failed";
    private final String LOG_EV_SUCCESS = "SDK_UnzipVObbFilesNew_success";
    private final String LOG_EV_SPACE_NOT_ENOUGH = "SDK_UnzipVObbFilesNew_space_not_enough";
    /**
     * Expects params[0] to be the destination folder path and params[1] the caller's listener,
     * which may be null. Every analytics call is wrapped in its own try/catch so a reporting error
     * cannot stop extraction.
     */
    @Override
    public void doInvoke(final InvokeParam param) {
        Log.i("djtest","CmdUnzipVObbFilesNew:doInvoke start");
        try {
            Context context=param.getContext();
            try {
                AnalyticsReporter.getInstance().reportEvent(context,LOG_EV_START,null);
            } catch (Exception ignored) {
            }
            // When canWriteToDir returns true for the OBB folder, control goes to the permission
            // request, which re-enters doInvoke after a grant; otherwise extraction starts here
            // directly.
            if (PermissionUtil.canWriteToDir(param.getContext(), getOnlineSaveFilePath(param.getContext()))) {
                requestPermission(param);
            } else {
                Log.i("djtest","CmdUnzipVObbFilesNew:doInvoke-1");

                Log.i("djtest","CmdUnzipVObbFilesNew:doInvoke-2");
                String storageFolderAbsolutePath = (String) param.getParams()[0];
                final ObbFilesUnzipListener callback = (ObbFilesUnzipListener) param.getParams()[1];
                // Adds success and failure analytics before forwarding each callback. Every
                // forward checks the caller's listener for null, so a null params[1] still lets
                // extraction run.
                ObbFilesUnzipListener listener = new ObbFilesUnzipListener() {
                    @Override
                    public void onAllUnzipSuccess(ArrayList<String> fileNameList) {
                        try {
                            AnalyticsReporter.getInstance().reportEvent(param.getContext(),LOG_EV_SUCCESS,null);
                        } catch (Exception ignored) {
                        }
                        if (callback != null) {
                            callback.onAllUnzipSuccess(fileNameList);
                        }
                    }

                    @Override
                    public void onProgress(int curr, int total) {
                        if (callback != null) {
                            callback.onProgress(curr,total);
                        }
                    }

                    @Override
                    public void onEachFileUnzipFinish(File file) {
                        if (callback != null) {
                            callback.onEachFileUnzipFinish(file);
                        }
                    }

                    @Override
                    public void onFail(final Exception e) {
                        try {
                            // The double-brace HashMap is an anonymous subclass; errorMsg is added
                            // only when e is non-null, so onFail(null) sends an empty map.
                            AnalyticsReporter.getInstance().reportEvent(param.getContext(),LOG_EV_FAILED,new HashMap<String, Object>(){{
                                if(e!=null){
                                    put("errorMsg",e.toString());
                                }
                            }});
                        } catch (Exception ignored) {
                        }
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }
                };
                Log.i("djtest","CmdUnzipVObbFilesNew:doInvoke-3");
                // A null or empty destination fails at once through the wrapper, so the failure is
                // both reported and forwarded.
                if (TextUtils.isEmpty(storageFolderAbsolutePath)) {
                    listener.onFail(new Exception("storageFolderAbsolutePath is null"));
                } else {
                    try {
                        // Holds the absolute path of the chosen main OBB file, or null when the
                        // folder or a matching file is missing.
                        String obbFiledir = getExtResourceFilePath(context);
                        if(!TextUtils.isEmpty(obbFiledir)){
                            Log.i("djtest","obbfilepath:"+obbFiledir);
                            File storageFile=new File(storageFolderAbsolutePath);
                            // An existing destination keeps its contents; files in it are
                            // overwritten one by one later, because each output stream opens with
                            // append=false.
                            if (storageFile.exists()){
                                Log.i("djtest","cache exist");
                                //不删除
                            }else{
                                FileUtils.createDir(storageFolderAbsolutePath);
                                Log.i("djtest","storageFolderAbsolutePath not exists");
                            }
                            if(TextUtils.isEmpty(obbFiledir)){
                                Log.i("djtest","can't find obb file path");
                                listener.onFail(new Exception("can't find obb file path"));
                            }else{
                                // Extraction continues on a worker thread, so doInvoke returns
                                // before any listener callback fires.
                                unZipObbFile(context,obbFiledir,storageFolderAbsolutePath,listener);
                            }
                        }else{
                            listener.onFail(new Exception("obbFiledir is null"));
                        }
                    } catch (Exception e) {
                        // Only synchronous errors, such as the path lookup or folder creation,
                        // land here; the extraction methods report failures from the worker thread
                        // themselves.
                        e.printStackTrace();
                        Log.i("djtest","trytovaunzip:"+e.toString());
                        listener.onFail(e);
                    }
                }
            }
        } catch (Exception e) {
            // Outer failures, such as a missing params entry or a wrong cast, only send the failed
            // event; the caller's listener is not called from here.
            try {
                AnalyticsReporter.getInstance().reportEvent(param.getContext(),LOG_EV_FAILED,new HashMap<String, Object>(){{
                    if(e!=null){
                        put("errorMsg",e.toString());
                    }
                }});
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * isEncryptObb returns true on any error opening the archive, so an unreadable file goes down
     * the encrypted path.
     */
    private void unZipObbFile(final Context context, final String obbFiledir, final String storageFolderAbsolutePath, ObbFilesUnzipListener listener) {
        if (isEncryptObb(context,obbFiledir)) {
            unZipFileForEncryptObb(context,obbFiledir, storageFolderAbsolutePath, listener);
        } else {
            unZipFileForNormalObb(context,obbFiledir, storageFolderAbsolutePath, listener);
        }
    }

    private boolean isEncryptObb(Context context, String obbFiledir) {
        try {
            String shortchName=getMappingFileName(context);
            // The archive is opened only to test for the mapping entry and is closed before the
            // result is returned.
            ZipFile zipFile = new ZipFile(obbFiledir);
            ZipEntry mappingFile = zipFile.getEntry(shortchName);
            closeQuietly(zipFile);
            if(mappingFile!=null) return true;
            else return false;
        } catch (Exception e) {
            Log.e("djtest","get mappfile failed");
        }
        // Reached only after an exception, so errors default to the encrypted path.
        return true;
    }
    /**
     * Creates the folder first because StatFs needs an existing path, then returns the bytes
     * available to the app on that file system.
     */
    public long getFreeSpaceBytes(String storageFolderAbsolutePath2) {
        File dir=new File(storageFolderAbsolutePath2);
        dir.mkdirs();
        StatFs stats = new StatFs(storageFolderAbsolutePath2);
        long freeSpaceB;
        // Older versions multiply available blocks by block size, for example 1000 blocks of 4096
        // bytes give 4,096,000. The block count is widened to long before the multiply so the
        // product cannot overflow int.
        if(android.os.Build.VERSION.SDK_INT >= 18) {
            freeSpaceB = stats.getAvailableBytes();
        } else {
            long mAvailableBlocksL = stats.getAvailableBlocks();
            long mAvailableSizeB = mAvailableBlocksL * stats.getBlockSize();
            freeSpaceB = mAvailableSizeB;
        }
        return freeSpaceB;
    }

    /**
     * Name of the entry whose presence marks an archive as encrypted: the digest of Prex_Voob_
     * plus the package name from getMappingPn.
     */
    static String getMappingFileName(Context context) {
        String mappingName = getMappingPn(context);
        return FileDigest.digest(Prex_Voob_ + mappingName);
    }

    /**
     * Copies each file entry unchanged on a new thread.
     */
    private void unZipFileForNormalObb(final Context context, final String obbFiledir, final String storageFolderAbsolutePath,final ObbFilesUnzipListener listener) {
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                ZipFile zipFile = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    Log.i("djtest","obbFile:"+obbFiledir);
                    zipFile = new ZipFile(obbFiledir);
                    Log.i("djtest","entrySize:"+zipFile.size());
                    long totalSize=0;
                    Enumeration<? extends ZipEntry> entries2 = zipFile.entries();

                    // First pass sums uncompressed sizes to scale progress; ZipEntry.getSize
                    // returns -1 for an unknown size, which lowers the total.
                    while (entries2.hasMoreElements()) {
                        totalSize=totalSize+entries2.nextElement().getSize();
                    }
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    ZipEntry entry;
                    int each=0;
                    int currproge=0;
                    // progetotal is the number of reads per percent step. For example, 204,800,000
                    // bytes / 2048 = 100,000, then /100 = 1000 reads per step. Below 204,800 bytes
                    // it is 0, and every read then reports one step.
                    int progetotal=Integer.valueOf(""+totalSize/2048).intValue()/100;

                    // Names in archive order, handed to onAllUnzipSuccess as a copy.
                    LinkedList<String> fileNameList = new LinkedList<>();
                    // Free space is read once and then lowered by each chunk read; it is not
                    // queried again. Example: with 5000 bytes free and reads of 2048, the count
                    // goes 2952, 904, then -1144, so the third chunk throws ENOSPC before it is
                    // written.
                    long freespace=getFreeSpaceBytes(storageFolderAbsolutePath);
                    while (entries.hasMoreElements()) {
                        entry = entries.nextElement();
                        if (entry.isDirectory()) {
                            //暂时忽略文件夹结构
                        }else {
                            String name = entry.getName();
                            // Throws when the entry name resolves outside the destination, which
                            // ends the whole extraction through the catch below.
                            checkInsideFolder(storageFolderAbsolutePath, name);
                            fileNameList.add(name);
                            // append=false truncates any earlier copy. The stream variables are
                            // reused for each entry, so finally closes only the last pair.
                            outputStream = new BufferedOutputStream(
                                    new FileOutputStream(ZipUtil.getOutputFile(storageFolderAbsolutePath,name), false));
                            inputStream = new BufferedInputStream(
                                    zipFile.getInputStream(entry));

                            final int BUFFER_SIZE = 2048;
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int count;
                            while ((count = inputStream.read(buffer)) != -1) {
                                freespace=freespace-count;
                                if(freespace<=0){
                                    inputStream.close();
                                    outputStream.close();
                                    throw new IOException("ENOSPC , space not enough");
                                }
                                outputStream.write(buffer, 0, count);
                                each++;
                                // One progress step per progetotal reads. After 100 steps, further
                                // steps are counted but not reported.
                                if(each>=progetotal){
                                    currproge=currproge+1;
                                    each=0;
                                    if(currproge<=100){
                                        listener.onProgress(currproge,100);
                                    }
                                }
                            }

                            inputStream.close();
                            outputStream.close();
                            // Reported once per finished entry, before the next entry is opened.
                            listener.onEachFileUnzipFinish(new File(storageFolderAbsolutePath, name));

                        }
                    }
                    listener.onAllUnzipSuccess(new ArrayList<>(fileNameList));
                } catch (Exception e) {
                    // On ENOSPC the retry dialog is shown and onFail is still called below. Retry
                    // restarts from the first entry, so the listener can get success after an
                    // earlier failure.
                    if(e instanceof IOException){
                        if(e.getMessage()!=null&&e.getMessage().contains("ENOSPC")){
                            //空间不足处理
                            showErrorView(context, new RetryCallback() {
                                @Override
                                public void retry() {
                                    unZipFileForNormalObb(context, obbFiledir, storageFolderAbsolutePath, listener);
                                }
                            });
                        }
                    }
                    e.printStackTrace();
                    Log.i("djtest","trytovaunzip-1:"+e.toString());
                    listener.onFail(e);
                } finally {
                    // closeQuietly accepts null and streams already closed inside the loop.
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    closeQuietly(zipFile);
                }
            }
        });

    }

    /**
     * Reports the space event, then posts the dialog to the main thread, because the callers run
     * on worker threads.
     */
    private void showErrorView(final Context context, final RetryCallback callback) {
        try {
            AnalyticsReporter.getInstance().reportEvent(context,LOG_EV_SPACE_NOT_ENOUGH,null);
        } catch (Exception ignored) {
        }
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //弹出空间不足提醒
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);//外侧点击不关闭
                    final String tipMsg = ResourceUtil2.getString(context, "witchsplay_space_not_enough", "space not enough");
                    final String retryStr = ResourceUtil2.getString(context, "witchsplay_permission_setting_retry", "retry");
                    builder.setTitle("")
                            .setMessage(tipMsg)
                            .setPositiveButton(retryStr, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (callback != null) {
                                        callback.retry();
                                    }
                                }
                            }).show();
                } catch (Exception e) {
                    try {
                        // Dialog errors, such as a context that cannot host a dialog, are reported
                        // with progress=showErrorView, and no retry follows.
                        AnalyticsReporter.getInstance().reportEvent(context,"SDK_UnzipVObbFilesNew_failed",new HashMap<String, Object>(){{
                            if(e!=null){
                                put("errorMsg",e.toString());
                                put("progress","showErrorView");
                            }
                        }});
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Writes each file listed in GetShaObbListCmd.mObbFilesMap, XOR-combining its bytes with the
     * mapping key for this package.
     */
    private void unZipFileForEncryptObb(final Context context, final String obbFiledir, final String storageFolderAbsolutePath, final ObbFilesUnzipListener listener) {
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                ZipFile zipFile = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    // On the first run with no map loaded, another thread runs the list-loading
                    // command, clears isFirst and calls this method again; the current thread
                    // returns without opening the archive.
                    if (isFirst && GetShaObbListCmd.mObbFilesMap == null) {
                        ThreadUtil2.runInNewThread(new Runnable() {
                            @Override
                            public void run() {
                                CommandManager.getInstance().invoke(CommandManager.COMMAND_GET_FILES_IN_VOBB, InvokeParam.Create().setContext(context).setParams(null));
                                isFirst = false;
                                unZipFileForEncryptObb(context, obbFiledir, storageFolderAbsolutePath, listener);
                            }
                        });
                        return;
                    }

                    Log.i("djtest","obbFile:"+obbFiledir);
                    zipFile = new ZipFile(obbFiledir);
                    int totalSize=zipFile.size();
                    // A second pass whose map is still null or empty ends here with "obb file
                    // empty".
                    if (GetShaObbListCmd.mObbFilesMap == null|| GetShaObbListCmd.mObbFilesMap.isEmpty()) {
                        listener.onFail(new Exception("obb file empty"));
                        return;
                    }
                    // The key set order of mObbFilesMap decides the extraction order and the list
                    // passed to onAllUnzipSuccess.
                    ArrayList<String> fileNameList = new ArrayList<>(GetShaObbListCmd.mObbFilesMap.keySet());

                    ZipEntry mappingFileEntry=zipFile.getEntry(GetShaObbListCmd.getMappingFileName(context));
                    long totalFileSize= mappingFileEntry!=null ? totalSize-mappingFileEntry.getSize() : totalSize;
                    ZipEntry entry;
                    // Checks that every listed entry exists before anything is written, so a
                    // missing entry fails with no partial output; entry sizes are also added to
                    // the progress total.
                    for (String key : fileNameList) {
                        entry = zipFile.getEntry(GetShaObbListCmd.mObbFilesMap.get(key).getName());
                        if (entry == null) {
                            listener.onFail(new Exception(key + "-not found in obb file"));
                            return;
                        }
                        totalFileSize=totalFileSize+entry.getSize();
                    }
                    int each=0;
                    int currproge=0;

                    int progetotal=Integer.valueOf(""+totalFileSize/2048).intValue()/100;
                    final int BUFFER_SIZE=2048;
                    byte[] tmpArry=new byte[BUFFER_SIZE];
                    byte[] resultArry=new byte[BUFFER_SIZE];
                    // The XOR key is looked up by this context's own package name, while the
                    // entry-name digest uses getMappingPn, which may return a different package.
                    String mapingKey = GetShaObbListCmd.mMappingMap.get(context.getPackageName());
                    if (TextUtils.isEmpty(mapingKey)) {
                        listener.onFail(new Exception("vpackMapingFileNull"));
                        return;
                    }
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    byte[] dirB=mapingKey.getBytes();
                    long freespace = getFreeSpaceBytes(storageFolderAbsolutePath);
                    for (String key : fileNameList) {
                        entry = GetShaObbListCmd.mObbFilesMap.get(key);
                        String entryName=entry.getName();
                        if(zipFile.getEntry(entryName)==null){
                            throw new Exception("cant find "+entryName+"----in obb");
                        }
                        // The path check and the output name both use the map key, not the entry
                        // name inside the archive.
                        checkInsideFolder(storageFolderAbsolutePath, key);
                        outputStream = new BufferedOutputStream(
                                new FileOutputStream(ZipUtil.getOutputFile(storageFolderAbsolutePath,key), false));
                        inputStream = new BufferedInputStream(
                                zipFile.getInputStream(entry));
                        int count;
                        while ((count = inputStream.read(tmpArry)) != -1) {
                            freespace=freespace-count;
                            if(freespace<=0){
                                inputStream.close();
                                outputStream.close();
                                throw new IOException("ENOSPC , space not enough");
                            }
                            // The key index restarts at 0 for every read buffer, so key alignment
                            // follows the read sizes. Example with a 3-byte key: buffer position 4
                            // uses dirB[1], and position 0 of the next read uses dirB[0] again.
                            for(int cc=0;cc<count;cc++){
                                int charPos = (cc % dirB.length);
                                resultArry[cc] = (byte) (tmpArry[cc] ^ dirB[charPos]);
                            }
                            outputStream.write(resultArry, 0, count);
                            each++;
                            if(each>=progetotal){
                                currproge=currproge+1;
                                each=0;
                                if(currproge<=100){
                                    listener.onProgress(currproge,100);
                                }
                            }
                        }
                        inputStream.close();
                        outputStream.close();
                        listener.onEachFileUnzipFinish(new File(storageFolderAbsolutePath, key));
                    }
                    // Passes the key list itself, not a copy.
                    listener.onAllUnzipSuccess(fileNameList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("djtest","trytovaunzip-1:"+e.toString());
                    // Unlike the normal path, ENOSPC here shows the retry dialog without calling
                    // onFail; all other errors go to onFail.
                    if(e instanceof IOException){
                        if(e.getMessage()!=null&&e.getMessage().contains("ENOSPC")){
                            //空间不足处理
                            showErrorView(context, new RetryCallback() {
                                @Override
                                public void retry() {
                                    unZipFileForEncryptObb(context, obbFiledir, storageFolderAbsolutePath, listener);
                                }
                            });
                        }else{
                            listener.onFail(e);
                        }
                    }else{
                        listener.onFail(e);
                    }
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    closeQuietly(zipFile);
                }
            }
        });
    }

    /**
     * Both paths are made canonical so ".." segments and symlinks are resolved. Example: base
     * /data/out with name ../x gives /data/x, which lacks the /data/out/ prefix and throws; the
     * added separator also stops /data/outer from matching.
     */
    private static void checkInsideFolder(String baseDir, String name) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String outPath = new File(baseDir, name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!outPath.startsWith(prefix)) {
            throw new IOException("entry outside target folder: " + name);
        }
    }

    /**
     * Drops close errors and allows a null argument.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stores a static dismiss action that clears PermissionDialog.dialog and runs doInvoke again
     * with the same param, then requests WRITE_EXTERNAL_STORAGE on the main thread.
     */
    private void requestPermission(final InvokeParam param) {
        PermissionDialog.dismissAction = new Runnable() {
            @Override
            public void run() {
                if (PermissionDialog.dialog != null) {
                    PermissionDialog.dialog = null;
                }
                doInvoke(param);
            }
        };
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // onGranted runs whatever action the static field holds at that moment, so a later
                // requestPermission call replaces the action that an earlier grant would run.
                PermissionRequester.create(param.getContext(), 2, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(param.getContext(), new PermissionGrantCallback() {
                    @Override
                    public void onGranted() {
                        if (PermissionDialog.dismissAction != null) {
                            PermissionDialog.dismissAction.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Produces no result; callers get outcomes only through the listener.
     */
    @Override
    public Object returnValue(String cmdType, Object... param) {
        return null;
    }

    /**
     * Accepts any param; doInvoke casts the params itself and catches the failures.
     */
    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

    /**
     * Null when the package name is empty; otherwise built under
     * Environment.getExternalStorageDirectory().
     */
    static String getOnlineSaveFilePath(Context context){
        File sdDir = Environment.getExternalStorageDirectory();
        String mapingPn = getMappingPn(context);
        String parentDir = null;
        if (!TextUtils.isEmpty(mapingPn)) {
            parentDir = sdDir.toString() + ONLINE_OBB_PATH + mapingPn;
        } else {
            LogUtil.e("gv mapping not found");
        }
        return parentDir;
    }

    /**
     * Prefers the package of the context held by AppContextProvider and falls back to the passed
     * context.
     */
    static String getMappingPn(Context context) {
        Context app = AppContextProvider.getInstance().getContext();
        if (app != null) {
            return app.getPackageName();
        }
        //获取当前包名
        return context.getPackageName();
    }

    /**
     * Returns the absolute path of the selected OBB file, or null when the folder is missing,
     * cannot be listed or has no match.
     */
    static String getExtResourceFilePath(Context context) {
        String parentDir = getOnlineSaveFilePath(context);
        if (TextUtils.isEmpty(parentDir)) {
            parentDir = null;
        } else {
            File pDir = new File(parentDir);
            if (!pDir.isDirectory() || !pDir.exists()) {
                LogUtil.e("obb file not found");
                parentDir = null;
            } else {
                // Sorts longer names first, and equal lengths in reverse string order. Example:
                // main.12.com.x.obb comes before main.9.com.x.obb, and main.11.com.x.obb before
                // main.10.com.x.obb.
                Comparator<File> comparator = new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        String lhsName = lhs.getName();
                        String rhsName = rhs.getName();
                        if (lhsName.length() > rhsName.length()) {
                            return -1;
                        } else if (lhsName.length() < rhsName.length()) {
                            return 1;
                        } else {
                            return rhsName.compareTo(lhsName);
                        }
                    }
                };
                List<File> list = new ArrayList<File>();
                File[] files =null;
                try {
                    Log.i("djtest","fa-1");
                    files = pDir.listFiles();
                    Log.i("djtest","fa-2");
                } catch (Exception e) {
                    Log.i("djtest","fa-3");
                    Log.i("djtest","fa-4:"+e.toString());
                    e.printStackTrace();
                }
                // listFiles returns null on an I/O error or when access is denied; that case
                // returns null without the "obb file not found" log.
                if(files==null){
                    Log.i("djtest","fa-5");
                    return null;
                }
                int len = files.length;
                for (int i = 0; i < len; i++) {
                    list.add(files[i]);
                }

                Collections.sort(list, comparator);
                String fileName;
                for(File file:list){
                    fileName=file.getName();
                    // First match wins: the name must start with "main." and contain
                    // ".<package>.obb", so patch files never match.
                    if(fileName.startsWith("main.") && fileName.contains("." + getMappingPn(context) + ".obb")) {
                        return file.getAbsolutePath();
                    }
                }
                LogUtil.e("obb file not found");
                parentDir = null;
            }
        }
        return parentDir;
    }


    public interface RetryCallback {
        void retry();
    }
}

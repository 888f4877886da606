/*
 * Extracts a zip shipped as an app asset, on the worker thread that
 * UnzipManager.startAssetUnzipThread starts. The asset is read through a ZipInputStream. In the
 * branch chosen by singleFile, the first entry is copied into UnzipManager.storageFolder under
 * targetName. Progress, cancellation and overriding come from UnzipManager's static fields, and
 * progress ticks go to UnzipManager.uiHandler. A run ends by asking uiHandler to remove the
 * overlay and sending what 201 to the caller's handler, with arg1 0 on success or 99 on any
 * exception.
 */
package com.syvolor.paysdk.func;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvevex.common.system.ZipUtil;
import com.lanvevex.common.util.LogUtil;
import com.stone.brand.BrandConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class AssetUnzipRunnable implements Runnable {
    final Context context;
    final String assetName;
    final String targetName;
    final Handler handler;
    /**
     * Read only by the multi-entry branch; the single-entry branch writes under
     * UnzipManager.storageFolder instead.
     */
    final String targetDir;
    /**
     * singleFile chooses the branch of run, and overwrite makes the multi-entry branch rewrite
     * files that already exist.
     */
    final boolean singleFile = true;
    final boolean overwrite = true;
    AssetUnzipRunnable(Context context, String assetName, String targetName, Handler callbackHandler, String targetDir){
        this.context = context;
        this.assetName = assetName;
        this.targetName = targetName;
        this.handler = callbackHandler;
        this.targetDir = targetDir;
    }

    @Override
    public void run() {
        try {
            if(singleFile){
                {
                    {
                        InputStream inputStream =  context.getAssets().open(this.assetName);
                        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                        // Only the first entry is read, whatever its name, and it is written under
                        // targetName. A null entry makes the size read below throw, which ends as
                        // 201 with arg1 99.
                        ZipEntry zipEntry = zipInputStream.getNextEntry();
                        if(zipEntry != null){
                            Log.e("djtest", "zipEntry no null");
                            Log.e("djtest", "zipEntry name:" + zipEntry.getName());
                        }else{
                            Log.e("djtest", "zipEntry null");
                        }
                        // A hundredth of the entry size in KB becomes the tick boundary, counted
                        // in reads of up to 1024 bytes. For example, 20480 KB gives a tick every
                        // 204 reads. An unknown size of -1 gives 0.
                        Integer pngtotalbyte = Integer.valueOf("" + zipEntry.getSize() / 1024).intValue();
                        int pngRefreshBoundary = pngtotalbyte / 100;
                        UnzipManager.extractedCount = 0;
                        byte[] buffer = new byte[1024];
                        {

                            int len = 0;
                            int count = 0;
                            // An existing target with overriding off is left as is, yet the run
                            // still reports 201 with arg1 0.
                            if (!ZipUtil.getOutputFile(UnzipManager.storageFolder,targetName).exists() || UnzipManager.enableOverride) {
                                OutputStream os = new BufferedOutputStream(new FileOutputStream(ZipUtil.getOutputFile(UnzipManager.storageFolder,targetName),false));
                                // Reads through zipInputStream stop at the end of the current
                                // entry, not at the end of the archive.
                                InputStream is = new BufferedInputStream(zipInputStream);
                                try {
                                while ((len = is.read(buffer, 0, 1024)) != -1) {
                                    os.write(buffer, 0, len);
                                    count++;
                                    // This tests equality, and count is at least 1 here. A
                                    // boundary of 0 (entries below 100 KB) therefore never ticks,
                                    // and only the final result is sent.
                                    if (count == pngRefreshBoundary) {
                                        if(!UnzipManager.cancelled) {
                                            if(!UnzipManager.useCustomActivity){
                                                UnzipManager.extractedCount++;
                                                // With arg2 set to 100, uiHandler's percent arg1 *
                                                // 100 / arg2 equals extractedCount.
                                                UnzipManager.uiHandler.sendMessage(UnzipManager.uiHandler.obtainMessage(200, UnzipManager.extractedCount, 100));
                                            }
                                        }else{
                                            // The finally still closes both streams, but no
                                            // overlay removal or 201 message is sent.
                                            return;
                                        }
                                        count = 0;
                                    }
                                }
                                } finally {
                                    try {
                                        // Nested so that is is closed even if closing os throws;
                                        // closing is also closes zipInputStream and the asset
                                        // stream beneath it.
                                        os.close();
                                    } finally {
                                        is.close();
                                    }
                                }
                            }
                            zipInputStream.close();
                            LogUtil.d(BrandConfig.channelName + " unzip, finish");
                            LogUtil.d(BrandConfig.channelName + " unzip, after unzip");
                            // uiHandler removes the overlay on this what before the caller hears
                            // of success.
                            UnzipManager.uiHandler.sendMessage(UnzipManager.uiHandler.obtainMessage(987654));
                            handler.sendMessage(handler.obtainMessage(201, 0, 0));
                            LogUtil.d(BrandConfig.channelName + " unzip, return result:0");
                        }
                    }
                }
            }else {
                // This branch has no byte-based ticks, so it starts uiHandler's timed fake
                // progress, which keeps going while fakeRunning is true.
                UnzipManager.fakeRunning = true;
                UnzipManager.uiHandler.sendEmptyMessage(UnzipManager.MSG_FAKE_PROGRESS);
                File dir = new File(targetDir);
                if(!dir.exists()){
                    dir.mkdirs();
                }
                InputStream inputStream =  context.getAssets().open(this.assetName);
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                ZipEntry zipEntry = zipInputStream.getNextEntry();

                Integer pngtotalbyte = Integer.valueOf("" + zipEntry.getSize() / 1024).intValue();
                int pngRefreshBoundary = pngtotalbyte / 100;
                UnzipManager.extractedCount = 0;
                long time1 = System.currentTimeMillis();
                Log.e("djtest", "unzip-start:" + time1);
                byte[] buffer = new byte[1024];
                // Ends at the last entry or on cancel; a cancel still falls through to the
                // completion messages below.
                while (zipEntry != null && !UnzipManager.cancelled) {
                    if (zipEntry.isDirectory()) {
                        // Entry names are joined to targetDir as given, and mkdir makes only the
                        // last level.
                        File file = new File(targetDir + File.separator + zipEntry.getName());
                        if(overwrite || (!file.exists())) {
                            file.mkdir();
                        }
                    } else {
                        File file = new File(targetDir + File.separator + zipEntry.getName());
                        if(overwrite || (!file.exists())){
                            file.createNewFile();

                            FileOutputStream fos = new FileOutputStream(file);
                            int len = 0;
                            while((len = zipInputStream.read(buffer)) > 0){
                                fos.write(buffer,0,len);
                            }
                            fos.close();
                        }
                    }
                    zipEntry = zipInputStream.getNextEntry();
                }
                long time2 = System.currentTimeMillis();
                Log.e("djtest", "unzip-finish:" + time2);
                Log.e("djtest", "unzip-cost;" + (time2-time1));

                UnzipManager.fakeRunning = false;
                UnzipManager.fakeProgress = 0;
                zipInputStream.close();
                UnzipManager.uiHandler.sendEmptyMessage(UnzipManager.MSG_FINISH_PROGRESS);

                // Both messages wait 1500 ms, which keeps the 100% bar from MSG_FINISH_PROGRESS on
                // screen before the overlay goes and the caller is told.
                UnzipManager.uiHandler.sendMessageDelayed(UnzipManager.uiHandler.obtainMessage(987654),1500);
                handler.sendMessageDelayed(handler.obtainMessage(201, 0, 0), 1500);
            }
        }catch (Exception e){
            // Covers both branches: the overlay is removed and the caller gets 201 with arg1 99.
            Log.e("djtest", "unzip-e:" + e.toString());
            LogUtil.e("unZipFromAsset:"+e.toString());
            UnzipManager.uiHandler.sendMessage(UnzipManager.uiHandler.obtainMessage(987654));
            handler.sendMessage(handler.obtainMessage(201, 99, 0));
        }
    }
}

/*
 * Downloads one file through the system DownloadManager into the public Downloads directory and
 * reports progress, status and result through CallbackDispatcher. start skips the download when
 * the file already exists and the stored id for its name is the completion marker -1. Otherwise it
 * deletes the stale file, enqueues a request on the main thread, and registers a completion
 * receiver and a content observer. Progress goes from DownloadStatusReader through ProgressHandler
 * to the callback. The stopped flag keeps any terminal result from being handled once release has
 * run.
 */
package com.syvolor.paysdk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;

import java.io.File;

public final class ApkDownloader {
    /**
     * 下载存储的文件夹名
     */
    public String saveDir = "";
    /**
     * 下载任务id存储键
     */
    public String downloadIdKey = "downloadId";
    String downloadUrl;
    /**
     * start replaces this with the name from config.
     */
    private String fileName = "MeiLiShuo.apk";
    private DownloadManager downloadManager;
    /**
     * The DownloadManager id of the current task, stored in default preferences under
     * downloadIdKey.
     */
    private long downloadId = 0;
    Context context;
    private ProgressObserver observer;
    private DownloadCompleteReceiver receiver;
    private DownloadStatusReader progressTracker;
    private ProgressHandler handler;
    /**
     * Progress is reported only when the whole-number percent rises above this value, so the
     * callback gets at most one call per percent.
     */
    int lastPercent = 0;
    CallbackDispatcher callback;
    int downloadedBytes = 0;
    int totalBytes = 0;
    int percent = 0;
    DownloadRequest config;
    /**
     * volatile because start reads and sets it on the calling thread while the main-thread handler
     * and the receiver read it.
     */
    volatile boolean stopped = false;


    public ApkDownloader(DownloadRequest config, Context context) {
        this.callback = new CallbackDispatcher(config.getCallback());
        this.config = config;
        this.context = context;
    }

    /**
     * 开启下载任务
     */
    public void start() {
        downloadUrl = config.getUrl();
        fileName = config.getFileName();
        // Android 10 and later accept only a standard public directory for a DownloadManager
        // destination; a folder of its own ("GamiFiles") made the download throw there.
        saveDir = Environment.DIRECTORY_DOWNLOADS;
        // The file name doubles as the preference key, so each file has its own task id and
        // completion marker.
        downloadIdKey = config.getFileName();
        config.setSaveDir(new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(saveDir).toString());
        LogUtil.d("SyvolorDownLoadWorker: path" + config.getFilePath());
        File file = new File(config.getFilePath());
        if (file.exists()) {
            //判断是否是一次完成ID是否存在；
            if (PrefsUtil.getDefaultLong(context, downloadIdKey) == -1) {
                //存在
                callback.onResult(0);
                stopped = true;
                return;
            } else {
                //不存在
                file.delete();
            }
        }
        // ProgressHandler is created here, so it binds to the main looper. progressTracker and
        // handler exist only after this runs.
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                handler = new ProgressHandler();
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                progressTracker = new DownloadStatusReader(downloadManager);
                callback.onStatus("Download Manager ");
                File folder = Environment.getExternalStoragePublicDirectory(saveDir);
                if (!folder.exists() || !folder.isDirectory()) {
                    folder.mkdirs();
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                // The destination uses the same saveDir as the path checked above, so a later
                // start finds the finished file.
                request.setDestinationInExternalPublicDir(saveDir, fileName);
                if (Build.VERSION.SDK_INT >= 11) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                }
                request.setVisibleInDownloadsUi(false);
                // If stopped is already set, nothing is enqueued and no listener is registered.
                if (!stopped) {
                    downloadId = downloadManager.enqueue(request);
                    observer = new ProgressObserver();
                    receiver = new DownloadCompleteReceiver();
                    context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    context.getContentResolver().registerContentObserver(DownloadStatusReader.downloadsUri, true, observer);
                }
                //存入持久化
                PrefsUtil.putDefaultLong(context, downloadIdKey, downloadId);
                postProgress();
            }
        });
    }

    /**
     * 获取进度
     */
    public void postProgress() {
        // Indices 0, 1 and 2 hold downloaded bytes, total bytes and status, which handleMessage
        // reads as arg1, arg2 and obj. This must run only after start's main-thread block has
        // created progressTracker and handler.
        int[] status = progressTracker.getProgress(downloadId);
        handler.sendMessage(handler.obtainMessage(0, status[0], status[1], status[2]));
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Acts only after start's main-thread block has obtained the DownloadManager. It removes
        // the task, reports onFinish and releases the listeners.
        if (downloadManager != null) {
            downloadManager.remove(downloadId);
            postProgress();
            callback.onFinish();
            release();

        }
    }

    /**
     * 释放资源
     */
    private void release() {
        // Fields are nulled after unregistering, so a second call does nothing more. Setting
        // stopped makes later handler messages and broadcasts be ignored.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        stopped = true;
    }

    final class ProgressObserver extends ContentObserver {


        public ProgressObserver() {
            // Change notifications are delivered on the handler's thread, so this must be
            // constructed after the handler exists.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            postProgress();
        }
    }

    final class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!stopped) {

                //有可能是别的缓存文件下载完成了，这里过滤。
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId == downloadId) {
                    // Reloads the id from preferences, where start stored it under downloadIdKey.
                    downloadId = PrefsUtil.getDefaultLong(ApkDownloader.this.context, downloadIdKey);
                    postProgress();
                    postProgress();
                    int status = progressTracker.getStatus(downloadId);
                    // Both this receiver and the handler can report success; the stopped check and
                    // release make sure only the first one does.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(saveDir).append(File.separator).append(fileName);
                        if (!stopped) {
                            callback.onResult(0);
                            PrefsUtil.putDefaultLong(context, downloadIdKey, -1);
                            release();
                        }
                    }
                }
            }
        }
    }

    private final class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!stopped) {
                switch (msg.what) {
                    case 0:
                        final int state = (Integer) msg.obj;
                        boolean withProgress = state == DownloadManager.STATUS_RUNNING
                                || state == DownloadManager.STATUS_PAUSED
                                || state == DownloadManager.STATUS_PENDING;
                        if (withProgress) {
                            // A negative total (size not yet known) skips progress.
                            if (msg.arg2 >= 0) {
                                downloadedBytes = msg.arg1;
                                totalBytes = msg.arg2;
                                // For example, 512 of 2048 bytes gives 100 * 0.25 = 25 percent.
                                percent = (int) (100 * ((float) downloadedBytes / totalBytes));
                                if (percent > lastPercent) {
                                    lastPercent = percent;
                                    callback.onProgress(totalBytes, downloadedBytes);
                                }

                            }
                            break;
                        } else {
                            // A failure sends result -1 and then onFinish. A success below sends
                            // only result 0.
                            if (state == DownloadManager.STATUS_FAILED) {
                                if (!stopped) {
                                    callback.onResult(-1);
                                    callback.onFinish();
                                    release();
                                }
                                break;
                            } else if (state == DownloadManager.STATUS_SUCCESSFUL) {
                                if (!stopped) {
                                    callback.onResult(0);
                                    //下载完成ID存入
                                    PrefsUtil.putDefaultLong(context, downloadIdKey, -1);
                                    release();
                                }
                                break;
                            } else {
                                // Any other status value reports only a status text.
                                String statusText = "Download Manager ";
                                callback.onStatus(statusText);
                                break;
                            }
                        }
                }
            }
        }
    }
}

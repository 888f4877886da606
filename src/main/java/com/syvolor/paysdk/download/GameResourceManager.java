/*
 * Drives one download-then-unzip run of a game resource archive, shows a floating progress
 * overlay, and reports to the caller's Handler. start() resets state, prepares directories and a
 * DownloadRequest, and then waits through AddtionConfig.runOn for the archive URL and checksum
 * before starting an ApkDownloader. Download events reach DownloadListener2, which on success
 * hands the archive to ZipUtils with UnzipListener attached. Both listeners post to uiHandler,
 * which updates the overlay on its own thread. They also send the caller code 199 or 200 with arg1
 * done and arg2 total, plus 101 with a result code in arg1. The listeners and overlay share the
 * flags cancelled, checksumRetried, floatShown and the static hideRequested and resumed.
 */
package com.syvolor.paysdk.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.apkupdate.AddtionConfig;
import com.syvolor.paysdk.apkupdate.ConfigCallback;
import com.syvolor.paysdk.func.UnzipManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GameResourceManager implements AppLifecycleListener {
    /**
     * Thread count given to each new request. A checksum retry separately forces 1 on the request
     * itself.
     */
    private static int threadCount = 1;

    private static final String obbDirPath
            = File.separator + "Android" + File.separator + "obb" + File.separator;

    private static final String testDirPath
            = File.separator + "GAMI_PAYSDK_TEST" + File.separator;

    private boolean overrideEnabled;

    private DownloadRequest downloader;

    private ProgressBar progressBar;
    private TextView progressText;
    private String statusText;
    /**
     * Overlay progress is drawn only while true. Lifecycle callbacks toggle it only while the
     * overlay is registered with LifecycleDispatcher.
     */
    public static volatile boolean resumed = true;

    /**
     * Holder idiom: the instance is built on the first getInstance call. Its uiHandler then binds
     * to that thread's Looper, so the first call needs a Looper thread.
     */
    final static class InstanceHolder {
        public static GameResourceManager instance = new GameResourceManager();
    }

    /**
     * Static pool, created on first reference to the holder.
     */
    private static final class ExecutorHolder {
        public static ExecutorService executor = Executors.newFixedThreadPool(10);
    }

    private String storagePath;
    private boolean customActivity;
    private boolean autoDownloadExt;

    private UnzipInfo unzipInfo;
    private Handler callbackHandler;

    private Context context;
    private SharedPreferences prefs = null;

    /**
     * Once true, showFloatView does nothing and a pending config callback will not start the
     * download. It is set by cancel and by the terminal unzip results, and cleared only by start.
     */
    volatile boolean cancelled = false;

    /**
     * Allows exactly one automatic re-download per start after a failed archive check.
     */
    private boolean checksumRetried = false;

    /**
     * Matched with a case-sensitive endsWith, so a URL ending in ".ZIP" is rejected.
     */
    private String zipSuffix = ".zip";

    private WindowManager windowManager;
    private RelativeLayout floatView;
    private android.view.WindowManager.LayoutParams layoutParams;
    /**
     * Tracks whether this manager added floatView to the window. This prevents adding the view
     * twice and unregistering a listener that was never registered.
     */
    private boolean floatShown = false;

    /**
     * Static, so a hide request survives across runs until showFloat clears it.
     */
    volatile static  Boolean hideRequested = false;

    ApkDownloader updateTask;

    public static GameResourceManager getInstance() {
        return InstanceHolder.instance;
    }

    public GameResourceManager() {

    }

    /**
     * Marks the run cancelled before tearing down the overlay and the active downloader.
     */
    public final void cancel() {
        cancelled = true;
        if (windowManager != null){
            removeFloatView();
        }

        if(updateTask != null){
            updateTask.cancel();
        }
        // The holder assigns this pool only once, so after this call it stays shut down for the
        // rest of the process.
        ExecutorHolder.executor.shutdownNow();
    }

    /**
     * Records the request before removing the view, so that later status messages remove the
     * overlay again right after showing it.
     */
    public void hideFloat(){
        hideRequested = true;
        removeFloatView();
    }

    public void showFloat(){
        hideRequested = false;
        showFloatView();
    }

    /**
     * Starts a run that reports back to handler. The UnzipInfo supplies the storage folder and the
     * override, custom-activity and auto-download flags.
     */
    public final void start(final Context context,final UnzipInfo unzipInfo,Handler handler) {
        // Without a caller handler there is nowhere to report, so the call returns before any
        // state changes.
        if(handler == null){
            LogUtil.e("game unzip, handler is null");
            return;
        }

        // removeFloatView uses the old windowManager here. Nulling floatView makes the next
        // showFloatView inflate and attach against the new context.
        if (this.context != context) {
            // 换了 context 时, 旧的悬浮窗属于旧窗口, 重新创建
            removeFloatView();
            floatView = null;
        }
        this.context = context;
        this.unzipInfo = unzipInfo;
        // Resets per-run flags so a new run may show the overlay and gets its own retry.
        cancelled = false;
        checksumRetried = false;
        this.callbackHandler = handler;

        storagePath = unzipInfo.getStorageFolderAbsolutePath();
        overrideEnabled = unzipInfo.isEnableOverride();
        customActivity = unzipInfo.isUseCustomizedActivtiy();
        autoDownloadExt = unzipInfo.isAutoDownloadExtFiles();

        // Goes through the msgStatus path, so unless a custom activity is used this also creates
        // and shows the overlay.
        uiHandler.sendMessage(uiHandler.obtainMessage(msgStatus,"Download... "));
                        LogUtil.e("ExplicitDownload begin");

                        // Creates the download source folder and the storage folder up front if
                        // they do not exist.
                        String pathSrc = UnzipManager.getSrcDirPath(context);
                        File file = new File(pathSrc);
                        if (!file.exists()){
                            file.mkdirs();
                        }


                        File file2 = new File(unzipInfo.getStorageFolderAbsolutePath());
                        if(!file2.exists()){
                            file2.mkdirs();
                        }
                        downloader = new DownloadRequest();
                        // Initial URL only. onReady replaces it with the archive URL from
                        // AddtionConfig before the download begins.
                        downloader.url = UrlConfig.addtionConfigUrl();
                        downloader.setSrcDirPath(pathSrc);
                        downloader.setLocalPath(unzipInfo.getStorageFolderAbsolutePath());
                        downloader.setThreadCount(threadCount);
                        LogUtil.e("DownloadUtilspath=="+pathSrc);
                        // The listener keeps the caller's handler and this request, so every later
                        // event is routed back to them.
                        downloader.setCallback(new DownloadListener2(handler, downloader));

                        startObbDownload(context);
    }

    /**
     * Builds a fresh ApkDownloader around the current request on each call, including the checksum
     * retry. The download starts only once AddtionConfig reports ready.
     */
    private void startObbDownload(Context context){
        if(downloader != null){
            updateTask = new ApkDownloader(downloader,context);

            ConfigCallback callback = new ConfigCallback(){

                @Override
                public void onReady(Context context) {
                    LogUtil.d("AddtionTask StartDownLoad");

                    String url = AddtionConfig.getObb_url(context);


                    if(StringUtil.isBlank(url)){
                        downloader.getCallback().onResult(6);
                    }else{
                        downloader.setUrl(url);
                        downloader.setMd5(AddtionConfig.getObb_md5(context));

                        // After setUrl, the request's URL must be non-blank and end in ".zip".
                        if (StringUtil.isBlank(downloader.getUrl()) ||  !downloader.getUrl().endsWith(zipSuffix)) {
                            downloader.getCallback().onResult(6);
                        }else if(!cancelled){

                            // The source path is refreshed from the current context before
                            // starting, and the start is skipped if the run was cancelled while
                            // waiting for config.
                            downloader.setSrcDirPath(UnzipManager.getSrcDirPath(context));
                            updateTask.start();
                        }
                    }

                }
            };
            AddtionConfig.runOn(this.context, callback);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that created the manager. That thread owns every overlay view change.
     */
    final Handler uiHandler = new Handler() {

        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case msgDownloadProgress:

                    // arg1 is bytes done and arg2 is total. For example, 512 of 2048 gives 25.
                    // With arg2 at 0 the double division yields Infinity, cast to
                    // Integer.MAX_VALUE, or NaN, cast to 0.
                    int progress = (int) ((double) msg.arg1 / msg.arg2 * 100);
                    if (resumed && progressBar != null) {
                        progressBar.setProgress(progress);
                        // A blank label falls back to a fixed placeholder, and the percentage is
                        // appended after the label.
                        if(StringUtil.isBlank(statusText))
                            statusText = "hello";
                        progressText.setText(statusText + progress + "%");
                    }
                    break;
                case msgUnzipProgress:

                    // Same percentage formula, but the label is always replaced with the unzip
                    // label.
                    progress = (int) ((double) msg.arg1 / msg.arg2 * 100);
                    if (resumed && progressBar != null) {
                        progressBar.setProgress(progress);
                        statusText = "Unzip";
                        progressText.setText(statusText + progress + "%");
                    }
                    break;
                case msgFinish:
                    // With a custom activity the overlay is never shown or removed here. The
                    // caller drives its own UI from the messages sent to handler.
                    if (!customActivity){
                        removeFloatView();
                    }
                    break;
                case msgStatus:
                    if (!customActivity){
                        showFloatView();
                    }
                    // progressText can be null until the overlay has been inflated once. A status
                    // sent before that only shows the view and is otherwise lost.
                    if (msg.obj != null && progressText != null){
                        statusText = (String) msg.obj;
                        progressText.setText(statusText);
                    }
                    if (progressBar != null)
                        progressBar.setIndeterminate(false);
                    break;
                case msgIndeterminate:
                    if (progressBar == null)
                        break;
                    // Only a state of 101 turns on the indeterminate bar. Every other state turns
                    // it off.
                    if (msg.arg1 == 101)
                        progressBar.setIndeterminate(true);
                    else
                        progressBar.setIndeterminate(false);
                    break;
            }

        }

    };

    /**
     * Compile-time constants, so they work as case labels in uiHandler even though they are
     * declared after it.
     */
    private final int msgDownloadProgress = 0;
    private final int msgUnzipProgress = 1;
    private final int msgFinish = 2;
    private final int msgStatus = 3;
    private final int msgIndeterminate = 4;

    /**
     * The first call inflates the overlay and recurses once to attach it. Later calls only attach
     * it if it is not already shown. The hide check at the end runs on every path except
     * cancellation.
     */
    private void showFloatView() {
        // A cancelled run never shows the overlay and skips the hide check too.
        if(cancelled){
            return;
        }else if(floatView == null){
            if(context != null){
                LogUtil.d("SyvolorUnzip.getFloatView 1");
                windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);

                // The window type depends on the context. An Activity gets an application window;
                // otherwise API 26+ uses TYPE_APPLICATION_OVERLAY and older releases use
                // TYPE_SYSTEM_OVERLAY.
                layoutParams = new android.view.WindowManager.LayoutParams();
                // 类型
                if (context instanceof Activity) {
                    layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION;
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = android.view.WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                }
                layoutParams.format = PixelFormat.RGBA_8888;
                // FLAG_NOT_FOCUSABLE keeps key input with the window underneath.
                layoutParams.flags = android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                // Covers the whole screen, and the background is set to transparent below so only
                // the layout's own views show.
                layoutParams.width  = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;


                LayoutInflater inflater = LayoutInflater.from(context);

                int orientation = context.getResources().getConfiguration().orientation;


                LogUtil.d("SyvolorUnzip.getFloatView 2");


                // The layout is picked once from the orientation at inflation time. It is only
                // re-picked after floatView is nulled by a context change.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LogUtil.d("SyvolorUnzip.getFloatView 21");


                    // Layout and view ids are resolved by resource name at runtime, and both
                    // variants must exist in the host's resources.
                    floatView = (RelativeLayout) ResourceUtils.inflateLayout(context, com.lanvevex.common.system.ResourceUtil2.getResourceId(context, "layout", "witchsplay_float_landscape"), null);
                    progressBar = (ProgressBar) floatView.findViewById(com.lanvevex.common.system.ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_progress_landscape"));
                    progressText = (TextView) floatView.findViewById(com.lanvevex.common.system.ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_below_landscape"));
                } else {
                    LogUtil.d("SyvolorUnzip.getFloatView 21");


                    floatView = (RelativeLayout) ResourceUtils.inflateLayout(context, com.lanvevex.common.system.ResourceUtil2.getResourceId(context, "layout", "witchsplay_float_portrait"), null);
                    progressBar = (ProgressBar) floatView.findViewById(com.lanvevex.common.system.ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_progress_portrait"));
                    progressText = (TextView) floatView.findViewById(com.lanvevex.common.system.ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_below_portrait"));
                }
                floatView.setBackgroundColor(Color.TRANSPARENT);

                LogUtil.d("SyvolorUnzip.getFloatView 3");


                // The freshly inflated view has no parent, so the recursive call takes the else
                // branch below and attaches it.
                if (floatView.getParent() == null){
                    showFloatView();
                } else{
                    removeFloatView();
                }


                LogUtil.d("SyvolorUnzip.getFloatView 4");

            }

        }else{
            // Attaches only when not already shown and not parented. It starts the bar at 0 and
            // registers for lifecycle events so pause and resume toggle resumed.
            if (!floatShown && floatView.getParent() == null) {
                windowManager.addView(floatView, layoutParams);
                progressBar.setProgress(0);
                floatShown = true;
                LifecycleDispatcher.addListener(this);
                progressText.requestFocus();
            }
        }

        // Re-checked after every show so that hideFloat wins over any status message.
        if (hideRequested) {
            removeFloatView();
        }
    }

    /**
     * Removes only a view this manager attached. Each successful removal is paired with
     * unregistering the lifecycle listener.
     */
    private void removeFloatView() {
        if (windowManager != null && floatShown && floatView.getParent() != null) {
            // 从窗口移除掉该悬浮窗
            windowManager.removeView(floatView);
            floatShown = false;
            LifecycleDispatcher.removeListener(this);
        }
    }

    /**
     * Receives download events for one request, mirrors them onto the overlay, and forwards them
     * to the caller.
     */
    final class DownloadListener2 implements DownloadCallback {
        Handler handler;
        DownloadRequest downloader;

        DownloadListener2(Handler handler, DownloadRequest downloader){
            this.handler = handler;
            this.downloader = downloader;
        }

        @Override
        public final void onProgress(int max, int process) {
            LogUtil.d("downLoading...total="+max+"process"+process);
            // Sends process as arg1 and max as arg2, which is the reverse of the callback's
            // parameter order.
            uiHandler.sendMessage(uiHandler.obtainMessage(msgDownloadProgress, process, max));
            handler.sendMessage(handler.obtainMessage(199, process, max));

        }


        @Override
        public final void onResult(final int code) {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgFinish));
            // The finish message above hides the overlay first. Codes other than 0, 5 and 6 send
            // nothing to the caller.
            switch (code) {
                // On success the downloaded archive goes to an UnzipTask whose events return
                // through UnzipListener. The task extracts to the storage folder and is checked
                // against the request's checksum.
                case 0:

                    LogUtil.d("SUCCEED");

                    // 开始解压
                    UnzipTask task = new UnzipTask(downloader.getSrcFilePath(), downloader.getSrcFileFolder(), new UnzipListener(handler));
                    task.setDestinationPath(downloader.getLocalPath());
                    task.setChecksum(downloader.getMd5());
                    ZipUtils.checkAndUnzip(task);

                    break;

                case 5:
                    LogUtil.d("CRC32_ERRER");
                    handler.sendMessage(handler.obtainMessage(101,5,0));
                    break;
                // Marks the run cancelled, so a pending config callback or overlay show stops.
                case 6:
                    LogUtil.d("URL_ERROR");
                    handler.sendMessage(handler.obtainMessage(101,6,0));
                    cancelled = true;
                    break;

            }

        }


        @Override
        public final void onStatus(String status) {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgStatus, status));
        }

        @Override
        public final void onFinish() {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgFinish));
        }

        @Override
        public void onStateChange(int state) {
            // The state travels as arg1, where 101 switches the bar to indeterminate.
            uiHandler.sendMessage(uiHandler.obtainMessage(msgIndeterminate, state, 0));
        }
    }

    /**
     * Receives unzip events. It reads the manager's current downloader field directly, since it
     * has no request of its own.
     */
    final class UnzipListener implements DownloadCallback {
        Handler handler;

        UnzipListener(Handler handler){
            this.handler = handler;
        }

        @Override
        public final void onProgress(int max, int process) {
            LogUtil.d("Unziping...total="+max+"process" + process);
            // The overlay bar is skipped with a custom activity, but the caller still gets code
            // 200 with process and max.
            if (!customActivity)
                uiHandler.sendMessage(uiHandler.obtainMessage(msgUnzipProgress, process, max));

            handler.sendMessage(handler.obtainMessage(200, process, max));
        }

        @Override
        public void onStateChange(int state) {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgIndeterminate, state, 0));
        }

        @Override
        public final void onResult(final int code) {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgFinish));
            switch (code) {
                // Reports 0 to the caller and marks the run cancelled, so the overlay is not shown
                // again.
                case 0:
                    LogUtil.d("SUCCEED");

                    handler.sendMessage(handler.obtainMessage(101,0,0));
                    cancelled = true;

                    break;

                case 5:
                    LogUtil.d("CRC32_ERRER");

                    // On a failed archive check, a toast is shown and the downloaded file is
                    // deleted so the retry downloads it afresh.
                    ToastUtil.showShortAtBottomAlt("CHECK_ERRER", context);

                    File errerCheck = new File(downloader.getSrcFilePath());
                    if(errerCheck.exists()){
                        errerCheck.delete();
                    }



                    // The second failure within one run is reported to the caller as 5. The first
                    // failure triggers a single-threaded re-download through startObbDownload.
                    if (checksumRetried) {
                        handler.sendMessage(handler.obtainMessage(101,5,0));
                        break;
                    }
                    checksumRetried = true;
                    downloader.setThreadCount(1);
                    startObbDownload(context);
                    break;

                // Unlike the download listener, this path reports 6 without setting cancelled.
                case 6:
                    LogUtil.d("URL_ERROR");

                    handler.sendMessage(handler.obtainMessage(101,6,0));

                    break;

                // Unzip failure reaches the caller as 99, and the run is cancelled.
                case -1:
                    LogUtil.d("UNZIP_ERROR");
                    handler.sendMessage(handler.obtainMessage(101,99,0));
                    cancelled = true;
                    break;

            }
        }

        @Override
        public final void onStatus(String status) {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgStatus, status));
        }

        @Override
        public final void onFinish() {
            uiHandler.sendMessage(uiHandler.obtainMessage(msgFinish));
        }
    }

    /**
     * Both pause and resume only flip the static resumed flag that gates progress drawing.
     */
    @Override
    public void onResume(Context context) {
        resumed = true;
    }

    @Override
    public void onPause(Context context) {
        resumed = false;
    }

    /**
     * Stop and start events need no action here.
     */
    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }
}

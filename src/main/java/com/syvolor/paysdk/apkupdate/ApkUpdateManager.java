/*
 * Runs an in-app APK update flow driven by remote settings. After init waits for AddtionConfig and
 * then 3 seconds, the handler reads a display URL, an APK URL, a method, an MD5 and a package
 * name. It then either sends the user to a market or web page, or downloads an APK. Every download
 * attempt comes from createDownloader, whose request is kept in the downloader field so the
 * callbacks can find, verify, delete or retry the file. Dialogs are views added as a window
 * through WindowManager on the main thread, and the visible download puts a progress overlay on
 * that window. Installing may first send the user to the unknown-sources settings, and the grant
 * is re-checked on each resume.
 */
package com.syvolor.paysdk.apkupdate;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.system.AppMarket;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.download.ApkDownloader;
import com.syvolor.paysdk.download.AppLifecycleListener;
import com.syvolor.paysdk.download.DownloadCallback;
import com.syvolor.paysdk.download.DownloadRequest;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.paysdk.func.UnzipManager;
import com.syvolor.paysdk.permission.FileUris;
import com.syvolor.paysdk.permission.PermissionRequester;
import com.syvolor.paysdk.permission.callback.ChooserListener;
import com.syvolor.paysdk.ResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AppLifecycleListener itself so that, while the progress overlay is shown, pause and
 * resume toggle the foreground flag that gates progress updates.
 */
public final class ApkUpdateManager implements AppLifecycleListener {
    private String apkSuffix = ".apk";
    WindowManager.LayoutParams windowParams;
    /**
     * A new WebView is created by each buildUpdateView call, and showUpdateDialog loads
     * config.displayUrl into it.
     */
    WebView webView;
    RelativeLayout floatView;
    /**
     * Root of the most recent update window. showFloatView and hideFloatView cast it to
     * RelativeLayout to attach the progress overlay, and the implicit cancel button removes it
     * from windowManager.
     */
    View rootView;
    Button confirmButton;
    Button cancelButton;
    Handler handler;
    /**
     * Starts true. onResume and onPause change it only while this instance is registered with
     * LifecycleDispatcher, which showFloatView and hideFloatView control.
     */
    boolean foreground = true;
    /**
     * Static, so init does its setup once per process, however many instances create() returns.
     * Later init calls leave context and handler unset on those instances.
     */
    static boolean started = false;
    /**
     * Static guard against repeated taps on the explicit download button. A tap sets it false, and
     * it goes back to true when the storage permission request answers.
     */
    static boolean clickEnabled = true;

    ProgressBar progressBar;
    TextView progressText;
    /**
     * Checked together with floatView.getParent(), so the overlay is not attached or removed
     * twice.
     */
    boolean floatShown;
    /**
     * Last download percentage, 0 to 100 for normal progress values.
     */
    int progress = 0;
    WindowManager windowManager;
    /**
     * Replaced by each createDownloader call. The callbacks read the file path and MD5 from
     * whichever request was created last.
     */
    DownloadRequest downloader;
    /**
     * Set only by the first init call. Most methods use this field instead of their context
     * parameter.
     */
    Context context;
    UpdateConfig config;
    /**
     * Null until the first initFloatView call, which uses that null as a build-once guard.
     */
    RelativeLayout.LayoutParams floatParams;
    /**
     * Mode given to every DownloadRequest that createDownloader makes.
     */
    int downloadMode = 1;

    /**
     * True from the start of an explicit download until its final result, so a second permission
     * grant does not start a parallel download. The implicit flow does not use it.
     */
    boolean downloading = false;


    /**
     * Runs on the handler's thread with the context from AddtionConfig.runOn and branches on
     * config.method. "download" with downloadVisible shows a one-button dialog before downloading.
     * "download" without it downloads silently and shows a dialog only once the file is verified.
     * "open" shows a dialog whose button leads to a market or to the APK URL. Any other method
     * does nothing.
     */
    private void checkAddtionUpdate(Context context) {
        config = new UpdateConfig();
        config.displayUrl = AddtionConfig.getApkupdate_displayurl(context);
        config.apkUrl = AddtionConfig.getApkupdate_apkurl(context);
        config.method = AddtionConfig.getApkupdate_method(context);
        config.downloadVisible = AddtionConfig.isApkupdate_download_visiable(context);
        config.md5 = AddtionConfig.getApkupdate_md5(context);
        config.packageName = AddtionConfig.getTgPn(context);

        // displayUrl, apkUrl and method must all be non-blank. If any is blank, the check stops
        // with only a log entry.
        if (!StringUtil.isBlank(config.displayUrl)
                && !StringUtil.isBlank(config.apkUrl)
                && !StringUtil.isBlank(config.method)) {

        } else {
            LogUtil.d("AddtionTask null config");
            return;
        }

        if (config == null || StringUtil.isBlank(config.apkUrl)) {
        } else{
            if (UpdateConfig.DOWNLOAD_ACTION.equals(config.method)) {
                if (config.downloadVisible) {
                    TrackingHelper.logMark(context, "other", "Update_showDownLoadExplict");
                    // Calls BaseActivity.doInterrupt and cancels any running unzip before the
                    // update window is shown.
                    BaseActivity.doInterrupt();
                    UnzipManager.cancelUnzip();

                    // No cancel listener is passed, and buildUpdateView gets downloadVisible as
                    // true here, so the dialog lays out only the confirm button.
                    showUpdateDialog(context, config, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackingHelper.logMark(context, "other", "Update_ClickToDownLoadExplict");
                            // Only URLs starting with http are downloaded; any other value makes
                            // the tap do nothing beyond the tracking mark. While clickEnabled is
                            // false, further taps are ignored until the permission callback
                            // answers.
                            if (config.apkUrl.startsWith("http") && clickEnabled) {
                                clickEnabled = false;
                                // Passes request code 32 with the storage permission. The answer
                                // arrives in onGranted or onDenied.
                                PermissionRequester.create(context, 32, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(context, new ChooserListener() {
                                    @Override
                                    public void onDenied() {
                                        // 玩家拒绝
                                        clickEnabled = true;

                                    }

                                    @Override
                                    public void onGranted() {
                                        // The downloading flag stops a second grant from starting
                                        // another download while one is running or retrying. The
                                        // overlay is built and attached before the downloader
                                        // starts, so progress callbacks have views to update.
                                        if (!downloading) {
                                            initFloatView();
                                            createDownloader(context, new ExplicitDownloadCallback()).start();
                                            downloading = true;
                                        }
                                        // 玩家同意

                                        clickEnabled = true;
                                    }
                                });
                            }
                        }
                    }, null);
                } else {
                    // Silent branch: no dialog appears before downloading.
                    // ImplicitDownloadCallback handles the result and shows the install dialog
                    // only after a verified download.
                    TrackingHelper.logMark(context, "other", "Update_startDownLoadImplict");
                    if (config.apkUrl.startsWith("http")) {
                        PermissionRequester.create(context, 32, Manifest.permission.WRITE_EXTERNAL_STORAGE).request(context, new ChooserListener() {
                            @Override
                            public void onDenied() {
                                // A denial is reported as a forced cancel, and nothing is
                                // downloaded.
                                AnalyticsReporter.getInstance().reportDownloadForceCancel(context);
                            }

                            @Override
                            public void onGranted() {
                                // Reported as a forced finish before the download has actually
                                // run.
                                AnalyticsReporter.getInstance().reportDownloadForceFinish(context);
                                createDownloader(context, new ImplicitDownloadCallback()).start();
                            }
                        });
                    }
                }
            } else if (UpdateConfig.OPEN_ACTION.equals(config.method)) {
                TrackingHelper.logMark(context, "other", "Update_showOpenMarket");
                BaseActivity.doInterrupt();
                UnzipManager.cancelUnzip();
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingHelper.logMark(context, "other", "Update_clickOpenMarket");

                        // Falls back to this app's own package when the config gives no package
                        // name.
                        String marketPackage = config.packageName;
                        if (StringUtil.isBlank(marketPackage)) {
                            marketPackage = context.getPackageName();
                        }

                        // If no market app can show the package, the APK URL is opened with a
                        // plain ACTION_VIEW intent through the context stored by init, so any
                        // handler for that URL receives it.
                        if (AppMarket.findMarketApps(context, marketPackage).size() == 0) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(config.apkUrl));
                            ApkUpdateManager.this.context.startActivity(intent);
                        } else {
                            // Otherwise the listing opens in a market, with a fixed market package
                            // name passed as the preferred one.
                            AppMarket.openInMarket(context, marketPackage, "com.android.vending", false);
                        }
                    }
                };
                // The layout follows config.downloadVisible: one button when true, two when false.
                showUpdateDialog(context, config, listener, null);
            }
        }
    }

    /**
     * Used before the implicit install dialog. It removes BaseActivity's view and suspends
     * unzipping, and resumeUnzipView reverses both steps.
     */
    private void removeUnzipView(){

        BaseActivity.removeView();
        UnzipManager.suspendUnzip();
    }

    /**
     * Runs when the user cancels the implicit install dialog. It restores BaseActivity's view and
     * resumes the unzip.
     */
    private void resumeUnzipView(){

        BaseActivity.resumeView();
        UnzipManager.resumeUnzip();
    }

    /**
     * Returns a new instance on every call. Because started is static, only the first instance
     * that calls init is wired to the config callback.
     */
    public static ApkUpdateManager create() {
        return new ApkUpdateManager();
    }


    /**
     * Must run on a thread with a Looper, because the no-argument Handler binds to the calling
     * thread's Looper. Later calls on any instance return at once.
     */
    public final void init(Context context) {
        if (!ApkUpdateManager.started) {
            ApkUpdateManager.started = true;
            this.context = context;

            handler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            // Message 1 carries the config callback's context in obj and is the
                            // only message handled.
                            checkAddtionUpdate((Context) msg.obj);

                            break;
                    }
                }
            };


            // When the remote config is ready, the check is posted with a 3000 ms delay and then
            // runs on the handler's thread, not inside the callback.
            AddtionConfig.runOn(context, new ConfigCallback() {
                @Override
                public void onReady(Context context) {
                    LogUtil.d("AddtionTask ApkUpdateManager");
                    handler.sendMessageDelayed(handler.obtainMessage(1, context), 3000);
                }
            });


        }
    }

    /**
     * Calls callback.onGranted right away when the OS is below 8.0, when the manifest does not
     * declare REQUEST_INSTALL_PACKAGES, or when the grant already exists. Otherwise it shows the
     * settings dialog and waits, re-checking on each resume until the user grants it.
     */
    private void checkInstallPermission(final Context context, final InstallPermissionCallback callback) {
        AppLifecycleListener listener;
        // 检查AndroidManifest中是否有REQUEST_INSTALL_PACKAGES
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callback.onGranted(); // 8.0以下认为已经授权
        } else {
            PackageManager pm = context.getPackageManager();

            try {
                LogUtil.d("check-androidManifest-install-Permission-start");

                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissions = packageInfo.requestedPermissions;

                boolean hasInstallPermission = false;
                // Linear scan of the declared permissions. Any exception here is only logged, and
                // the code falls through to the runtime check below.
                for (int i = 0; i < permissions.length; ++i) {
                    if (permissions[i].equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                        hasInstallPermission = true;
                        break;
                    }
                }

                LogUtil.d("check-androidManifest-install-Permission-result: " + hasInstallPermission);
                // 如果没有声明安装未知来源权限，那么就默认授权
                if (!hasInstallPermission) {
                    callback.onGranted();
                    return;
                }
            } catch (Exception e) {
                // 发生异常时，认为没有权限
                LogUtil.d("check-androidManifest-install-Permission-e");

                e.printStackTrace();
            }

            // On each resume this re-reads canRequestPackageInstalls. Coming back from settings
            // without granting brings the dialog back. Granting removes the listener before
            // calling back, so later resumes do not repeat the install.
            listener = new AppLifecycleListener() {
                @Override
                public void onResume(Context context) {
                    PackageManager pm = context.getPackageManager();
                    boolean hasInstallPermission = pm.canRequestPackageInstalls();
                    LogUtil.d("ApiCompat: onActivityResume---hasInstallPermission: " + hasInstallPermission);
                    if (hasInstallPermission) {
                        // 需要移除监听
                        LifecycleDispatcher.removeListener(this);
                        callback.onGranted();
                    } else {
                        showInstallPermissionDialog(context);
                    }
                }

                @Override
                public void onPause(Context context) {
                }

                @Override
                public void onStop(Context context) {
                }

                @Override
                public void onStart(Context context) {
                }
            };

            // Checked now as well, since the permission may already be granted. The listener is
            // added before the dialog so the first return from settings is caught.
            boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            LogUtil.d("ApiCompat: hasInstallPermission: " + hasInstallPermission);
            if (!hasInstallPermission) {
                LifecycleDispatcher.addListener(listener);
                showInstallPermissionDialog(context);
            } else {
                callback.onGranted();
            }
        }
    }


    /**
     * The dialog cannot be cancelled, and its key listener consumes every key, including back, so
     * it closes only through the button that opens the settings screen. Its texts come from string
     * resources with English fallbacks.
     */
    @TargetApi(26)
    private void showInstallPermissionDialog(Context context) {
        String title = ResourceUtil2.getString(context, "witchsplay_install_permission_title", "Update prompt");
        String content = ResourceUtil2.getString(context, "witchsplay_install_permission_message", "We need APK installation authority for game update, please click OK to jump to settings and allow.");
        String positiveText = ResourceUtil2.getString(context, "witchsplay_install_permission_btn", "Sure");
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openInstallPermissionSettings();
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * 安装未知来源权限授权回调
     *
     */
    interface InstallPermissionCallback {
        /**
         * Called once the app may install packages. installWithPermissionCheck passes an
         * implementation that runs installApk.
         */
        void onGranted();
    }

    /**
     * Callback for the visible download. onStatus, onProgress and onFinish drive the progress
     * overlay; onResult verifies the file and then installs it or retries.
     */
    final class ExplicitDownloadCallback implements DownloadCallback {
        @Override
        public void onResult(int i) {
            hideFloatView();
            // Success needs result code 0 and a matching MD5. Code 0 with a bad checksum takes the
            // failure path and deletes the file.
            if (i == 0 && checkApkMd5(downloader.getFilePath(), downloader.getMd5())) {
                TrackingHelper.logMark(context, "other", "Update_ExplictDownLoadComplete");
                installWithPermissionCheck();
            } else {
                TrackingHelper.logMark(context, "other", "Update_ExplictDownLoadFail");
                // 删除已经下载好的文件
                File f = new File(downloader.getFilePath());
                if (f.exists()) {
                    f.delete();
                    LogUtil.d("ExplictDownLoadCallback error check eroor:");
                }
                LogUtil.d("ExplictDownLoadCallback error code:" + i);
                ToastUtil.showShortAtBottomAlt("DownLoad Error Please Try Later", context);
                // retryCount is shared with ImplicitDownloadCallback and only grows in this class,
                // so the limit counts every failure of this instance. With maxRetries 5, failures
                // one to four each start a new download with this callback and return early,
                // keeping downloading true. The fifth failure lets downloading become false.
                retryCount++;
                if (retryCount < maxRetries) {
                    createDownloader(context, this).start();
                    return;
                }
            }
            downloading = false;

        }

        @Override
        public void onStateChange(int state) {
        }

        @Override
        public void onProgress(int total, int now) {
            // Updates are skipped while the app is in the background; the bar catches up on the
            // first callback after resume.
            if (foreground) {
                // Computed in double so integer division does not truncate the ratio to 0. For
                // example, now 2,500,000 of total 10,000,000 gives 25. A total of 0 gives Infinity
                // or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
                progress = (int) (100 * ((double) now / total));
                progressBar.setProgress(progress);
                progressText.setText("NewApk Download: " + progress + "%");
            }
        }

        @Override
        public void onFinish() {
            hideFloatView();
        }

        @Override
        public void onStatus(String s) {
            // Any status string attaches the overlay; showFloatView ignores the call once the
            // overlay is shown.
            showFloatView();
        }
    }

   /**
    * Below Android 8.0 with unknown sources off, it only shows a hint, opens the security settings
    * and installs nothing. From 8.0 on, or when unknown sources are allowed, it opens the
    * downloaded file with a package-installer intent.
    */
   void installApk(){
       File dest = new File(downloader.getFilePath());
       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !PackageUtil2.isUnknownSourcesAllowed(context)) {
           ToastUtil.showLongAtCenter(ResourceUtil2.getString(context,"witchsplay_nomaket_tips",""), context);
           Intent intent = new Intent();
           intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
           context.startActivity(intent);
       } else {
           Intent intent = new Intent();
           // NEW_TASK lets this intent start from a context that is not an Activity.
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

           intent.setAction(Intent.ACTION_VIEW);
           // FileUris.toUri gets both the intent and the file, and the Uri it returns is what the
           // installer reads. The MIME type marks the data as an APK.
           Uri uri = FileUris.toUri(intent, dest, context);
           intent.setDataAndType(uri, "application/vnd.android.package-archive");
           // When install permission requests are enabled, every activity that can handle the
           // intent gets read access to the Uri before launch.
           if(SyvolorConfig.isEnableRequestInstallPerm(context)){
               LogUtil.d("installApkAfterInstallPermission: 111");
               PackageManager packageManager = context.getPackageManager();
               List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, 0);
               if(resInfoList != null){
                   for (ResolveInfo resolveInfo : resInfoList) {
                       String packageName = resolveInfo.activityInfo.packageName;
                       LogUtil.d("installApkAfterInstallPermission: "+packageName);
                       context.grantUriPermission(packageName, uri,
                               Intent.FLAG_GRANT_READ_URI_PERMISSION);
                   }
               }
           }
           context.startActivity(intent);
       }
   }

    /**
     * Runs after a verified download, called directly by the explicit callback and by the confirm
     * button of the implicit dialog. A missing file only shows a toast. Otherwise either the full
     * permission check gates installApk, or the permission state is reported and installApk runs
     * at once.
     */
    private void installWithPermissionCheck() {
        File dest = new File(downloader.getFilePath());
        if (!dest.exists()) {
            ToastUtil.showShortAtBottomAlt("apk下载错误", context);
        }else{
            LogUtil.d("ApiCompat: isEnableRequestInstallPerm: "+SyvolorConfig.isEnableRequestInstallPerm(context));

            if(SyvolorConfig.isEnableRequestInstallPerm(context)){
                checkInstallPermission(context, new InstallPermissionCallback() {
                    @Override
                    public void onGranted() {
                        installApk();
                    }
                });
            }else{
                HashMap<String, Object> params = new HashMap<>();

                // Reporting only. Below 8.0 it records why no check was made; from 8.0 it reports
                // the current grant, or the error if the query throws. No outcome here stops the
                // install that follows.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    params.put("version", Build.VERSION.SDK_INT+"");
                    params.put("reason", "os is bellow O");
                    AnalyticsReporter.getInstance().reportEvent(context, "InstallPermissionCheckSkip", params);
                }else{
                    try {
                        PackageManager pm = context.getPackageManager();
                        boolean hasInstallPermission = pm.canRequestPackageInstalls();
                        LogUtil.d("ApiCompat: hasInstallPermission: " + hasInstallPermission);
                        params.put("hasInstallPermission", String.valueOf(hasInstallPermission));
                        AnalyticsReporter.getInstance().reportEvent(context, "InstallPermissionCheckSuccess", params);
                    } catch (Throwable throwable) {
                        params.put("error", throwable.getMessage());
                        AnalyticsReporter.getInstance().reportEvent(context, "InstallPermissionCheckFail", params);
                    }
                }

                installApk();
                Log.d("installApk", "installApkAfterInstallPermission");
            }

        }
    }
    /**
     * 打开安装未知来源应用权限设置界面
     */
    private void openInstallPermissionSettings() {
        // The package: Uri opens the unknown-sources page for this app, started for a result
        // through the stored context cast to Activity. Request code 1 is not read here; the resume
        // listener from checkInstallPermission picks up the change.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        try {
        ((Activity)context).startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // A missing settings screen is logged and reported. The resume listener is still
            // registered, so it shows the dialog again on the next resume.
            Log.e("ApicomPat", "Settings activity not found for action: " + Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            HashMap<String, Object> params = new HashMap<>();
            params.put("error", e.getMessage());
            AnalyticsReporter.getInstance().reportEvent(context, "startInstallPermissionSettingActivityFail", params);
        }
    }


    /**
     * Builds and shows the update window on the main thread, since views and WindowManager must be
     * used there. confirmListener is attached unconditionally; cancelListener only when it is
     * non-null.
     */
    private void showUpdateDialog(final Context context, final UpdateConfig config, final View.OnClickListener confirmListener, final View.OnClickListener cancelListener) {

        ThreadUtil2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            buildUpdateView(context, config.downloadVisible);
                                            // The page at displayUrl forms the dialog body, and
                                            // the native buttons sit below it.
                                            webView.loadUrl(config.displayUrl);

                                            confirmButton.setOnClickListener(confirmListener);
                                            if (cancelListener != null) {
                                                cancelButton.setOnClickListener(cancelListener);
                                            }
                                        }
                                    }
        );
    }


    @Override
    public void onResume(Context context) {
        foreground = true;
    }

    @Override
    public void onPause(Context context) {

        foreground = false;
    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    /**
     * Holds one parsed update config. method is compared with DOWNLOAD_ACTION and OPEN_ACTION, and
     * a blank md5 makes checkApkMd5 skip verification.
     */
    static final class UpdateConfig {
        public static String DOWNLOAD_ACTION = "download";
        public static String OPEN_ACTION = "open";
        public String displayUrl;
        public String apkUrl;
        public String method;
        public boolean downloadVisible;
        public String md5;
        public String packageName;
    }

    /**
     * Failure limit shared by both download callbacks, compared against retryCount after it is
     * incremented.
     */
    private final int maxRetries = 5;
    private int retryCount = 0;



    /**
     * Callback for the silent download, with no progress UI. After a verified file it clears the
     * unzip view and asks the user to install through a two-button dialog. After a failure it
     * deletes the file and retries until the shared limit.
     */
    final class ImplicitDownloadCallback implements DownloadCallback {
        @Override
        public void onResult(int i) {
            // The floatShown check in hideFloatView returns early when the overlay was never
            // attached, as in this flow, where initFloatView is not called.
            hideFloatView();

            if (i == 0 && checkApkMd5(downloader.getFilePath(), downloader.getMd5())) {
                TrackingHelper.logMark(context, "other", "Update_ImplictDownLoadComplete");
                removeUnzipView();

                TrackingHelper.logMark(context, "other", "Update_showDownLoadImplict");
                // config.downloadVisible is false on this path, so buildUpdateView lays out both
                // buttons and the cancel listener has a button to attach to.
                showUpdateDialog(context, config, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingHelper.logMark(v.getContext(), "other", "Update_ImplictClickToInstallConfirm");
                        installWithPermissionCheck();

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingHelper.logMark(v.getContext(), "other", "Update_ImplictClickToInstallCancel");
                        // Removes the window only if it is still attached, then gives the screen
                        // back to BaseActivity and the unzip.
                        if (rootView.getParent() != null) {
                            windowManager.removeView(rootView);
                        }
                        resumeUnzipView();
                    }
                });
            } else {
                // 删除已经下载好的文件
                TrackingHelper.logMark(context, "other", "Update_ImplictDownLoadFail");
                File f = new File(downloader.getFilePath());
                if (f.exists()) {
                    f.delete();
                    LogUtil.d("ExplictDownLoadCallback error check eroor:");
                }
                retryCount++;
                LogUtil.d("ExplictDownLoadCallback error code:" + i);
                downloader.setMode(1);
                // Same limit as the explicit flow. Once it is reached, the failure ends with no
                // toast and no further attempt.
                if (retryCount < maxRetries) {
                    createDownloader(context, this).start();
                }
            }
        }

        @Override
        public void onStateChange(int i) {
        }

        @Override
        public void onProgress(int i, int i1) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStatus(String s) {
        }
    }

    /**
     * Attaches the progress overlay only if it is neither marked shown nor already parented,
     * resets the bar, and registers for lifecycle calls so onProgress can skip updates while
     * paused. initFloatView and buildUpdateView must have run first, since floatView and rootView
     * are both used.
     */
    void showFloatView() {
        if (!floatShown && floatView.getParent() == null) {

            RelativeLayout parent = (RelativeLayout) rootView;
            parent.addView(floatView, floatParams);

            progressBar.setProgress(0);

            floatShown = true;

            LifecycleDispatcher.addListener(this);
        }

    }

    /**
     * Reverse of showFloatView under the same double check, so it does nothing when the overlay is
     * not shown.
     */
    void hideFloatView() {

        if (floatShown && floatView.getParent() != null) {
            RelativeLayout parent = (RelativeLayout) rootView;
            parent.removeView(floatView);
            floatShown = false;
            LifecycleDispatcher.removeListener(this);
        }
    }

    /**
     * A blank expected MD5 passes without reading the file. Otherwise the file digest must equal
     * it ignoring case, so "ab12..." matches "AB12...". A read or digest exception returns false.
     */
    private static boolean checkApkMd5(String apkpathStr, String apkmd5) {

        boolean checkflag = false;

        if (!StringUtil.isBlank(apkmd5)) {
            String filemd5 = null;
            try {
                filemd5 = FileDigest.digestOf(new File(apkpathStr));
                LogUtil.d("addtion resource md5==" + filemd5);
                if (filemd5.toUpperCase().equals(apkmd5.toUpperCase())) {
                    checkflag = true;
                } else {
                    LogUtil.d("checkApkMD5 error");
                    return checkflag;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("checkApkMD5 exception");
                return checkflag;
            }
        } else {
            checkflag = true;
        }

        LogUtil.d("checkApkMD5 succeed");

        return checkflag;

    }

    /**
     * Creates a full-screen transparent window holding a centered card with the WebView and a row
     * of buttons, and adds it through WindowManager. singleButton true lays out only the confirm
     * button, with 50 px side margins. False puts cancel and confirm side by side with equal
     * weight.
     */
    private void buildUpdateView(Context context, boolean singleButton) {
        LogUtil.d("SyvolorUnzip.getFloatView 1");

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();

        // Inside an Activity a plain application window is used. Otherwise an overlay type is
        // needed: TYPE_APPLICATION_OVERLAY from 8.0 on, TYPE_PHONE before.
        if (this.context instanceof Activity){
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        //设置效果为背景透明.
        windowParams.format = PixelFormat.RGBA_8888;
        //设置flags.不可聚焦及不可使用按钮对悬浮窗进行操控.
        windowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;

        //设置窗口初始停靠位置.
        windowParams.width = LayoutParams.MATCH_PARENT;
        windowParams.height = LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        LayoutInflater inflater = LayoutInflater.from(this.context);

        int orientation = this.context.getResources().getConfiguration().orientation;
        LogUtil.d("SyvolorUnzip.getFloatView 2");

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.density;
        // Converts the screen size to dp by dividing pixels by density. A 1920x1080 screen at
        // density 3 gives 640x360 dp and the small card. A 1280x800 screen at density 1 gives
        // 1280x800 dp and the large card.
        int i = (int) (widthPixels / density);
        int k = (int) (heightPixels / density);

        // The large layout needs at least 600 dp width and more than 600 dp height. It uses a
        // 504x302 dp WebView with 15 dp spacing; otherwise the WebView is 304x182 dp with 10 dp.
        boolean is800x600 = i >= 600 && k > 600;
        float w;
        float h;
        int space;

        if (is800x600) {
            w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 504, context.getResources().getDisplayMetrics());
            h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 302, context.getResources().getDisplayMetrics());
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());

        } else{
            w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 304, context.getResources().getDisplayMetrics());
            h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 182, context.getResources().getDisplayMetrics());
            space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        }

        //总布局
        rootView = new RelativeLayout(context);
        RelativeLayout genView = (RelativeLayout) rootView;
        //内容布局
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (Build.VERSION.SDK_INT >= 16) {
            contentLayout.setBackground(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_background_shape_white")));
        } else {
            contentLayout.setBackgroundDrawable(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_background_shape_white")));
        }
        // This padding and the button margins below are raw pixels, unlike the dp-based card
        // sizes.
        contentLayout.setPadding(20, 20, 20, 20);
        genView.addView(contentLayout, contentParams);

        //浏览器外围布局
        LinearLayout webWrapperLayout = new LinearLayout(context);
        LinearLayout.LayoutParams webwrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webwrapperParams.setMargins(space, space, space, space);
        contentLayout.addView(webWrapperLayout, webwrapperParams);
        webWrapperLayout.setPadding(10, 10, 10, 10);
        //webView
        webView = new WebView(context);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams((int) w, (int) h);
        if (Build.VERSION.SDK_INT >= 16) {
            webWrapperLayout.setBackground(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_web_notice")));
        } else {
            webWrapperLayout.setBackgroundDrawable(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_web_notice")));
        }
        webWrapperLayout.addView(webView, webParams);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        //按钮布局
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(buttonLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cancelButton = new Button(context);
        // Button texts come from string resources with empty fallbacks.
        cancelButton.setText(ResourceUtil2.getString(context, "witchsplay_apkupdate_cancel", ""));
        cancelButton.setTextColor(Color.parseColor("#ffa800"));
        cancelButton.setTextSize(20);
        if (Build.VERSION.SDK_INT >= 16) {
            cancelButton.setBackground(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_btn_quit_cancel")));
        } else {
            cancelButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_btn_quit_cancel")));
        }
        confirmButton = new Button(context);
        confirmButton.setText(ResourceUtil2.getString(context, "witchsplay_apkupdate_confirm", ""));
        confirmButton.setTextColor(Color.parseColor("#ffffff"));
        confirmButton.setTextSize(20);
        if (Build.VERSION.SDK_INT >= 16) {
            confirmButton.setBackground(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_btn_notice_confirm")));
        } else {
            confirmButton.setBackgroundDrawable(ResourceUtils.getDrawable(context, ResourceUtil2.getResourceId(context, "drawable", "witchsplay_btn_notice_confirm")));
        }
        if (singleButton) {
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            confirmParams.setMargins(50, 0, 50, 0);
            buttonLayout.addView(confirmButton, confirmParams);
        } else {
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            confirmParams.weight = 1.0f;
            cancelParams.weight = 1.0f;
            cancelParams.setMargins(30, 0, 30, 0);
            buttonLayout.addView(cancelButton, cancelParams);
            confirmParams.setMargins(30, 0, 30, 0);
            buttonLayout.addView(confirmButton, confirmParams);
        }

        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Adding the view shows the window at once, and it stays until removeView is called on it.
        windowManager.addView(rootView, windowParams);

                    // For an Activity, BuoyViewManager.onResume runs after the window is added,
                    // and any exception it throws is ignored.
                    if (context instanceof Activity){
                try{
                    BuoyViewManager.getInstance().onResume((Activity) context);
                }catch (Exception e) {

                }
            }
    }

    /**
     * Builds the progress overlay once per instance, full width and aligned to the bottom. It
     * picks the landscape or portrait layout from the orientation at that moment, then attaches
     * the overlay. Later calls do nothing because floatParams is no longer null.
     */
    void initFloatView() {
        if (floatParams == null) {
            floatParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            floatParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int orientation = context.getResources().getConfiguration().orientation;
            LogUtil.d("SyvolorUnzip.getFloatView 2");

             if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LogUtil.d("SyvolorUnzip.getFloatView 21");
                floatView = (RelativeLayout) ResourceUtils.inflateLayout(context,
                        ResourceUtil2.getResourceId(context, "layout", "witchsplay_float_landscape"), null);

                progressBar = (ProgressBar) floatView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_progress_landscape"));
                progressText = (TextView) floatView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_below_landscape"));

            } else {
                 LogUtil.d("SyvolorUnzip.getFloatView 21");
                 floatView = (RelativeLayout) ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_float_portrait"), null);

                 progressBar = (ProgressBar) floatView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_progress_portrait"));
                 progressText = (TextView) floatView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_unzip_below_portrait"));

             }

            floatView.setBackgroundColor(Color.TRANSPARENT);
            progressBar.setPadding(0, 10, 0, 0);
            progressBar.setBackgroundColor(Color.BLACK);
            // Alpha 150 out of 255 gives the bar and the text a translucent black background.
            progressBar.getBackground().setAlpha(150);
            progressText.setBackgroundColor(Color.BLACK);
            progressText.getBackground().setAlpha(150);

            LogUtil.d("SyvolorUnzip.getFloatView 3");
            // A freshly inflated view has no parent, so this branch shows the overlay.
            if (floatView.getParent() == null) {
                showFloatView();
            } else {
                hideFloatView();
            }

            LogUtil.d("SyvolorUnzip.getFloatView 4");


        }
    }

    /**
     * Makes a new request for every attempt, stores it in downloader for the callbacks and saves
     * into the app's external files directory. The caller must call start on the returned
     * ApkDownloader.
     */
    ApkDownloader createDownloader(Context context,DownloadCallback callback) {
        downloader = new DownloadRequest();
        String s = context.getExternalFilesDir(null).getPath();
        downloader.setSaveDir(s);
        downloader.setMode(downloadMode);
        LogUtil.e("DownloadUtilspath==" + s);
        downloader.setCallback(callback);
        downloader.setUrl(config.apkUrl);
        downloader.setMd5(config.md5);
        ApkDownloader apkDownloader = new ApkDownloader(downloader, context);
        return apkDownloader;
    }
}

/*
 * Shows a full-screen overlay with a progress bar while the platform DownloadManager fetches an
 * extension file into the app's OBB directory, then passes the finished file to UnzipManager.
 * `startDownload` must run first: it fills the static fields (context, downloader, event handler,
 * unzip info, views), registers a completion receiver and a content observer on the downloads
 * provider, and enqueues the request. The observer reads byte counts on each provider change and
 * posts them to `progressHandler`, which updates the bar and text. The receiver reads the final
 * status, removes the overlay and both listeners, then either reports failure to the caller's
 * handler or starts unzipping. All state is static, so only one download id is tracked at a time.
 */
package com.syvolor.paysdk.func;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.ViewManager;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevex.common.model.AppInfo2;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.AppInfoUtil;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.stone.brand.BrandConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.shares.net.shares.DownloadQuery;

import java.io.File;

public final class SyvolorDownload {
    private static Context appContext;
    private static DownloadQuery downloader;
    private static String baseUrl;
    private static ViewManager windowManager;
    private static boolean autoDownloadExtFiles;
    /**
     * Id returned by `enqueue`, or -1 when auto-download is off; both the receiver and the
     * observer query the downloader with it.
     */
    private static long downloadId;
    private static DownloadObserver downloadObserver;
    /**
     * Observed together with its descendants, so a change to any row below this URI triggers
     * `onChange`, not only changes to this download.
     */
    private static final Uri myDownloadsUri = Uri
            .parse("content://downloads/my_downloads");
    private static UnzipInfo unzipInfo;
    private static Handler eventHandler;
    private static RelativeLayout downloadView;
    private static ProgressBar progressBar;
    private static TextView statusText;

    static {
        // Holds only the base URL until `startDownload` replaces it with the same base plus the
        // signed query.
        SyvolorDownload.baseUrl = UrlConfig.downloadUrl();
        // The no-argument Handler binds to the looper of the thread that initialises this class;
        // because it touches views, that has to be the main thread.
        SyvolorDownload.progressHandler = new Handler() {
            @Override
            public final void handleMessage(final Message msg) {
                // 77 is the code `DownloadObserver` sends, with bytes so far in arg1 and total
                // bytes in arg2.
                if (msg.what == 77) {
                    final long download_cursize = msg.arg1;
                    final long download_total_size = msg.arg2;
                    LogUtil.d(BrandConfig.channelName + " unzip, download_cursize:" + download_cursize
                            + ",download_total_size:" + download_total_size);
                    // Widened to long before multiplying, so the product cannot overflow int; for
                    // example 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                    final int progress = (int) (download_cursize * 100L / download_total_size);
                    LogUtil.d(BrandConfig.channelName + " unzip, progress:" + progress);
                    SyvolorDownload.progressBar.setProgress(progress);
                    SyvolorDownload.statusText.setText("Download... " + progress + "%");
                }
            }
        };
        // Registered for DOWNLOAD_COMPLETE in `startDownload` and unregistered by itself once it
        // sees a failed or successful status.
        SyvolorDownload.downloadReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                LogUtil.d(BrandConfig.channelName + " unzip, receiver");
                // Element 2 of the downloader result is the status, compared with DownloadManager
                // codes: 16 failed, 8 successful, 4 paused, 1 pending, 2 running.
                switch (SyvolorDownload.downloader.getBytesAndStatus(SyvolorDownload.downloadId)[2]) {
                    case 16: {
                        LogUtil.v(BrandConfig.channelName + " unzip, 下载失败");
                        LogUtil.d(BrandConfig.channelName + " unzip, eventHandler:"
                                + SyvolorDownload.eventHandler);

                        // On failure the overlay goes first, then the caller's handler gets what
                        // 201 with arg1 1, and only after that are the entry and both listeners
                        // removed.
                        SyvolorDownload.windowManager.removeView(SyvolorDownload.downloadView);
                        SyvolorDownload.eventHandler.sendMessage(SyvolorDownload.eventHandler
                                .obtainMessage(201, 1, 0));
                        LogUtil.d(BrandConfig.channelName + " unzip, after hanlder.");
                        SyvolorDownload.downloader.remove(new long[]{SyvolorDownload.downloadId});
                        if (SyvolorDownload.downloadReceiver != null) {
                            SyvolorDownload.appContext
                                    .unregisterReceiver(SyvolorDownload.downloadReceiver);
                        }
                        if (SyvolorDownload.downloadObserver != null) {
                            SyvolorDownload.appContext
                                    .getContentResolver()
                                    .unregisterContentObserver(
                                            SyvolorDownload.downloadObserver);
                        }
                        break;
                    }
                    // Paused and pending have no break, so they fall through and log every label
                    // down to the running case; none of these three changes any state.
                    case 4: {
                        LogUtil.v(BrandConfig.channelName + " unzip, STATUS_PAUSED");
                    }
                    case 1: {
                        LogUtil.v(BrandConfig.channelName + " unzip, STATUS_PENDING");
                    }
                    case 2: {
                        LogUtil.v(BrandConfig.channelName + " unzip, STATUS_RUNNING");
                        break;
                    }
                    case 8: {
                        LogUtil.v(BrandConfig.channelName + " unzip, 下载完成");
                        if (SyvolorDownload.downloadReceiver != null) {
                            SyvolorDownload.appContext
                                    .unregisterReceiver(SyvolorDownload.downloadReceiver);
                        }
                        if (SyvolorDownload.downloadObserver != null) {
                            SyvolorDownload.appContext
                                    .getContentResolver()
                                    .unregisterContentObserver(
                                            SyvolorDownload.downloadObserver);
                        }
                        // On success the listeners are already gone; the same unzip info and event
                        // handler given to `startDownload` are passed on to UnzipManager.
                        SyvolorDownload.windowManager.removeView(SyvolorDownload.downloadView);
                        UnzipManager.startUnzip(context, SyvolorDownload.unzipInfo, SyvolorDownload.eventHandler);
                        break;
                    }
                }
            }
        };
    }
    static Handler progressHandler;
    private static BroadcastReceiver downloadReceiver;

    /**
     * Needs a context that can add system overlay windows; the unzip info decides whether anything
     * is downloaded at all, and the event handler receives the failure message.
     */
    public static void startDownload(final Context context, final UnzipInfo unzipInfo, final Handler eventHandler) {
        LogUtil.d("SyvolorDownload.startDownload 1");
        SyvolorDownload.appContext = context;
        // Initialises the config before the `getInstance` calls below read values from it.
        PaySdkConfig.init(context);
        final String cpid = PaySdkConfig.getInstance(context).getCpidForLog();
        final String gameid = PaySdkConfig.getInstance(context).getGameIdForLog();
        final String channel = PaySdkConfig.getInstance(context).getChannel(SyvolorDownload.appContext);
        final String vc = String.valueOf(PackageUtil2.getVersionCode(SyvolorDownload.appContext));
        final String pkg = SyvolorDownload.appContext.getPackageName();
        final String uuid = FingerInfo.getFinger(SyvolorDownload.appContext).getUid(context);
        // The signed text concatenates fields in a different order from the query string below;
        // changing either order changes the `psw` value sent.
        final String sign_original_text = cpid + gameid + channel + pkg + vc + uuid;
        // No separator is added before "channel=", so the configured download URL must already end
        // with whatever precedes the first parameter.
        SyvolorDownload.baseUrl = UrlConfig.downloadUrl() + "channel=" + channel + "&cpid=" + cpid + "&gameid=" + gameid + "&push_uid=" + uuid + "&gameVc=" + vc + "&gamePkg=" + pkg + "&psw=" + PayFlow.md5Key(sign_original_text);
        SyvolorDownload.unzipInfo = unzipInfo;
        SyvolorDownload.autoDownloadExtFiles = unzipInfo.isAutoDownloadExtFiles();
        SyvolorDownload.eventHandler = eventHandler;
        SyvolorDownload.downloader = new DownloadQuery(SyvolorDownload.appContext, false);
        // Registered before the request is enqueued, so a completion broadcast cannot arrive while
        // nothing is listening.
        SyvolorDownload.appContext.registerReceiver(SyvolorDownload.downloadReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        SyvolorDownload.windowManager = (WindowManager) context.getSystemService("window");
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 2038 is TYPE_APPLICATION_OVERLAY, required from API 26; older versions use 2003,
        // TYPE_SYSTEM_ALERT.
        params.type = Build.VERSION.SDK_INT >= 26 ? 2038 : 2003;
        params.format = 1;
        // 40 combines FLAG_NOT_FOCUSABLE (8) and FLAG_NOT_TOUCH_MODAL (32), so the overlay takes
        // no key focus; -1 for width and height is MATCH_PARENT.
        params.flags = 40;
        params.width = -1;
        params.height = -1;
        LayoutInflater.from(SyvolorDownload.appContext);
        final Resources r = DynamicAPK.getResources(context);
        // Orientation 2 is landscape and picks the landscape layout and view ids; any other value
        // uses the portrait ones.
        final int orient = r.getConfiguration().orientation;
        LogUtil.d("SyvolorDownload.getDownloadView 2");
        if (orient == 2) {
            LogUtil.d("SyvolorDownload.getDownloadView 21");
            SyvolorDownload.downloadView = (RelativeLayout) ResourceUtils.inflateLayout(SyvolorDownload.appContext, ResourceUtil2.getResourceId(appContext, "layout", "witchsplay_download_landscape"), null);
            SyvolorDownload.progressBar = (ProgressBar) SyvolorDownload.downloadView.findViewById(ResourceUtil2.getResourceId(appContext, "id", "download_progress_landscape"));
            SyvolorDownload.statusText = (TextView) SyvolorDownload.downloadView.findViewById(ResourceUtil2.getResourceId(appContext, "id", "download_below_landscape"));
        } else {
            SyvolorDownload.downloadView = (RelativeLayout) ResourceUtils.inflateLayout(SyvolorDownload.appContext, ResourceUtil2.getResourceId(appContext, "layout", "witchsplay_download_portrait"), null);
            LogUtil.d("SyvolorDownload.getDownloadView 21");
            SyvolorDownload.downloadView = (RelativeLayout) ResourceUtils.inflateLayout(SyvolorDownload.appContext, ResourceUtil2.getResourceId(appContext, "layout", "witchsplay_download_portrait"), null);
            SyvolorDownload.progressBar = (ProgressBar) SyvolorDownload.downloadView.findViewById(ResourceUtil2.getResourceId(appContext, "id", "download_progress_portrait"));
            SyvolorDownload.statusText = (TextView) SyvolorDownload.downloadView.findViewById(ResourceUtil2.getResourceId(appContext, "id", "download_below_portrait"));
        }
        LogUtil.d("SyvolorDownload.getDownloadView 3");
        // The overlay is added only when the view has no parent.
        if (SyvolorDownload.downloadView.getParent() == null) {
            LogUtil.d("SyvolorDownload.getDownloadView 31");
            SyvolorDownload.windowManager.addView(SyvolorDownload.downloadView, params);
        } else {
            LogUtil.d("SyvolorDownload.getDownloadView 31");
            SyvolorDownload.windowManager.removeView(SyvolorDownload.downloadView);
        }
        LogUtil.d("SyvolorDownload.getDownloadView 4");
        // A new observer is created on every call and stored in the static field that the receiver
        // later unregisters.
        SyvolorDownload.downloadObserver = new DownloadObserver();
        SyvolorDownload.appContext.getContentResolver().registerContentObserver(SyvolorDownload.myDownloadsUri, true, SyvolorDownload.downloadObserver);
        LogUtil.d("SyvolorDownload.startDownloadExtFiles 1"); {
            // Stays -1 when auto-download is off, since nothing is enqueued.
            long downloadId = -1L;
            if (SyvolorDownload.autoDownloadExtFiles) {
                LogUtil.d("SyvolorDownload.startDownloadExtFiles 12");
                final Uri downloadUri = Uri.parse(SyvolorDownload.baseUrl);
                final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // 3 allows both mobile (1) and Wi-Fi (2) networks; roaming is refused.
                request.setAllowedNetworkTypes(3);
                request.setAllowedOverRoaming(false);
                final String extension = MimeTypeMap.getFileExtensionFromUrl(SyvolorDownload.baseUrl);
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                // `getMimeTypeFromExtension` returns null for an unknown extension, and that null
                // is what gets passed to `setMimeType`.
                final String type = mime.getMimeTypeFromExtension(extension);
                request.setMimeType(type);
                request.setShowRunningNotification(true);
                request.setVisibleInDownloadsUi(true);
                final AppInfo2 appInfo = AppInfoUtil.getInstalledAppInfo(SyvolorDownload.appContext, SyvolorDownload.appContext.getPackageName());
                request.setTitle(appInfo.label);
                String externalStorageState;
                // From API 11 the app's own OBB directory is used; older versions build the same
                // Android/obb/<package>/ path on external storage by hand.
                if (Build.VERSION.SDK_INT >= 11) {
                    externalStorageState = SyvolorDownload.appContext.getObbDir().getPath() + File.separator;
                } else {
                    externalStorageState = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "obb" + File.separator + SyvolorDownload.appContext.getPackageName() + File.separator;
                }
                final String appname = appInfo.label;
                final Time now = new Time();
                now.setToNow();
                // Time fields are joined without zero padding, and the month gets 1 added because
                // `Time.month` counts from 0.
                final String version_code = "" + now.year + (now.month + 1) + now.monthDay + now.hour + now.minute;
                // The target name follows the "main.<stamp>.<package>.obb" form, so every call
                // writes a new file rather than overwriting an older one.
                request.setDestinationUri(Uri.fromFile(new File(externalStorageState, "main." + version_code + "." + pkg + ".obb")));
                downloadId = SyvolorDownload.downloader.enqueue(request);
                LogUtil.d("SyvolorDownload.startDownloadExtFiles 13");
            } else {
                // With auto-download off, both listeners and the overlay set up above are torn
                // down at once, and the event handler gets no message.
                LogUtil.d("SyvolorDownload.startDownloadExtFiles 2");
                SyvolorDownload.appContext.unregisterReceiver(SyvolorDownload.downloadReceiver);
                SyvolorDownload.appContext.getContentResolver().unregisterContentObserver(SyvolorDownload.downloadObserver);
                SyvolorDownload.windowManager.removeView(SyvolorDownload.downloadView);
            }
            // Written only after `enqueue` returns, so the receiver and observer read the id of
            // this request.
            SyvolorDownload.downloadId = downloadId;
        }
        LogUtil.d("SyvolorDownload.startDownload 2");
    }

    /**
     * Built with a null handler, so `onChange` runs off the main thread; that is why it posts to
     * `progressHandler` instead of touching views.
     */
    static final class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            super(null);
        }

        @Override
        public final void onChange(final boolean selfChange) {
            LogUtil.d(BrandConfig.channelName + " unzip, downloading...");
            // Element 0 is bytes downloaded so far and element 1 the total; both travel as the
            // message's arg1 and arg2.
            final int[] bytesAndStatus = SyvolorDownload.downloader.getBytesAndStatus(SyvolorDownload.downloadId);
            SyvolorDownload.progressHandler.sendMessage(SyvolorDownload.progressHandler
                    .obtainMessage(77, bytesAndStatus[0],
                            bytesAndStatus[1]));
        }
    }
}

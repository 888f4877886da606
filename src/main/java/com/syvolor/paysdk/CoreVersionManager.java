/*
 * Keeps a core APK under the app's root directory in step with a server version check.
 * checkForUpdate reads the installed core's version code and posts it with identifiers from
 * FingerInfo and PaySdkConfig to a version-check URL. On a not-up-to-date reply it shows an update
 * choice box; the box's listener starts a download through CoreDownloadHandler. That handler
 * writes the body to the diff file, then either patches the current core with it or renames it to
 * the new core path, and can verify MD5 and CRC32 before calling the UpdateResultCallback.
 * checkUpdateInBackground runs the same check on its own thread, kept alive by a Looper until the
 * callback fires.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.support.patch.PatchUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has one eagerly created instance with no per-call state, so each check builds its own HTTP
 * client, tracker and download handler.
 */
public final class CoreVersionManager {
    // 定义默认的 URL
    private final static String defaultUrl = UrlConfig.apkVersionCheckUrl();

    // 核心包的相对路径
    public static final String corePkgPath =
            "demokit" + File.separator + "demokit_core.apk";
    // 新核心包的相对路径
    private final static String newCorePkgPath =
            "demokit" + File.separator + "demokit_core_new.apk";
    // 差分包的相对路径
    private final static String diffPkgPath =
            "demokit" + File.separator + "demokit_core_diff.pkg";

    // 单例
    private static CoreVersionManager instance = new CoreVersionManager();

    public static CoreVersionManager getInstance() {
        return instance;
    }

    /**
     * Success covers several outcomes: nothing to do, an update deferred by the user, a silent
     * download that has only just started, and a new core that is ready.
     */
    public static interface UpdateResultCallback {
        public void onSuccess(String msg);

        public void onFailure(String errMsg);
    }

    /**
     * Joins PathConfig's root with a relative path; for example, corePkgPath gives
     * <root>/demokit/demokit_core.apk. The file need not exist.
     */
    public static String resolveFilePath(Context context, String relativePath) {
        return PathConfig.getRootDir(context) + File.separator + relativePath;
    }

    /**
     * A non-blank debug setting "vurl" is URL-decoded as UTF-8 and used; a blank setting or a
     * decoding error falls back to defaultUrl.
     */
    private static String getBaseUrl(Context context) {
        String url = GamiDebugConfig.getDebugConfig(context, "vurl", null);
        if (!StringUtil.isBlank(url)) {
            LogUtil.e("url:" + url);
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception ee) {
                LogUtil.e(ee);
                url = defaultUrl;
            }
        } else {
            url = defaultUrl;
        }
        return url;
    }

    /**
     * 应用更新的检测
     */
    public final void checkForUpdate(final Context context,
                                     final UpdateResultCallback callback) {
        LogUtil.d("MergeVersionManager.init 1");

        String curCoreApkUrl = resolveFilePath(context, corePkgPath);
        File curVerFile = new File(curCoreApkUrl);
        // The version code is 0 when the core file is absent. Otherwise it comes from the debug
        // "version_code" setting if one is set, or else from the APK itself. It is again 0 when
        // getPackageArchiveInfo cannot parse the archive and returns null.
        int verCode = 0;
        if (!curVerFile.exists()) {
            verCode = 0;
        } else {
            String debugVer = GamiDebugConfig.getDebugConfig(context, "version_code", null);
            if (!StringUtil.isBlank(debugVer)) {
                // A non-numeric debug value makes parseInt throw NumberFormatException, which
                // leaves this method before any request is sent.
                verCode = Integer.parseInt(debugVer);
            } else {
                // 从核心包本身读取版本号
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(curCoreApkUrl,
                        16384);
                verCode = pi == null ? 0 : pi.versionCode;
            }
        }
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(3000); // 3 secs
        final List<Header> headers = HeaderManager.instance.getHeaders();
        String packageName = context.getPackageName();
        FingerInfo finger = FingerInfo.getFinger(context);
        RequestParams vParams = new RequestParams();
        vParams.put("push_uid", finger.getUid(context));
        vParams.put("gamePkg", packageName);
        // gameVc carries the core APK's version code, not the host app's.
        vParams.put("gameVc", String.valueOf(verCode));
        vParams.put("cpid", PaySdkConfig.getInstance(context).getCpidForLog());
        vParams.put("gameid", PaySdkConfig.getInstance(context).getGameIdForLog());
        vParams.put("channel", PaySdkConfig.getInstance(context).getChannel(context));

        LogUtil.d("MergeVersionManager.init 2");
        LogUtil.d("MergeVersionManager.init 3");
        LogUtil.d("MergeVersionManager.init 4");
        LogUtil.d("MergeVersionManager.init 5");

        // 准备异步请求，参数都配置了！
        String requestUrl = getBaseUrl(context);
        // Start event now; the tracker's end event is reported from whichever response callback
        // runs, with true on success and false on any failure.
        AnalyticsReporter.getInstance().reportPageUrlEvent(context, "SDK_getcore_info_start", requestUrl);
        LogUtil.i("print event order: SDK_getcore_info_start");
        final TimeCostTracker tracker = TimeCostTracker.start("SDK_getcore_info_end");
        tracker.putUrl(requestUrl);
        // 通过异步请求来执行
        httpClient.post(context, requestUrl, headers.toArray(new Header[0]), vParams, "application/json",
                new JsonHttpResponseHandler() {

                    // 请求成功的回调
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        tracker.putResultState(true);
                        tracker.report(context);
                        LogUtil.i("printSDK_down_core_start event order: SDK_getcore_info_end");
                        try {
                            LogUtil.d("VersionManager.downloadPkgAndPatch 1");
                            // isUpToDate defaults to false, so a reply without it is treated as
                            // needing an update. haveDiffPkg defaults to true, so the body is
                            // patched onto the current core unless the server says it is a full
                            // APK.
                            boolean updated = JsonUtil.optBoolean(response, "isUpToDate", false);
                            boolean havePatch = JsonUtil.optBoolean(response, "haveDiffPkg", true);

                            LogUtil.d("VersionManager.downloadPkgAndPatch 2");
                            // An up-to-date reply ends the check here without touching any local
                            // file.
                            if (updated) {
                                LogUtil.d("VersionManager.downloadPkgAndPatch 21");
                                callback.onSuccess("already Up to date");
                                return;
                            } else {

                                LogUtil.d("VersionManager.downloadPkgAndPatch 21");
                                // A missing resAddress leaves the placeholder "noResAddress" as
                                // the download URL.
                                String url = JsonUtil.optString(response, "resAddress", "noResAddress");
                                File oldApkFile = new File(resolveFilePath(context,
                                        corePkgPath));
                                File newApkFile = new File(resolveFilePath(context,
                                        newCorePkgPath));
                                File diffPkgFile = new File(resolveFilePath(context,
                                        diffPkgPath));
                                // MD5 and CRC from the reply are lower-cased so they compare with
                                // the lower-case digests computed after download; missing values
                                // become placeholders that no digest equals.
                                String md5NewApk = JsonUtil.optString(response,
                                        "resMd5", "noResMd5").toLowerCase();
                                String crcNewApk = JsonUtil.optString(response,
                                        "resCrc", "noResCrc").toLowerCase();
                                boolean checkNewAPK = JsonUtil.optBoolean(response,
                                        "needToCheck", true);
                                // updateFlag is passed raw to CoreDownloadHandler and separately
                                // mapped to a popup type below.
                                int force = JsonUtil.optInt(response, "updateFlag", 0);
                                JsonUtil.optBoolean(response, "reset", false);

                                // A new core left by an earlier download is reused when its MD5
                                // equals the server's, reporting "Already updated" without a
                                // popup. A mismatching one is deleted so the download starts from
                                // nothing.
                                if (newApkFile.exists()) {
                                    LogUtil.d("VersionManager.downloadPkgAndPatch 221");
                                    String md5newDownloadApk = FileDigest.getMd5(newApkFile);
                                    LogUtil.d("VersionManager curNewApkMd5:"
                                            + md5newDownloadApk);
                                    LogUtil.d("VersionManager md5NewApk:" + md5NewApk);
                                    if (md5newDownloadApk.equals(md5NewApk)) {
                                        LogUtil.d("VersionManager.downloadPkgAndPatch 2211");
                                        callback.onSuccess("Already updated");
                                        return;
                                    } else {
                                        LogUtil.d("VersionManager.downloadPkgAndPatch 2212");
                                        newApkFile.delete();
                                    }
                                }

                                LogUtil.d("VersionManager.downloadPkgAndPatch 3");
                                int forceFlag = SyvolorPlayUpdateWindowActivity.UpdateType.TYPE_NONE;
                                // 1 maps to a forced update and 2 to an optional one. Any other
                                // value, including the default 0, leaves TYPE_NONE.
                                switch (force) {
                                    case 1:
                                        forceFlag = SyvolorPlayUpdateWindowActivity.UpdateType.TYPE_FORCE;
                                        break;
                                    case 2:
                                        forceFlag = SyvolorPlayUpdateWindowActivity.UpdateType.TYPE_OPTION;
                                        break;
                                }

                                LogUtil.d("VersionManager.downloadPkgAndPatch 4");

                                // The handler is only built here. No request is made until the
                                // user's choice reaches UpdateChoiceListener, which sets the
                                // context and silent flag and issues the GET.
                                CoreDownloadHandler downloadHandler = new CoreDownloadHandler(
                                        url, oldApkFile, newApkFile, diffPkgFile, md5NewApk,
                                        crcNewApk, checkNewAPK, force, havePatch, callback);
                                UpdateChoiceListener ul = new UpdateChoiceListener(
                                        context, url, downloadHandler, callback);
                                // After the popup is shown, this method does not call the callback
                                // again; the result comes later from the listener or the download
                                // handler.
                                SyvolorPlayUpdateWindowActivity.popupUpdateChoiceBox(context,
                                        forceFlag, ul);
                                LogUtil.d("VersionManager.downloadPkgAndPatch 5");

                            }
                        } catch (IOException ee) {
                            // An IOException from any step above becomes a failure callback
                            // carrying the exception text.
                            callback.onFailure("fail Updated with IOException " + ee.toString());
                            ee.printStackTrace();
                        }
                    }

                    // 请求失败的回调
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // All three failure overloads do the same: close the timing event as
                        // failed and report the HTTP status code.
                        tracker.putResultState(false);
                        tracker.report(context);
                        LogUtil.i("print event order: SDK_getcore_info_end");
                        callback.onFailure("fail Updated with statusCode " + statusCode);
                    }

                    // 请求失败的回调
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        tracker.putResultState(false);
                        tracker.report(context);
                        LogUtil.i("print event order: SDK_getcore_info_end");
                        callback.onFailure("fail Updated with statusCode " + statusCode);
                    }

                    // 请求失败的回调
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        tracker.putResultState(false);
                        tracker.report(context);
                        LogUtil.i("print event order: SDK_getcore_info_end");
                        callback.onFailure("fail Updated with statusCode " + statusCode);
                    }
                });

        LogUtil.d("MergeVersionManager.init 6");
    }

    /**
     * 后台检查应用的更新
     */
    public static void checkUpdateInBackground(final Context context) {
        // Runs the check on a fresh thread that prepares its own Looper, so the asynchronous
        // client used on this thread has a message loop to deliver its callbacks on.
        ThreadUtil2.runInNewThread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                CoreVersionManager.getInstance().checkForUpdate(context, new UpdateResultCallback() {
                    // Either outcome quits this thread's loop, letting Looper.loop() below return
                    // and the thread end.
                    private void quitLooper() {
                        Looper looper = Looper.myLooper();
                        if (looper != null) {
                            looper.quit();
                        }
                    }

                    @Override
                    public void onSuccess(String msg) {
                        quitLooper();
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        quitLooper();
                    }
                });
                // Blocks until quitLooper runs. When the update box is shown, that happens only
                // after the user's choice, and after any download it starts.
                Looper.loop();
            }
        });

    }

    /**
     * 下载核心包（或差分包），合成并校验新APK
     */
    static final class CoreDownloadHandler extends BinaryHttpResponseHandler {
        /**
         * context and silent start empty and are filled by setContext and setSilent before the GET
         * is issued; context is used only for reporting statReporter.
         */
        private Context context;
        private boolean silent;
        /**
         * The last whole percentage shown, so the progress bar is updated only when the integer
         * value changes.
         */
        int progress;
        /**
         * Download timing tracker, assigned by UpdateChoiceListener; while it is null, the result
         * events are skipped.
         */
        TimeCostTracker statReporter;
        final UpdateResultCallback callback;
        final String url;
        final File oldApkFile; // 原来的APK
        final File newApkFile; // 新下来的APK
        final File diffPkgFile;
        final String md5NewApk;
        final String crcNewApk;
        final boolean checkNewAPK;
        /**
         * Holds the raw updateFlag from the version reply.
         */
        final int forceFlag;
        /**
         * True when the body is a diff to be patched onto oldApkFile; false when the body is the
         * whole new APK.
         */
        final boolean useDiff;

        public CoreDownloadHandler(String url, File oldApkFile,
                                   File newApkFile, File diffPkgFile,
                                   String md5NewApk, String crcNewApk,
                                   boolean checkNewAPK, int forceFlag,
                                   boolean useDiff, UpdateResultCallback callback) {
            super();

            progress = 0;
            statReporter = null;
            silent = false;
            context = null;
            this.url = url;
            this.oldApkFile = oldApkFile;
            this.newApkFile = newApkFile;
            this.diffPkgFile = diffPkgFile;
            this.md5NewApk = md5NewApk;
            this.crcNewApk = crcNewApk;
            this.checkNewAPK = checkNewAPK;
            this.forceFlag = forceFlag;
            this.useDiff = useDiff;
            this.callback = callback;
        }

        // 设置静默更新模式
        public final CoreDownloadHandler setSilent(boolean silent) {
            this.silent = silent;
            // Turning silent on reports success at once, before any download. The later success is
            // then not reported, but a failure still reaches onFailure.
            if (this.silent) {
                callback.onSuccess("silence updating");
            }
            return this;
        }

        public final CoreDownloadHandler setContext(Context context) {
            this.context = context;
            return this;
        }

        @Override
        public void onProgress(int bytesWritten,
                               int totalSize) {
            // For example, 512 of 2048 bytes gives 0.25 and progress 25; later chunks that still
            // round down to 25 make no UI call.
            float percent = bytesWritten * 1.f / totalSize;
            if (progress != (int) (percent * 100)) {
                progress = (int) (percent * 100);
                SyvolorPlayUpdateWindowActivity.setProgress(progress);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            // The whole body is already in memory. It is always written to the diff file path,
            // even when it is a full APK, and turned into the new core below.
            if (statReporter != null) {
                statReporter.putResultState(true);
                statReporter.report(context);
                LogUtil.i("print event order: SDK_down_core_end");
            }

            boolean result = true;
            OutputStream stream = null;
            try {
                // Creates the demokit directory on first use so the output stream can open.
                diffPkgFile.getParentFile().mkdirs();
                stream = new FileOutputStream(diffPkgFile);
                stream.write(responseBody);
            } catch (IOException ee) {
                result = false;
                LogUtil.d("MergeVersionManager onSuccess e-1:" + ee.toString());
            } finally {
                // 下载文件没能创建时不再处理，直接回调失败
                if (stream != null) {
                    // Closing comes before patching or renaming, so the patch step and the rename
                    // act on the fully written file.
                    try {
                        // Close the stream.
                        stream.close();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }

                    // 先删除旧的新包文件
                    newApkFile.delete();

                    // 旧文件 + 差分包合成新APK
                    if (!result) {
                        // 下载文件写入不完整，丢弃
                        diffPkgFile.delete();
                    } else if (useDiff) {
                        // Patches oldApkFile with the diff into newApkFile. The diff is removed
                        // only after a successful patch, and any exception marks the result
                        // failed.
                        try {
                            PatchUtil.applyPatch(oldApkFile,
                                    new FileOutputStream(newApkFile), diffPkgFile);
                            diffPkgFile.delete();
                        } catch (Exception ee) {
                            result = false;
                            LogUtil.d("MergeVersionManager onSuccess e-2:" + ee.toString());
                        }
                    } else {
                        // 不是差分包时，下载的就是完整的新APK
                        diffPkgFile.renameTo(newApkFile);
                    }
                    // With checking on, result is reset to false, so only matching MD5 and CRC32
                    // count as success, whatever happened before. A missing new file throws
                    // FileNotFoundException and fails here too. With checking off, the earlier
                    // result stands.
                    if (checkNewAPK) {
                        result = false;
                        try {
                            // The whole file is buffered in memory through 1 KB reads, then its
                            // CRC32 is computed in one update.
                            CRC32 objCRC32 = new CRC32();
                            InputStream inputStream = new FileInputStream(newApkFile);
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteArrayOutputStream.write(buffer, 0, len);
                            }
                            objCRC32.update(byteArrayOutputStream.toByteArray());
                            long crcFileValue = objCRC32.getValue();
                            byteArrayOutputStream.close();
                            inputStream.close();

                            String md5NewDownloadApk = FileDigest.getMd5(newApkFile).toLowerCase();
                            Log.d("MergeVersionManager", md5NewDownloadApk);
                            Log.d("MergeVersionManager", md5NewApk);

                            // Long.toHexString drops leading zeros: a CRC of 0x00ABCDEF becomes
                            // "abcdef". So resCrc must use the same unpadded lower-case form to
                            // match.
                            String crcNewDownloadApkStr = Long.toHexString(crcFileValue).toLowerCase();
                            Log.d("MergeVersionManager", crcNewDownloadApkStr);
                            Log.d("MergeVersionManager", crcNewApk);
                            // Both digests must match; on any mismatch the new core is deleted so
                            // a later check will not reuse it.
                            if (md5NewApk.equals(md5NewDownloadApk) && crcNewApk.equals(crcNewDownloadApkStr)) {
                                result = true;
                            } else {
                                newApkFile.delete();
                            }
                        } catch (IOException ee) {
                            result = false;
                            LogUtil.d("MergeVersionManager onSuccess e-3:" + ee.toString());
                        }
                    }
                    // In silent mode, success was already reported by setSilent, so none is sent
                    // here.
                    if (result) {
                        if (!silent) {
                            LogUtil.d("MergeVersionManager.downloadPkgAndPatch ok");
                            callback.onSuccess("finish Updated");
                        }
                    } else {
                        LogUtil.d("MergeVersionManager.downloadPkgAndPatch fail");
                        callback.onFailure("fail Updated with invalid Apk");
                    }
                } else {
                    callback.onFailure("fail Updated with no download file");
                }
            }
        }

        /**
         * A failed GET leaves the files as they were, closes the timing event as failed and
         * reports a generic failure.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            LogUtil.e(error);
            if (statReporter != null) {
                statReporter.putResultState(false);
                statReporter.report(context);
                LogUtil.i("print event order: SDK_down_core_end");
            }
            callback.onFailure("fail Updated");
        }

    }
}

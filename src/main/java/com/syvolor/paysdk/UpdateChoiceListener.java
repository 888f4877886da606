/*
 * Acts on the user's answer in the update choice box for one pending core download. Updating now
 * and choosing no update both start a GET of the core URL with the prepared CoreDownloadHandler,
 * differing only in the silent flag. Updating later ends the check with a success and downloads
 * nothing.
 */
package com.syvolor.paysdk;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;

final class UpdateChoiceListener implements
        SyvolorPlayUpdateWindowActivity.UpdateChoice {
    Context context;
    String url;
    CoreVersionManager.CoreDownloadHandler downloadHandler;
    CoreVersionManager.UpdateResultCallback resultCallback;

    UpdateChoiceListener(Context context,
                         String url, CoreVersionManager.CoreDownloadHandler downloadHandler,
                         CoreVersionManager.UpdateResultCallback resultCallback) {
        this.context = context;
        this.url = url;
        this.downloadHandler = downloadHandler;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onUpdateNow() {
        LogUtil.d("VersionManager onRightNow");
        // Not silent: the caller hears the result only after the download has been written and
        // checked.
        CoreVersionManager.CoreDownloadHandler realHandler = downloadHandler.setContext(context)
                .setSilent(false);
        AnalyticsReporter.getInstance().reportPageUrlEvent(context, "SDK_down_core_start", url);
        LogUtil.i("print event order: SDK_down_core_start");
        final TimeCostTracker tracker = TimeCostTracker.start("SDK_down_core_end");
        tracker.putUrl(url);
        // The tracker is attached before the GET so the handler can close the SDK_down_core_end
        // event.
        realHandler.statReporter = tracker;
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(3000); // 3 secs
        httpClient.get(context, url, realHandler);
    }

    @Override
    public void onUpdateLater() {
        // No download and no analytics event.
        resultCallback.onSuccess("update later");
    }

    @Override
    public void onNoUpdate() {
        LogUtil.d("VersionManager onSilence");
        // Silent: setSilent reports success to the caller right away, before the download begins.
        CoreVersionManager.CoreDownloadHandler realHandler = downloadHandler.setContext(context)
                .setSilent(true);
        // 版本核心文件下载统计
        AnalyticsReporter.getInstance().reportPageUrlEvent(context, "SDK_down_core_start", url);
        LogUtil.i("print event order: SDK_down_core_start");
        final TimeCostTracker tracker = TimeCostTracker.start("SDK_down_core_end");
        tracker.putUrl(url);
        realHandler.statReporter = tracker;
        final AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(3000); // 3 secs
        httpClient.get(context, url, realHandler);
    }

}

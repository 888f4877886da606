package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.component.ActivityClassResolver;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the SDK's recorded log (the last-start log of DebugInfoStore) to the client log
 * endpoint, with a tag and extra text from the caller. startUpload starts the service and returns
 * 0, or -1 when the service could not be started; the upload itself runs on the service's thread.
 */
public class RecULService extends IntentService {

    public RecULService() {
        super("RecULService");
    }

    public static int startUpload(Context context, String tag, String extra) {
        Intent intent = new Intent(context, ActivityClassResolver.resolveService(context, RecULService.class));
        intent.putExtra("tag", tag);
        intent.putExtra("extra", extra);
        ComponentName started = context.startService(intent);
        return started != null ? 0 : -1;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String log = DebugInfoStore.getLastStartLog(this);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pkg", getPackageName()));
        params.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(this).getCpidForLog()));
        params.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(this).getGameIdForLog()));
        params.add(new BasicNameValuePair("tag", intent.getStringExtra("tag")));
        params.add(new BasicNameValuePair("extra", intent.getStringExtra("extra")));
        params.add(new BasicNameValuePair("log", log == null ? "" : log));
        String response = HttpRequestBuilder.create(this, UrlConfig.onClientLogUrl(), params,
                HeaderManager.instance.getHeaders()).setShowLoading(false).setCache(false).execute();
        LogUtil.d("record upload: " + response);
    }
}

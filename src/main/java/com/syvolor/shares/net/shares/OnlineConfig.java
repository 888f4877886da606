/*
 * Fetches remote app configuration, caches the raw response in shared preferences, and answers key
 * lookups from that cache. updateOnlineConfig builds a GET URL from the package name, version
 * code, version name and a signature. It runs the request through a SyncHttpClient with a
 * ResponseHandler that forwards to a callback. Only responses whose status code is 0 are stored.
 * getOnlineParam later parses the cached text and reads a key from its "result" member, so it
 * returns null until a successful update has been saved.
 */
package com.syvolor.shares.net.shares;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.http.RequestSigner;
import com.loopj.android.http.SyncHttpClient;
import com.stone.endpoints.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class OnlineConfig {


    private static final String baseUrl = UrlConfig.glConfigHost();
    /**
     * The four placeholders are filled in order with the package name, version code, version name
     * and the value from RequestSigner.sign.
     */
    private static final String configUrl = baseUrl + "/appinfo/getconfig.do?pkg=%s&code=%s&name=%s&psw=%s";
    private static final String checkUpdateUrl = baseUrl + "/appinfo/checkupdate.do?pkg=%s&code=%s&name=%s&psw=%s";


    public static void updateOnlineConfig(final Context context) {
        LogUtil.d("GLConfig.updateOnlineConfig 1");
        // The list passed to RequestSigner.sign holds the same three values, in the same order,
        // that are formatted into the URL below.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("pkg", readPackageName(context)));
        params.add(new BasicNameValuePair("code", readVersionCode(context)));
        params.add(new BasicNameValuePair("name", readVersionName(context)));
        String url = String.format(
                configUrl,
                readPackageName(context),
                readVersionCode(context),
                readVersionName(context),
                RequestSigner.sign(params));
        ReportApi.Callback mCallback = new ReportApi.Callback() {

            @Override
            public void onSuccess(String response) {
                try {
                    LogUtil.d("GLConfig.updateOnlineConfig.onSuccess 1");
                    JSONObject rootJson = new JSONObject(response);
                    JSONObject statusJson = rootJson.getJSONObject("status");
                    int code = statusJson.getInt("code");
                    // Only status code 0 replaces the cached response. Any other code, or a reply
                    // without a "status" object, leaves the earlier cache in place; a missing
                    // "status" is caught and logged.
                    if (code == 0) {
                        LogUtil.d("GLConfig.updateOnlineConfig.onSuccess 11");
                        PrefsUtil.putString(context, "gl_android_pre", "ol_params", response);
                    }
                    LogUtil.d("Online Config response：" + response);
                } catch (Exception e) {
                    LogUtil.e("updateOnlineConfig:" + response + "\n", e);
                }
                LogUtil.d("GLConfig.updateOnlineConfig.onSuccess 2");
            }

            @Override
            public void onFailure(Throwable e) {
                LogUtil.d("GLConfig.updateOnlineConfig.onFailure 1");
                e.printStackTrace();
                LogUtil.e("glconfig update err:", e);
                LogUtil.d("GLConfig.updateOnlineConfig.onFailure 2");
            }

        };
        // SyncHttpClient runs the request on the calling thread, so this method returns only after
        // onSuccess or onFailure has run.
        SyncHttpClient httpClient = new SyncHttpClient();
        ResponseHandler handler = new ResponseHandler(mCallback);
        httpClient.get(url, handler);

    }


    public static String getOnlineParam(Context context, String key) {
        String param = null;
        // The cached response must hold a "result" member. getString turns it into text, which is
        // parsed again, so either a nested object or a string containing JSON works. Missing keys
        // or bad JSON are logged and give null.
        String raw_param = PrefsUtil.getString(context, "gl_android_pre", "ol_params", "");
        try {
            if (StringUtil.isBlank(raw_param)) {
                LogUtil.d("local on_params null");
            } else {
                JSONObject json = new JSONObject(raw_param);
                JSONObject result = new JSONObject(json.getString("result"));
                param = JsonUtil.getString(result, key, null);
            }
        } catch (Throwable e) {
            LogUtil.e(e);
            e.printStackTrace();
        }
        return param;
    }

    private static String readPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return packageName;
    }

    private static String readVersionCode(Context context) {
        // "1" here and "1.0" in readVersionName are returned when the package info cannot be read.
        String versionCode = "1";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    readPackageName(context), PackageManager.GET_CONFIGURATIONS);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return versionCode;
    }

    private static String readVersionName(Context context) {
        String versionName = "1.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    readPackageName(context), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (Throwable e) {
            LogUtil.e(e);
        }
        return versionName;
    }
}

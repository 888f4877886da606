/*
 * Keeps a marker file named diactiveAppsF in the app's private data directory in step with a
 * server switch, and forwards in-app events to the AppsFlyer SDK singleton. syncDisableFlag acts
 * only when the class com.geta.promo.SplashActivity cannot be loaded. In that case it deletes any
 * existing marker on the calling thread, then starts a background thread that requests the
 * AppsFlyer init URL and creates the marker again when the JSON reply has open set to false. The
 * method returns before that request finishes, so the marker is absent from the deletion until the
 * reply arrives.
 */
package com.syvolor.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.command.AppInitCmd;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public final class AppsFlyerHelper {
    /**
     * 未找到com.geta.promo.SplashActivity时，根据服务端开关同步AppsFlyer停用标记文件
     */
    public static void syncDisableFlag(final Context context) {
        try {
            boolean findBean = true;
            try {
                // Class.forName throws when the class cannot be loaded, and any exception here
                // counts as missing; only that case syncs the flag.
                Class.forName("com.geta.promo.SplashActivity");
            } catch (Exception ignoreE) {
                findBean = false;
            }
            try {
                if (!findBean) {
                    // The path comes from AppInitCmd.AppContexxt rather than the context argument,
                    // so that field must already be set when this runs.
                    String filePath = "/data/data/" + AppInitCmd.AppContexxt.getPackageName() + "/diactiveAppsF";
                    final File file = new File(filePath);
                    if (file.exists()) {
                        try {
                            // Deleting first resets the flag, so a reply with open true, an empty
                            // reply or a failed request all leave the file absent.
                            file.delete();
                        } catch (Exception e) {
                            Log.e("djtest", "DeleteDisableAppsflyerFlagFile-e:" + e.toString());
                        }
                    }
                    // The network call runs off the calling thread, and its outcome is not
                    // reported back to the caller.
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {

                                    final List<Header> headers = HeaderManager.instance.getHeaders();
                                    String strUrl = UrlConfig.appsflyerInitUrl();
                                    String result = HttpRequestBuilder.create(context, strUrl, null, headers).setShowLoading(false).setEncrypt(false).execute();

                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            // getBoolean throws when open is missing or not a
                                            // boolean; the empty catch below then leaves the file
                                            // absent.
                                            boolean open = json.getBoolean("open");
                                            if (!open) {
                                                File file1 = new File("/data/data/" + AppInitCmd.AppContexxt.getPackageName() + "/diactiveAppsF");
                                                if (!file1.exists()) {
                                                    try {
                                                        file1.createNewFile();
                                                    } catch (IOException e) {
                                                        Log.e("djtest", "CreatedisableAppsflyerFlagFile-e:" + e.toString());
                                                    }
                                                }
                                            }
                                        } catch (Exception ignore) {
                                        }
                                    }

                                }
                            }
                    ).start();
                }
            } catch (Exception ignoreE) {
            }
        } catch (Exception ignore) {
        }
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> logDetail) {
        // Delegates to the AppsFlyer SDK singleton with the given event name and attribute map,
        // with no local checks.
        AppsFlyerLib mAF = AppsFlyerLib.getInstance();
        mAF.trackEvent(context, eventName, logDetail);
    }
}

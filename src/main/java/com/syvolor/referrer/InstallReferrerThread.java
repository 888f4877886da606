/*
 * When run, builds an install-referrer client for the stored context and starts a connection, then
 * reports the setup outcome as one custom analytics event. Response 0 sends the referrer string
 * and its four timestamps, 1 and 2 send fixed messages, and any other code sends the raw code.
 * After a setup result or a disconnect, the listener ends the connection and clears the client
 * field. run returns as soon as startConnection does; all reporting happens in the listener.
 */
package com.syvolor.referrer;

import android.content.Context;
import android.util.Log;

import com.base.analytics.AnalyticsSDK;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient;
import com.huawei.hms.ads.installreferrer.api.InstallReferrerStateListener;
import com.huawei.hms.ads.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * @title: InstallReferrerThread
 **/
public final class InstallReferrerThread extends Thread {
    /**
     * Context handed to the client builder; it is set once in the constructor.
     */
    Context context;
    /**
     * Public and set to null by both callbacks, so it is non-null only from run until a callback
     * clears it.
     */
    public InstallReferrerClient referrerClient;

    /**
     * Tag for every log line here; it is public and non-final, so it can be reassigned.
     */
    public static String logTag = "InstallReferrerThread";

    /**
     * 初始化
     */
    public InstallReferrerThread(Context context) {
        this.context = context;
    }

    /**
     * 线程任务
     */
    @Override
    public final void run() {
        // 创建InstallReferrerClient的实例
        referrerClient = InstallReferrerClient.newBuilder(context).setTest(false).build();
        // 连接到Install Referrer Library
        referrerClient.startConnection(new InstallReferrerStateListener() {// 传递SDK初始化的回调接口
            @Override
            public final void onInstallReferrerSetupFinished(int responseCode) {
                // 对响应码进行判断
                switch (responseCode) {
                    // The cases are 0 for a connection, 1 and 2 for known failures, and anything
                    // else for default; every case ends in a break, so only one branch runs.
                    case 0:
                        // 连接成功，获取安装来源等信息
                        Log.i(logTag, "connect ads kit ok");
                        // getInstallReferrer or a getter may throw; the catch then logs and sends
                        // an exception event instead of the success event.
                        try {
                            // 创建一个ReferrerDetails对象
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            // 通过referrerDetails.getXX()可获取相关信息
                            Map<String, Object> params = new HashMap<>();
                            // Mixed map values: the referrer string and four timestamps, keyed by
                            // the parameter names the event carries.
                            params.put("InstallReferrer", referrerDetails.getInstallReferrer());
                            params.put("InstallBeginTimestampMillisecond", referrerDetails.getInstallBeginTimestampMillisecond());
                            params.put("InstallBeginTimestampSeconds", referrerDetails.getInstallBeginTimestampSeconds());
                            params.put("ReferrerClickTimestampMillisecond", referrerDetails.getReferrerClickTimestampMillisecond());
                            params.put("ReferrerClickTimestampSeconds", referrerDetails.getReferrerClickTimestampSeconds());
                            AnalyticsSDK.customEvent("huawei-getInstallReferrerOk", params);
                            // Calls each getter again just for the log line, after the event has
                            // already been sent.
                            Log.i(logTag, "getInstallReferrer OK: --InstallReferrer:" + referrerDetails.getInstallReferrer()
                                    + "--InstallBeginTimestampMillisecond:" + referrerDetails.getInstallBeginTimestampMillisecond()
                                    + "--InstallBeginTimestampSeconds:" + referrerDetails.getInstallBeginTimestampSeconds()
                                    + "--ReferrerClickTimestampMillisecond:" + referrerDetails.getReferrerClickTimestampMillisecond()
                                    + "--ReferrerClickTimestampSeconds:" + referrerDetails.getReferrerClickTimestampSeconds()
                            );
                        } catch (Exception e) {
                            // getMessage may return null; the log then prints "null" and "msg"
                            // maps to a null value.
                            Log.i(logTag, "getInstallReferrer Exception: " + e.getMessage());
                            Map<String, Object> params = new HashMap<>();
                            params.put("msg", e.getMessage());
                            AnalyticsSDK.customEvent("huawei-getInstallReferrerException", params);
                        }
                        break;
                    case 1:
                        // 连接失败
                        Log.i(logTag, "SERVICE_UNAVAILABLE");
                        Map<String, Object> params1 = new HashMap<>();
                        params1.put("msg", "SERVICE_UNAVAILABLE");
                        AnalyticsSDK.customEvent("huawei-InstallReferrer_SERVICE_UNAVAILABLE", params1);
                        break;
                    case 2:
                        // API不支持
                        Log.i(logTag, "FEATURE_NOT_SUPPORTED");
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("msg", "FEATURE_NOT_SUPPORTED");
                        AnalyticsSDK.customEvent("huawei-InstallReferrer_FEATURE_NOT_SUPPORTED", params2);
                        break;
                    default:
                        // 未知错误
                        Log.i(logTag, "responseCode: " + responseCode);
                        Map<String, Object> params3 = new HashMap<>();
                        // For example, response code 3 logs "responseCode: 3" and sends the
                        // unknown-error event with responseCode boxed as the Integer 3.
                        params3.put("responseCode", responseCode);
                        AnalyticsSDK.customEvent("huawei-InstallReferrer_UnknownError", params3);
                        break;
                }
                // 结束连接并释放客户端
                referrerClient.endConnection();
                // Drops the reference after ending the connection, so the client is not held once
                // setup has been reported.
                referrerClient = null;
            }

            @Override
            public final void onInstallReferrerServiceDisconnected() {
                // 服务断开，结束连接
                Log.i(logTag, "onInstallReferrerServiceDisconnected");
                // A disconnect only ends and clears the client; no reconnect is tried and no
                // analytics event is sent.
                referrerClient.endConnection();
                referrerClient = null;
            }
        });
    }


}

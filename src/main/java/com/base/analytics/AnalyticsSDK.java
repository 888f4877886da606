/*
 * Sets up an Android analytics pipeline and forwards events to it. appInit fills the shared
 * session headers, configures EventDispatcher, seeds global parameters with device data, links
 * resume and pause of one activity to EventDispatcher, then sends an appInit event. appInitCustom
 * does only the header and dispatcher setup, with endpoints and device id supplied by the caller.
 * sdkInit names the activity whose lifecycle is forwarded and sends sdkInit. Forwarding also needs
 * ActivityLifecycleDispatcher.register to have been called on the Application.
 */
package com.base.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.base.analytics.config.ConfigBuilder;
import com.base.analytics.device.DeviceIds;
import com.base.analytics.device.DeviceInfo;
import com.base.analytics.event.EventDispatcher;
import com.base.analytics.lifecycle.ActivityLifecycleDispatcher;
import com.base.analytics.session.SessionHeaders;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 定义统计SDK
 */
public class AnalyticsSDK
{
    public static final String TAG = "AnalyticsSDK";

    /**
     * 游戏应用初始化
     *
     * @param application
     * @param appId
     * @param appSecret
     * @param channel
     */
    public static void appInit(Application application, String appId, String appSecret, String channel)
    {
        // The default-header value joins id and secret with an underscore, e.g. appId "a1" and
        // appSecret "s2" give "a1_s2".
        SessionHeaders.getInstance().addDefaultHeaders(application, appId + "_" + appSecret);
        SessionHeaders.getInstance().putHeader("sdk_version", "1");
        // The header and the dispatcher config both take their device id from
        // DeviceIds.getDeviceId, so the two values agree.
        SessionHeaders.getInstance().putHeader("device-id", DeviceIds.getDeviceId(application));
        EventDispatcher.initialize(application
                , ConfigBuilder.create(appId, appSecret)
                        .setLogUrl("https://analytics.example/clientlog/mars_client_log")
                        .setTimeUrl("https://analytics.example/time")
                        .setKey("YOUR_ANALYTICS_KEY")
                        .setDeviceId(DeviceIds.getDeviceId(application))
        );

        DeviceInfo.getInstance().init(application);
        // Publishes whatever device info init has gathered so far, so events sent before the
        // listener fires still carry it.
        setGlobalParam("deviceInfo", DeviceInfo.getInstance().getDeviceInfo());
        DeviceInfo.getInstance().addListener(application, new DeviceInfo.DeviceInfoListener()
        {
            @Override
            public void onDeviceInfoReady(DeviceInfo deviceInfo)
            {
                // Replaces the earlier snapshot with the ready data and adds idfa, which is not
                // set anywhere before this callback.
                setGlobalParam("deviceInfo", deviceInfo.getDeviceInfo());
                setGlobalParam("idfa", deviceInfo.getIdfa());
            }
        });
        setGlobalParam("android_id", DeviceInfo.getInstance().getAndroidId(application));

        // Only resume and pause do anything here, and they run only for the activity class later
        // named by sdkInit.
        ActivityLifecycleDispatcher.getInstance().addCallback(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {

            }

            @Override
            public void onActivityStarted(Activity activity)
            {

            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                EventDispatcher.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                EventDispatcher.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {

            }
        });

        Map<String, Object> params = new HashMap<>();
        // A null channel becomes an empty string, so the appInit event always carries the key.
        params.put("channel", channel == null ? "" : channel);
        customEvent("appInit", params);
    }

    /**
     * 游戏应用初始化
     *
     * @param application
     * @param appId
     * @param appSecret
     */
    public static void appInitCustom(Application application
            , String appId, String appSecret
            , String logUrl, String timeUrl, String deviceId)
    {
        // Unlike appInit, this sets no global parameters, adds no lifecycle callback and sends no
        // appInit event.
        SessionHeaders.getInstance().addDefaultHeaders(application, appId + "_" + appSecret);
        SessionHeaders.getInstance().putHeader("sdk_version", "1");
        SessionHeaders.getInstance().putHeader("device-id", deviceId);

        EventDispatcher.initialize(application
                , ConfigBuilder.create(appId, appSecret)
                        .setLogUrl(logUrl)
                        .setTimeUrl(timeUrl)
                        .setKey("YOUR_ANALYTICS_KEY")
                        .setDeviceId(deviceId)
        );
    }

    /**
     * 统一事件
     *
     * @param eventName 事件名称
     * @param params    参数(可以为空)
     */
    public static void customEvent(String eventName, Map<String, Object> params)
    {
        try
        {
            // A null params map is passed to sendEvent as is, as sdkInit does.
            if (params != null)
            {
                for (Map.Entry<String, Object> entry : params.entrySet())
                {
                    if (entry.getValue() instanceof Map)
                    {
                        // Rewrites the caller's map in place, so a value such as {"lv": 3} becomes
                        // a JSONObject before sending.
                        entry.setValue(new JSONObject((Map) entry.getValue()));
                    }
                }
            }

            EventDispatcher.sendEvent(eventName, params);
        } catch (Exception e)
        {
            // Any exception from the conversion or from sendEvent is logged under TAG and not
            // rethrown, so a bad event never reaches the caller.
            String err = e.getMessage();
            Log.e(TAG, err, e);
        }
    }

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public static void sdkInit(Activity activity)
    {
        // Keeps only the class name, so later instances of the same activity class also match the
        // filter.
        ActivityLifecycleDispatcher.getInstance().setTargetActivity(activity);
        customEvent("sdkInit", null);
    }

    /**
     * 设置全局参数
     *
     * @param name
     * @param value
     */
    public static void setGlobalParam(String name, Object value)
    {
        // Values set here go to EventDispatcher.setParam, and a later call with the same name, as
        // the device-info listener makes, replaces the earlier value.
        EventDispatcher.setParam(name, value);
    }
}

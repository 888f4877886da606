/*
 * Runs the SDK's one-time startup sequence when invoked with the application context. It sets up
 * locale resources, registers the universal command classes and installs the puid and privacy
 * resolvers that FingerInfo calls. It then initialises crash handling, config, HTTP headers,
 * analytics, live chat, lifecycle listeners, Firebase, the battery receiver and the Huawei
 * AGConnect config overlay, and finally starts the install-referrer thread. The static fields
 * AppContexxt and launchTimeStamp are filled during doInvoke, and later steps in the same method
 * read AppContexxt. The static helpers build package-specific flag-file paths.
 */
package com.syvolor.paysdk.command;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.base.analytics.AnalyticsSDK;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analytics.AppsFlyerHelper;
import com.syvolor.referrer.InstallReferrerThread;
import com.syvolor.bridge.PinpointHelper;
import com.syvolor.bridge.PreferenceUtil;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.firebase.FirebaseAnalyticsHelper;
import com.syvolor.fcm.MainThreadTaskQueue;
import com.syvolor.limit.rebate.RebateManager;
import com.syvolor.locale.LocaleUtil2;
import com.syvolor.paysdk.account.FbAccountDivider;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.channel.PermissionChecker;
import com.syvolor.paysdk.channel.PuidHolder;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.crash.CrashManager;
import com.syvolor.paysdk.livechat.LiveChatManager;
import com.syvolor.paysdk.performance.BatteryUtil;
import com.syvolor.paysdk.universal.UniversalCmdDispatcher;
import com.syvolor.paysdk.universal.command.BuoyLocationCmd;
import com.syvolor.paysdk.universal.command.BuoyVisibilityCmd;
import com.syvolor.paysdk.universal.command.FetchPriceListCmd;
import com.syvolor.paysdk.universal.command.GetABTestTagCmd;
import com.syvolor.paysdk.universal.command.GetDeviceInfoCmd;
import com.syvolor.paysdk.universal.command.InviteFbFriends;
import com.syvolor.paysdk.universal.command.OpenSubscriptionPageCmd;
import com.syvolor.paysdk.universal.command.ShareFBLinkCmd;
import com.syvolor.paysdk.universal.command.debug.command.TestUnzipAssetsObbList;
import com.syvolor.paysdk.universal.command.testCommand.TestEventWebviewCmd;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AppInitCmd extends IComandImpl {
    private CountDownLatch downLatch = new CountDownLatch(1);
    /**
     * Assigned from the invoke context part-way through doInvoke, before the AppsFlyer flag sync,
     * the JWC check, the AGConnect overlay and the referrer thread, all of which read it; it is
     * null until doInvoke reaches that point.
     */
    public static Context AppContexxt;
    /**
     * Wall-clock milliseconds taken after the crash handler and debug config are set up; stays 0
     * until doInvoke runs.
     */
    public static long launchTimeStamp;

    public AppInitCmd() {
    }

    @Override
    protected boolean isParamCorrect(InvokeParam invokeParam) {
        // Accepts any parameters; doInvoke reads only the context from them.
        return true;
    }

    @Override
    public void doInvoke(InvokeParam invokeParam) {

        // The locale setup and the dispatcher registration are each wrapped so that a failure only
        // writes a log line and the rest of startup still runs.
        try {
            Log.d("setest","before LocaleUtil init");
            LocaleUtil2.init(invokeParam.getContext(), DynamicAPK.getResources(invokeParam.getContext()));
            Log.d("setest","after localeUtil init");

        }catch (Exception e){
            Log.d("setest","LocaleUtil init catch error");
        }

        try {
            Log.d("setest","before UniversalManager init");
            // If any register call throws, the classes after it in this block are not registered,
            // and only the catch log records it.
            UniversalCmdDispatcher.getInstance();
            UniversalCmdDispatcher.register(BuoyLocationCmd.class);
            UniversalCmdDispatcher.register(BuoyVisibilityCmd.class);
            UniversalCmdDispatcher.register(GetABTestTagCmd.class);
            UniversalCmdDispatcher.register(InviteFbFriends.class);
            UniversalCmdDispatcher.register(FetchPriceListCmd.class);
            UniversalCmdDispatcher.register(GetDeviceInfoCmd.class);
            UniversalCmdDispatcher.register(ShareFBLinkCmd.class);
            UniversalCmdDispatcher.register(TestUnzipAssetsObbList.class);
            UniversalCmdDispatcher.register(TestEventWebviewCmd.class);
            UniversalCmdDispatcher.register(OpenSubscriptionPageCmd.class);
            Log.d("setest","after UniversalManager init");
        }catch (Exception e){
            Log.d("setest","UniversalManager init catch error");
        }


        // The puid resolver delegates to PuidHolder.resolvePuid, the same source initAnalyticsSdk
        // uses for the analytics puid.
        FingerInfo.setSetPuidListner(new FingerInfo.PuidListener() {
            @Override
            public final String getPuid(final Context context) {
                return PuidHolder.resolvePuid(context);
            }
        });
        // Privacy state for FingerInfo comes from PermissionChecker: whether the user declined and
        // whether the service is ready.
        FingerInfo.setSetPrivateDataListener(new FingerInfo.PrivateDataListener() {
            @Override
            public final boolean isDeclined() {
                return PermissionChecker.isDeclined();
            }

            @Override
            public final boolean isServiceReady() {
                return PermissionChecker.isServiceReady();
            }
        });


        // These steps run before AppContexxt is assigned, so they take the context straight from
        // the parameter.
        FbAccountDivider.init(invokeParam.getContext());
        CrashManager.register(invokeParam.getContext());
        DebugInfoStore.applyLogLevel(invokeParam.getContext());
        LogUtil.d("AppInitCmd.invoke 0");
        GamiDebugConfig.readConfig(invokeParam.getContext());

        LogUtil.d("AppInitCmd.invoke 1");
        LogUtil.d("AppInitCmd.invoke 2");
        launchTimeStamp = System.currentTimeMillis();

        AppContexxt = invokeParam.getContext();

        Log.d("setest","before AndroidManifestConstants.publicInitConstants");
        // Initialised before initAnalyticsSdk, which reads cpid and game id through
        // PaySdkConfig.getInstance.
        PaySdkConfig.init(invokeParam.getContext());

        Log.d("setest","before SyvolorHttpHeaderManager.instance.init");
        HeaderManager.instance.initHeaders(invokeParam.getContext());

        Log.d("setest","before AppsflyerManager.HttpCheckIfAppsflyer");
        // Relies on AppContexxt having been assigned just above.
        AppsFlyerHelper.syncDisableFlag(AppContexxt);

        Log.d("setest","before initAnalyticsSdk");
        this.initAnalyticsSdk(invokeParam.getContext());
        Log.e("djtest",AppContexxt.getPackageManager().getLaunchIntentForPackage(AppContexxt.getPackageName()).toUri(0));

        LogUtil.d("AppInitCmd.invoke 3");
        SdkCallbackManager.setGlobalCode(invokeParam.getContext(),0);


        LogUtil.d("AppInitCmd.invoke 4");
        LogUtil.d("AppInitCmd.invoke 5");

        LogUtil.d("AppInitCmd.invoke 6");


        // Points ResourceUtil2 at the two package names together with DynamicAPK's class loader
        // and resources, the same resources passed to LocaleUtil2 at the start.
        ResourceUtil2.setSources("com.stone.sdkcore", "com.stone.sdkcore.base", DynamicAPK.getClassLoader(invokeParam.getContext()), DynamicAPK.getResources(invokeParam.getContext()));
        LogUtil.d("AppInitCmd.invoke 7");

        LiveChatManager.init(invokeParam.getContext());

        LogUtil.d("AppInitCmd.invoke 8");

        MainThreadTaskQueue.registerLifecycleListener();   //生命周期监听
        RebateManager.getInstance().register();


        LogUtil.d("AppInitCmd.invoke 9");

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        LogUtil.d("AppInitCmd.invoke 10");
        // AnalyticsReporter is started only when SyvolorConfig.useJWC returns true for this
        // context.
        if(SyvolorConfig.useJWC(AppContexxt)){
            // 初始化SDK

            AnalyticsReporter.getInstance().init(invokeParam.getContext());
        }

        // Any exception from the FCM17 check or from initFcm is printed and swallowed, so startup
        // continues.
        try {
            if(SyvolorConfig.canUseFCM17(invokeParam.getContext())){
                PreferenceUtil.initFcm(invokeParam.getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If initialisation or the app-open log throws, the exception message is sent as an
        // initFailed event instead; a failure while sending that event is ignored.
        try {
            FirebaseAnalyticsHelper.initialize(invokeParam.getContext());
            FirebaseAnalyticsHelper.logAppOpen(invokeParam.getContext());
        } catch (Exception e) {
            try{
                // Capacity 2 with load factor 1.0 holds the single errorMsg entry without
                // resizing.
                Map<String, Object> map = new HashMap<String, Object>(2, 1.0F);
                map.put("errorMsg", e.getMessage());
                FirebaseAnalyticsHelper.logEvent(invokeParam.getContext(), "initFailed", map);
            }catch (Exception ee){

            }

        }

        // Casts the context to Application, so the invoking context has to be the Application
        // object; any other type throws ClassCastException here, outside any catch.
        PinpointHelper.getInstance().registerLifecycleCallbacks((Application) invokeParam.getContext());


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered and then each change after that.
        invokeParam.getContext().registerReceiver(new BatteryUtil.BatteryReceiver(BatteryUtil.getInstance(invokeParam.getContext())), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        //华为支付初始化词配置
        LogUtil.d("HuaweiPayManager-"+"华为配置文件");

        //华为支付初始化词配置
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(AppContexxt);

        // The overlay opens agconnect-services.json from the context's assets when get is called;
        // if the asset cannot be opened, the IOException is swallowed and null is returned.
        config.overlayWith(new LazyInputStream(AppContexxt) {
            @Override
            public InputStream get(Context context) {
                try {
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                }
                return null;
            }
        });
        // Started last, after every other setup step, on its own thread.
        new InstallReferrerThread(AppContexxt).start();

    }

    /**
     * Passes cpid, game id and puid plus two fixed endpoint URLs to AnalyticsSDK, then attaches
     * the device fingerprint JSON as the global deviceInfo parameter. Any Throwable, including a
     * ClassCastException when the context is not an Application, is logged and startup continues.
     */
    private void initAnalyticsSdk(Context context) {
        try {
            String cpid = PaySdkConfig.getInstance(context).getCpid();
            String gameId = PaySdkConfig.getInstance(context).getGameId();
            String puid = PuidHolder.resolvePuid(context);
            AnalyticsSDK.appInitCustom((Application) context, cpid, gameId,
                    "https://analytics.example/clientlog/attribution_client_log",
                    "https://analytics.example/time", puid);
            AnalyticsSDK.setGlobalParam("deviceInfo", FingerInfo.getFinger(context).toJson());
        } catch (Throwable e) {
            LogUtil.e("initAnalyticsSdkError", e);
        }
    }

    @Override
    public Object returnValue(String key, Object... parmas) {
        // This command returns no value for any key.
        return null;
    }


    /**
     * 获取packageInfo
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        // Returns null when pkgName is null, when there is no package manager, or when the lookup
        // throws, for example NameNotFoundException for a package that is not installed; flag 0
        // asks for basic info only.
        PackageInfo pkgInfo = null;
        if (pkgName != null) {
            try {
                PackageManager pkgMgr = context.getPackageManager();
                if (null != pkgMgr) {
                    pkgInfo = pkgMgr.getPackageInfo(pkgName, 0);
                }
            } catch (Throwable e) {
            }
        }
        return pkgInfo;
    }


    /**
     * 获得标志文件
     */
    public static String getFlagFile(Context pContext) {
        // Builds a path directly under /data/data/<package>; for package com.example.game this
        // gives /data/data/com.example.game/us. The two helpers below differ only in the last
        // segment, cf and nl.
        return "/data/data/" + pContext.getPackageName() + "/us";
    }

    /**
     * 获得连接时的标志文件
     */
    public static String getConnectFailFlagFile(Context pContext) {
        return "/data/data/" + pContext.getPackageName() + "/cf";
    }

    /**
     * 获得无网络时候的标志文件
     */
    public static String getNoNetworkFile(Context pContext) {
        return "/data/data/" + pContext.getPackageName() + "/nl";
    }

}

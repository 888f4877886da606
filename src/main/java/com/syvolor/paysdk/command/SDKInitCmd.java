/*
 * Runs SDK start-up. It reads the CPID, starts timing, forces landscape when the context is an
 * Activity, refreshes locale headers and sets up APK updates; depending on a resource check, it
 * may then open a web view and end the process. Past that point it returns early once PayFlow is
 * initialized, and re-posts itself to the main thread when called elsewhere. On the main thread it
 * registers the init listener and params, sets up tracking, shows prompt and permission windows,
 * and starts a version check whose callback calls PayFlow.init; ad setup runs last. Params are
 * read by position: Activity, GamiInitParams, InitCallbackListener and an optional Boolean.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.config.GamiInitParams;
import com.lanvevex.paysdk.interfaces.InitCallbackListener;
import com.lanvevex.shares.net.shares.GLWebviewActivity;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.paysdk.SyvolorInitPermissionActivity;
import com.syvolor.paysdk.SyvolorInitPromptActivity;
import com.syvolor.paysdk.SyvolorPlayUpdateWindowActivity;
import com.syvolor.paysdk.acitivity.BaseActivity;
import com.syvolor.paysdk.ads.AdVideo;
import com.syvolor.paysdk.apkupdate.ApkUpdateManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.CoreVersionManager;
import com.syvolor.paysdk.DynamicLogoManager;
import com.syvolor.paysdk.config.AssetConfig;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;

public class SDKInitCmd extends IComandImpl {
    /**
     * Static flag read both below and by the version-check callback; each run that reaches the
     * listener setup resets it to true, and a Boolean in slot 3 overrides it.
     */
    public static boolean withUI = true;

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        // 获取CPID
        AssetConfig.getString(AssetConfig.ConfigKey.KEY_CPID, param.getContext());
        //埋点
        AnalyticsReporter.getInstance().reportPageEvent(param.getContext(), "SDKInitCmd_start");
        LogUtil.i("print event order: SDKInitCmd_start");
        // Tracker for the whole init; it is reported from the wrapped listener when
        // onSdkInitFinished fires.
        final TimeCostTracker initEndTracker = TimeCostTracker.start("SDKInitCmd_end");
        // The cast fails for a context that is not an Activity, and the catch ignores that.
        try {
            //设置屏幕方向 强制android平台始终为横屏
            ((Activity) param.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } catch (Exception e) {
            //not activity, ignore
        }

        HeaderManager.instance.updateLocaleHeaders();

        ApkUpdateManager.create().init(param.getContext());

        // When a resource check is needed, a state of 1 opens GLWebviewActivity with type 0 and a
        // state of 3 opens it with type 1, and either then kills this process; any other state
        // continues with init.
        if (SyvolorConfig.NeedToCheckResource(param.getContext())){
            int state = SyvolorConfig.getCheckResourceResult(param.getContext());
            if (state == 1){
                GLWebviewActivity.startWithType((Activity) param.getContext(), 0);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }else if (state == 3){
                GLWebviewActivity.startWithType((Activity) param.getContext(), 1);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }

        // A repeat init after PayFlow has been initialized stops here, after the steps above have
        // already run again.
        if (PayFlow.initialized) {
            LogUtil.e("game, SDK has init return");
            return;
        }
        LogUtil.d("SDKInitCmd.invoke 1");
        //主线程运行
        if (!ThreadUtil2.isMainThread()) {
            LogUtil.e("game, initSDK required run on mainThread");
            // Returns at once and lets the posted runnable run the command again on the main
            // thread.
            ThreadUtil2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    invoke(param);
                }
            });
            return;
        }
        LogUtil.d("SDKInitCmd.invoke 2");
        try {
            LogUtil.d("SDKInitCmd.invoke 21");
            // Slot 2 may be null, in which case null is registered as the listener. Otherwise a
            // wrapper is registered that reports initEndTracker and then forwards to the caller's
            // listener, read again from slot 2.
            InitCallbackListener listener = (InitCallbackListener) param.getParams()[2];
            //监听初始化回调，回调时结束initEndTracker计时
            SdkCallbackManager.setInitListener(listener == null ? listener : new InitCallbackListener() {
                @Override
                public void onSdkInitFinished(int resultCode, String msg) {
                    if (initEndTracker != null) {
                        try {
                            initEndTracker.report(param.getContext());
                            LogUtil.i("print event order: SDKInitCmd_end");
                        } catch (Exception e) {
                        }
                    }
                    ((InitCallbackListener) param.getParams()[2]).onSdkInitFinished(resultCode, msg);
                }

            });
            SdkCallbackManager.setInitParams((GamiInitParams) param.getParams()[1]);
            final Activity activity = (Activity) param.getParams()[0];
            //默认显示
            withUI = true;
            // Slot 3 is optional; anything other than a Boolean there leaves withUI true.
            if (param.getParams().length > 3 && param.getParam(3) instanceof Boolean) {
                //传入了是否显示UI的参数
                withUI = (Boolean) param.getParam(3);
            }
            SdkCallbackManager.appContext = param.getContext();
            // AppsFlyer setup failures are logged and ignored, so Facebook SDK setup still runs.
            try {
                TrackingHelper.initAppsFlyer(param.getContext());
            } catch (Exception e) {
                Log.e("djtest", "initAppsfyler-e2:" + e.toString());
            }
            TrackingHelper.initFacebookSdk(param.getContext());

            try {
                TrackingHelper.fetchDeferredDeepLink(param.getContext());
                TrackingHelper.registerAppsFlyerListener(param.getContext());
            } catch (Exception e) {
                Log.e("djtest", "iniup1-e:" + e.toString());
            }

            DynamicLogoManager.holdDownload();
            if (withUI) {
                SyvolorInitPromptActivity.popupInitPromptWindow(activity);
            }

            AnalyticsReporter.getInstance().reportPageEvent(param.getContext(), "SDKInitCmd_version_init_start");
            LogUtil.i("print event order: SDKInitCmd_version_init_start");
            final TimeCostTracker versionInitTracker = TimeCostTracker.start("SDKInitCmd_version_init_end");

            //MergeVersionManager中，checkForUpdate
            CoreVersionManager.getInstance().checkForUpdate(activity, new CoreVersionManager.UpdateResultCallback() {
                @Override
                public void onSuccess(String bundleInfo) {
                    LogUtil.d("MergeVersionManager-onSuccess" + bundleInfo);
                    versionInitTracker.putResultState(true);
                    finishInit();
                }

                @Override
                public void onFailure(String reason) {
                    LogUtil.d("MergeVersionManager-onFail" + reason);
                    versionInitTracker.putResultState(false);
                    finishInit();
                }

                private void finishInit() {
                    versionInitTracker.report(activity);//结束计时
                    LogUtil.i("print event order: SDKInitCmd_version_init_end");
                    // If the update window popped up, the current BaseActivity is finished and,
                    // with UI enabled, the init prompt is shown again before PayFlow.init.
                    if (SyvolorPlayUpdateWindowActivity.isPopupUpdateWindow()) {
                        BaseActivity.getBaseActivity().Finish();
                        if (withUI) {
                            SyvolorInitPromptActivity.popupInitPromptWindow(activity);
                        }
                    }
                    PayFlow.init(activity);
                }
            });

            try {
                Log.e("djtest", "popupPermissionWindow-1");
                SyvolorInitPermissionActivity.popupPermissionWindow(activity);
            } catch (Exception  e) {
                e.printStackTrace();
                Log.e("djtest", "SyvolorInitPermissionActivity-e1:");
            }

            LogUtil.d("SDKInitCmd.invoke 22");
        } catch (Exception e) {
            LogUtil.e(e);

        }
        LogUtil.d("SDKInitCmd.invoke 3");
        // Reads the CPID and game id from asset config again and casts the context to Activity;
        // this runs on every path that gets past the main-thread check.
        AdVideo.initAds((Activity) param.getContext(), AssetConfig.getString(AssetConfig.ConfigKey.KEY_CPID, param.getContext()), AssetConfig.getString(AssetConfig.ConfigKey.KEY_GAMEID, param.getContext()));
        LogUtil.d("SDKInitCmd.invoke 4");
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }
}

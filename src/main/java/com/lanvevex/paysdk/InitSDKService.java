/*
 * Runs SDK start-up work on the IntentService worker thread. Unless the intent sets cs_mode, it
 * attaches the activity holder and initialises DynamicManager. It then refreshes the online
 * config, sets the log tag and level, starts package polling, reports the launch and fetches the
 * advertising id. It ends with fetchOnlineInfo, which sends a launch report from a new thread: a
 * reply is stored under online_cfg and processed, while a failure is retried up to three times
 * before the cached reply is processed. Processing passes gateway addresses to the account manager
 * and, on the main thread, sends the init-success notice and sets the global code.
 */
package com.lanvevex.paysdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.air.dynamic.DynamicManager;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LauncherUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.shares.net.shares.service.RA_Service;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.device.idfa.IdfaFetcher;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.command.CheckCMCmd;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.DynamicLogoManager;
import com.syvolor.paysdk.func.ActivityHolder;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.GameLaunchReporter;
import com.syvolor.shares.net.shares.OnlineConfig;
import com.syvolor.shares.net.shares.polling.PackageStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InitSDKService extends IntentService
{
	
	public InitSDKService()
	{
		// IntentService takes the worker thread's name in its constructor.
		super("InitSDK");
	}
    
	/**
	 * Starts the service class returned by ActivityClassResolver with no extras, so cs_mode reads
	 * as false and the full start-up path runs.
	 */
	public static void startInitSdk(Context context)
	{
		LogUtil.d("InitSDKService.call 1");
		ActivityClassResolver.getInstance();
		Class clz = ActivityClassResolver.resolveService(context, InitSDKService.class);
		Intent intent = new Intent(context, clz);
		context.startService(intent);
		LogUtil.d("InitSDKService.call 2");
	}
    
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		LogUtil.d("InitSDKService.onHandleIntent 1");
		// Defaults to false. The holder and DynamicManager steps here, and the account and
		// init-success steps later, run only when it is false.
		boolean clientServer = intent.getBooleanExtra("cs_mode", false);
		LogUtil.d("InitSDKService.onHandleIntent 2");
		if (!clientServer)
		{
			LogUtil.d("InitSDKService.onHandleIntent 21");
			ActivityHolder.INSTANCE.attach(InitSDKService.this);
			
			DynamicManager.getInstance().init(this);
		}
		
		LogUtil.d("InitSDKService.onHandleIntent 3");
		OnlineConfig.updateOnlineConfig(this);
		getPackageName();
		LogUtil.setTag(this.getPackageName());
		
		LogUtil.d("SDKManager.initSDK 1");
		
		LogUtil.d("SDKManager.initSDK 12");
		// The level is set to 4 first so that 4 becomes the default passed to GamiDebugConfig; a
		// stored log_level overrides it and must be an integer string.
		LogUtil.setLevel(4);
		
		LogUtil.d("SDKManager.initSDK 2");
		LogUtil.setLevel(Integer.parseInt(GamiDebugConfig.getDebugConfig(this,
				"log_level", "" + LogUtil.getLogLevel())));
		
		// When last-start logging is enabled, the level drops to 0 and overrides both earlier
		// settings.
		if (DebugInfoStore.isLastStartLogEnabled(this))
		{
			LogUtil.setLevel(0);
		}
		
		LogUtil.d("SDKManager.initSDK 3");
		PackageStateManager.getInstance(this).startPolling();
		LogUtil.d("SDKManager.initSDK 4");
		
		
		final String packageName = getPackageName();
		// Launch bookkeeping and the report service start here; failures are logged and start-up
		// continues.
		try
		{
			LogUtil.d("SDKManager.onLaunch 1");
			LauncherUtil.onLauncher(this);
			RA_Service.startReportService(this, packageName);
			LogUtil.d("SDKManager.onLaunch 2");
		}
		catch (Exception e)
		{
			LogUtil.e(e);
			LogUtil.d("SDKManager.onLaunch 3");
		}
		
		LogUtil.d("InitSDKService.onHandleIntent 4");
		// The time spent fetching the id is reported as a duration event, or under the error event
		// name if anything in the block throws.
		final long start = System.currentTimeMillis();
		try
		{
			LogUtil.d("InitSDKService.onHandleIntent 41");
			// The id is held in the static FingerInfo.tmpIdfa and copied into the finger info
			// before the user-info header is refreshed.
			FingerInfo.tmpIdfa = IdfaFetcher.getInstance(this).fetch();
			String duration = String.valueOf(System.currentTimeMillis() - start);
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("duration", duration);
			AnalyticsReporter.getInstance().reportEvent(this, "SDK_IdfaDuration", attributes);
			FingerInfo.getFinger(this).setIdfa(FingerInfo.tmpIdfa);
			LogUtil.d("InitSDKService idfa: " + FingerInfo.tmpIdfa);
			LogUtil.i("InitSDKService: idfa=" + FingerInfo.getFinger(this).getIdfa());
			HeaderManager.instance.refreshUinfo(this);
		} catch(Throwable ex) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put("duration", String.valueOf(System.currentTimeMillis() - start));
			AnalyticsReporter.getInstance().reportEvent(this, "SDK_IdfaDuration_Error", attributes);
			ex.printStackTrace();
		}

		
		LogUtil.d("InitSDKService.onHandleIntent 5");
		// The first attempt has three retries left and the flag set to true.
		fetchOnlineInfo(this, clientServer, 3, true);
		LogUtil.d("InitSDKService.onHandleIntent 6");

    }
    

    /**
     * Returns at once, because the request and every retry run on new threads. Each retry builds a
     * fresh callback that captures the smaller retries count and the flag.
     */
    final void fetchOnlineInfo(final Context context, final boolean clientServer, final int retries, final boolean flag)
	{
		LogUtil.d("InitSDKService.fetchOnlineInfo 1");
    	GameLaunchReporter.LaunchCallback listener = new GameLaunchReporter.LaunchCallback()
		{
			private void onProcess(String onlineInfo)
			{
				Map<String, Object> attributes = new HashMap<String, Object>();
				// retrytime is 4 minus the retries left: 1 on the first attempt, then 2 and 3, and
				// 4 on the last retry or on the cached fallback.
				attributes.put("retrytime", 4-retries);
				if (!StringUtil.isBlank(onlineInfo)) {
					attributes.put("resultState", "true");
				} else {
					attributes.put("resultState", "false");
				}
				AnalyticsReporter.getInstance().reportEvent(context, "SDK_ongame_luanch_fetchOnlineInfo_finish", attributes);
				LogUtil.i("print event order: SDK_ongame_luanch_fetchOnlineInfo_finish");
				LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 1");
				LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 2");
				
				if (!clientServer)
				{
					LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 21");
					JSONObject obj;
					try
					{
						// Blank or unparseable info becomes an empty object, so the gateway list
						// ends up empty instead of missing.
						obj = new JSONObject(onlineInfo);
					}
					catch (Exception e)
					{
						obj = new JSONObject();
					}
					
					String[] gateways = JsonUtil.getStringArray(obj, "lns");
					List<String> gwList = new ArrayList<String>();
					if (gateways != null && gateways.length != 0)
					{
						for (String gw : gateways)
						{
							gwList.add(gw);
						}
					}
					
					try
					{
						// The account manager receives the gateway list even when it is empty; its
						// errors are logged.
						SyvolorAccountManager.getInstance(context).init(context, gwList);
					} catch(Exception ex) {
						LogUtil.e(ex);
					}
				}
				
				LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 3");
				// The main-thread part sets the payment flags, shows an optional debug toast,
				// sends the init-success notice unless cs_mode is set, sets the global code to 1
				// and calls the buoy manager, whose errors are swallowed.
				ThreadUtil2.runOnMainThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 31");
						PayFlow.payInProgress = true;
						
						String initToast = GamiDebugConfig.getDebugConfig(context, "init_toast",
								null);
						LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 32");
						if (!StringUtil.isBlank(initToast))
						{
							LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 321");
							ToastUtil.showShortAtBottom(initToast, context);
						}
						
						if (DynamicAPK.sTestChange)
						{
							ToastUtil.showShortAtBottom("Init SDK SUC", context);
							LogUtil.e("Init SDK SUC");
						}
						
						LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 33");
						if (!clientServer)
						{
							LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 331");
							LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 333");
							SdkCallbackManager.notifyInitSuccess(context);
						}
						
						LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 34");
						if (!clientServer)
						{
							LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 341");
							try
							{
								BuoyViewManager.getInstance().ignoreActivity((android.app.Activity) context);
							}
							catch (Exception ex)
							{
							}
						}
						
						LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 35");
						SdkCallbackManager.setGlobalCode(context, 1);
						LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 36");
						PayFlow.initialized = false;
						
						try
						{
							BuoyViewManager.getInstance().onDestroy(context);
						}
						catch (Exception ex)
						{
						}
					}
				});
				LogUtil.d("InitSDKService.fetchOnlineInfo.onProcess 2");
			}
			
			@Override
			public void onSuccess(String onlineInfo)
			{
				LogUtil.d("InitSDKService.fetchOnlineInfo.onSuccess 1");
				// Dynamic configs are refreshed, and the raw reply is saved under online_cfg/cfg
				// before processing; the failure path falls back to that same key.
				SyvolorConfig.refreshDynamicConfigs(context, onlineInfo);
				ThreadUtil2.runOnMainThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						DynamicLogoManager.releaseDownload(context);
						
					}
				});
				PrefsUtil.putString(context, "online_cfg", "cfg", onlineInfo);
				onProcess(onlineInfo);
				LogUtil.d("InitSDKService.fetchOnlineInfo.onSuccess 2");
			}
			
			@Override
			public void onFailure()
			{
				LogUtil.d("InitSDKService.fetchOnlineInfo.onFail 1");
				ThreadUtil2.runInNewThread(new Runnable()
				{
					@Override
					public void run()
					{
						// sendCommand ends up false on every retry, whatever the flag was.
						boolean sendCommand = flag;
						if (retries > 0)
						{
							ToastUtil.showShortAtBottom("retry", context);
							
							if (sendCommand)
							{
								sendCommand = false;
							}
							
							// Each retry clears the initialized flag before calling
							// fetchOnlineInfo again with one retry fewer.
							PayFlow.initialized = false;
							fetchOnlineInfo(context, clientServer, retries - 1, sendCommand);
						}
						else {
							// fall back to the cached online config
							String onlineInfo = PrefsUtil.getString(context, "online_cfg", "cfg", "");
							// An empty cache still goes through onProcess and is reported with
							// resultState false.
							onProcess(onlineInfo);
						}
					}
				});
				LogUtil.d("InitSDKService.fetchOnlineInfo.onFail 2");
			}
		};
		LogUtil.d("InitSDKService.fetchOnlineInfo 2");
		ThreadUtil2.runInNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				// optionally wait for the CM check to finish first
				if(TextUtils.isEmpty(GamiDebugConfig.getDebugConfig(context, "usecheckcm", null))){
					GameLaunchReporter.reportLaunch(context, listener);
				}else{
					// Polls every 500 ms, with no time limit, until CheckCMCmd reports a result.
					// If its callback flag is false, launch reporting is disabled before the
					// report call.
					while(true){					
						
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(CheckCMCmd.getCheckCmResult)
							break;
					}
					if(!CheckCMCmd.cmCallbackFlag){
						GameLaunchReporter.enabled = false;
					}
					GameLaunchReporter.reportLaunch(context, listener);
				}

				
				
			}
		});
		LogUtil.d("InitSDKService.fetchOnlineInfo 3");
	}
	
}

/*
 * Sends AppsFlyer calls from an IntentService worker thread and picks the action from the integer
 * extra event_type. Type 1 sets the key, customer user id and device ids, starts tracking and then
 * registers a conversion listener. Type 2 reports login and, guarded by a stored first_login flag,
 * registration. Type 3 reports a purchase. startAppsflyerInit sends only type 1, and only when an
 * AppsFlyer key is configured. The shown code does not check that type 1 ran before types 2 or 3
 * call trackEvent on the AppsFlyerLib singleton.
 */
package com.lanvevex.paysdk;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.component.ActivityClassResolver;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerService extends IntentService {

	public AppsflyerService() {
		super("AppsflyerService");
	}

	public static void startAppsflyerInit(Context context) {
		// A blank key means the service is never started, so no AppsFlyer setup happens.
		if (!StringUtil.isBlank(SyvolorConfig.getAppsflykey(context))) {
			Intent intent = new Intent();
			ActivityClassResolver.getInstance();
			// resolveService chooses the concrete service class the Intent targets instead of
			// naming AppsflyerService directly.
			intent.setClass(context,
					ActivityClassResolver.resolveService(context, AppsflyerService.class));
			intent.putExtra("event_type", 1);
			context.startService(intent);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields 0, which matches no case, so such an intent does nothing.
		switch (intent.getIntExtra("event_type", 0)) {
		case 1:
			try {
				Log.e("djtest", "real-initAppsfly-start-version:"+ AppsFlyerLib.getInstance().getSdkVersion());
				final Application application = this.getApplication();
				FingerInfo finger = FingerInfo.getFinger(application);
				String appsflykey = SyvolorConfig.getAppsflykey(application);
				AppsFlyerProperties props = AppsFlyerProperties.getInstance();
				// The key is stored in AppsFlyerProperties and also passed to startTracking below.
				props.set("AppsFlyerKey", appsflykey);
				// 添加UID
				if(finger != null){
					String uid = finger.getUid(application);
					AppsFlyerLib.getInstance().setCustomerUserId(uid);
				}
				String imei = finger.getImei(application);
				String android = finger.getAndroid_id(application);
				String idfa = finger.getIdfa();
				// The literal text "NULL" is handled like an empty value and is not passed to
				// setImeiData.
				if(TextUtils.isEmpty(imei) || imei.equals("NULL")){
					Log.e("djtest", "imei:is null");
				}else{
					Log.e("djtest", "imei:" + imei);
					AppsFlyerLib.getInstance().setImeiData(imei);
				}
				if(TextUtils.isEmpty(android) || android.equals("NULL")){
					Log.e("djtest", "android:is null");
				}else{
					Log.e("djtest", "android:" + android);
					AppsFlyerLib.getInstance().setAndroidIdData(android);
				}
				// The idfa is only logged and is not passed to the SDK.
				if(TextUtils.isEmpty(idfa)){
					Log.e("djtest", "idfa:is null");
				}else{
					Log.e("djtest", "idfa:" + idfa);
				}
				
				Log.e("djtest", "appsflyer:startTracking-start");
				Log.e("djtest", "appsflyer-Context:"+application.toString());
				AppsFlyerLib.getInstance().startTracking(application,appsflykey);
				Log.e("djtest", "appsflyer:startTracking-end");
				//监听器
				AppsFlyerLib.getInstance().registerConversionListener(application.getApplicationContext(), new AppsFlyerConversionListener () {
					@Override
					public  void onConversionDataSuccess(Map<String, Object> conversionData) {
						Log.e("djtest", "ConversionListener-onInstallConversionDataLoaded");
						String params = "";
						// Entries with an empty key or an empty value text are skipped; for
						// example {media_source=x, campaign=""} produces "&media_source=x".
						for (String attrName : conversionData.keySet()) {
							if(!TextUtils.isEmpty(attrName) &&
								conversionData.get(attrName) != null && !TextUtils.isEmpty(conversionData.get(attrName).toString())) {	
								Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + conversionData.get(attrName));
								params+="&"+attrName+"="+conversionData.get(attrName);
							}
						}
						Log.e("djtest", "ConversionListener-onInstallConversionDataLoaded-1");
						if(!TextUtils.isEmpty(params)){
							Log.e("djtest", "ConversionListener-onInstallConversionDataLoaded-2");
						}
					}	
					@Override
					public  void onConversionDataFail(String errorMessage) {
					   Log.e("djtest", "ConversionListener-onInstallConversionFailure");
					}
						
					@Override
					public  void onAppOpenAttribution(Map<String, String> conversionData) {
						Log.e("djtest", "ConversionListener-onAppOpenAttribution");
					}
					@Override
					public  void onAttributionFailure(String errorMessage) {
						Log.e("djtest", "ConversionListener-onAttributionFailure");
					}
				});
				Log.e("djtest", "real-initAppsfly-end");
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 2:
			// Without an account_type extra the id is -1, and it is sent as the text "-1".
			int player_id = intent.getIntExtra("account_type", -1);
			// The flag defaults to true, so the first type-2 intent sends two registration events:
			// one with an empty value and one with the player id.
			if (PrefsUtil.getBoolean(this, "appsflyer",
					"first_login", true)){
				try{
					Map<String, Object> eventValue1 = new HashMap<String, Object>();
					eventValue1.put("registration", "");
					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), 
							"af_complete_registration", eventValue1);
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
					// Each 200 ms sleep blocks the worker thread, so later queued intents wait
					// behind it.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try{
					Map<String, Object> eventValue15 = new HashMap<String, Object>();
					eventValue15.put("registration", String.valueOf(player_id));
					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), 
							"af_complete_registration", eventValue15);
				}catch(Exception e){
					e.printStackTrace();
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Written after both attempts even if trackEvent threw, because those exceptions
				// are caught above.
				PrefsUtil.putBoolean(this, "appsflyer", "first_login", Boolean.valueOf(false));
			}
			
			// These login trackEvent calls have no try/catch, unlike the registration calls above.
			Map<String, Object> eventValue2 = new HashMap<String, Object>();
			eventValue2.put("user_login", "");
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue2);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Map<String, Object> eventValue25 = new HashMap<String, Object>();
			eventValue25.put("user_login", String.valueOf(player_id));
			AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", eventValue25);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try{
				// A missing order_price extra puts null as the af_purchase value.
				String order_price = intent.getStringExtra("order_price");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("order_completed", order_price);
				AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), 
						"af_purchase", eventValue);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
}

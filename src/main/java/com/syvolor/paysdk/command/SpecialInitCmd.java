/*
 * Starts Facebook and AppsFlyer tracking, but only when debug config holds non-empty values for
 * "facebookid", "appsflyid" and "facebookpromoid".
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.lanvevex.common.GamiDebugConfig;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.AppsflyerService;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.config.SyvolorConfig;

/**
 * 用于初始准备后的一些事前准备，比如facebook appevent
 */
public class SpecialInitCmd extends IComandImpl {


	@Override
	protected boolean isParamCorrect(InvokeParam param) {

		return true;
	}

	@Override
	public void doInvoke(InvokeParam param) {
		LogUtil.d("SpecialInitCmd.invoke 2");
		Context appContext = param.getContext();

		String fbid = GamiDebugConfig.getDebugConfig(appContext, "facebookid", null);
		String appsflyid = GamiDebugConfig.getDebugConfig(appContext, "appsflyid", null);
		String promofbid = GamiDebugConfig.getDebugConfig(appContext, "facebookpromoid", null);

		// Checks run in this order and stop at the first empty value, e.g. with fbid set but
		// appsflyid empty, only "appsflyid==null" is logged and nothing is initialized.
		if (TextUtils.isEmpty(fbid)) {
			Log.e("SpecialInitCmd", "fbid==null");
		} else if (TextUtils.isEmpty(appsflyid)) {
			Log.e("SpecialInitCmd", "appsflyid==null");
		} else if (TextUtils.isEmpty(promofbid)) {
			Log.e("facebookPromoId", "facebookPromoId==null");
		} else {
			// The ids read above are only checked for emptiness; activateApp takes its app id from
			// SyvolorConfig instead.
			TrackingHelper.initFacebookSdk(appContext);

			// Each start step has its own catch, so a failure in Facebook app events does not skip
			// AppsFlyer.
			try {
				AppEventsLogger.activateApp(appContext, SyvolorConfig.getFacebookPromoAppid(appContext));
			} catch (Exception e2) {

			}

			try {
				AppsflyerService.startAppsflyerInit(appContext);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public Object returnValue(String method, Object... params) {
		return null;
	}

}

/*
 * Handles an activity's onCreate: when the resource check on the activity passes, it records a
 * tracking event, initialises the buoy view manager for that activity and flushes pending
 * lifecycle listeners. Failures are logged, not thrown.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.download.LifecycleDispatcher;

public class ActivityOnCreateCmd extends IComandImpl{

	@Override
	public void doInvoke(InvokeParam param) {
		try {
			// A failed resource check silently skips all setup for this activity.
			if (!SyvolorConfig.checkResourceOk((Context) param.getParams()[0])) {
				return;
			}
			Activity ac = (Activity) param.getParams()[0];
			TrackingHelper.onActivityEvent();
			BuoyViewManager.init(ac);
			LifecycleDispatcher.flushListeners();
		} catch (Exception e) {
			LogUtil.e("ActivityOnCreate-e:"+e.toString());
		}
	}

	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		return param.getParams().length == 1 
				&& param.getParams()[0] != null 
				&& param.getParams()[0] instanceof Activity;
	}

	@Override
	public Object returnValue(String action, Object... params) {
		
		return null;
	}
}

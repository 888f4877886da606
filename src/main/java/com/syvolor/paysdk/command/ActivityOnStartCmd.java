/*
 * Handles an activity's onStart by recording a started event with the tracker, but only after the
 * resource check on the activity passes; exceptions are logged and dropped.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ActivityOnStartCmd extends IComandImpl{
	@Override
	public void doInvoke(InvokeParam param) {
		try {
			// The Context cast works because isParamCorrect requires an Activity, which is a
			// Context.
			if (!SyvolorConfig.checkResourceOk((Context) param.getParams()[0])) {
			return;
			}
			param.getParams();
			TrackingHelper.onActivityStarted();
		} catch (Exception e) {
			LogUtil.e("ActivityOnStart-e:"+e.toString());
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

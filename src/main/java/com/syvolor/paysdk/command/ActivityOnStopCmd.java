/*
 * Handles an activity's onStop once the resource check passes: the tracker is told the activity
 * stopped, the lifecycle dispatcher receives the stop, and the ad library's onStop runs only if
 * its class is on the classpath. Any exception is logged instead of reaching the host activity.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.elbenex.AdSDK;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.util.ClassChecker;

public class ActivityOnStopCmd extends IComandImpl{

	@Override
	public void doInvoke(InvokeParam param) {
		try {
			if (!SyvolorConfig.checkResourceOk((Context) param.getParams()[0])) {
			return;
			}
			Activity ac = (Activity)param.getParams()[0];
			TrackingHelper.onActivityStopped();
			LifecycleDispatcher.dispatchStop(ac);
			LogUtil.d("AdVideo == onStop 1");
			// Guarded like the pause and resume commands, so builds without the ad library still
			// work.
			if(ClassChecker.classExists("com.elbenex.AdSDK")){
				LogUtil.d("AdVideo == onStop 2");
				AdSDK.onStop(ac);
			}
		} catch (Exception e) {
			LogUtil.e("ActivityOnStop-e:"+e.toString());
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

/*
 * Handles an activity's onPause once the resource check passes: the tracker and lifecycle
 * dispatcher are told the activity paused, and live chat is stopped. The ad library is paused only
 * if its class is present, so apps built without it never touch AdSDK. Errors are only logged.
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
import com.syvolor.paysdk.livechat.LiveChatManager;
import com.syvolor.util.ClassChecker;

public class ActivityOnPauseCmd extends IComandImpl{

	@Override
	public void doInvoke(InvokeParam param) {
		try {
			if (!SyvolorConfig.checkResourceOk((Context) param.getParams()[0])) {
			return;
			}
			Activity ac = (Activity) param.getParams()[0];
			TrackingHelper.onActivityPaused(ac);
			LifecycleDispatcher.dispatchPause(ac);
			LiveChatManager.getInstance().stopChat();
			LogUtil.d("AdVideo == onPause 1");
			// The class check stops a missing ad library from raising NoClassDefFoundError, an
			// Error that the catch below would not handle.
			if(ClassChecker.classExists("com.elbenex.AdSDK")){
				LogUtil.d("AdVideo == onPause 2");
				AdSDK.onPause(ac);
			}
		} catch (Exception e) {
			LogUtil.e("ActivityOnPause-e:"+e.toString());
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

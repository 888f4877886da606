/*
 * Handles an activity's onDestroy: after the resource check passes, it tells the tracker the
 * activity stopped, releases the live chat view for this activity, passes the activity to the
 * lifecycle dispatcher and lets AdVideo clean up. Any exception is logged and dropped.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.paysdk.ads.AdVideo;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.download.LifecycleDispatcher;
import com.syvolor.paysdk.livechat.LiveChatManager;

public class ActivityOnDestroyCmd extends IComandImpl{

	@Override
	public void doInvoke(InvokeParam param) {
		try {
			// Every teardown step is skipped when the resource check fails.
			if (!SyvolorConfig.checkResourceOk((Context) param.getParams()[0])) {
				return;
			}
			Activity ac = (Activity)param.getParams()[0];
			TrackingHelper.onActivityStopped();
			LiveChatManager.getInstance().releaseView(ac);
			LifecycleDispatcher.dispatchStart(ac);
			AdVideo.onActivityDestroy(ac);
		} catch (Exception e) {
			LogUtil.e("ActivityOnDestroy-e:"+e.toString());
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

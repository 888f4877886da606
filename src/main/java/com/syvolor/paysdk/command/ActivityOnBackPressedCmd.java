/*
 * Back-press command: invoking records an activity event with the tracker, and the "backpressed"
 * query returns whether tracking is disabled; any other action returns null.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;

public class ActivityOnBackPressedCmd extends IComandImpl{

	@Override
	public void doInvoke(InvokeParam param) {
		param.getParams();
		TrackingHelper.onActivityEvent();
	}

	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		return param.getParams().length == 1 
				&& param.getParams()[0] != null 
				&& param.getParams()[0] instanceof Activity;
	}

	@Override
	public Object returnValue(String action, Object... params) {
		if(action.equals("backpressed")) {
			return TrackingHelper.isTrackingDisabled();
		}
		return null;
	}
}

/*
 * Forwards an activity result first to the Facebook login manager, then to the web command
 * manager; both receive the same request code, result code and Intent.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.content.Intent;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.callback.WebCommandManager;
import com.syvolor.paysdk.callback.FacebookLoginManager;

public class ActivityOnResultCmd extends IComandImpl{

	@Override
	public void doInvoke(InvokeParam param) {
		// Arguments are activity, request code, result code and Intent; the two codes are unboxed
		// from Integer, so a null there throws, because isParamCorrect checks only the activity
		// and the Intent.
		Activity ac = (Activity)param.getParams()[0];
		int requestCode = (Integer)param.getParams()[1];
		int resultCode = (Integer)param.getParams()[2];
		Intent data = (Intent)param.getParams()[3];
		FacebookLoginManager.onActivityResult(ac, requestCode, resultCode, data);
		WebCommandManager.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		// A result whose Intent is null (e.g. a cancelled flow) is accepted and passed on to both handlers.
		return param.getParams().length == 4 
				&& param.getParams()[0] != null 
				&& param.getParams()[0] instanceof Activity
				&& (param.getParams()[3] == null || param.getParams()[3] instanceof Intent);
	}

	@Override
	public Object returnValue(String action, Object... params) {
		
		return null;
	}
}

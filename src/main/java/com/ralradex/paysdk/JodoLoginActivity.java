/*
 * Blank host activity that opens the SDK login view through CommandManager and relays its results
 * to the listener registered in SdkCallbackManager. Result 0 is passed on and closes the activity,
 * result 1 is passed on and keeps it open, and other results are dropped. onActivityResult
 * forwards every result, together with this activity, to the command layer.
 */
package com.ralradex.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.interfaces.LoginWithActivityCallbackListener;
import com.syvolor.paysdk.callback.SdkCallbackManager;

public class JodoLoginActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommandManager.getInstance().invoke(CommandManager.COMMAND_ACTIVITY_ON_ACTIVITYRESULT, InvokeParam.Create().setContext(this).setParams(new Object[]{this, requestCode, resultCode, data}));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The listener is fetched once here and captured by the anonymous callback, so a listener
		 // registered later is not used for this login.
		 LoginWithActivityCallbackListener callbackListener = SdkCallbackManager.getLoginWithActivityListener();
		CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW, InvokeParam.Create().setContext(this).setParams(new Object[] { new LoginCallbackListener() {

							@Override
							public void onLoginCallback(int result, String message, String data) {
								switch (result) {
								case 0:
									callbackListener.onLoginCallback(result, message, data);
									JodoLoginActivity.this.finish();
									break;
								case 1:
									callbackListener.onLoginCallback(result, message, data);
									break;
								default:
									break;
								}
							}
						} }));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}

/*
 * Waits about 100 ms on its worker thread for each intent and then calls stopSelf.
 */
package com.soldaro.titi.auth;

import android.app.IntentService;
import android.content.Intent;

public class ByeService extends IntentService{

	public ByeService()
	{
		super("LauncherService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopSelf();
	}

}

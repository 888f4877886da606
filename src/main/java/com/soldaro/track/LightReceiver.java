/*
 * Stores the referrer extra from a received broadcast in the preferences file game_invite_pref.
 * The first non-blank value is kept for good, and getInstallReferrer reads it back.
 */
package com.soldaro.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaro.common.helper.PrefUtil;
import com.soldaro.common.util.LogUtil;
import com.soldaro.common.util.StringUtil;

public class LightReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LogUtil.d("InstallReceiver intent" + intent.toString());
			String referrer = intent.getStringExtra("referrer");
			LogUtil.d("InstallReceiver intent uri: " + intent.toUri(0));
			LogUtil.d("InstallReceiver referrer:" + referrer);
			// A stored value is never overwritten by a later broadcast, and a blank referrer is
			// never saved.
			if (!StringUtil.isBlank(referrer)
					&& StringUtil.isBlank(getInstallReferrer(context))) {// 避免后续referrer值被修改
				PrefUtil.putString(context, "game_invite_pref",
						"install_referrer", referrer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the default when nothing is stored, which onReceive treats as blank.
	 */
	public static String getInstallReferrer(Context context) {
		return PrefUtil.getString(context, "game_invite_pref",
				"install_referrer", "");
	}
	
}

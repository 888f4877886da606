/*
 * Receives a broadcast carrying a "referrer" string extra and stores it under "install_referrer"
 * in the "game_invite_pref" preferences. Only a non-blank value is stored, and only while nothing
 * is stored yet; getReferrer reads the value back, with an empty-string default.
 */
package com.lanvevex.paysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

public class InstallReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		LogUtil.d("InstallReceiver intent"+intent.toString()); 
            String referrer = intent.getStringExtra("referrer");
            LogUtil.d("InstallReceiver intent uri: "+intent.toUri(0));
            LogUtil.d("InstallReceiver referrer:" + referrer);
            // 只保存第一次收到的 referrer
            if (!StringUtil.isBlank(referrer)) {
        		// An empty string from getReferrer means no referrer has been saved. Any exception
        		// in this method is printed and swallowed, so the broadcast itself never fails.
        		if(StringUtil.isBlank(getReferrer(context))){
        			PrefsUtil.putString(context, "game_invite_pref", "install_referrer", referrer);
        		}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getReferrer(Context context) {
        return PrefsUtil.getString(context, "game_invite_pref", "install_referrer", "");
    }

}

/*
 * Builds the "cgi" request parameter by joining the config's log cp id and game id with an
 * underscore.
 */
package com.syvolor.analyze.comman;

import android.content.Context;

import com.lanvevex.paysdk.config2.PaySdkConfig;

/**
 * cgiKey 的格式是 "cpid_gameid"
 */
public final class CgiKey {
    public static String getCgi(Context context) {
        return PaySdkConfig.getInstance(context).getCpidForLog() + "_" + PaySdkConfig.getInstance(context).getGameIdForLog();
    }
}

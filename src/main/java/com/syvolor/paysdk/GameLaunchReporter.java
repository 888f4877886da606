/*
 * Reports a game launch to the server and passes the outcome to a callback. reportLaunch gathers
 * device, package and SDK configuration values into form parameters and logs a start analytics
 * event. It then sends the request through HttpRequestBuilder with no loading indicator and no
 * cache, and reports a timed end event with the result before invoking the callback. A null
 * response counts as failure, and a non-null body goes to onSuccess unchanged.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 *  @desc:	gamelaunch
 */
public final class GameLaunchReporter {

	public static Boolean enabled = true;

	public static void reportLaunch(final Context context, final LaunchCallback callback) {
		LogUtil.d("SyvolorOnGameLaunch.run 1");
		List<Header> headers = HeaderManager.instance.getHeaders();
		List<NameValuePair> parames = new ArrayList<NameValuePair>();
		FingerInfo info = FingerInfo.getFinger(context);
		String gamePkg = context.getPackageName();
		// These values are gathered outside the try below, so an exception raised here reaches the
		// caller rather than the callback.
		PackageInfo packInfo = PackageUtil2.getInstalledPackageInfo(context, gamePkg);
		// The integer version code becomes its decimal string, so 42 becomes "42".
		String gameVc = packInfo.versionCode + "";
		parames.add(new BasicNameValuePair("push_uid", info.getUid(context)));
		parames.add(new BasicNameValuePair("gamePkg", gamePkg));
		parames.add(new BasicNameValuePair("gameVc", gameVc));
		parames.add(new BasicNameValuePair("cpid", (PaySdkConfig.getInstance(context).getCpidForLog())));
		parames.add(new BasicNameValuePair("gameid", (PaySdkConfig.getInstance(context).getGameIdForLog())));
		parames.add(new BasicNameValuePair("channel", (PaySdkConfig.getInstance(context).getChannel(context))));
		boolean usePreAccount = PaySdkConfig.isUsePreAccount(context);
		// Sent as the text true or false.
		parames.add(new BasicNameValuePair("use_pre_account", String.valueOf(usePreAccount)));
		LogUtil.d("SyvolorOnGameLaunch.run 2");
		LogUtil.d("SyvolorOnGameLaunch.run 3");
		LogUtil.d("SyvolorOnGameLaunch.run 4");
		LogUtil.d("SyvolorOnGameLaunch.run 5");
		boolean succeeded = false;
		try {
			LogUtil.d("SyvolorOnGameLaunch.run 51");
			String baseUrl = UrlConfig.onGameLaunchUrl();
			AnalyticsReporter.getInstance().reportPageUrlEvent(context, "SDK_ongame_luanch_start", baseUrl);
			LogUtil.d("print event order: SDK_ongame_luanch_start");
			// Timing starts here, so the end event covers only the request. It is reported on both
			// branches before the callback runs.
			TimeCostTracker costTracker = TimeCostTracker.start("SDK_ongame_luanch_end");
			costTracker.putUrl(baseUrl);
			String launchStr = HttpRequestBuilder.create(context, baseUrl, parames, headers).setShowLoading(false).setCache(false).send();
			LogUtil.d("SyvolorOnGameLaunch.run 52");
			if (launchStr == null) {
				LogUtil.d("SyvolorOnGameLaunch.run 521");
				costTracker.putResultState(false);
				costTracker.report(context);
				LogUtil.d("print event order: SDK_ongame_luanch_end");
				callback.onFailure();
			} else {
				costTracker.putResultState(true);
				costTracker.report(context);
				LogUtil.d("print event order: SDK_ongame_luanch_end");
				// Set before onSuccess so that an exception thrown by that callback is only logged
				// and does not also trigger onFailure.
				succeeded = true;
				callback.onSuccess(launchStr);
			}
			LogUtil.d("SyvolorOnGameLaunch.run 53");
		} catch (Exception e) {
			LogUtil.e(e);
			e.getMessage();
			if (!succeeded) {
				callback.onFailure();
			}
		}
		LogUtil.d("SyvolorOnGameLaunch.run 6");

	}

	public static interface LaunchCallback {
		void onFailure();

		void onSuccess(String launchStr);
	}

}

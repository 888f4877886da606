/*
 * Answers ad-availability queries and runs ad actions; every path first calls getImpl, which
 * throws unless the reward-video callback class is on the classpath. returnValue checks the action
 * name and argument shape and returns a Boolean, or null for unknown or malformed calls. doInvoke
 * dispatches on the InvokeParam flag. Rewarded calls go to AdSDK only when that class exists,
 * while interstitial calls and listener registration go through AdVideo; exceptions are logged and
 * swallowed.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.text.TextUtils;

import com.elbenex.AdSDK;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiInterstitialVideoCallback;
import com.lanvevex.paysdk.interfaces.GamiRewardVideoCallback;
import com.syvolor.paysdk.ads.AdVideo;
import com.syvolor.paysdk.exception.SdkException;
import com.syvolor.util.ClassChecker;

public class ADVideoCmd extends IComandImpl {

	private InvokeParamChecker impl;
	
	@Override
	public Object returnValue(String action, Object... params) {
		 try {
			getImpl();
			final String has_reward_video = "has_reward_video";
			final String has_interstitial_video = "has_interstitial_video";
			// has_reward_video needs exactly one String ad id; has_interstitial_video needs an
			// Activity then a String, e.g. (activity, "adId").
			boolean ok = !TextUtils.isEmpty(action) && (
					(has_reward_video.equals(action) && params != null && params.length == 1 && params[0] instanceof String) ||
					(has_interstitial_video.equals(action) && params != null && params.length == 2 && params[0] instanceof Activity && params[1] instanceof String)
				);
			if (!ok) {
				return null;
			}
			switch (action) {
			case has_reward_video:
				String adid = (String)params[0];
				LogUtil.d("AdVideo == hasRewardedVideo 1");
				if(ClassChecker.classExists("com.elbenex.AdSDK")) {
					LogUtil.d("AdVideo == hasRewardedVideo 2 "+adid);
					boolean res = AdSDK.hasRewardedVideo(adid);
					LogUtil.d("AdVideo == hasRewardedVideo 3 "+res);
					return res;
				}
				// Without the ad library the answer is false, not null.
				return false;

			case has_interstitial_video:
				return AdVideo.hasInterstitialVideo((Activity)params[0] , (String)params[1]);
			default:
				;
			}
			return null;
		}catch (Exception ex){
			LogUtil.d(ex.getMessage());
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void doInvoke(InvokeParam pp) {
		try {
			getImpl();
			if (InvokeParamChecker.isParamValid(pp)) {
				switch (pp.getFlag()) {
					// Flag 1 registers the reward listener, 3 shows a rewarded ad by id, 5 shows
					// an interstitial with its callback; other flags do nothing.
					case 1:
						AdVideo.setRewardedVideoListener((GamiRewardVideoCallback)pp.getParam(0));
						break;
					case 3: {
						String adid = (String)pp.getParam(0);
						LogUtil.d("AdVideo == showRewardVideo 1");
						if(ClassChecker.classExists("com.elbenex.AdSDK")) {
							LogUtil.d("AdVideo == showRewardVideo 2 "+adid);
							AdSDK.showVideoAd(adid);
						}
						break;
					}
					case 5:
						AdVideo.showInterstitialVideo((Activity)pp.getParam(0) , (String)pp.getParam(1) , (GamiInterstitialVideoCallback)pp.getParam(2));
						break;
					default:
				}
			}
		}catch (Exception ex){
			LogUtil.d(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	@Override
	protected boolean isParamCorrect(InvokeParam pp) {
		try {
			getImpl();
			return InvokeParamChecker.isParamValid(pp);
		}catch (Exception ex){
			LogUtil.d(ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Acts as a classpath gate: it throws SdkException when the callback class is absent, then
	 * creates the checker lazily, once.
	 */
	private InvokeParamChecker getImpl() {
		if(!ClassChecker.classExists(GamiRewardVideoCallback.class.getName())) {
			throw new SdkException("SyvolorRewardVideoCallback");
		}
		if(impl == null) {
			impl = new InvokeParamChecker();
		}
		return impl;
	}
}

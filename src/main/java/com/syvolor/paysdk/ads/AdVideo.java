/*
 * Entry points for rewarded and interstitial video ads, which pass calls on to the com.elbenex ad
 * library and to InterstitialAdManager. Each method first asks ClassChecker whether
 * com.elbenex.AdSDK exists and does nothing if it does not; hasInterstitialVideo then returns
 * false. showInterstitialVideo shows nothing until hasInterstitialVideo has been called for the
 * same activity. onActivityDestroy releases the interstitials held for that activity.
 */
package com.syvolor.paysdk.ads;

import android.app.Activity;
import android.content.Context;

import com.elbenex.AdRewardedVideoListener;
import com.elbenex.AdSDK;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.interfaces.GamiInterstitialVideoCallback;
import com.lanvevex.paysdk.interfaces.GamiRewardVideoCallback;
import com.mopub.jlog.JDAdMasterManager;
import com.mopub.jlog.LManager;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.channel.PuidHolder;
import com.syvolor.util.ClassChecker;

import android.support.annotation.NonNull;

import java.util.Map;

public final class AdVideo {

    /**
     * Destroys every interstitial InterstitialAdManager holds for this activity and drops the
     * activity's entry.
     */
    public static void onActivityDestroy(final Activity activity) {
        LogUtil.d("AdVideo == onDestroy 1");
        if (ClassChecker.classExists("com.elbenex.AdSDK")) {
            InterstitialAdManager.onActivityDestroy(activity);
        }
    }

    /**
     * The ad unit id passed on joins placementId and puid with "_", so "main" and "u1" give
     * "main_u1". A separate puid comes from PuidHolder.resolvePuid. Ad events go to
     * AnalyticsReporter with the application context captured here, so the listener keeps no
     * reference to the activity.
     */
    public static void initAds(final Activity activity, final String placementId, final String puid) {
        LogUtil.d("AdVideo == ad init 1");
        if (ClassChecker.classExists("com.elbenex.AdSDK")) {
            LogUtil.d("AdVideo == ad init 2");
            // The static host on JDAdMasterManager is set before AdSDK.initAds runs.
            JDAdMasterManager.adsettingHost = "adsetting.example";

            final Context applicationContext = activity.getApplicationContext();
            AdSDK.initAds(activity, placementId + "_" + puid, PuidHolder.resolvePuid(activity), new LManager.AdsEventInterface() {
                @Override
                public void onEvent(String type, Map data) {
                    if (applicationContext != null) {
                        AnalyticsReporter.getInstance().reportEvent(applicationContext, type, data);
                    }

                }
            });

        }
    }

    /**
     * Registers one listener with AdSDK. Started, playback error, clicked, closed and completed
     * events are passed on to callback. Load success and failure are not, and a null callback
     * turns every event into a no-op.
     */
    public static void setRewardedVideoListener(final GamiRewardVideoCallback callback) {
        LogUtil.d("AdVideo == setRewardedVideoListener 1");
        if (ClassChecker.classExists("com.elbenex.AdSDK")) {
            LogUtil.d("AdVideo == setRewardedVideoListener 2");
            AdSDK.setRewardedVideoListener(new AdRewardedVideoListener() {
                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String tag) {

                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String tag, int error, String errorDescription) {

                }

                @Override
                public void onRewardedVideoStarted(@NonNull String tag) {
                    if (callback != null) {
                        callback.onRewardedVideoStarted(tag);
                    }
                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String tag, int error, String errorDescription) {
                    if (callback != null) {
                        callback.onRewardedVideoPlaybackError(tag, error, errorDescription);
                    }
                }

                @Override
                public void onRewardedVideoClicked(@NonNull String tag) {
                    if (callback != null) {
                        callback.onRewardedVideoClicked(tag);
                    }
                }

                @Override
                public void onRewardedVideoClosed(@NonNull String tag) {
                    if (callback != null) {
                        callback.onRewardedVideoClosed(tag);
                    }
                }

                @Override
                public void onRewardedVideoCompleted(@NonNull String tag) {
                    if (callback != null) {
                        callback.onRewardedVideoCompleted(tag);
                    }
                }
            });
        }
    }

    /**
     * Creates a new interstitial on every call, replacing and destroying any earlier one for this
     * placement. The result is whether the new one is ready at once.
     */
    public static boolean hasInterstitialVideo(final Activity activity, final String placementId) {
        LogUtil.d("AdVideo == hasInterstitialVideo 1");
        if (ClassChecker.classExists("com.elbenex.AdSDK")) {
            return InterstitialAdManager.preloadInterstitial(activity, placementId);
        }

        return false;
    }

    /**
     * Shows nothing unless hasInterstitialVideo has already stored an interstitial for this
     * activity.
     */
    public static void showInterstitialVideo(final Activity activity, final String placementId, final GamiInterstitialVideoCallback callback) {
        LogUtil.d("AdVideo == showInterstitialVideo 1");
        if (ClassChecker.classExists("com.elbenex.AdSDK")) {
            InterstitialAdManager.showInterstitial(activity, placementId, callback);
        }
    }
}

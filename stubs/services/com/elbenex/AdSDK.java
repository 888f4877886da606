// Stand-in for the outside ad SDK's AdSDK (com.elbenex, not served): no ad network; a rewarded
// video is available only after a test's own setRewardedVideoAvailable call.
package com.elbenex;

import android.app.Activity;

import com.mopub.jlog.LManager;

import java.util.HashSet;
import java.util.Set;

public final class AdSDK {
    public static final int ERROR_NO_AD = 1;
    public static final String NO_AD_MESSAGE = "no ad available";

    private static final Set<String> availableVideos = new HashSet<String>();
    private static AdRewardedVideoListener rewardedVideoListener;
    private static String cpId;
    private static String gameId;
    private static String adsPlacementId;
    private static String adsPuid;
    private static LManager.AdsEventInterface eventListener;
    private static String userId;
    private static String lifecycleState;

    private AdSDK() {
    }

    public static void initSDK(Activity activity, String cpId, String gameId) {
        AdSDK.cpId = cpId;
        AdSDK.gameId = gameId;
    }

    public static void initAds(Activity activity, String placementId, String puid, LManager.AdsEventInterface listener) {
        adsPlacementId = placementId;
        adsPuid = puid;
        eventListener = listener;
    }

    public static void onResume(Activity activity) {
        lifecycleState = "resumed";
    }

    public static void onPause(Activity activity) {
        lifecycleState = "paused";
    }

    public static void onStop(Activity activity) {
        lifecycleState = "stopped";
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static void setRewardedVideoListener(AdRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static synchronized boolean hasRewardedVideo(String placementId) {
        return availableVideos.contains(placementId);
    }

    /** Plays an available video through to its end, or reports that there is none. */
    public static void showVideoAd(String placementId) {
        boolean available;
        synchronized (AdSDK.class) {
            available = availableVideos.remove(placementId);
        }
        AdRewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) {
            return;
        }
        if (!available) {
            listener.onRewardedVideoPlaybackError(placementId, ERROR_NO_AD, NO_AD_MESSAGE);
            return;
        }
        listener.onRewardedVideoStarted(placementId);
        listener.onRewardedVideoCompleted(placementId);
        listener.onRewardedVideoClosed(placementId);
    }

    // Test hooks and state read by tests.
    public static synchronized void setRewardedVideoAvailable(String placementId, boolean available) {
        if (available) {
            availableVideos.add(placementId);
        } else {
            availableVideos.remove(placementId);
        }
    }

    public static String getUserID() {
        return userId;
    }

    public static String getCpId() {
        return cpId;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getAdsPlacementId() {
        return adsPlacementId;
    }

    public static String getAdsPuid() {
        return adsPuid;
    }

    public static LManager.AdsEventInterface getEventListener() {
        return eventListener;
    }

    public static String getLifecycleState() {
        return lifecycleState;
    }
}

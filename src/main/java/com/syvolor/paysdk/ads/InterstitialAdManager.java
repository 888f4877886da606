/*
 * Caches interstitial ads per activity and placement id in a static map. preloadInterstitial
 * creates and stores entries; showInterstitial looks one up, attaches a listener and shows it;
 * onActivityDestroy destroys and drops them. The outer map is created lazily by
 * preloadInterstitial, so both other methods do nothing until it has run at least once.
 */
package com.syvolor.paysdk.ads;

import android.app.Activity;

import com.elbenex.AdInterstitial;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.interfaces.GamiInterstitialVideoCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

final class InterstitialAdManager {
    /**
     * Null until the first preloadInterstitial. Each activity's inner map holds one AdInterstitial
     * per placement id.
     */
    private static WeakHashMap<Activity, HashMap<String, AdInterstitial>> adsByActivity;

    /**
     * Iterates over a copy, so entries can be removed from the live inner map during the loop
     * without a ConcurrentModificationException. Every entry is removed, so the inner map always
     * ends empty and the activity is dropped from the outer map.
     */
    static void onActivityDestroy(Activity activity) {
        LogUtil.d("AdVideo == onDestroy 2");
        if (adsByActivity != null) {
            HashMap<String, AdInterstitial> adInterstitialHashMap = adsByActivity.get(activity);
            if (adInterstitialHashMap != null) {
                HashMap<String, AdInterstitial> adInterstitialHashMapCopy = new HashMap<>(adInterstitialHashMap);
                Iterator iterator = adInterstitialHashMapCopy.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry next = (Map.Entry)iterator.next();
                    if (next.getValue() != null) {
                        ((AdInterstitial)next.getValue()).destroy();
                    }
                    adInterstitialHashMap.remove(next.getKey());
                }
                if (adInterstitialHashMap.isEmpty()) {
                    adsByActivity.remove(activity);
                }
            }
        }
    }

    /**
     * Always builds a new AdInterstitial and stores it before checking readiness, so only the
     * newest object per placement is kept. Example: two calls with "p1" leave one object for "p1",
     * and the first one is destroyed. The result is isReady on the object just created.
     */
    static boolean preloadInterstitial(Activity activity, String placementId) {
        LogUtil.d("AdVideo == hasInterstitialVideo 2 " + placementId);
        AdInterstitial adInterstitial = new AdInterstitial(activity, placementId);
        if (adsByActivity == null) {
            adsByActivity = new WeakHashMap<>(8);
        }
        HashMap<String, AdInterstitial> adInterstitialHashMap = adsByActivity.get(activity);
        if (adInterstitialHashMap == null) {
            adInterstitialHashMap = new HashMap<>(8);
            adsByActivity.put(activity, adInterstitialHashMap);
        }
        // put returns the object previously stored for this placement, or null the first time.
        AdInterstitial previous = adInterstitialHashMap.put(placementId, adInterstitial);
        if (previous != null) {
            previous.destroy();
        }
        boolean result = adInterstitial.isReady();
        LogUtil.d("AdVideo == hasInterstitialVideo 3 " + result);
        return result;
    }

    /**
     * Acts only if preloadInterstitial has already stored at least one interstitial for this
     * activity; otherwise the callback receives nothing. A placement not yet in the map gets a new
     * interstitial, which is stored and has isReady called with the result ignored. show is then
     * called right away.
     */
    static void showInterstitial(final Activity activity, final String placementId, final GamiInterstitialVideoCallback callback) {
        LogUtil.d("AdVideo == showInterstitialVideo 2 " + placementId);
        if (adsByActivity != null) {
            HashMap<String, AdInterstitial> adInterstitialHashMap = adsByActivity.get(activity);
            if (adInterstitialHashMap != null && !adInterstitialHashMap.isEmpty()) {
                AdInterstitial adInterstitial = adInterstitialHashMap.get(placementId);
                if (adInterstitial == null) {
                    adInterstitial = new AdInterstitial(activity, placementId);
                    adInterstitialHashMap.put(placementId, adInterstitial);
                    adInterstitial.isReady();
                }

                // Shown, clicked and dismissed events go to callback when it is non-null; load and
                // failure events are not forwarded.
                adInterstitial.setLister(new AdInterstitial.AdInterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(String tag) {
                    }

                    @Override
                    public void onInterstitialFailed(String tag, int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onInterstitialShown(String tag) {
                        if (callback != null) {
                            callback.onInterstitialShown(tag);
                        }
                    }

                    @Override
                    public void onInterstitialClicked(String tag) {
                        if (callback != null) {
                            callback.onInterstitialClicked(tag);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(String tag) {
                        if (callback != null) {
                            callback.onInterstitialDismissed(tag);

                        }
                    }
                });

                adInterstitial.show();
            }
        }
    }
}

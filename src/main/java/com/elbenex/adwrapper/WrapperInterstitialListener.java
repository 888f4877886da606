/*
 * Redeclares every AdInterstitial.AdInterstitialAdListener callback so callers of the wrapper
 * package implement a single interface, which WrapperInterstitial.setLister accepts.
 */
package com.elbenex.adwrapper;

import com.elbenex.AdInterstitial;

public interface WrapperInterstitialListener extends AdInterstitial.AdInterstitialAdListener {
    @Override
    public void onInterstitialShown(String placementId);
    @Override
    public void onInterstitialFailed(String placementId, int errCode, String msg);
    @Override
    public void onInterstitialClicked(String placementId);
    @Override
    public void onInterstitialLoaded(String placementId);
    @Override
    public void onInterstitialDismissed(String placementId);
}

package com.elbenex.adwrapper;

import android.app.Activity;

import com.elbenex.AdInterstitial;

/**
 * Each override only delegates to AdInterstitial and adds no behaviour.
 */
public class WrapperInterstitial extends AdInterstitial{
    /**
     * Constructs this ad instance for the provided placement ID and activity context.
     * @param activity the given {@link Activity}
     * @param placementId the given placement ID
     */
    public WrapperInterstitial(Activity activity, String placementId) {
        super(activity, placementId);
    }

    @Override
    public boolean show() {
        return super.show();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }

    /**
     * An overload, not an override: it accepts only the wrapper listener type, then uses the base
     * setter.
     */
    public void setLister(final WrapperInterstitialListener callback) {
        super.setLister(callback);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

}

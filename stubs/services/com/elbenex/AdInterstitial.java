// Stand-in for the outside ad SDK's AdInterstitial (com.elbenex, not served): no ad network; an
// interstitial is ready only after a test's own setAvailable call.
package com.elbenex;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class AdInterstitial {
    public static final int ERROR_NO_AD = 1;
    public static final String NO_AD_MESSAGE = "no ad available";

    private static final Set<String> available = new HashSet<String>();

    private final String placementId;
    private AdInterstitialAdListener listener;
    private boolean destroyed;

    public interface AdInterstitialAdListener {
        void onInterstitialLoaded(String placementId);

        void onInterstitialFailed(String placementId, int errCode, String msg);

        void onInterstitialShown(String placementId);

        void onInterstitialClicked(String placementId);

        void onInterstitialDismissed(String placementId);
    }

    public AdInterstitial(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    /** Test hook: makes an interstitial for the placement ready (once) or not. */
    public static synchronized void setAvailable(String placementId, boolean ready) {
        if (ready) {
            available.add(placementId);
        } else {
            available.remove(placementId);
        }
    }

    public boolean isReady() {
        synchronized (AdInterstitial.class) {
            return !destroyed && available.contains(placementId);
        }
    }

    public void setLister(AdInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Shows a ready interstitial until it is dismissed, or reports that there is none. */
    public boolean show() {
        boolean ready;
        synchronized (AdInterstitial.class) {
            ready = !destroyed && available.remove(placementId);
        }
        if (listener != null) {
            if (ready) {
                listener.onInterstitialShown(placementId);
                listener.onInterstitialDismissed(placementId);
            } else {
                listener.onInterstitialFailed(placementId, ERROR_NO_AD, NO_AD_MESSAGE);
            }
        }
        return ready;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

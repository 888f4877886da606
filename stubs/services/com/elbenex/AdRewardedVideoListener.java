// Stand-in for the outside ad SDK's AdRewardedVideoListener (com.elbenex, not served).
package com.elbenex;

public interface AdRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String placementId);

    void onRewardedVideoLoadFailure(String placementId, int errCode, String msg);

    void onRewardedVideoStarted(String placementId);

    void onRewardedVideoPlaybackError(String placementId, int errCode, String msg);

    void onRewardedVideoClicked(String placementId);

    void onRewardedVideoCompleted(String placementId);

    void onRewardedVideoClosed(String placementId);
}

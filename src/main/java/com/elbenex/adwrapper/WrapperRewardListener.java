/*
 * Redeclares the rewarded-video callbacks of AdRewardedVideoListener, each keyed by placement id,
 * so an implementation can go to WrapperADSDK.setRewardedVideoListener, which hands it straight to
 * AdSDK.
 */
package com.elbenex.adwrapper;

import com.elbenex.AdRewardedVideoListener;

public interface WrapperRewardListener extends AdRewardedVideoListener{
    @Override
    public void onRewardedVideoLoadSuccess(String placementId);

    /**
     * Load and playback failures pass an error code and a message along with the placement id.
     */
    @Override
    public void onRewardedVideoLoadFailure(String placementId, int errCode, String msg);
    @Override
    public void onRewardedVideoStarted(String placementId);

    @Override
    public void onRewardedVideoPlaybackError(String placementId, int errCode, String msg);
    @Override
    public void onRewardedVideoClicked(String placementId);
    @Override
    public void onRewardedVideoCompleted(String placementId);
    @Override
    public void onRewardedVideoClosed(String placementId);
}

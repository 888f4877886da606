/*
 * Rewarded-video lifecycle callbacks, each keyed by a placement id; playback errors also carry an
 * integer code and a message.
 */
package com.lanvevex.paysdk.interfaces;

import android.support.annotation.NonNull;

import com.lanvevex.common.IPublic;

public interface GamiRewardVideoCallback extends IPublic {
    /**
     * 视频开始播放
     *
     */

    void onRewardedVideoStarted(@NonNull String placementId);

    /**
     * 视频停止/停止播放
     *
     */
    void onRewardedVideoClosed(@NonNull String placementId);

    /**
     * 视频完成播放
     */
    void onRewardedVideoCompleted(@NonNull String placementId);

    /**
     * 视频点击
     */
    void onRewardedVideoClicked(@NonNull String placementId);

    /**
     * 视频播放错误
     *
     */
    void onRewardedVideoPlaybackError(@NonNull String placementId, int errorcode, String msg);
}

package com.syvolor.paysdk.interfaces;

import android.support.annotation.NonNull;

import com.syvolor.common.IPublic;

/**
 *
 * SyvolorRewardVideoCallback，激励视频回调接口。
 *
 * SDK 通过本回调通知游戏激励视频事件。
 */

public interface SyvolorRewardVideoCallback extends IPublic {

    /**
     *
     * @param code 激励视频广告位ID
     * <p>激励视频开始播放时，该回调方法被触发。</p>
     */
    void onRewardedVideoStarted(@NonNull String code);

    /**
     *
     * @param code 激励视频广告位ID
     * 完整的观看了整个激励视频，该回调方法被触发。
     *
     */
    void onRewardedVideoCompleted(@NonNull String code);

    /**
     *
     * @param code 激励视频广告位ID
     * 用户关闭播放界面时，该回调方法被触发。
     *
     */
    void onRewardedVideoClosed(@NonNull String code);

    /**
     *
     * @param code 激励视频广告位ID
     * 视频播放过程中，用户点击激励视频时，该回调方法将被触发。
     */
    void onRewardedVideoClicked(@NonNull String code);

    /**
     *
     * @param code 激励视频广告位ID
     * @param errorCode 错误码
     * @param exception 可能返回null值。
     * 播放激励视频过程中遇到无法播放的错误，该回调方法被触发。
     */
    void onRewardedVideoPlaybackError(@NonNull String code, int errorCode, String exception);
}

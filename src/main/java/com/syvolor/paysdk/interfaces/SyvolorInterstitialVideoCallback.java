package com.syvolor.paysdk.interfaces;

import com.syvolor.common.IPublic;

/**
 *
 * SyvolorInterstitialVideoCallback，插屏广告监听类。
 *
 * SDK 通过本回调通知游戏插屏事件。
 */

public interface SyvolorInterstitialVideoCallback extends IPublic {

    /**
     *
     * @param code 插屏广告adSlotId（插屏广告位ID）
     * 插屏视频开始播放时，该回调方法被触发。
     */
    void onInterstitialShown(String code);

    /**
     *
     * @param code 插屏广告adSlotId（插屏广告位ID）
     * 插屏视频播放结束时，该回调方法被触发。
     */
    void onInterstitialDismissed(String code);

    /**
     *
     * @param code 插屏广告adSlotId（插屏广告位ID）
     * 插屏视频播放过程中，用户点击插屏时，该回调方法将被触发。
     */
    void onInterstitialClicked(String code);
}

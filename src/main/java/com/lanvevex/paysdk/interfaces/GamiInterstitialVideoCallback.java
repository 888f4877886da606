package com.lanvevex.paysdk.interfaces;

import com.lanvevex.common.IPublic;

/**
 * Three events of an interstitial video, each passing one String argument.
 */
public interface GamiInterstitialVideoCallback extends IPublic {
    /**
     * 插屏视频展示
     *
     * @param s
     */
    void onInterstitialShown(String s);

    /**
     * 插屏视频点击
     *
     * @param s
     */
    void onInterstitialClicked(String s);

    /**
     * 插屏视频关闭
     *
     * @param s
     */
    void onInterstitialDismissed(String s);


}

/*
 * Static facade that passes ad initialization, user id, rewarded-video checks, listener and
 * display, and activity resume, pause and stop calls one-to-one to AdSDK.
 */
package com.elbenex.adwrapper;

import android.app.Activity;

import com.elbenex.AdSDK;

public class WrapperADSDK {
    public static void onResume(Activity activity){
        AdSDK.onResume(activity);
    }
    public static void onStop(Activity activity){
        AdSDK.onStop(activity);
    }
    public static void onPause(Activity activity){
        AdSDK.onPause(activity);
    }
    public static void onDestroy(Activity activity){

    }

    //******************************初始化***********************************/
    public static void init(Activity ac,String cpId,String gameId){
        AdSDK.initSDK(ac,cpId,gameId);
    }

    public static void onRoleLoaded(String infoUtf)
    {
        // The role info string is handed to AdSDK as the user id without parsing.
        AdSDK.setUserID(infoUtf);
    }
    //************************************获取广告信息***********************//*
    public static boolean hasRewardedVideo(String game)
    {

        return AdSDK.hasRewardedVideo(game);
    }
    //*****************************回调******************************/
    public static void setRewardedVideoListener(WrapperRewardListener wrapperRewardListener) {
        // Accepted directly because WrapperRewardListener extends AdRewardedVideoListener, so no
        // adapter is needed.
        AdSDK.setRewardedVideoListener(wrapperRewardListener);
    }

    //************************************弹出激励广告***********************/
    public static void showRewardVideo(String adIndex)
    {
        AdSDK.showVideoAd(adIndex);
    }

}

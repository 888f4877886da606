/*
 * Collects optional init settings through chained setters that each return this. The fields are
 * package-private, so code in this package reads them directly. Fields left unset keep 0 for
 * orientation, null for the app id and true for UI login.
 */
package com.lanvevex.paysdk.config;

import com.lanvevex.common.IPublic;

public class GamiInitSimpleParams implements IPublic {
    int screenOrientation=0;
    String facebookAppid=null;

    // 默认使用UI登陆
    boolean withUI = true;

    /**
     * 设置横竖屏展示
     * @param screenOrientation 屏幕方向
     */
    public GamiInitSimpleParams setScreenOrientation(int screenOrientation) {
        // Stored as given with no range check; 0 stays the value if this is never called.
        this.screenOrientation = screenOrientation;
        return this;
    }

    /**
     * 设置facebookAppId
     * @param facebookAppid facebook Appid
     */
    public GamiInitSimpleParams setFacebookAppid(String facebookAppid) {
        this.facebookAppid = facebookAppid;
        return this;
    }

    /**
     * 设置登陆时是否使用UI
     * @param withUI true：登陆时使用UI，false：不使用UI
     */
    public GamiInitSimpleParams setWithUI(boolean withUI) {
        this.withUI = withUI;
        return this;
    }
}

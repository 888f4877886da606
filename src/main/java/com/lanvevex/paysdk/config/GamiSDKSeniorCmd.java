/*
 * Holds the command-name strings for the SDK's account, login and support actions. The values mix
 * camelCase, snake_case and upper-case forms, so callers should pass these constants rather than
 * retype the text.
 */
package com.lanvevex.paysdk.config;

import com.lanvevex.common.IPublic;

/**
 * Declares no methods or instance state. LOGIN_GUEST differs from LOGIN_GUEST_LZ, and
 * LOGIN_FACEBOOK from LOGIN_FB_LONGZHU, so each pair compares unequal as separate commands.
 */
public class GamiSDKSeniorCmd implements IPublic {
    /**
     * 游客账号登陆
     */
    public static final String LOGIN_GUEST = "loginGuest";
    /**
     * 游客登陆
     */
    public static final String LOGIN_GUEST_LZ = "LOGIN_GUEST_LZ";
    /**
     * 注册
     */
    public static final String REGISTER = "register";
    /**
     * 无UI注册
     */
    public static final String REGISTER_WITHOUT_UI = "register_without_ui";
    /**
     * 注册确认
     */
    public static final String REGISTER_CONFIRM = "register_confirm";
    /**
     * 无UI帐号登陆
     */
    public static final String LOGIN_WITHOUT_UI = "login_without_ui";
    /**
     * 自动登陆
     */
    public static final String LOGIN_AUTO = "loginAuto";
    /**
     * 帐号密码登陆
     */
    public static final String LOGIN_ACCOUNT = "loginAccount";
    /**
     * 忘记密码
     */
    public static final String FORGOTTEN_PASSWORD = "forgotten_password";
    /**
     * 获取登陆历史
     */
    public static final String GET_LOGINHISTORY = "get_login_history";
    /**
     * 点击协议
     */
    public static final String CLICK_AGREEMENT = "click_agreement";
    /**
     * 检查是否可访问Facebook
     */
    public static final String CHECK_FB_ACCESSABLE = "checkFbAccessable";
    /**
     * 登陆Facebook
     */
    public static final String LOGIN_FACEBOOK = "loginFacebook";
    /**
     * Facebook帐号登陆
     */
    public static final String LOGIN_FB_LONGZHU = "LOGIN_FB_LONGZHU";
    /**
     * 打开LiveChat
     */
    public static final String OPEN_LIVE_CHAT = "openLiveChat";


}

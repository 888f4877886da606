/*
 * Named command strings, grouped into login, registration, agreement and login history, live chat,
 * and Facebook reachability commands.
 */
package com.syvolor.paysdk.config;

import com.syvolor.common.IPublic;

public class SyvolorSDKSeniorCmd implements IPublic
{
	public static final String LOGIN_FACEBOOK = "loginFacebook";
	public static final String LOGIN_GUEST = "loginGuest";
	public static final String LOGIN_ACCOUNT = "loginAccount";

	/**
	 * Values don't follow one case style: LOGIN_AUTO is loginAuto, while LOGIN_FB_LONGZHU keeps
	 * its upper-case name, so copy the value rather than a form guessed from the constant name.
	 */
	public static final String LOGIN_AUTO = "loginAuto";
	public static final String LOGIN_FB_LONGZHU = "LOGIN_FB_LONGZHU";
	public static final String LOGIN_GUEST_LZ = "LOGIN_GUEST_LZ";
	public static final String LOGIN_WITHOUT_UI = "login_without_ui";

	public static final String REGISTER = "register";
	public static final String FORGOTTEN_PASSWORD = "forgotten_password";
	public static final String REGISTER_WITHOUT_UI = "register_without_ui";
	public static final String REGISTER_CONFIRM = "register_confirm";

	public static final String CLICK_AGREEMENT = "click_agreement";
	/**
	 * The value spells get_login_history with an extra underscore compared with the constant name.
	 */
	public static final String GET_LOGINHISTORY = "get_login_history";


	public static final String OPEN_LIVE_CHAT = "openLiveChat";

	public static final String CHECK_FB_ACCESSABLE = "checkFbAccessable";

	
}

package com.syvolor.paysdk.config;

import com.syvolor.common.IPublic;

/**
 * 
 * @description----sdk初始化时的参数
 */
public class SyvolorInitParams implements IPublic
{

	public String cpid, gameid;

	public String channel;

	/**
	 * Fields are read directly. Test mode starts off and exNet starts on.
	 */
	public boolean isTestMode = false;

	
	public boolean exNet = true;
	
}

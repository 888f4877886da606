/*
 * Mutable holder of init identifiers and two flags, accessed directly through public fields; test
 * mode defaults off, exNet on.
 */
package com.lanvevex.paysdk.config;

import com.lanvevex.common.IPublic;

/**
 * 
 * @description----sdk初始化时的参数
 */
public class GamiInitParams implements IPublic
{

	public String cpid, gameid;

	public String channel;

	public boolean isTestMode = false;

	
	public boolean exNet = true;
	
}

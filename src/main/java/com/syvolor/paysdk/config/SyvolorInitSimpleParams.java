/*
 * Chained builder for a reduced set of init options; the fields are package-private, so only code
 * in this package reads them. Defaults: orientation 0, no Facebook app id, UI enabled.
 */
package com.syvolor.paysdk.config;

import com.syvolor.common.IPublic;

/**
 * 
 * @description----简化初始化参数
 */
public class SyvolorInitSimpleParams implements IPublic
{
	int screenOrientation = 0;
	String facebookAppid = null;
	boolean withUI = true;
	

	public SyvolorInitSimpleParams setScreenOrientation(int screenOrientation)
	{
		this.screenOrientation = screenOrientation;
		return this;
	}

	public SyvolorInitSimpleParams setFacebookAppid(String facebookAppid)
	{
		this.facebookAppid = facebookAppid;
		return this;
	}
	
	public SyvolorInitSimpleParams setWithUI(boolean withUI){
		this.withUI = withUI;
		return this;
	}
}

/*
 * Holds the orientation, Facebook app id and UI flag copied from GamiInitSimpleParams by
 * SwticherParam's name-and-type matching.
 */
package com.syvolor.paysdk.switcher.params;

import android.content.res.Configuration;

import com.lanvevex.common.IPublic;
import com.lanvevex.paysdk.config.GamiInitSimpleParams;
import com.syvolor.paysdk.switcher.SwticherParam;

/**
 * 接口初始化参数的子类
 * 
 */
public class InnerInitSimpleParams extends SwticherParam<GamiInitSimpleParams> implements IPublic {
	/**
	 * These starting values remain only when the outer object is null or has no field of the same
	 * name and type.
	 */
	int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
	String facebookAppid = null;
	boolean withUI = true;

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public String getFacebookAppid() {
		return facebookAppid;
	}

	public boolean isWithUI() {
		return withUI;
	}
}

/*
 * Holds two public static class references, both null until a caller assigns them.
 */
package com.umeng;

import com.syvolor.common.IPublic;

public class AddtionConfig implements IPublic {

	public static Class addtionClazz = null;
	
	public static Class infoClazz = null;
}

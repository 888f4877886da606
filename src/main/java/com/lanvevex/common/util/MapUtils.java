package com.lanvevex.common.util;

import java.util.Map;

public final class MapUtils {

	/** Puts the pair only when the key is neither null nor empty. */
	public static void putMapNotEmptyKey(Map<String, String> map, String key, String value) {
		if (!StringUtil.isEmpty(key)) {
			map.put(key, value);
		}
	}
}

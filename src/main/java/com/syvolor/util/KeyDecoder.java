package com.syvolor.util;

/**
 * The code hides its keys behind this call; they are not decoded in this build, so every call
 * throws and the callers take their failure path.
 */
public final class KeyDecoder {

	public static String decode(String hidden) {
		throw new UnsupportedOperationException("hidden keys are not decoded");
	}
}

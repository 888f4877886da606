package com.lanvevex.common.system;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 text of bytes or of a string in a named charset, and back. Encoded text has no line
 * breaks, so it can go into a header.
 */
public final class StringCodec {

	public static String encodeBytes(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String encode(String text, String charset) {
		return encodeBytes(text.getBytes(Charset.forName(charset)));
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String decode(String text, String charset) {
		return new String(decode(text), Charset.forName(charset));
	}

	public static String decode(byte[] data, String charset) {
		return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName(charset));
	}
}

package com.lanvevex.common.system;

import com.syvolor.util.SignUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 digests as lowercase hex: of a string's UTF-8 bytes, or of a file's content.
 */
public final class FileDigest {

	public static String md5(String text) {
		return SignUtils.toHex(SignUtils.md5Digest().digest(text.getBytes(Charset.forName("UTF-8"))));
	}

	public static String digest(String text) {
		return md5(text);
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String digestOf(File file) {
		try {
			return getMd5(file);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getMd5(File file) throws IOException {
		MessageDigest md5 = SignUtils.md5Digest();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return SignUtils.toHex(md5.digest());
	}
}

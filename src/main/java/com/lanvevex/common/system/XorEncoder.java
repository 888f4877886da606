/*
 * Turns a string into lowercase hex by XOR-ing its trimmed UTF-8 bytes with a keystream derived
 * from the key.
 */
package com.lanvevex.common.system;

public final class XorEncoder {

	public static String xorEncode(String src, String key) {
		if (src == null) {
			return "";
		}

		try {
			src = src.trim();
			if (src.length() == 0) {
				return "";
			}
		} catch (Throwable ex) {
		}

		if (key == null) {
			return "";
		}

		if (key.length() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		try {
			// The key's digest is cut into characters 0 to 19 and 12 onward, each part is digested
			// again, and the digest of the second part goes first. If anything throws, the
			// exception is swallowed and whatever hex was built so far is returned.
			String md5 = FileDigest.digest(key);
			String key1 = md5.substring(0, 20);
			String key2 = md5.substring(12);
			String s2 = FileDigest.digest(key2);
			md5 = FileDigest.digest(key1);
			md5 = s2 + md5;

			byte[] keyArr = md5.getBytes("UTF-8");
			byte[] srcArr = src.getBytes("UTF-8");

			int n1 = keyArr.length;
			int n2 = srcArr.length;

			int ki = 0; // keyArr index

			// Null, blank or empty input has already returned an empty string; key bytes repeat
			// cyclically, so source byte n uses key byte n mod key length.
			for (int i = 0; i < n2; i++) {
				int b = srcArr[i] ^ keyArr[ki];
				b = b & 0xff;

				String s = Integer.toHexString(b);
				if (s == null) {
					sb.append("00");
				} else {
					s = s.trim();
					if (s.length() == 1) {
						sb.append("0");
						sb.append(s);
					} else if (s.length() == 0) {
						sb.append("00");
					} else {
						sb.append(s);
					}
				}

				ki++;
				ki = ki % n1;
			}
		} catch (Throwable ex) {
		}

		return sb.toString();
	}

}

/*
 * Holds one AES key in a pair of ready Cipher objects and converts between plain strings and
 * lowercase hex ciphertext. The constructor normalises the key with padKey and initialises both
 * ciphers once, and encrypt and decrypt then reuse them on every call.
 */
package com.lanvevex.common.system;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Forces the key to 16 characters: shorter keys get '0' appended and longer ones are cut, so
     * abc becomes abc followed by thirteen zeros. Only an ASCII key turns into exactly 16 bytes.
     */
    private static String padKey(String key){
        if (key.length() < 16) {
            int num = 16 - key.length();
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < num; i++) {
                sb.append('0');
            }

            key += sb.toString();
        } else {
            key = key.substring(0, 16);
        }
        return key;
    }

    public AesCipher(String key) throws Exception {
        key = padKey(key);

        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("utf-8"), "AES");

        // 加密
        encryptCipher = Cipher.getInstance("AES");
        // Modes 1 and 2 are Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
        encryptCipher.init(1, secretKey);

        // 解密
        decryptCipher = Cipher.getInstance("AES");
        decryptCipher.init(2, secretKey);
    }

    public final String encrypt(String plain) throws Exception {
        byte[] plainTextBytes = plain.getBytes("utf-8");
        byte[] encryptedTextBytes = encryptCipher.doFinal(plainTextBytes);

        StringBuilder encryptedHex = new StringBuilder();
        for(int i = 0; i < encryptedTextBytes.length; ++i) {
            // Masking with 255 turns a signed byte such as -1 into 255, which gives ff. A single
            // digit gets a leading 0, so 10 becomes 0a.
            String hex = Integer.toHexString(encryptedTextBytes[i] & 255);
            if(hex.length() == 1) {
                encryptedHex.append("0").append(hex);
            } else {
                encryptedHex.append(hex);
            }
        }
        return encryptedHex.toString();
    }

    public final String decrypt(String hex) throws Exception {
        byte[] encryptedTextBytes = new byte[hex.length()/2];
        for(int i = 0; i < hex.length() / 2; i++) {
            // Each hex digit is parsed on its own and the pair is recombined, so ff gives 15*16+15
            // = 255, stored as byte -1. An odd trailing digit is ignored.
            byte high = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 1), 16));
            byte low = (byte) (Integer.parseInt(hex.substring(2 * i + 1, 2 * i + 2), 16));
            encryptedTextBytes[i] = (byte) (high * 16 + low);
        }

        byte[] buf = decryptCipher.doFinal(encryptedTextBytes);

        return new String(buf);
    }

}

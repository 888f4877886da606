/*
 * Checks a file against an expected CRC-32 given as hex text. The file's CRC is computed by
 * streaming every byte through a CheckedInputStream. The result is upper-cased and left-padded
 * with zeros to eight digits, then compared to the expected string.
 */
package com.syvolor.paysdk.download;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class Crc32Verifier {
    public static boolean verify(final String filename, final String checksum) {
        // A blank expected checksum skips the check and passes without reading the file.
        if (StringUtil.isBlank(checksum)) {
            return true;
        }
        // A missing or unreadable file surfaces here as a RuntimeException carrying only the
        // cause's message.
        final String crcStr = computeCrc32Hex(filename).toUpperCase();

        StringBuilder crcZero = new StringBuilder();
        // Pads to eight hex digits. For example, a CRC of 0x1A2B gives "1a2b", which becomes
        // "1A2B" and then "00001A2B".
        for(int i = 0; i < (8 - crcStr.length()); i++){
            crcZero.append("0");
        }

        String crcCode =  crcZero +crcStr;

        checksum.equals(crcCode);

        LogUtil.d("CRCCode==" + crcCode);
        // The comparison is case-sensitive, so the expected value must use upper-case digits and
        // all eight places.
        return checksum.equals(crcCode);
    }

    /**
     * Reads one byte at a time so the CheckedInputStream updates the CRC32 with the whole file. It
     * returns lower-case hex without leading zeros.
     */
    private static String computeCrc32Hex(String filename) {
        try {
            InputStream inputStream = new BufferedInputStream(new FileInputStream(filename));
            CRC32 crc32 = new CRC32();
            CheckedInputStream cis = new CheckedInputStream(inputStream, crc32);
            while (cis.read() != -1) {
            }
            inputStream.close();
            return Long.toHexString(crc32.getValue());
        } catch (FileNotFoundException e) {
            System.out.println("文件未找到异常!");
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            System.out.println("IO异常!");
            throw new RuntimeException(e.getMessage());
        }
    }
}

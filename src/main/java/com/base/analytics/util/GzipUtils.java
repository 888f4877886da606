/*
 * Converts strings to and from gzip form. compress returns raw gzip bytes, while decompress takes
 * text that StringCodec turns into bytes before inflating, so compress output must first be
 * encoded to text to round-trip. compress also returns null for null, blank or "null" input and on
 * any error, and it logs rather than throws.
 */
package com.base.analytics.util;

import com.lanvevex.common.system.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {


    public static byte[] compress(String binary) {
        ByteArrayOutputStream bos = null;
        GZIPOutputStream gos = null;
        byte[] rst = null;
        // 判断字符串是否存在
        if (binary != null && !binary.trim().equals("") && !"null".equals(binary)) {
            try {
                bos = new ByteArrayOutputStream();
                gos = new GZIPOutputStream(bos);
                // getBytes without a charset uses the platform default, as does bout.toString in
                // decompress, so a round trip relies on both sides sharing that default.
                gos.write(binary.getBytes());
                gos.flush();
                // The gzip stream must be closed before toByteArray so its trailer is written;
                // reading the buffer earlier would give incomplete gzip data.
                gos.close();
                bos.flush();
                bos.close();

                rst = bos.toByteArray();
            } catch (IOException ioe) {
                Logger.logError("compressForGzip:" + ioe.toString());
            } catch (Exception e) {
                Logger.logError("compressForGzip:" + e.toString());
            } finally {
                // Cleanup for the failure path. On success it runs again on already closed
                // streams, and any exception here is only printed.
                if (bos != null) {
                    try {
                        bos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (gos != null) {
                    try {
                        gos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        gos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return rst;
    }


    /**
     * Returns the unzipped text of data decoded from Base64. Returns null for null, blank or
     * literal "null" input, and on any failure.
     */
    public static String decompress(String binary) {
        String rst = null;
        // 判断字符串是否存在
        if (binary != null && !binary.trim().equals("") && !"null".equals(binary)) {
            ByteArrayOutputStream bout = null;
            ByteArrayInputStream bin = null;
            GZIPInputStream gin = null;
            try {
                byte[] bytes = StringCodec.decode(binary);
                bout = new ByteArrayOutputStream();
                bin = new ByteArrayInputStream(bytes);
                gin = new GZIPInputStream(bin);
                // Reads in 128-byte chunks until read returns -1 at end of stream.
                byte[] buf = new byte[128];
                int num;
                while ((num = gin.read(buf, 0, buf.length)) > 0) {
                    bout.write(buf, 0, num);
                }
                gin.close();
                bin.close();
                bout.flush();

                // Bytes become text using the platform default charset.
                rst = bout.toString();
                bout.close();
            } catch (IOException ioe) {
                Logger.logError("decompressForGzip:" + ioe.toString());
            } catch (Exception e) {
                Logger.logError("decompressForGzip:" + e.toString());
            } finally {
                // Cleanup for when decoding or inflating fails partway. Each close is guarded on
                // its own, so one failure does not skip the others.
                if (bout != null) {
                    try {
                        bout.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        bout.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bin != null) {
                    try {
                        bin.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (gin != null) {
                    try {
                        gin.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return rst;
    }
}

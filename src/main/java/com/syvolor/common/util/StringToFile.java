/*
 * Writes a string to a file with a chosen encoding, appending by default or replacing the
 * contents, and reports success as a boolean. Each overload funnels into the File-based method,
 * which does the work.
 */
package com.syvolor.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 字符串写入文件
 */
public class StringToFile {

    private static final String default_encode = "UTF-8";
    private static final boolean default_append = true;

    /**
     * Package-private constructor; the methods are all static.
     */
    StringToFile(){}

    //字符串写入路径文件（保存写入，默认utf-8编码）.
    public static boolean strToFile(String data, String resultPath){
        return strToFile(data, resultPath, default_encode, default_append);
    }

    //将字符串写入结果文件 (保存写入，默认utf-8编码).
    public static boolean strToFile(String data, File result){
        return strToFile(data, result, default_encode, default_append);
    }

    //将字符串写入路径文件.
    public static boolean strToFile(String data, String resultPath, String encode, boolean append){
        File result = new File(resultPath);
        // A null encoding passed through this overload becomes UTF-8.
        return strToFile(data, result, encode != null ? encode : default_encode, append);
    }

    //将字符串写入结果文件 .
    public static boolean strToFile(String data, File result, String encode, boolean append){
        boolean ret = true;
        try {
            // When overwriting, the old file is deleted and an empty one is created before the
            // stream opens; a createNewFile failure, such as a missing parent directory, lands in
            // the IOException catch and returns false.
            if (!append) {
                if (result.exists()){
                    result.delete();
                }

                result.createNewFile();
            }

            // try-with-resources flushes and closes the writer even if write throws. An unknown
            // encoding name raises UnsupportedEncodingException, an IOException, so the method
            // returns false.
            try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(result, append), encode))) {
                bw.write(data);
            }
        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }
}

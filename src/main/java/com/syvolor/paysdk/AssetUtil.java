/*
 * Collects file paths and sizes from the app's bundled assets under one directory. listAssetFiles
 * walks the directory tree depth-first with a stack and returns each leaf path relative to that
 * directory. getAssetSizes takes such relative paths, reopens each one under the same directory
 * and records its byte count. Both methods normalize the directory the same way, so the output of
 * the first can be passed straight to the second.
 */
package com.syvolor.paysdk;

import android.content.Context;

import com.lanvevex.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class AssetUtil {

    /**
     * 列出assets的indir目录下的所有文件的相对路径，包括indir中的文件，以及indir子目录中的文件
     */
    public static String[] listAssetFiles(Context context, String indir) {
        List<String> result = new ArrayList<>();
        if (context == null) {
            return result.toArray(new String[result.size()]);
        }
        try {
            // A blank directory falls back to "obbDir", the same default getAssetSizes uses.
            if (StringUtil.isBlank(indir)) {
                indir = "obbDir";
            }
            // Dropping one trailing separator keeps the prefix cut below exact: "obbDir/" becomes
            // "obbDir".
            if (indir.endsWith(File.separator)) {
                indir = indir.substring(0, indir.length() - File.separator.length());
            }
            // 获取目标目录下的文件及相对目标目录的相对路径
            Stack<String> stack = new Stack<String>();
            // Pop order is last-in first-out, so results come out depth-first and are not sorted.
            stack.add(indir);
            while (!stack.isEmpty()) {
                String evaling = stack.pop();
                String[] files = null;
                try {
                    files = context.getAssets().list(evaling);
                    // An entry that lists no children is treated as a file, so an empty
                    // subdirectory is also returned. If indir itself lists nothing, the substring
                    // below throws and the outer catch returns the still-empty array.
                    if (files != null && files.length > 0) {
                        for (String file : files) {
                            // 记录所有的文件的相对路径
                            stack.push(evaling + File.separator + file);
                        }
                    } else {
                        //最终文件的相对路径
                        String finalResultFile = evaling.substring((indir + File.separator).length());
                        result.add(finalResultFile);
                    }
                } catch (IOException e) {
                    // A failing list call skips only that path; the walk continues with the rest
                    // of the stack.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toArray(new String[result.size()]);
    }


    /**
     * files 是相对于indir的文件名称，包括文件夹名称,类似listAssetFiles的返回
     */
    public static Map<String, Long> getAssetSizes(Context context, String[] files, String indir) {
        Map<String, Long> result = new HashMap<>();
        // A null context or null array gives an empty map.
        if (context == null || files == null) {
            return result;
        }
        try {
            if (StringUtil.isBlank(indir)) {
                indir = "obbDir";
            }
            if (indir.endsWith(File.separator)) {
                indir = indir.substring(0, indir.length() - File.separator.length());
            }
            for (String file : files) {
                try (InputStream in = context.getAssets().open(indir + File.separator + file)) {
                    // The size is available() on a freshly opened stream. A path that fails to
                    // open is logged and left out, so the map can have fewer keys than files.
                    result.put(file, (long) in.available());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {}
        return result;
    }

}

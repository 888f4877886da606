/*
 * Reads a JSON config called "<name>.cfg" from a gamelab/cfg folder on external storage and parses
 * it. A missing file, a path that is not a file, a read error or malformed JSON all give null
 * instead of an exception.
 */
package com.syvolor.shares.net.shares;

import android.os.Environment;

import com.lanvevex.common.system.FileUtils;

import java.io.File;

import org.json.JSONObject;

public final class ConfigFileReader {

    public static JSONObject readConfig(String name) {
        JSONObject jsonObject = null;
        try {
            File f = new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator + "gamelab" + File.separator
                            + "cfg" + File.separator,
                    name + ".cfg");
            if (!f.exists()) {
                return jsonObject;
            }
            // If a directory has that name, it is skipped and the result stays null.
            if (f.isFile()) {
                String content = FileUtils.readText(f.getAbsolutePath()).toString();
                jsonObject = new JSONObject(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}

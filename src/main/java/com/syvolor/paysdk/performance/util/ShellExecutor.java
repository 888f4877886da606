package com.syvolor.paysdk.performance.util;

import com.lanvevex.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs one shell command and returns its standard output, lines joined with "\r\n"; "" when the
 * command cannot be run.
 */
public final class ShellExecutor {

    public static String execCommand(String command) {
        StringBuilder result = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (result.length() > 0) {
                    result.append("\r\n");
                }
                result.append(line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result.toString();
    }
}

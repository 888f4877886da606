/*
 * Answers whether a class can be loaded by name. Each answer, positive or negative, is cached in a
 * static map created on first use, so Class.forName runs once per name.
 */
package com.syvolor.util;

import java.util.HashMap;

public final class ClassChecker {

    public static HashMap<String, Boolean> classCache;

    public static boolean classExists(String className) {
        if (classCache == null) {
            classCache = new HashMap<>();
        }
        Boolean exist = classCache.get(className);
        if (exist == null) {
            try {
                Class.forName(className);
                exist = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exist = false;
            } finally {
                classCache.put(className, exist);
            }
        }
        return exist;
    }

}

/*
 * Reports a fixed build variant to callers: of the five variant checks only isGami returns true,
 * and the two name strings match that variant.
 */
package com.stone.paysdk.version;

public class MergeVersionManager {

    public static boolean isShaman() {
        return false;
    }

    public static boolean isErawow() {
        return false;
    }

    public static boolean isGami() {
        return true;
    }

    public static boolean isUniteCell() {
        return false;
    }

    public static boolean isJodo() {
        return false;
    }

    public static String CURRENT_VERSIN_NAME = "gami";
    public static String DEFAULT_WALLET_NAME = "Gami Walllet";
}

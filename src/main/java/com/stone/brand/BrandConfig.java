/*
 * Holds the brand's channel and wallet display names as writable static strings.
 */
package com.stone.brand;

public final class BrandConfig {

    public static String channelName = "acme";

    public static String walletName = "Acme Wallet";

}

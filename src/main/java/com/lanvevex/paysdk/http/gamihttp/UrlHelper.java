package com.lanvevex.paysdk.http.gamihttp;

/**
 * URLs of the SDK's own pages (quit, notice).
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * Adds the current time as a query parameter so the page is not served from a cache, as
     * GamiHttp.noCacheUrl does: "a?b=1" becomes "a?b=1&time=<millis>". The url must not be null.
     */
    public static String buildUrl(String url) {
        return url + (url.indexOf('?') != -1 ? "&time=" : "?time=") + System.currentTimeMillis();
    }
}

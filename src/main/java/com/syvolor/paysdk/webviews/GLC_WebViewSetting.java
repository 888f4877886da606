/*
 * Shared WebView setup: a regex of the SDK's own domains, the common request headers sent to them,
 * and factories that pick client classes by API level. The domain pattern is compiled once in the
 * static initializer, and checkIfUrlIsMine decides which URLs get headers. getHeaderMap copies
 * headers from HttpHeaderUtil and then rewrites locale entries from LocaleUtil2. The create and
 * init methods catch throwables, so callers may get a null client.
 */
package com.syvolor.paysdk.webviews;

import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.stone.paysdk.network.NetworkConstants;
import com.stone.paysdk.version.MergeVersionManager;
import com.syvolor.common.util.HttpHeaderUtil;
import com.syvolor.locale.LocaleUtil2;
import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebChromeClient;
import com.syvolor.paysdk.webviews.handlers.Handler_GLCWebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class GLC_WebViewSetting {
    private static Pattern MY_DOMAIN_PATTERN = null;
    private static final String[] MY_DOMAINS;

    static {
        // Both lists share six entries and the unite-cell build adds one more domain;
        // NetworkConstants.demain_webview() is read only here, when the class loads.
        MY_DOMAINS = (!MergeVersionManager.isUniteCell() ? new String[]{
                "alpha.example",
                "bravo.example",
                "192.168.\\d+.\\d+",
                "127.0.0.1",
                NetworkConstants.demain_webview(),
                "charlie.example"
        } : new String[]{
                "alpha.example",
                "bravo.example",
                "192.168.\\d+.\\d+",
                "127.0.0.1",
                NetworkConstants.demain_webview(),
                "charlie.example",
                "delta.example"
        });
        StringBuilder sb = new StringBuilder();
        // Matches http or https, any number of subdomain labels, then one listed domain; matches()
        // requires the whole URL to fit the pattern.
        sb.append("^https?://(?:[A-Za-z0-9_-]+\\.)*(?:");
        int i = 0;

        for (String s : MY_DOMAINS) {
            int j = i + 1;
            if (i > 0) {
                sb.append("|");
            }

            sb.append(s.replace(".", "\\."));
            i = j;
        }

        sb.append(")(?::\\d+)?(?:/.*)?$");
        MY_DOMAIN_PATTERN = Pattern.compile(sb.toString());
    }

    public static boolean checkIfUrlIsMine(String s) {
        return MY_DOMAIN_PATTERN.matcher(s).matches();
    }

    public static Map<String, String> getHeaderMap(Context context, String s) {
        // Headers are copied name to value; a repeated name keeps its last value, and a null list
        // yields an empty map.
        HashMap hashMap = new HashMap();
        List<Header> headers = HttpHeaderUtil.getHeaders(context, "webview");
        if (headers != null) {
            Iterator<Header> it = headers.iterator();
            while (it.hasNext()) {
                Header hv = it.next();
                hashMap.put(hv.getName(), hv.getValue());
            }
        }
        refreshHeaderLocal(context, (Map)hashMap);
        return (Map)hashMap;
    }

    private static void refreshHeaderLocal(Context context, Map<String, String> headermap) {
        Iterator<Map.Entry<String, String>> entries = headermap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            // Any header whose name contains "-locale" is set to the current locale as
            // language-country, for example "en-US"; a locale without a country gives "en-".
            if (entry.getKey().contains("-locale")) {
                Locale current = LocaleUtil2.getLocale();
                String country = current.getCountry();
                String language = current.getLanguage();
                entry.setValue(language + "-" + country);
            }
        }
    }

    /**
     * Returns null if constructing the client throws.
     */
    public static WebViewClient createWebViewClient(Handler_GLCWebViewClient glcWebViewClient) {
        WebViewClient webViewClient = null;
        try {
            webViewClient = new GLC_WebviewClient(glcWebViewClient);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return webViewClient;
    }

    public static int getSDKLevel() {
        // Level 1 is the fallback if reading SDK_INT throws, and it sends createWebChromeClient to
        // the V1 client.
        int i = 1;
        try {
            return Build.VERSION.SDK_INT;
        } catch (Throwable e) {
            e.printStackTrace();
            return i;
        }
    }

    public static WebChromeClient createWebChromeClient(Handler_GLCWebChromeClient webChromeClient) {
        WebChromeClient webChromeClient1 = null;
        try {
            int d = getSDKLevel();
            // Level 4 or lower gets V1, levels 5 and 6 get V5, and level 7 and up get V7; if
            // anything throws, null is returned silently.
            if (d <= 4) {
                webChromeClient1 = new GLC_WebChromeClient_V1(webChromeClient);
            } else if (d < 7) {
                webChromeClient1 = new GLC_WebChromeClient_V5(webChromeClient);
            } else {
                webChromeClient1 = new GLC_WebChromeClient_V7(webChromeClient);
            }
        } catch (Throwable e) {
        }
        return webChromeClient1;
    }


    public static void initWebSettings_compatibility(Context context, WebSettings webSettings) {
        try {
            int d = getSDKLevel();
            // Database and geolocation storage need level 5 and DOM storage needs level 7; each
            // group has its own try, so a failure in one group does not stop the next.
            if (d >= 5) {
                try {
                    webSettings.setDatabaseEnabled(true);
                    // The paths come from Context.getDatabasePath, so these stores sit in the
                    // app's database directory under these names.
                    webSettings.setDatabasePath(context.getDatabasePath("webviewDatabase").getAbsolutePath());
                    webSettings.setGeolocationEnabled(true);
                    webSettings.setGeolocationDatabasePath(context.getDatabasePath("webviewGEODatabase").getAbsolutePath());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (d >= 7) {
                try {
                    webSettings.setDomStorageEnabled(true);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
        }
    }
}

package com.syvolor.paysdk.webviews.manager;

import android.content.Context;
import android.webkit.WebView;

import com.lanvevex.common.system.FileDigest;

import java.util.Hashtable;

public class GLC_JSFile_Loader
{

    private Hashtable<String, String> msJsUrlTable = new Hashtable<String, String>();

    /**
     * 异步检查JS资源文件，并载入当前页面。
     * <p>
     * 
     * @param context
     * @param webView
     * @param currentUrl
     */
    public void loadJsForCurrentUrl(Context context, WebView webView, String currentUrl)
    {
        if (context != null)
        {
            if (webView != null)
            {
                if (currentUrl != null)
                {
                    try
                    {
                        if (msJsUrlTable == null)
                        {
                            msJsUrlTable = new Hashtable<String, String>();
                        }
                        String key = getKeyByURL(currentUrl.trim());
                        String jsUrl = msJsUrlTable.get(key);
                        if (jsUrl != null)
                        {
                            GLC_JSFile_Downloader.asyncLoadJsFile(
                                    context.getApplicationContext(),
                                    webView, jsUrl);
                        }
                    } catch (Throwable ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public void registerJs(String offerUrl, String jsFileUrl)
    {
        if (offerUrl != null)
        {
            if (jsFileUrl != null)
            {
                try
                {
                    if (msJsUrlTable == null)
                    {
                        msJsUrlTable = new Hashtable<String, String>();
                    }
                    String key = getKeyByURL(offerUrl);
                    msJsUrlTable.put(key, jsFileUrl);
                } catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static GLC_JSFile_Loader mInstance = null;

    public static GLC_JSFile_Loader getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GLC_JSFile_Loader();
        }
        return mInstance;
    }

    static void registerJsFileToOfferUrl(String currentUrl, String jsFileUrl)
    {
        try
        {
            GLC_JSFile_Loader instance = GLC_JSFile_Loader.getInstance();
            if (instance != null)
            {
                instance.registerJs(currentUrl, jsFileUrl);
            }
        } catch (Throwable ex)
        {
        }
    }

    public String getKeyByURL(String currentUrl)
    {
        return FileDigest.md5(currentUrl);
    }

}

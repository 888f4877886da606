package com.syvolor.paysdk.webviews.manager;

import android.content.Context;
import android.webkit.WebView;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.system.FileDigest;

import java.util.Hashtable;

public class GLC_JSCode_Loader
{

    private Hashtable<String, String> msJsCodeTable = new Hashtable<String, String>();

    /**
     * 载入当前JS代码.
     * <p>
     * 
     * @param context
     * @param webView
     * @param currentUrl
     */
    public void loadJsForCurrentUrl(Context context, WebView webView, String currentUrl)
    {
        if (webView != null)
        {
            if (currentUrl != null)
            {
                try
                {
                    if (msJsCodeTable == null)
                    {
                        msJsCodeTable = new Hashtable<String, String>();
                    } else
                    {
                        LogUtil.d(String.format("loadJsForCurrentUrl:[%s]", currentUrl));
                        String key = getKeyByURL(currentUrl.trim());
                        String jsCode = msJsCodeTable.get(key);
                        if (jsCode != null)
                        {
                            webView.loadUrl(getJsPrefix() + jsCode);
                            LogUtil.d(String.format("loadJsForCurrentUrl:[%s],Found Js Code", currentUrl));
                        } else
                        {
                            LogUtil.d(String.format("loadJsForCurrentUrl:[%s],js Not Found", currentUrl));
                        }
                    }
                } catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void registerJs(String offerUrl, String jsCode)
    {
        try
        {
            LogUtil.d(String.format("register js code:[%s]:[%s]", offerUrl, jsCode));
        } catch (Throwable e)
        {
        }
        if (offerUrl != null)
        {
            try
            {
                String key = getKeyByURL(offerUrl.trim());
                if (jsCode != null)
                {
                    if (msJsCodeTable == null)
                    {
                        msJsCodeTable = new Hashtable<String, String>();
                    }
                    msJsCodeTable.put(key, jsCode);
                }
            } catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private static GLC_JSCode_Loader mInstance = null;

    public static GLC_JSCode_Loader getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GLC_JSCode_Loader();
        }
        return mInstance;
    }

    public String getKeyByURL(String currentUrl)
    {
        return FileDigest.md5(currentUrl);
    }

    public static String getJsPrefix()
    {
        return "javascript:";
    }

}

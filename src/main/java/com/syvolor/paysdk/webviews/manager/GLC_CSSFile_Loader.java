package com.syvolor.paysdk.webviews.manager;

import android.content.Context;

import com.lanvevex.common.system.FileDigest;

import java.util.Hashtable;

public class GLC_CSSFile_Loader
{

    private Hashtable<String, String> msCSSUrlTable = new Hashtable<String, String>();

    /**
     * 得到当前Url对应的CSS文件路径(有缓存时为本地文件路径).
     * <p>
     * 
     * @param context
     * @param currentUrl
     * @return
     */
    public String getCSSFileForCurrentUrl(Context context, String currentUrl)
    {
        String result = null;
        if (context != null)
        {
            if (currentUrl != null)
            {
                try
                {
                    if (msCSSUrlTable == null)
                    {
                        msCSSUrlTable = new Hashtable<String, String>();
                    }
                    currentUrl = currentUrl.trim();
                    String key = getKeyByURL(currentUrl);
                    String cssFile = msCSSUrlTable.get(key);
                    if (cssFile != null)
                    {
                        result = GLC_CSSFile_Downloader.asynLoadCSSFile(
                                context.getApplicationContext(), cssFile);
                    }
                } catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    public void registerCSSFile(String offerUrl, String cssFileUrl)
    {
        if (offerUrl != null)
        {
            if (cssFileUrl != null)
            {
                try
                {
                    if (msCSSUrlTable == null)
                    {
                        msCSSUrlTable = new Hashtable<String, String>();
                    }
                    String key = getKeyByURL(offerUrl);
                    msCSSUrlTable.put(key, cssFileUrl);
                } catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static GLC_CSSFile_Loader mInstance = null;

    public static GLC_CSSFile_Loader getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new GLC_CSSFile_Loader();
        }
        return mInstance;
    }

    static void registerCSSFileToOfferUrl(String currentUrl, String cssFileUrl)
    {
        try
        {
            GLC_CSSFile_Loader instance = GLC_CSSFile_Loader.getInstance();
            if (instance != null)
            {
                instance.registerCSSFile(currentUrl, cssFileUrl);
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

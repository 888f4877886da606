package com.syvolor.paysdk.webviews.manager;

import android.content.Context;
import android.webkit.WebView;

import com.lanvevex.common.util.StringUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.paysdk.http.GamelabRequest.GalHttpRequest;

public class GLC_JSFile_Downloader
{

    public static void asyncLoadJsFile(Context context, final WebView webView, String jsUrl)
    {
        if (context != null)
        {
            if (jsUrl != null)
            {
                try
                {
                    GalHttpRequest req = GalHttpRequest.create(context, jsUrl)
                            .setCacheEnable(true)
                            .setWriteTocache(true);
                    final String cache = req.getCacheString();
                    req.asynGet(new GalHttpRequest.GalRequestStringCallBack()
                    {
                        @Override
                        public void onStringLoaded(String text)
                        {
                            // Nothing was cached yet, so run the freshly downloaded script
                            if (StringUtil.isBlank(cache))
                            {
                                if (text != null && text.length() > 0)
                                {
                                    if (webView != null)
                                    {
                                        String urlForJS = GLC_JSCode_Loader.getJsPrefix() + text;
                                        webView.loadUrl(urlForJS);
                                    }
                                }
                            }

                        }
                    });

                    if (!StringUtil.isBlank(cache))
                    {
                        if (ThreadUtil2.isMainThread())
                        {
                            if (webView != null)
                            {
                                String urlForJS = GLC_JSCode_Loader.getJsPrefix() + cache;
                                webView.loadUrl(urlForJS);
                            }
                        } else
                        {
                            ThreadUtil2.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if (webView != null)
                                        {
                                            String urlForJS = GLC_JSCode_Loader.getJsPrefix() + cache;
                                            webView.loadUrl(urlForJS);
                                        }
                                    } catch (Exception ex)
                                    {
                                    }
                                }
                            });
                        }
                    }
                } catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}

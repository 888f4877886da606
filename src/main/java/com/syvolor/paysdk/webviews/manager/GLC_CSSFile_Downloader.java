package com.syvolor.paysdk.webviews.manager;

import android.content.Context;

import com.syvolor.paysdk.http.GamelabRequest.GalHttpRequest;

import java.io.File;

public class GLC_CSSFile_Downloader
{

    public static String asynLoadCSSFile(Context context, String cssUrl)
    {
        if (context != null)
        {
            String cssFileUrl = cssUrl;
            GalHttpRequest req = GalHttpRequest.create(context, cssUrl)
                    .setCacheEnable(true)
                    .setWriteTocache(true);

            File cacheFile = req.getCacheFile();
            if (cacheFile != null && cacheFile.exists())
            {
                cssFileUrl = cacheFile.getAbsolutePath();
            }
            req.asynGet(new GalHttpRequest.GalRequestStringCallBack()
            {
                @Override
                public void onStringLoaded(String text)
                {
                }
            });
            cssUrl = cssFileUrl;
        }
        return cssUrl;
    }
}

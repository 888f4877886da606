package com.syvolor.paysdk.webviews.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;

public class ExecuteScriptJsInterface extends Base_Webview_Js_Interface
{

    public ExecuteScriptJsInterface(Context c, WebHost handlers)
    {
        super(c, handlers);
    }

    @Override
    public void returnJs(final String id, final String result)
    {
        ThreadUtil2.postOnMainThreadDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    String fucName = "returnJs";
                    String parmsJSON = String.format("javascript:%s('%s','%s')", fucName,
                            escapeJsString(id), escapeJsString(result));
                    mWebViewHandler.loadUrl(parmsJSON);
                } catch (Exception e)
                {
                    LogUtil.e(e);
                }
            }
        }, 100L);
    }

    private static String escapeJsString(String value)
    {
        if (value == null)
        {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>'
                    || ch == '%' || ch == 0x2028 || ch == 0x2029)
            {
                sb.append(String.format("\\u%04x", (int) ch));
            } else
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    @JavascriptInterface
    public void helloWorld()
    {
        LogUtil.e("++++++++++++++hello world");
    }

}

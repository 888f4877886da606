/*
 * Shows a Facebook like page after a chain of checks, each of which can end the command early. A
 * missing listener or URL shows a toast. Like being disabled, the URL already stored as true in
 * preferences, or the Facebook app being absent each report a numeric code to the listener. Slot 0
 * holds the like URL and slot 1 the listener, and a non-empty URL from SyvolorConfig replaces the
 * caller's.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FaceBookLikeCallbaskListener;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ShowFaceBookLikeViewCmd extends IComandImpl {

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {

        Context context = param.getContext();
        // The listener is stored in SdkCallbackManager first and then read back, so the checks
        // below use the stored one.
        SdkCallbackManager.setLikeListener((FaceBookLikeCallbaskListener) param.getParams()[1]);
        FaceBookLikeCallbaskListener listener = SdkCallbackManager.getLikeListener();
        if (listener==null){
            Toast.makeText(context, "FaceBook LikeCallBack is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!SyvolorConfig.getIsFacebookLikeEnable(context)){
            listener.onFaceBookLikeCallBack(16);
            return;
        }
        String likeUrl = (String)param.getParams()[0];
        String configLikeUrl = SyvolorConfig.getFacebookLikeUrl(context);
        if (!TextUtils.isEmpty(configLikeUrl)){
            likeUrl = configLikeUrl;
        }

        if (TextUtils.isEmpty(likeUrl)){
            Toast.makeText(context, "FaceBook LikeUrl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        // The preference key is the URL itself; a true value stored under it yields code 14.
        if (PrefsUtil.getDefaultBoolean(context,likeUrl,false)){
            listener.onFaceBookLikeCallBack(14);
            return;
        }

        if (PackageUtil2.getInstalledPackageInfo(context, "com.facebook.katana") == null) {
            listener.onFaceBookLikeCallBack(13);
            return;
        }

        CustomerServiceActivity.openService(context, 3,  "", likeUrl);
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Exactly two params are accepted, matching the URL and listener read by index.
        return (param.getParams().length==2);
    }
}

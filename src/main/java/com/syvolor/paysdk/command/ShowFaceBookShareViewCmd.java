/*
 * Opens a Facebook share with a link, picture URL, name and description, after checks that can
 * each end the command. A missing listener or any empty share field shows a toast. Sharing being
 * disabled, a share within the configured interval, or no Facebook app each report a code to the
 * listener. Slots 0 to 3 hold the four strings and slot 4 the listener, and each non-empty config
 * value from SyvolorConfig overrides its own slot.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.paysdk.CustomerServiceActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.FaceBookShareCallbaskListener;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;

public class ShowFaceBookShareViewCmd extends IComandImpl {

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {

        Context context = param.getContext();

        SdkCallbackManager.setShareListener((FaceBookShareCallbaskListener) param.getParams()[4]);
        FaceBookShareCallbaskListener listener = SdkCallbackManager.getShareListener();
        if (listener==null){
            Toast.makeText(context, "FaceBook ShareCallBack is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!SyvolorConfig.getIsFacebookShareEnable(context)){
            listener.onFaceBookShareCallBack(17);
            return;
        }

        // The last share time is read from LastTimeFBShare, where 0 means none is recorded and the
        // interval check is skipped. Example: with an interval of 60000 ms and a share stored
        // 30000 ms ago, 30000 < 60000 gives code 18; once 60000 ms or more have passed, the share
        // proceeds.
        long lastTime = PrefsUtil.getDefaultLongWithDefault(context, "LastTimeFBShare", 0L);
        long interval = SyvolorConfig.getFbShareInterval(context);
        if (lastTime>0 && System.currentTimeMillis()-lastTime<interval){
            listener.onFaceBookShareCallBack(18);
            return;
        }

        String shareLink = (String)param.getParams()[0];
        String sharePicUrl = (String)param.getParams()[1];
        String shareName = (String)param.getParams()[2];
        String shareDesc = (String)param.getParams()[3];

        String configLink = SyvolorConfig.getFbShareLink(param.getContext());
        String configPic = SyvolorConfig.getFbSharePicUrl(param.getContext());
        String configName = SyvolorConfig.getFbShareName(param.getContext());
        String configDesc = SyvolorConfig.getFbShareDesc(param.getContext());

        // Overrides apply per field, so a config link can combine with the caller's picture, name
        // and description.
        if (!TextUtils.isEmpty(configLink)){
            shareLink = configLink;
        }
        if (!TextUtils.isEmpty(configPic)){
            sharePicUrl = configPic;
        }
        if (!TextUtils.isEmpty(configName)){
            shareName = configName;
        }
        if (!TextUtils.isEmpty(configDesc)){
            shareDesc = configDesc;
        }

        // The empty checks run after the overrides, so a field that is empty in both sources
        // blocks the share.
        if (TextUtils.isEmpty(shareLink)){
            Toast.makeText(context, "FaceBook link is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(sharePicUrl)){
            Toast.makeText(context, "FaceBook picurl is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(shareName)){
            Toast.makeText(context, "FaceBook name is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(shareDesc)){
            Toast.makeText(context, "FaceBook description is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (PackageUtil2.getInstalledPackageInfo(context, "com.facebook.katana") == null) {
            listener.onFaceBookShareCallBack(13);
            return;
        }

        CustomerServiceActivity.shareToFacebook(context,shareLink,sharePicUrl,shareName,shareDesc);
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Exactly five params are required, matching the four strings and the listener read by
        // index.
        return (param.getParams().length==5);
    }
}

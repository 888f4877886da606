/*
 * Buoy menu entry that opens a web payment page in the SDK web view. canShow returns the flag that
 * initConfiguration reads once from config. A click closes the buoy detail panel and builds a URL
 * from the config's cpid and game id, the package name and the app label. With a stored role name,
 * the payment page opens with server and role parameters. Without one, the login page opens
 * instead and carries the configured redirect URL.
 */
package com.syvolor.paysdk.buoy.optimation.items;

import android.content.Context;
import android.view.View;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.BaseBuoyItem;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ItemWebPay extends BaseBuoyItem {
    public ItemWebPay(String res_name) {
        super(res_name);
    }

    /**
     * canShow reports false until initConfiguration has run.
     */
    boolean canShow = false;

    @Override
    public void initConfiguration(Context context) {
        canShow = SyvolorConfig.getBuoyWebpayEnabled(context);
    }

    @Override
    public boolean canShow() {
        return canShow;
    }

    @Override
    public boolean hasRedPoint() {
        return false;
    }

    @Override
    protected void afterInitView(Context context, View root) {

    }

    @Override
    public void setShowState(Context context, boolean show) {
        if (show) {
            // GONE rather than INVISIBLE, so a hidden item takes no space in the buoy layout.
            baseView.setVisibility(View.VISIBLE);
        } else {
            baseView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(Context context) {
        try {
            // A failure to close the detail panel is ignored so the page still opens.
            BuoyViewManager.getInstance().closeDetail();
        } catch (Exception e) {
        }
        String cpid = PaySdkConfig.getInstance(context).getCpidForLog();
        String gameid = PaySdkConfig.getInstance(context).getGameIdForLog();
        String noLoginEntry = SyvolorConfig.getBuoyWebpayRedirectUrl(context);
        String mPkgName = context.getPackageName();
        // Only the app label is URL-encoded here; cpid, game id and package name are appended as
        // they are, e.g. a label "My Game" becomes gn=My+Game.
        String UrlStr = UrlConfig.getWebPayHost() + "pay/payinfo?cpid=" + cpid + "&gameid=" + gameid
                + "&pn=" + mPkgName + "&gn=" + encodeParam(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        // a known role name means the player is logged in
        boolean isLogined = !StringUtil.isBlank(SyvolorAccountManager.getInstance(context).getCurrentRoleName(context));
        if (isLogined) {
            AccountInfo mAccountInfo = SyvolorAccountManager.getInstance(context).getCurrentAccount();
            UrlStr += "&serverid=" + SyvolorAccountManager.getInstance(context).getCurrentServerID(context)
                    + "&roleId=" + mAccountInfo.getGameUid()
                    + "&roleName=" + encodeParam(SyvolorAccountManager.getInstance(context).getCurrentRoleName(context));
            GamiWebviewActivity.startWebPage(context, UrlStr, 3993, false, null);
            LogUtil.d("webpay.UrlStr=" + UrlStr);
        } else {
            // open the login page, which redirects to the configured web pay url afterwards
            try {
                // Encoding keeps the redirect URL's own ? and & inside the single redirect
                // parameter; if encoding fails, noLoginEntry keeps the raw URL read above.
                noLoginEntry = URLEncoder.encode(SyvolorConfig.getBuoyWebpayRedirectUrl(context), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            GamiWebviewActivity.startWebPage(context, UrlConfig.getMLoginUrl() + "?cpid=" + cpid + "&gameid=" + gameid + "&redirect=" + noLoginEntry, 3843, true, null);
        }
    }

    /**
     * Returns the UTF-8 form encoding of value, or value unchanged if that encoding is rejected.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

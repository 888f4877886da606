/*
 * Reports package events to a task-list server in the background. dispatchPackageEvent packs a
 * package name and event type into an intent and starts the service class that
 * ActivityClassResolver returns, and onCreate caches the server URL. Each intent is then handled
 * on the IntentService worker thread, which gathers device fingerprint, app version and channel
 * headers plus the current account's game uid and session token, and sends them in one synchronous
 * request. Events that lack a type, package name, game uid or session token are dropped before any
 * request is made.
 */
package com.lanvevex.paysdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.lanvevex.common.model.FingerInfo;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.component.ActivityClassResolver;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class JPointSM_Service extends IntentService{

    private String serverUrl = null;

    public JPointSM_Service() {
        super("JPointSM_Service");
    }

    /**
     * The type is a small event code, with JPointIUReceiver using 2 for install and 3 for removal.
     * The extra keys "pkgName" and "type" must match the ones onHandleIntent reads.
     */
    public static void dispatchPackageEvent(Context context,String pkgName,int type){
        ActivityClassResolver.getInstance();
        Class<?> cls = ActivityClassResolver.resolveServiceClass(context,JPointSM_Service.class);
        Intent intent = new Intent(context,cls);
        intent.putExtra("pkgName",pkgName);
        intent.putExtra("type",type);

        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per service instance and reused for every intent this instance handles.
        serverUrl = UrlConfig.getTaskListUrl();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        LogUtil.d("JPointSM_Service.onHandleIntent 1");
        String pkgName = intent.getStringExtra("pkgName");
        // A missing type defaults to -1, which the check below treats as invalid, so the intent is
        // dropped.
        int type = intent.getIntExtra("type", -1);
        if (type < 0) {
            LogUtil.d("JPointSM_Service.onHandleIntent 11");
            return;
        }

        LogUtil.d("JPointSM_Service.onHandleIntent 2");
        List<Header> headers = new ArrayList<Header>();
        FingerInfo fingerInfo = FingerInfo.getFinger(JPointSM_Service.this);
        String uid = fingerInfo.getUid(this);

        final String gamePkg = this.getPackageName();
        // The game version code is fixed at "1" and the version name is empty. Only the shell
        // version code comes from PackageInfo.
        final String gameVC = Integer.toString(1);
        final String gameVN = "";
        PackageInfo pkgInfo = PackageUtil2.getInstalledPackageInfo(this, gamePkg);
        final String shellVC = pkgInfo.versionCode+"";
        // Shell and game package are the same value, this app's own package.
        final String shellPkg = gamePkg;
        final String shellChannel = PaySdkConfig.getInstance(this).getChannel(this);
        // The fingerprint JSON is encoded with StringCodec before it goes into a header.
        final String uInfo = StringCodec.encodeBytes(fingerInfo.toJson()
                .getBytes());
        headers.add(new BasicHeader("from", "paysdk"));
        headers.add(new BasicHeader("paysdk-uid", uid));
        headers.add(new BasicHeader("paysdk-uinfo", uInfo));
        headers.add(new BasicHeader("paysdk-api-version",
                "5.2.10.04"));
        headers.add(new BasicHeader("paysdk-game-pkg", gamePkg));
        headers.add(new BasicHeader("paysdk-game-vc", gameVC));
        headers.add(new BasicHeader("paysdk-game-vn", gameVN));
        headers.add(new BasicHeader("paysdk-shell-pkg", shellPkg));
        headers.add(new BasicHeader("paysdk-shell-vc", shellVC));
        headers.add(new BasicHeader("paysdk-shell-channel", shellChannel));

        ArrayList<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
        params.add(new BasicNameValuePair("action", "doaction"));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));

        AccountInfo accountInfo = SyvolorAccountManager.getInstance(
                JPointSM_Service.this)
                .getCurrentAccount();
        String gameUid = accountInfo.getGameUid();
        String sessionToken = accountInfo.getSessionToken();

        LogUtil.d("JPointSM_Service.onHandleIntent 3");
        // TextUtils.isEmpty treats null and "" alike, so a signed-out account or a missing package
        // extra ends the request here. The headers built above are then discarded.
        if(TextUtils.isEmpty(gameUid) || TextUtils.isEmpty(sessionToken) || TextUtils.isEmpty(pkgName)){
            LogUtil.e("gameuid or sessiontoken or pkgName is empty");
            return;
        }

        LogUtil.d("JPointSM_Service.onHandleIntent 4");
        params.add(new BasicNameValuePair("param", pkgName));
        params.add(new BasicNameValuePair("gameuid", gameUid));
        params.add(new BasicNameValuePair("sessiontoken", sessionToken));

        // A blocking call is acceptable here because onHandleIntent runs on the IntentService
        // worker thread. Caching is switched off for this request.
        HttpRequestBuilder.create(this,
                serverUrl,
                params,
                headers).setAsync(false).setCacheEnabled(false).execute();
        LogUtil.d("JPointSM_Service.onHandleIntent 7");
    }
}

/*
 * Claims a task's reward. run() collects account, server and role data into request parameters,
 * signs them, posts them to the reward URL and passes the parsed outcome to an ActionCallback. It
 * makes a blocking HTTP call, which is why InviteClickListener starts it on a new thread, and it
 * hides the loading indicator that listener showed.
 */
package com.syvolor.activity.task;

import android.content.Context;

import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class InviteSubmitTask implements Runnable {
    final TaskInfo taskInfo;
    final Context context;
    final InviteAchievementDialog.ActionCallback callback;

    InviteSubmitTask(TaskInfo rs, Context cxt, InviteAchievementDialog.ActionCallback l) {
        this.taskInfo = rs;
        this.context = cxt;
        this.callback = l;
    }

    @Override
    public void run() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String serverId = SyvolorAccountManager.getInstance(context).getCurrentServerID(context);
        String gameuid = SyvolorAccountManager.getInstance(context).getCurrentGameUid(context);
        String currentToken = SyvolorAccountManager.getInstance(context).getCurrentAccount().getSessionToken();
        SignUtils.md5Short(serverId, gameuid, currentToken);
        nvps.add(new BasicNameValuePair("cpid", PaySdkConfig.getInstance(context).getCpidForLog()));
        nvps.add(new BasicNameValuePair("gameid", PaySdkConfig.getInstance(context).getGameIdForLog()));
        nvps.add(new BasicNameValuePair("gameuid", gameuid));
        // flag is fixed at 1 here, while requestData sends the dialog type as its flag.
        nvps.add(new BasicNameValuePair("flag", "1"));
        nvps.add(new BasicNameValuePair("taskid", taskInfo.taskId));

        nvps.add(new BasicNameValuePair("sessionToken", currentToken));
        nvps.add(new BasicNameValuePair("serverid", serverId));

        // The timestamp is the millisecond clock followed by a six-digit random suffix.
        // nextInt(100000) gives 0 to 99999 and the check then adds 100000, so the suffix falls in
        // 100000 to 199999; for example, 4237 becomes 104237 and is appended to the millis string.
        String timestamp = String.valueOf(System.currentTimeMillis());
        Random r = new Random();
        int tail = r.nextInt(100000);
        if (tail < 100000) {
            tail += 100000;
        }
        String tails = String.valueOf(tail);

        String fulltimestamp = timestamp + tails;
        nvps.add(new BasicNameValuePair("timestamp", fulltimestamp));
        nvps.add(new BasicNameValuePair("servername", SyvolorAccountManager.getInstance(context)
                .getCurrentServerName(context)));
        nvps.add(new BasicNameValuePair("roleid", SyvolorAccountManager.getInstance(context)
                .getCurrentRoleIDUseGameUidInplace(context)));
        nvps.add(new BasicNameValuePair("rolename", SyvolorAccountManager.getInstance(context).getCurrentRoleName(
                context)));
        nvps.add(new BasicNameValuePair("rolelevel", SyvolorAccountManager.getInstance(context).getCurrentRoleLevel(
                context)));

        String key = "YOUR_SIGN_KEY";
        // The key pair is handed to signParams together with the parameter list, after every
        // parameter has been added.
        SignUtils.signParams(nvps, new BasicNameValuePair("key", key));
        List<Header> headers = HeaderManager.instance.getHeaders();
        String url = UrlConfig.achievementRewardUrl();
        String response = HttpRequestBuilder.create(context, url, nvps, headers).setRetry(false).setCache(false)
                .execute();
        // Loading is hidden as soon as the request returns, before success or error is reported.
        DialogHelper.dismissLoading();
        // parseResponse decides between success and failure. On error, the server's code and
        // message are passed to the callback, and InviteClickListener uses them to pick which
        // message to show.
        SignUtils.parseResponse(response, new SignUtils.ResultCallback() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess();

            }

            @Override
            public void onError(String data, int errorCode, String info) {
                callback.onError(errorCode, info);
            }
        });
    }
}

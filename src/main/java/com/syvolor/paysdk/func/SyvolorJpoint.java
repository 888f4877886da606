/*
 * Opens the free J-point task list in a web page. Once the player id and session token are both
 * present, it builds form parameters asking for the first page of the list and hands them, with
 * the task-list URL and the cancelable flag, to `GamiJPointActivity.openPayPage`.
 */
package com.syvolor.paysdk.func;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiJPointActivity;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.stone.endpoints.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class SyvolorJpoint {
    /**
     * 打开免费J点任务列表界面
     *
     * @param context
     * @param aGameuid       游戏玩家id，必须
     * @param aSessiontoken  session标示，必须
     * @param cancelable     传给页面的可取消标志
     * @param aMega_coe_Kind 作为 origin 参数提交
     */
    public static void showFreeJPoint(final Context context, final String aGameuid, final String aSessiontoken, final boolean cancelable, final String aMega_coe_Kind) {
        LogUtil.d("SyvolorJpoint.showFreeJPoint 1");
        // `TextUtils.isEmpty` treats null as empty, so a missing id or token only logs an error
        // and nothing opens.
        if (TextUtils.isEmpty(aGameuid) || TextUtils.isEmpty(aSessiontoken)) {
            LogUtil.e("gameuid或者sessiontoken为空，无法进入免费J点");
            return;
        }
        LogUtil.d("SyvolorJpoint.showFreeJPoint 2");
        final String requrl = UrlConfig.getTaskListUrl();
        final List<NameValuePair> dataPairs = new ArrayList<NameValuePair>();
        // Requests a list action for page number 0 with page size 10.
        dataPairs.add(new BasicNameValuePair("action", "list"));
        dataPairs.add(new BasicNameValuePair("pn", "0"));
        dataPairs.add(new BasicNameValuePair("psize", "10"));
        dataPairs.add(new BasicNameValuePair("gameuid", aGameuid));
        dataPairs.add(new BasicNameValuePair("sessiontoken", aSessiontoken));
        // Unlike the id and token, the origin value is not checked and is sent even when null or
        // empty.
        dataPairs.add(new BasicNameValuePair("origin", aMega_coe_Kind));
        LogUtil.d("SyvolorJpoint.showFreeJPoint 3");
        // Both callback methods are empty, so opening and closing the page triggers nothing here.
        GamiJPointActivity.openPayPage(context, requrl, dataPairs, cancelable, new WebviewCallback() {
            @Override
            public final void onClose() {
            }

            @Override
            public final void onOpen() {
            }
        });
        LogUtil.d("SyvolorJpoint.showFreeJPoint 4");
    }
}

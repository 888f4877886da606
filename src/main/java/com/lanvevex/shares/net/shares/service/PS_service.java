package com.lanvevex.shares.net.shares.service;

import android.app.IntentService;
import android.content.Intent;

import com.lanvevex.common.util.LogUtil;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.bridge.LocalPushManager;
import com.syvolor.paysdk.livechat.LiveChatManager;

import java.util.HashMap;

/**
 * The SDK's background service, started by the PendingIntents LocalPushManager gives the alarm
 * manager and the notification: "pushLocalNotification" shows the scheduled local notification,
 * "localNotificationClick" reports the click and opens the game, "com.intent.livechat" (the
 * live chat poll LiveChatManager schedules) pulls new support messages.
 */
public class PS_service extends IntentService {

    public PS_service() {
        super("PS_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (intent.getBooleanExtra("pushLocalNotification", false)) {
                LocalPushManager.getInstance(this).showNotification(intent);
            } else if (intent.getBooleanExtra("localNotificationClick", false)) {
                HashMap<String, Object> rptMap = new HashMap<String, Object>();
                rptMap.put("messageId", intent.getStringExtra("messageId"));
                rptMap.put("groupId", intent.getIntExtra("groupId", 0));
                rptMap.put("title", intent.getStringExtra("title"));
                AnalyticsReporter.getInstance().reportEvent(this, LocalPushManager.actionClickNotification, rptMap);
                LocalPushManager.getInstance(this).launchApp();
            } else if (intent.getBooleanExtra("com.intent.livechat", false)) {
                LiveChatManager.checkNewMessages(this);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}

package com.syvolor.paysdk.command;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.model.LocalPushInfo;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.bridge.LocalPushManager;

import java.util.HashMap;

/**
 * Local notifications. [LocalPushInfo] schedules one (LocalPushManager.scheduleAlarm; PS_service
 * shows it when the alarm fires). [Integer notificationId, String messageId, Boolean cancelNotice]
 * cancels the alarm of that message and, with cancelNotice (default true), its shown notification.
 * Any failure is reported as a command error event and not thrown.
 */
public class LocalPushCmd extends IComandImpl {

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return param.getParams() != null && param.getParams().length > 0;
    }

    @Override
    public void doInvoke(InvokeParam param) {
        Object[] params = param.getParams();
        HashMap<String, Object> rptMap = new HashMap<String, Object>();
        try {
            LocalPushManager manager = LocalPushManager.getInstance(param.getContext());
            if (params[0] instanceof LocalPushInfo) {
                LocalPushInfo info = (LocalPushInfo) params[0];
                rptMap.put("messageId", info.getMessageId());
                rptMap.put("groupId", info.getGroupId());
                rptMap.put("title", info.getTitle());
                rptMap.put("startTime", info.getStartTime());
                AnalyticsReporter.getInstance().reportEvent(param.getContext(), LocalPushManager.actionPushNotification, rptMap);
                manager.scheduleAlarm(info);
            } else {
                int notificationId = (Integer) params[0];
                String messageId = (String) params[1];
                boolean cancelNotice = params.length < 3 || (Boolean) params[2];
                rptMap.put("notificationId", notificationId);
                rptMap.put("msgId", messageId);
                AnalyticsReporter.getInstance().reportEvent(param.getContext(), LocalPushManager.actionStopNotification, rptMap);
                manager.cancelNotification(notificationId, messageId, cancelNotice);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            rptMap.put("error", String.valueOf(e));
            AnalyticsReporter.getInstance().reportEvent(param.getContext(), LocalPushManager.actionCmdErrNotification, rptMap);
        }
    }

    @Override
    public Object returnValue(String key, Object... params) {
        return null;
    }
}

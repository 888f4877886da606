/*
 * Schedules, shows and cancels local notifications using AlarmManager alarms that carry a
 * JSON-serialized LocalPushInfo to a resolved service class. scheduleAlarm stores a repeat count
 * in preferences and sets the alarm. showNotification takes the fired intent, decrements that
 * count, caches the info in a preference-backed map and posts one notification per group; once the
 * count is used up it cancels the alarm instead. rescheduleAll re-arms alarms from the cached map
 * with their remaining counts. Alarm request codes, repeat-count keys and notification ids all
 * come from buildRequestCode, so every method must derive them the same way to find the same
 * alarm. Cancel, show and failure events are reported through AnalyticsReporter.
 */
package com.syvolor.bridge;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.http.image.ImageLoader;
import com.lanvevex.paysdk.model.LocalPushInfo;
import com.lanvevex.shares.net.shares.service.PS_service;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.component.ActivityClassResolver;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

public class LocalPushManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile LocalPushManager instance;
    private Context context;
    private AlarmManager alarmManager;

    /**
     * Static and shared with the static helpers; saveMap and loadMap create it lazily if it is
     * still null.
     */
    private static com.google.gson.Gson gson;
    /**
     * In-memory copy of the map persisted under prefMapKey, keyed by String.valueOf(alarm request
     * code); only showNotification adds entries, when it displays a message that still has repeats
     * left.
     */
    private static HashMap<String, LocalPushInfo> pushInfoMap;
    public static String actionPushNotification = "SDK_localPushNotification";//本地推送注册事件
    public static String actionShowNotification = "SDK_showLocalNotification";//本地推送展示通知事件
    public static String actionClickNotification = "SDK_clickLocalNotification";//本地推送点击通知事件
    public static String actionStopNotification = "SDK_stopLocalNotification";//本地推送通知关闭事件
    public static String actionCmdErrNotification = "SDK_cmdErrLocalNotification";//本地推送命令错误 事件
    public static String actionCmdErrCancelNotification = "SDK_cmdErrCancelLocalNotification";//本地推送命令错误 事件
    public static String actionCancelNotification = "SDK_CancelLocalNotification";//本地推送取消通知事件
    public static String actionStartPolling = "SDK_startLocalPolling";//本地推送开始监听事件
    public static String actionShowNotificationFail = "SDK_showLocalNotificationFail";//本地推送展示通知失败事件
    public static String prefMapKey = "local_push_map_key";

    /**
     * Color.WHITE is opaque, so this is 255 and serves as the full-scale value in the
     * grey-to-alpha conversion.
     */
    private static final int maxAlpha = Color.alpha(Color.WHITE);
    /**
     * These three reflective handles stay null below API 23 or when lookup fails, and
     * showNotification then keeps the resource small icon.
     */
    private   Method createIconMethod = null;
    private   Class<?> iconClass = null;
    private Method setSmallIconMethod = null;

    private LocalPushManager(Context context) {
        this.context = context;
        gson = new  com.google.gson.Gson();
        // Restores entries saved by an earlier process so repeat bookkeeping survives restarts; an
        // absent or unreadable entry yields null, hence the fallback below.
        pushInfoMap = loadMap(context);
        if (pushInfoMap == null) {
            pushInfoMap = new HashMap<>();
        }
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= 23 ) {
            try {
                // Icon.createWithBitmap is static, so invoking it later ignores the receiver;
                // Builder.setSmallIcon(Icon) lets a bitmap replace the application icon resource.
                this.iconClass = Class.forName("android.graphics.drawable.Icon");
                this.createIconMethod =  this.iconClass.getDeclaredMethod("createWithBitmap", Bitmap.class);
                this.createIconMethod.setAccessible(true);
                this.setSmallIconMethod = Notification.Builder.class.getDeclaredMethod("setSmallIcon", iconClass);
                this.setSmallIconMethod.setAccessible(true);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Throws on a null context rather than returning null, so callers must handle the checked
     * Exception.
     */
    public static LocalPushManager getInstance(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context null");
        }
        if (instance == null) {
            synchronized (LocalPushManager.class) {
                if (instance == null) {
                    // Keeps only the application context, so an Activity passed in is not retained
                    // by the singleton.
                    instance = new LocalPushManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 设置本地推送
     */
    public final void scheduleAlarm(LocalPushInfo localPushInfo) {
        // Both startTime and timeInterval are in seconds and are multiplied by 1000. startTime is
        // a delay from now, not an absolute time. Example: startTime 60, timeInterval 3600, repeat
        // 3 sets a repeating alarm that first fires 60000 ms from now and then every 3600000 ms.
        Log.d("localPush", "------------pushLocalNotification---------");
        ActivityClassResolver.getInstance();
        Intent intent = new Intent(context, ActivityClassResolver.resolveServiceClass(this.context, PS_service.class));
        intent.putExtra("pushLocalNotification", true);
        String json = toJson(localPushInfo);
        // Blank JSON means the info was null or could not be serialized; returning here also keeps
        // the getters below from being called on null.
        if (StringUtil.isBlank(json)) {
            return;
        }
        intent.putExtra("localPushInfo", json);
        int groupId = localPushInfo.getGroupId();
        String messageId = localPushInfo.getMessageId();
        // Hash of "groupId:messageId"; it names this alarm's repeat-count preference and is the
        // PendingIntent request code cancelNotification must reproduce.
        int requestCode = buildRequestCode(groupId, messageId);

        //保存重复推送次数
        PrefsUtil.putDefaultInt(context, "alarm_repeat_" + requestCode, localPushInfo.getRepeat());

        long startTime = localPushInfo.getStartTime();
        int repeat = localPushInfo.getRepeat();
        long timeInterval = localPushInfo.getTimeInterval();
        int notifyId = localPushInfo.getGroupId();
        String msgId = localPushInfo.getMessageId();
        Log.d("localPush", "-------------setAlarm------------startTime=" + startTime + ",timeInterval=" + timeInterval);
        int alarmId = buildRequestCode(notifyId, msgId);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so rescheduling the same group and message overwrites the earlier payload.
        PendingIntent pending = PendingIntent.getService(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // A repeating alarm is used only when there is an interval and more than one display;
        // otherwise a single alarm fires once. setExact is used from API 19, where plain set may
        // be deferred.
        if (timeInterval > 0 && repeat > 1) {
            LogUtil.d("localPush -------------setAlarm------------ 0");
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime * 1000, timeInterval * 1000, pending);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                LogUtil.d("localPush -------------setAlarm------------ 1");
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime * 1000, pending);
            } else {
                LogUtil.d("localPush -------------setAlarm------------ 0");
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startTime * 1000, pending);
            }
        }

    }

    /**
     * Removes the pending alarm for a group and message and, when cancelNotice is true, also the
     * shown notification if it belongs to that message.
     */
    public final void cancelNotification(int notificationId, String messageId, boolean cancelNotice) {
        //上报取消通知事件
        try {
            HashMap<String, Object> rptMap = new HashMap<>();
            rptMap.put("notificationId", notificationId);
            rptMap.put("msgId", messageId);
            rptMap.put("cancelNotice", cancelNotice);
            AnalyticsReporter.getInstance().reportEvent(context, actionCancelNotification, rptMap);
        } catch (Exception ignore) {
        }
        try {
            Log.d("localPush", "-------------stopLocalNotification:---------------");
            // Same request code and target class as scheduleAlarm, so the PendingIntent built here
            // matches the scheduled one. AlarmManager compares intents without their extras, so
            // the different extras here do not stop the match.
            int alarmId = buildRequestCode(notificationId, messageId);
            ActivityClassResolver.getInstance();
            Intent intent = new Intent(context, ActivityClassResolver.resolveServiceClass(this.context, PS_service.class));
            intent.putExtra("stopLocalNotification", true);
            intent.putExtra("notificationId", notificationId);
            intent.putExtra("messageId", messageId);
            PendingIntent pending = PendingIntent.getService(context, alarmId, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            if (pending == null) {
                throw new Exception("pendingIntent is null-notificationId:" + notificationId + "--messageId:" + messageId);
            }
            alarmManager.cancel(pending);

            if (cancelNotice) { //是否取消已经展示的消息(当存在已展示未消失)
                Log.d("localPush", "--------------stopLocalNotify------------------");
                // showNotification records the last displayed messageId per group under this key,
                // so a stale cancel for an older message leaves a newer notification alone.
                String presetMsgId = PrefsUtil.getString(context, "local_push_pref", String.valueOf(notificationId), "");
                LogUtil.d("localPush--------------stopLocalNotify------------------" + presetMsgId + " notificationId:" + notificationId + " messageId:" + messageId);
                //仅当当前展示的是该消息时才取消通知
                if (presetMsgId.equals(messageId)) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // A null messageId gives the per-group notification id used in
                    // showNotification, e.g. group 5 hashes "5:null".
                    notificationManager.cancel(buildRequestCode(notificationId, null));
                }
            }
        } catch (Exception e) {
            // Any failure while cancelling is reported instead of thrown, so callers such as
            // showNotification keep running.
            try {
                HashMap<String, Object> rptMap = new HashMap<>();
                rptMap.put("notificationId", notificationId);
                rptMap.put("msgId", messageId);
                rptMap.put("error", e.getMessage());
                rptMap.put("cancelNotice", cancelNotice);
                AnalyticsReporter.getInstance().reportEvent(context, actionCmdErrCancelNotification, rptMap);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Example: group 5 with message "a" hashes "5:a"; passing null hashes "5:null", which is the
     * shared notification id for group 5.
     */
    private static int buildRequestCode(int notificationId, String messageId) {
        return (String.valueOf(notificationId) + ":" + messageId).hashCode();
    }


    /**
     * Trace for a repeating alarm with repeat 3: the first three firings see 3, 2 and 1, each
     * displays and stores 2, 1 and 0; the fourth sees 0, removes the map entry and cancels the
     * alarm without displaying.
     */
    public final void showNotification(Intent intent) {
        String json = intent.getStringExtra("localPushInfo");
        if (StringUtil.isBlank(json)) {
            return;
        }
        LocalPushInfo localPushInfo = fromJson(json);
        if (localPushInfo == null) {
            return;
        }
        Log.d("localPush", "----------showLocalNofity_pre-------- + title=" + localPushInfo.getTitle());
        int notifyId = localPushInfo.getGroupId();
        String msgId = localPushInfo.getMessageId();
        // Recorded before the repeat check, so cancelNotification's comparison reflects the latest
        // message that fired for this group.
        PrefsUtil.putString(context, "local_push_pref", String.valueOf(notifyId), msgId);

        int alarmId = buildRequestCode(notifyId, msgId);
        int repeat = PrefsUtil.getDefaultInt(context, "alarm_repeat_" + alarmId, 0);
        Log.d("localPush", "showLocalNotifyPre-----repeat=" + repeat);
        if (repeat <= 0) {
            //删除本地map中对应的告警存储信息
            if (!pushInfoMap.isEmpty() && pushInfoMap.containsKey(String.valueOf(alarmId))) {
                pushInfoMap.remove(String.valueOf(alarmId));
                //重新保存缓存到prefence
                saveMap(context, pushInfoMap);
            }
            //取消对应的告警
            cancelNotification(notifyId, msgId, false);
        } else {
            --repeat;
            Log.d("localPush", "showLocalNotifyPre--------repeat=" + repeat);
            // Stores the info even for the final display, where the stored count will be 0 and
            // rescheduleAll skips it.
            pushInfoMap.put(String.valueOf(alarmId), localPushInfo);
            //保存缓存到prefence
            saveMap(context, pushInfoMap);
            Log.d("localPush", "--------------showLocalNotify_content-----------------------");
            ActivityClassResolver.getInstance();
            Intent resultIntent = new Intent(context, ActivityClassResolver.resolveServiceClass(this.context, PS_service.class));
            int groupId = localPushInfo.getGroupId();
            String messageId = localPushInfo.getMessageId();

            HashMap<String, Object> rptMap = new HashMap<>();
            rptMap.put("messageId", messageId);
            rptMap.put("groupId", groupId);
            rptMap.put("title", localPushInfo.getTitle());

            localPushInfo.getStartTime();
            String title = localPushInfo.getTitle();
            String content = localPushInfo.getBody();
            String postId = localPushInfo.getMessageId();
            resultIntent.putExtra("localNotificationClick", true);
            resultIntent.putExtra("title", title);
            resultIntent.putExtra("messageId", postId);
            resultIntent.putExtra("groupId", localPushInfo.getGroupId());
            // Request code is the group id and FLAG_CANCEL_CURRENT replaces the previous click
            // intent, so tapping a group's notification delivers the latest message's extras.
            PendingIntent pendingIntent = PendingIntent.getService(this.context, localPushInfo.getGroupId(), resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            int smallIcon = android.R.drawable.ic_dialog_info;
            // Falls back to the system info icon when the package lookup fails.
            try {
                smallIcon = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Bitmap bigIcon = null;
            // For each image a local file path wins over a URL; with neither set the image stays
            // null and is left out of the notification.
            if (!StringUtil.isEmpty(localPushInfo.getBigIconFilePath())) {
                bigIcon = BitmapFactory.decodeFile(localPushInfo.getBigIconFilePath());
            } else if (StringUtil.isEmpty(localPushInfo.getBigIconFilePath()) && !StringUtil.isEmpty(localPushInfo.getBigIconUrl())) {
                bigIcon = ImageLoader.load(this.context.getApplicationContext(), localPushInfo.getBigIconUrl()).getBitmap();
            }
            Bitmap smallIcon2 = null;
            if (!StringUtil.isEmpty(localPushInfo.getSmallIconFilePath())) {
                smallIcon2 = BitmapFactory.decodeFile(localPushInfo.getSmallIconFilePath());
            } else if (StringUtil.isEmpty(localPushInfo.getSmallIconFilePath()) && !StringUtil.isEmpty(localPushInfo.getSmallIconUrl())) {
                smallIcon2 = ImageLoader.load(this.context.getApplicationContext(), localPushInfo.getSmallIconUrl()).getBitmap();
            }
            Bitmap contentImage = null;
            if (!StringUtil.isEmpty(localPushInfo.getContentImageFilePath())) {
                contentImage = BitmapFactory.decodeFile(localPushInfo.getContentImageFilePath());
            } else if (StringUtil.isEmpty(localPushInfo.getContentImageFilePath()) && !StringUtil.isEmpty(localPushInfo.getContentImageUrl())) {
                contentImage = ImageLoader.load(this.context.getApplicationContext(), localPushInfo.getContentImageUrl()).getBitmap();
            }
            String notifyTitle = (title == null) ? "" : title;
            try {
                String notifyContent = (content == null) ? "" : content;
                Notification.Builder builder = new Notification.Builder(this.context)
                        .setContentTitle(notifyTitle)
                        .setContentText(notifyContent)
                        .setSmallIcon(smallIcon)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND);

                //通过反射用处理后的位图设置小图标
                if (smallIcon2 != null && setSmallIconMethod != null && createIconMethod != null && iconClass != null) {
                    Object icon = this.createIconMethod.invoke(this.iconClass, toSmallIconBitmap(smallIcon2));
                    this.setSmallIconMethod.invoke(builder, icon);
                }
                if (bigIcon != null) {
                    builder.setLargeIcon(bigIcon);
                }
                if (contentImage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //contentImage
                    Notification.BigPictureStyle notify = new Notification.BigPictureStyle();
                    notify.bigPicture(contentImage);
                    builder.setStyle(notify);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification notification = builder.build();
                    try {
                        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Per-group id, so a newer message in the same group replaces the visible
                        // one.
                        notificationManager.notify(buildRequestCode(localPushInfo.getGroupId(), null), notification);
                        AnalyticsReporter.getInstance().reportEvent(this.context, actionShowNotification, rptMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rptMap.put("resean", e.getMessage());
                        AnalyticsReporter.getInstance().reportEvent(this.context, actionShowNotificationFail, rptMap);
                    }
                } else {
                    // This branch omits the custom icons and big picture style built above.
                    Context appContext = this.context;
                    Notification notification = new Notification.Builder(appContext).setAutoCancel(true)
                            .setContentTitle(notifyTitle)
                            .setContentText(notifyContent)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(smallIcon)
                            .setWhen(System.currentTimeMillis())
                            .build();
                    try {
                        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(buildRequestCode(localPushInfo.getGroupId(), null), notification);
                        AnalyticsReporter.getInstance().reportEvent(this.context, actionShowNotification, rptMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rptMap.put("resean", e.getMessage());
                        AnalyticsReporter.getInstance().reportEvent(this.context, actionShowNotificationFail, rptMap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsReporter.getInstance().reportEvent(this.context, actionShowNotificationFail, rptMap);
            }
        }
        // Runs on both paths; on the zero path it rewrites the unchanged count.
        PrefsUtil.putDefaultInt(this.context, "alarm_repeat_" + alarmId, repeat);
    }

    /**
     * Maps each pixel to white with alpha = (255 - luma) * alpha / 255, luma using
     * 0.299/0.587/0.114 weights. Opaque black becomes 0xFFFFFFFF, opaque white becomes 0x00FFFFFF,
     * and black at alpha 128 becomes 0x80FFFFFF. If every non-transparent pixel has the same RGB,
     * the original pixels are kept unchanged.
     */
    private static Bitmap toSmallIconBitmap(Bitmap originalBitmap) {
        boolean hasMultipleColors = false;
        int imageSize = originalBitmap.getWidth() * originalBitmap.getHeight();
        int[] originalPixels = new int[imageSize];
        originalBitmap.getPixels(originalPixels, 0, originalBitmap.getWidth(), 0, 0,
                originalBitmap.getWidth(), originalBitmap.getHeight());
        int[] newPixels = new int[imageSize];

        Integer isAllWhite = null;
        for (int i = 0; i < imageSize; i++) {
            int currentColor = originalPixels[i];
            int currentAlpha = Color.alpha(currentColor);
            int currentGrey = maxAlpha - (Math.round(Color.red(currentColor) * 0.299f)
                    + Math.round(Color.green(currentColor) * 0.587f)
                    + Math.round(Color.blue(currentColor) * 0.114f));
            if (currentAlpha != 0) {
                if (isAllWhite == null) {
                    // First visible pixel's RGB becomes the reference; the alpha byte is masked
                    // off so differences in transparency alone do not count as a second color.
                    isAllWhite = currentColor & 0x00ffffff;
                } else if ((currentColor & 0x00ffffff) != isAllWhite) {
                    hasMultipleColors = true;
                }
            }
            // Shift binds looser than the arithmetic, so the scaled alpha, from 0 to 255, lands in
            // the top byte before OR-ing in white.
            newPixels[i] = (currentGrey * currentAlpha / maxAlpha << 24) | 0x00ffffff;
        }


        final Bitmap processedBitmap;
        if (hasMultipleColors) {
            processedBitmap = Bitmap.createBitmap(newPixels, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            processedBitmap = Bitmap.createBitmap(originalPixels, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return processedBitmap;
    }

    /**
     * Returns false when the package has no launcher entry.
     */
    public final boolean launchApp() {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        if (launchIntent == null) {
            Log.e("localPush", "Couldn't get app launch intent for campaign notification.");
            return false;
        }

        // NEW_TASK is required when starting an activity from the application context rather than
        // from an Activity.
        launchIntent.setFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setPackage(null);
        context.getApplicationContext().startActivity(launchIntent);
        return true;
    }

    /**
     * Returns an empty string on null input or serialization failure; scheduleAlarm treats a blank
     * result as a reason to skip scheduling.
     */
    private static String toJson(LocalPushInfo localPushInfo) {
        String r = "";
        if (localPushInfo == null) {
            LogUtil.e("toJson:localpushinfo is null");
            return r;
        }
        try {
            r = gson.toJson(localPushInfo);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return r;
    }

    /**
     * Returns null for blank input or malformed JSON, which makes showNotification return without
     * acting.
     */
    private static LocalPushInfo fromJson(String json) {
        LocalPushInfo localPushInfo = null;
        if (StringUtil.isBlank(json)) {
            LogUtil.e("fromJson:json is null");
            return localPushInfo;
        }
        try {
            localPushInfo = gson.fromJson(json, LocalPushInfo.class);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return localPushInfo;
    }

    /**
     * 重新设置告警推送信息
     *
     * @param from 触发来源
     */
    public final void rescheduleAll(String from) {
        try {
            HashMap<String, Object> rptMap = new HashMap<>();
            if (!TextUtils.isEmpty(from)) {
                rptMap.put("from", from);
            }

            HashMap<String, LocalPushInfo> pushInfoMap = loadMap(context);
            if (pushInfoMap != null && !pushInfoMap.isEmpty()) {
                Set<String> keySet = pushInfoMap.keySet();
                for (String key : keySet) {
                    LocalPushInfo pushInfo = pushInfoMap.get(key);
                    // An entry whose value deserialized as null would throw here and end the loop
                    // via the outer catch.
                    int alarmId = buildRequestCode(pushInfo.getGroupId(), pushInfo.getMessageId());
                    int repeat = PrefsUtil.getDefaultInt(context, "alarm_repeat_" + alarmId, 0);
                    if (repeat > 0){
                        LocalPushInfo pushInfoNew = LocalPushInfo.Builder.create().body(pushInfo.getBody()).groupId(pushInfo.getGroupId()).bigIconUrl(pushInfo.getBigIconUrl())
                                .messageId(pushInfo.getMessageId()).startTime(pushInfo.getStartTime()).bigIconPath(pushInfo.getBigIconFilePath()).smallIconUrl(pushInfo.getSmallIconUrl())
                                .smallIconFilePath(pushInfo.getSmallIconFilePath()).contentImageUrl(pushInfo.getContentImageUrl()).contentImagePath(pushInfo.getContentImageFilePath())
                                .repeat(repeat).timeInterval(pushInfo.getTimeInterval()).title(pushInfo.getTitle()).build();
                        // scheduleAlarm rewrites the repeat preference with the same remaining
                        // count and replaces any existing alarm with the same request code.
                        scheduleAlarm(pushInfoNew);
                    }else {
                        LogUtil.d( "alarmId" + alarmId + " is repeat is zero and alarmManager should not set");
                    }
                }

            }
        } catch (Exception e) {
            LogUtil.e("AB_Receiver-e2:" + e.toString());
        }
    }

    /**
     * 保存本地推送map到prefence
     */
    private static void saveMap(Context context, HashMap<String, LocalPushInfo> map) {
        try {
            if (gson == null) {
                gson = new  com.google.gson.Gson();
            }
            String json = gson.toJson(map, new com.google.gson.reflect.TypeToken<HashMap<String, LocalPushInfo>>() {
            }.getType());
            com.lanvevex.common.system.PrefsUtil.putString(context, "local_push_pref", prefMapKey, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null, not an empty map, for a missing, blank or unparsable entry, so every caller
     * checks for null.
     */
    private static HashMap<String, LocalPushInfo> loadMap(Context context) {
        try {
            if (gson == null) {
                gson = new  com.google.gson.Gson();
            }
            String json = PrefsUtil.getString(context, "local_push_pref", prefMapKey, "");
            return StringUtil.isBlank(json) ? null : (HashMap<String, LocalPushInfo>) gson.fromJson(json, new com.google.gson.reflect.TypeToken<HashMap<String, LocalPushInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}

/*
 * Posts and removes the live-chat notification that opens the chat web page. showNotification
 * points a PendingIntent at the resolved web view activity with the live-chat extra set. Both
 * methods use the fixed id 222, so a new notification replaces the previous one and a cancel
 * removes whichever one is showing.
 */
package com.syvolor.paysdk.livechat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.syvolor.paysdk.component.ActivityClassResolver;

public final class NotificationHelper {

	public static String lastTitle = null;
	public static String lastContent = null;
	public static int lastId = -1;
	public static String lastTag = null;

	public static void showNotification(Context context, String title, String content) {
		LogUtil.d("JCPCCSNotification.notify 1");
		NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
		Intent intent = new Intent();
		Class<?> activityCls = ActivityClassResolver.getInstance().resolveActivityClass(context, GamiWebviewActivity.class);
		intent.setClass(context, activityCls);
		intent.putExtra(GamiWebviewActivity.liveChatAction, true);
		// SINGLE_TOP lets an instance already at the top of the stack receive the intent instead
		// of stacking a new activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
		PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
		LogUtil.d("JCPCCSNotification.notify 2");
		LogUtil.d("JCPCCSNotification.notify 21");

		// Content falls back to a string resource, with an empty default, when null is passed; the
		// small icon is the application's icon.
		Notification notification = new NotificationCompat.Builder(context.getApplicationContext())
		.setContentTitle(title)
		.setDefaults(Notification.DEFAULT_ALL)
		.setContentText(content != null ? content : ResourceUtil2.getString(context, "witchsplay_service_nolify_content", ""))
		.setContentIntent(pi)
		.setSmallIcon(context.getApplicationInfo().icon)
		.setAutoCancel(true).build();
		// Auto-cancel removes this notification when it is tapped.
		notificationManager.notify(222, notification);
		LogUtil.d("JCPCCSNotification.notify 3");
		lastId = -1;
		lastTag = null;
	}

	/**
	 * cancel notification after enters livechat page
	 * @param context context used to get the notification service
	 */
	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
		notificationManager.cancel(222);
	}
}

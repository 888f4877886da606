/*
 * Builds and posts status-bar notifications through NotificationCompat. Each call picks a launch
 * intent from the two supplied, wraps it in a PendingIntent whose request code is the notification
 * id, and posts under that id. When the caller passes an id of 0 or less, the id comes from a
 * shared counter. The image variant inflates the built notification's content layout to find a
 * target ImageView and sets the bitmap on it before posting.
 */
package com.lanvevex.common.system;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public final class NotificationHelper {

	/**
	 * Seed for ids used when a caller passes id <= 0. Each such call takes the current value and
	 * then increments it.
	 */
	static int nextNotificationId = (int)System.currentTimeMillis();
    
    public static int showNotificationWithImage(Context context, Bitmap splashBmp, int id, String title, String desc, long timeout, Intent data1, Intent data2) {
        if (id <= 0)
            id = nextNotificationId++;
        if (data1 == null)
            data1 = new Intent();

        if (timeout <= 0)
            System.currentTimeMillis();

        PendingIntent contentIntent = null;
        String url = data1.getDataString();
        
        // data2 is used only when data1's data string starts with "http". Otherwise data1 itself
        // becomes the launch intent, for example when it has no data or carries a market: URI.
        if (url == null || !url.startsWith("http"))
            data2 = data1;

        // setFlags discards any flags the caller already put on the intent before these two are
        // applied.
        data2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        data2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The request code is the notification id; a live PendingIntent with the same id is
        // updated with the current extras.
        contentIntent = PendingIntent.getActivity(context, id, data2, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

        // 设置标题、内容、启动意图
        builder.setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentTitle(title).setContentText(desc)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(contentIntent);

        Notification notification = builder.build();

        // 替换动态图片
        int imgId = notification.contentView != null ? getLayoutImageViewId(context, notification.contentView.getLayoutId()) : 0;
        if (imgId > 0) {
            RemoteViews customNotification = notification.contentView;
            if (splashBmp != null) {
                customNotification.setImageViewBitmap(imgId, splashBmp);
            }
        }

        // Notifying with an id that is already shown replaces that notification.
        manager.notify(id, notification);

        return id;
    }

	/**
	 * Handles intents and the PendingIntent like showNotificationWithImage but skips the image
	 * step. Returns the id used, so callers can update or cancel the notification.
	 */
	public static int showNotification(Context context, int id, String title, String desc, long timeout, Intent data1, Intent data2) {
		if (id <= 0)
			id = nextNotificationId++;
		if (data1 == null)
			data1 = new Intent();

		if (timeout <= 0)
			System.currentTimeMillis();

		PendingIntent contentIntent = null;
		String url = data1.getDataString();

		if (url == null || !url.startsWith("http"))
			data2 = data1;

		data2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		data2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		contentIntent = PendingIntent.getActivity(context, id, data2, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

		// 设置标题、内容、启动意图
		builder.setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentTitle(title).setContentText(desc)
                .setSmallIcon(context.getApplicationInfo().icon)
				.setContentIntent(contentIntent);

		Notification notification = builder.build();

		manager.notify(id, notification);

		return id;
	}
	
	   /**
     * 找layout中的ImageView，返回第一个可见的带ID的ImageView的ID 
     */
    public static int getLayoutImageViewId(Context context, int layoutResId) {
        // Scans ImageViews in depth-first order and stops at the first one that is visible with a
        // positive id. id is reset to 0 after each rejected view, so the result is 0 when none
        // qualifies. Example: an ImageView without an id (-1) followed by a visible one with id 42
        // gives 42.
        int id = 0;
        // The cast requires the layout's root view to be a ViewGroup.
        ViewGroup root = (ViewGroup)ViewGroup.inflate(context, layoutResId, null);

        List<ImageView> imageViews = new ArrayList<ImageView>();
        collectImageViews(root, imageViews);
        for (ImageView iv : imageViews) {
            id = iv.getId();
            if (id > 0 && iv.getVisibility() == View.VISIBLE)
                break;
            id = 0;
        }

        return id;
    }

    /**
     * Pre-order walk that adds every ImageView, including subclasses, and descends into each
     * ViewGroup child.
     */
    private static void collectImageViews(View root, List<ImageView> result) {
        if (root == null)
            return;

        if (root instanceof ImageView)
            result.add((ImageView)root);
        else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)root;
            for (int i = 0, c = vg.getChildCount(); i < c; i++)
                collectImageViews(vg.getChildAt(i), result);
        }
    }

}

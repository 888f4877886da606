/*
 * Posts status-bar notifications through NotificationCompat; tapping one opens an activity via a
 * PendingIntent. Both full notify overloads follow the same flow: pick an id, default the intent
 * and time, swap in httpIntent when the click data starts with "http", then build and post. The
 * Bitmap overload also inflates the built notification's content layout to find an icon ImageView
 * for the bitmap. globalNotifyCation is a shared counter that supplies ids when the caller passes
 * none.
 */
package com.syvolor.common.util;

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

public class NotificationUtil {
    /**
     * Seeded with the current time cast to int, which keeps only the low 32 bits and can be
     * negative; each auto-assigned id takes the current value and then increments it.
     */
    static int globalNotifyCation = (int) System.currentTimeMillis();

    /**
     * 消息发送
     */
    public static int notify(Context context, Bitmap iconBitmap, int notifyid, String tickText, String title,
                             String notifyContent, long when, Intent intent, Intent httpIntent) {
        // An id of zero or below means auto-assign; the returned id lets the caller post again
        // under the same id to replace this notification.
        if (notifyid <= 0) {
            notifyid = globalNotifyCation++;
        }
        if (intent == null) {
            intent = new Intent();
        }

        if (when <= 0) {
            when = System.currentTimeMillis();
        }
        // A click intent whose data string starts with "http" (so https too) is replaced by
        // httpIntent, and the flags below are then set on httpIntent instead.
        String actionString = intent.getDataString();
        if (actionString != null && actionString.startsWith("http")) {
            intent = httpIntent;
        }

        // setFlags drops any flags the caller set before these two are applied.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Request code is the notification id; an existing PendingIntent for the same id and an
        // equal intent under Intent.filterEquals gets its extras replaced.
        PendingIntent pintent = PendingIntent.getActivity(context, notifyid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setOnlyAlertOnce limits sound and vibration to the first post when the same id is
        // updated.
        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(context.getApplicationContext());
        notificationBuilder.setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentTitle(title)
                .setContentText(notifyContent)
                .setContentIntent(pintent)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(when)
                .setTicker(tickText);
        Notification n=notificationBuilder.build();
        // Finds the first visible ImageView with an id in the builder's layout and sets iconBitmap
        // there. If there is no layout or no such view, or the bitmap is null, the default icon stays.
        int iconViewId = n.contentView != null ? getContentViewIconId(context,n.contentView.getLayoutId()) : 0;

        if (iconViewId > 0) {
            RemoteViews remoteViews = n.contentView;
            if (iconBitmap != null) {
                remoteViews.setImageViewBitmap(iconViewId, iconBitmap);
            }
        }
        nm.notify(notifyid, n);
        return notifyid;
    }

    /**
     * Same flow as the Bitmap overload, but with a drawable resource id as the small icon and no
     * content-view icon lookup.
     */
    public static int notify(Context context, int ico, int notifyid, String tickText, String title,
                             String notifyContent, long when, Intent intent, Intent httpIntent) {
        if (notifyid <= 0) {
            notifyid = globalNotifyCation++;
        }

        if (intent == null) {
            intent = new Intent();
        }

        if (when <= 0) {
            when = System.currentTimeMillis();
        }
        String actionString = intent.getDataString();
        if (actionString != null && actionString.startsWith("http")) {
            intent = httpIntent;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent pintent = PendingIntent.getActivity(context, notifyid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder=new NotificationCompat.Builder(context.getApplicationContext());
        notificationBuilder.setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setContentTitle(title)
                .setContentText(notifyContent)
                .setContentIntent(pintent)
                .setSmallIcon(ico)
                .setWhen(when)
                .setTicker(tickText);
        Notification n=notificationBuilder.build();

        nm.notify(notifyid, n);
        return notifyid;
    }

    /**
     * Shortcut with an auto-assigned id, the current time and the app's own icon; content serves
     * as both ticker and body text.
     */
    public static void notify(Context context, String title, String content, Intent clickintent, Intent httpIntent) {
        notify(context, context.getApplicationInfo().icon, 0, content, title, content, 0, clickintent, httpIntent);
    }

    //client peek icon
    public static int getContentViewIconId(Context appcontext,  int laytoutid) {
        // Inflates the layout and returns the id of the first visible ImageView with a positive
        // id, searching depth-first, or 0 when there is none.
        ViewGroup viewGroup = (ViewGroup) ViewGroup.inflate(appcontext, laytoutid, null);
        List<ImageView> images = new ArrayList<ImageView>();
        getImageViews(viewGroup, images);
        for (ImageView imageView : images) {
            if (imageView.getId() > 0 && imageView.getVisibility() == View.VISIBLE) {
                return imageView.getId();
            }
        }
        return 0;
    }


    /**
     * Collects ImageViews depth-first in child order into views; ImageViews are added without
     * further descent, and a null view adds nothing.
     */
    public static void getImageViews(View v, List<ImageView> views) {
        if (v != null) {
            if (v instanceof ImageView) {
                views.add((ImageView) v);
            } else if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v1 = viewGroup.getChildAt(i);
                    getImageViews(v1, views);

                }
            }
        }

    }

}

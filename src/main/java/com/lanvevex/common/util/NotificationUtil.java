/*
 * Posts status-bar notifications that open an activity through a PendingIntent when tapped. All
 * the overloads share one preparation. A non-positive id is replaced by the next value of a
 * process-wide counter, a null intent by an empty one, and a non-positive time by the current
 * time. An intent whose data string starts with "http" is swapped for the separate http intent.
 * The bitmap overload also inflates the built notification's content layout and puts the bitmap
 * into the first visible ImageView that has an id.
 */
package com.lanvevex.common.util;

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
     * Both overloads that take an id draw from this counter. The long time is narrowed to int,
     * keeping its low 32 bits, and the counter is incremented after each automatic id is taken.
     */
    static int globalNotifyCation = (int)System.currentTimeMillis();


    /**
     * Returns the id the notification was posted under, so the caller can post again under it to
     * replace the notification. The bitmap is only placed when the platform's content layout has a
     * suitable ImageView. Otherwise only the app icon shows.
     */
    public static int notify(final Context context, final  Bitmap iconBitmap,
                                     int notifyid,
                                     String tickText,
                                     String title,
                                     final String notifyContent,
                                     long when,
                                     Intent intent,
                                     Intent httpIntent) {

        // Example: with the counter at 500, ids 0 and -3 both become 500, and the next automatic
        // id is 501.
        if(notifyid<=0){
            notifyid = globalNotifyCation;
            globalNotifyCation ++;
        }
        if(intent == null){
            intent = new Intent();
        }
        if(when <=0){
            when = System.currentTimeMillis();
        }

        String url = intent.getDataString();
        // Web links open through the caller's separate http intent rather than the original one.
        if(url!=null && url.startsWith("http")){
            intent = httpIntent;
        }

        // setFlags replaces any flags the caller put on the intent, so only these two flags
        // remain.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The request code is the notification id; a live PendingIntent with the same id is
        // updated with the current extras.
        PendingIntent pt =PendingIntent.getActivity(context, notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager tNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        // setOnlyAlertOnce keeps a repost under the same id from sounding or vibrating again.
        builder.setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setContentTitle(title)
                .setContentText(notifyContent)
                .setWhen(when)
                .setTicker(tickText)
                .setSmallIcon(context.getApplicationInfo().icon)
        .setContentIntent(pt);

        Notification notification = builder.build();
        // When the builder leaves contentView null, no layout is inflated, viewid stays 0 and the
        // bitmap is not used.
        int viewid = notification.contentView == null ? 0
                : getContentViewIconId(context, notification.contentView.getLayoutId());
        if(viewid>0){
            RemoteViews contentView = notification.contentView;
            if(iconBitmap!=null)
                contentView.setImageViewBitmap(viewid, iconBitmap);
        }

        tNm.notify(notifyid, notification);
        return notifyid;

    }

    /**
     * Same preparation as the bitmap overload. An icon resource id of 0 falls back to the
     * application's icon.
     */
    public static int notify(final Context context,
           final  int iconRsid,
            int notifyid,
            String tickText,
            String title,
            final String notifyContent,
            long when,
            Intent intent,
            Intent httpIntent) {
        if(notifyid<=0){
            notifyid = globalNotifyCation;
            globalNotifyCation ++;
        }
        if(intent == null){
            intent = new Intent();
        }
        if(when <=0){
            when = System.currentTimeMillis();
        }

        String url = intent.getDataString();
        if(url!=null && url.startsWith("http")){
            intent = httpIntent;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        PendingIntent pt =PendingIntent.getActivity(context, notifyid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager tNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
        builder.setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
                .setContentTitle(title)
                .setContentText(notifyContent)
                .setWhen(when)
                .setTicker(tickText)
                .setSmallIcon(iconRsid != 0 ? iconRsid : context.getApplicationInfo().icon)
                .setContentIntent(pt);

        Notification notification = builder.build();
        tNm.notify(notifyid, notification);
        return notifyid;
    }

    /**
     * Resolves to the icon-resource overload with icon 0, id 0 and time 0, so it uses the app
     * icon, an automatic id and the current time. The content doubles as the ticker text.
     */
    public static void notify(Context context,String title,String content,Intent clickintent,Intent httpIntent){
        notify(context,0,0,content,title,content,0,clickintent,httpIntent);
    }

    /**
     * Inflates the layout without a parent and collects its ImageViews depth-first in child order.
     * It returns the id of the first visible one with a positive id, or 0 when there is none.
     */
    public static int getContentViewIconId(Context appcontext, int layoutid) {
        ViewGroup view = (ViewGroup) ViewGroup.inflate(appcontext, layoutid, null);
        List<ImageView> list = new ArrayList<ImageView>();
        getImageViews(view, list);
        for(ImageView image : list){
            if(image.getId()>0 && image.getVisibility()==View.VISIBLE){
                return image.getId();
            }
        }
        return 0;
    }

    /**
     * Appends in pre-order, so a parent's descendants are listed in the order the parent holds
     * them. A null view adds nothing.
     */
    public static void getImageViews(View v, List<ImageView> list){
        if (null == v) {
            return;
        }
        // Collect ImageViews, recursing into child views of layout containers
        if (v instanceof ImageView) {
            list.add((ImageView) v);
        }else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int size = vg.getChildCount();
            for (int i = 0; i < size; i++) {
                View child = vg.getChildAt(i);
                getImageViews(child, list);
            }
        }
    }
}

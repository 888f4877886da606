/*
 * Shows the state of a download in an Android status-bar notification. The constructor creates the
 * notification manager and one shared NotificationCompat.Builder. The progress, finish, failure
 * and cancel callbacks each change that builder's title and text and post it under
 * params.notify_id, so each post replaces the last one for that download. The click PendingIntent
 * is built on first use and cached.
 */
package com.syvolor.paysdk.http.GamelabRequest;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.syvolor.common.util.ResourceUtil;

/**
 * One builder is shared by every download this instance reports on, so settings such as
 * setAutoCancel(true) from a failure or cancel stay in place for later notifications.
 */
public  class SimpleDownLoadTaskListener implements
		GalDownLoadTask.GalDownLoadTaskListener {
	protected NotificationManager mNotificationManager;
	protected NotificationCompat.Builder notificationBuilder;
	protected PendingIntent loadingIntent;
	protected Context mContext;
    public SimpleDownLoadTaskListener(Context context){
    	mContext=context;
        initNotification();

    }
    /**
     * 初始化notification对象
     */
    void initNotification(){
        // The constructor calls this before any callback can run; every callback dereferences
        // mNotificationManager and notificationBuilder.
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager=(NotificationManager) mContext.getSystemService(ns);
        //设置显示时间
        long when = System.currentTimeMillis();
        //初始化Notify的内容
        notificationBuilder=new NotificationCompat.Builder(mContext.getApplicationContext());
        // The icon id is looked up by resource name at runtime instead of through a compiled R
        // constant.
        notificationBuilder.setSmallIcon(ResourceUtil.getIdByReflection(mContext,"drawable", "stat_sys_download_done"));
        notificationBuilder.setTicker("开始下载");
        notificationBuilder.setWhen(when);
        // Progress updates repost under the same id many times, and this keeps them from sounding
        // or vibrating again after the first.
        notificationBuilder.setOnlyAlertOnce(true);
    }
    /**
     * 缺省的通知栏点击事件，首次调用时创建并缓存
     */
    protected PendingIntent defaultClickIntent(GalDownloadParams params){
        // Built once, so the notify_id of the first params becomes the request code for every
        // later download, and null params give code 0. The intent is empty.
        if (loadingIntent == null) {
            loadingIntent = PendingIntent.getActivity(mContext, params!=null?params.notify_id:0,
                    new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return loadingIntent;
    }
	 @Override
	    public boolean onLoadFileExisting(Context context,
	            GalDownloadParams params) {
	        // Always answers true and leaves the notification untouched.
	        return true;
	    }

	    @Override
	    public void onLoadProgress(Context context, GalDownloadParams params,
	            int progress,long allsize, int kbpersecond) {
	        //更新通知信息
	    	final float size = ((int)((allsize>>10)*10.0f/1024))/10.0f;
	        // allsize>>10 gives kilobytes, and *10/1024 gives tenths of a megabyte, truncated by
	        // the int cast. For example, 5,500,000 bytes becomes 5371 KB, then 52, then 5.2, so
	        // the title reads "name [5.2M]".
	        CharSequence contentTitle = params.getShowTitleName()+" ["+size+"M]";
	        CharSequence contentText = "正在下载，已完成  " + progress + "%,"+kbpersecond+"K/S";
	       
	        notificationBuilder.setContentTitle(contentTitle);
	        notificationBuilder.setContentText(contentText);
	        //点击的事件处理
	        notificationBuilder.setContentIntent(defaultClickIntent(params));
	        // The notify_id from the params is the key, so this replaces the previous progress
	        // notification instead of adding a new one.
	        mNotificationManager.notify(params.notify_id, notificationBuilder.build());
	        
	    }
	    @Override
	    public void onLoadFinish(Context context, GalDownloadParams params) {

	        CharSequence contentText = "下载完成";
	        // Repeats the values from initNotification, so the finish notification looks the same
	        // even if the builder was changed in between.
	        notificationBuilder.setOnlyAlertOnce(true);  
	        notificationBuilder.setSmallIcon(ResourceUtil.getIdByReflection(mContext,"drawable", "stat_sys_download_done"));
	        notificationBuilder.setContentTitle(params.getShowTitleName());
	        notificationBuilder.setContentText(contentText);
	        notificationBuilder.setContentIntent(defaultClickIntent(params));
	        mNotificationManager.notify(params.notify_id, notificationBuilder.build());
	    }

	    @Override
	    public void onLoadFailed(Context context, GalDownloadParams params,
	            int err) {
	        CharSequence contentTitle = params.getShowTitleName();
	        CharSequence contentText = params.getShowTitleName()+" 下载失败";
	        notificationBuilder.setContentTitle(contentTitle);
	        notificationBuilder.setContentText(contentText);
	        notificationBuilder.setContentIntent(defaultClickIntent(params));
	        // Tapping the failure notification dismisses it. The flag stays set on the shared
	        // builder.
	        notificationBuilder.setAutoCancel(true);
	        mNotificationManager.notify(params.notify_id, notificationBuilder.build());
	    }
	    @Override
	    public void onLoadCancel(Context context, GalDownloadParams params) {
	    	//更新通知信息
	        CharSequence contentTitle = params.getShowTitleName();
	        CharSequence contentText = "已取消下载 "+params.getShowTitleName();
	        notificationBuilder.setContentTitle(contentTitle);
	        notificationBuilder.setContentText(contentText);
	        notificationBuilder.setContentIntent(defaultClickIntent(params));
	        notificationBuilder.setAutoCancel(true);
	        // The cancel notice replaces the progress notification under the same id.
	        mNotificationManager.notify(params.notify_id, notificationBuilder.build());
	    }
}

/*
 * Loads logo images from a configured base URL into LogoView instances through Universal Image
 * Loader, using a downloader built on Apache HttpClient. Downloads can be paused with
 * holdDownload: while paused, displayLogo only queues the view, and releaseDownload clears the
 * pause and replays every queued view through displayLogo. The paused flag and the queue are both
 * guarded by synchronizing on the queue.
 */
package com.syvolor.paysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.lanvevex.common.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvolor.paysdk.config.SyvolorConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DynamicLogoManager {
	private static Queue<LogoView> pendingViews = new ConcurrentLinkedQueue<LogoView>();
	private static boolean paused = false;

	/**
	 * Reads the whole response into a BufferedHttpEntity before the finally block shuts the client
	 * down, so the returned stream stays readable after the connection is closed; each request
	 * uses its own DefaultHttpClient.
	 */
	public final static class LogoDownloader extends BaseImageDownloader{
		public HttpClient httpClient;
		public LogoDownloader(Context context) {
			super(context);
		}
		@Override
		protected InputStream getStreamFromNetwork(String imageUri,
				Object extra) throws IOException {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(imageUri);
				HttpEntity entity = httpClient.execute(get).getEntity();
				return new BufferedHttpEntity(entity).getContent();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Checks and queues under the same lock as holdDownload and releaseDownload, so a view is
	 * never queued after the pause has been cleared.
	 */
	private static boolean queueIfPaused(LogoView imageView){
		synchronized(pendingViews){
			if(paused){
				pendingViews.offer(imageView);
				return true;
			}
			return false;
		}
	}

	public static void displayLogo(final LogoView imageView , Context context) {
		if(queueIfPaused(imageView)){
			// Queued; loaded on releaseDownload.
		}else{
			String rawDynamicLogoUrl = SyvolorConfig.getDynamicLogoURL(context);
			// A logo is loaded only when the configured URL differs from
			// SyvolorConfig.dynamic_logo_imgurl and starts with http; otherwise the view is left
			// as it is. The logo name is appended with no separator, so the base URL must end with
			// one.
			if(!SyvolorConfig.dynamic_logo_imgurl.equals(rawDynamicLogoUrl)&&rawDynamicLogoUrl.startsWith("http")){
				String imgurl = rawDynamicLogoUrl + imageView.logoName;
				LogUtil.d("DynamicLogoManager imgurl: "+imgurl);

				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).
						imageDownloader(new LogoDownloader(context)).build();
				ImageLoader.getInstance().init(config);
				DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
						.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

				ImageLoader.getInstance().displayImage(imgurl, imageView, imgOptions, new ImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					
						
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			
		}
		
	}
	
	public static void holdDownload(){
		LogUtil.d("DynamicLogoManager holdDownload");
		synchronized(pendingViews){
			if(!paused){
				paused = true;
			}
		}
	}
	
	public static void releaseDownload(Context context){
		LogUtil.d("DynamicLogoManager releaseDownload");
		synchronized(pendingViews){
			if(paused){
				paused = false;
				LogoView view = null;
				// Java monitors are reentrant, so displayLogo's own lock on the queue succeeds
				// here, and because paused is already false, each view is loaded rather than
				// queued again.
				while((view=pendingViews.poll())!=null){
					LogUtil.d("DynamicLogoManager refreshView");
					displayLogo(view,context);
				}
				pendingViews.clear();
			}
		}
	}
}

/*
 * Wraps one inflated row of a daily task list. getView inflates the layout once, looks up its
 * child views and two background drawables by resource name, and caches them in fields that every
 * other method reads. applyState switches the main view between a cornered and a default
 * background and shows or hides the clear view, running through ThreadUtil2.runOnMainThread and
 * skipping a state it already holds. setProgress and setRightText fill in the text and the bar.
 */
package com.syvolor.activity.invite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.paysdk.ResourceUtils;

import java.util.ArrayList;

public final class

DailyTaskItem {
	View rootView;
	TextView rightText;
	View clearView;  // 查看
	View mainView;
	TextView progressText;
	ProgressBar progressBar;
	ImageView firstIcon;
	
	/**
	 * Filled by getView with firstIcon as its only element.
	 */
	ArrayList<ImageView> taskIcons;
	/**
	 * -1：未初始化， 0-圆角，1-默认背景，2-1+查看
	 */
	int currentState=-1;
	/**
	 * 圆角的drawable
	 */
	Drawable cornerBackground;
	/**
	 * 默认背景
	 */
	Drawable defaultBackground;
	
	 /**
	  * Instances are made only through create().
	  */
	 private DailyTaskItem() {
	}
	 
	 public static DailyTaskItem create(){
		 return new DailyTaskItem();
	 }
	 
	 /**
	  * 应用状态
	  * @param state 0-圆角，1-默认背景，2-1+查看
	  */
	 public final void applyState(final int state){
		 ThreadUtil2.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					// Before getView has run there is nothing to change, and currentState stays as
					// it was, so a later call with the same state still applies it.
					if (rootView==null||currentState==state) {
						return;
					}
					switch (state) {
					case 0:
						try {
							if (mainView!=null&&cornerBackground!=null) {
								if (Build.VERSION.SDK_INT >= 16) {
									mainView.setBackground(cornerBackground);
								} else {
									mainView.setBackgroundDrawable(cornerBackground);
								} 
							}
						} catch (Exception e) {
						}
						
						// clearView is used without a null check, so the layout must contain its
						// id.
						clearView.setVisibility(View.INVISIBLE);
						break;
					case 1:
						try {
							if (mainView!=null&&defaultBackground!=null) {
								// Only state 1 zeroes the padding; states 0 and 2 leave it as it
								// is.
								mainView.setPadding(0, 0, 0, 0);
								if (Build.VERSION.SDK_INT >= 16) {
									mainView.setBackground(defaultBackground);
								} else {
									mainView.setBackgroundDrawable(defaultBackground);
								}
							}
						} catch (Exception e) {
						}
						
						clearView.setVisibility(View.INVISIBLE);
						break;
					// Same background as state 0, but with the clear view shown and no try block
					// around it.
					case 2:
						if (mainView!=null&&cornerBackground!=null) {
							if (Build.VERSION.SDK_INT >= 16) {
								mainView.setBackground(cornerBackground);
							} else {
								mainView.setBackgroundDrawable(cornerBackground);
							} 
						}
						clearView.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
					// Recorded even for values outside 0 to 2, so applyState(5) twice does nothing
					// the second time.
					currentState=state;
				}
			});
	
	 }
	 public final View getView(Context act){
		 // Inflation happens once per instance, and later calls return the same root whatever
		 // Context they pass.
		 if (rootView==null ) {
				rootView = ResourceUtils.inflateLayout(act,
						ResourceUtil2.getResourceId(act, "layout",
								"witchsplay_facebook_daily_task_list_item"), null);
				rightText =(TextView) (rootView.findViewById(ResourceUtil2.getResourceId(act, "id",
						"tv_syvolor_facebook_dayly_task_right")));
				clearView = rootView.findViewById(ResourceUtil2.getResourceId(act, "id",
						"ll_syvolor_facebook_dayly_task_clear"));
				mainView = rootView.findViewById( ResourceUtil2.getResourceId(act, "id",
						"ll_syvolor_facebook_dayly_task_main"));
				progressText = (TextView) rootView.findViewById( ResourceUtil2.getResourceId(act, "id",
						"tv_syvolor_facebook_achievement_progress"));
				progressBar =  (ProgressBar) rootView.findViewById( ResourceUtil2.getResourceId(act, "id",
						"pb_syvolor_facebook_achievement_progress"));
				
				firstIcon =  (ImageView) rootView.findViewById( ResourceUtil2.getResourceId(act, "id",
						"iv_syvolor_facebook_dayly_task_1"));
				
				taskIcons = new ArrayList<ImageView>();
				taskIcons.add(firstIcon);
				cornerBackground = ResourceUtils.getDrawable(act, ResourceUtil2.getResourceId(act, "drawable", "witchsplay_fb_daily_task_listitem_conner"));
				defaultBackground =ResourceUtils.getDrawable(act, ResourceUtil2.getResourceId(act, "drawable", 
						"djcom44"));
			}
		 
			return rootView;
	 }
	 /**
	  * 隐藏第一个icon
	  */
	 public final void hideFirstIcon(){
		 if (firstIcon!=null) {
			 firstIcon.setVisibility(View.INVISIBLE);
		}
	 }
	 /**
	  * Null until getView has run.
	  */
	 public final ImageView getFirstIcon(){
		 return firstIcon;
	 }
	 
	 /**
	  * Needs getView first, because the fields are not checked; for example, setProgress(3, 5)
	  * shows "3/5", with both the bar and its secondary progress at 3 of 5.
	  */
	 public final void setProgress(int progress,int max){
		 progressText.setText(progress + "/"+max);
			progressBar.setMax(max);
			progressBar.setProgress(progress);
			progressBar.setSecondaryProgress(progress);
	 }
	 public final void setRightText(String right){
		 if (rightText==null) {
			 return;
	     }
		 // Leaves the view alone when the text already matches.
		 if (rightText.getText().toString().equals(right)) {
			 return;
		 }
		rightText.setText(right);
	 }
}

/*
 * Holds the state of the friend-invite panel: views, the loaded friend list, the list adapter and
 * the dialog, in package-private fields that the listener classes in this package read, fill and
 * clear directly. The adapter binds each friend to a recycled row; every selection toggle then
 * runs updateSelectAll and updateTotals so the select-all box and summed labels follow the model.
 * Avatars come from the shared ImageLoader: rows bound before the first scroll start their own
 * download, later ones wait until scrolling stops.
 */
package com.syvolor.activity.invite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvolor.activity.callback.RequestCallback;
import com.syvolor.activity.invitation.ImageLoaderHelper;
import com.syvolor.activity.view.MyCheckBox;
import com.syvolor.paysdk.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public final class InvitePanel {
	/**
	 * One row's data: count feeds the row's "+n" label and the gift total, points feeds the second
	 * total, and selected backs the checkbox.
	 */
	static final class InviteFriend{
		String id = "";
		String picUrl = "";
		String name = "";
		int count =0;
		int points =0;
		boolean selected = false;

		public InviteFriend() {
		}
	}
	/**
	 * Rows keep a FriendViewHolder in the row tag and a PictureTag in the avatar tag, so recycled
	 * views can tell what image they show.
	 */
	final class FriendAdapter extends BaseAdapter implements OnScrollListener {
		// state: -1 not set, 0 showing the default image, 1 picture loaded
		final class PictureTag {
			int state = -1;
			String url;
		}
		final int cacheLimit = 100;
		final String defaultLabel = "default";
		final String normalLabel = "normal";
		List<InviteFriend> friends;
		/**
		 * True during touch scroll or fling; download callbacks leave the avatar alone while it is
		 * set.
		 */
		boolean scrolling = false;
		/**
		 * Set on the first scroll-state change and not cleared in this class; from then on getView
		 * stops starting downloads and the idle handler loads visible rows.
		 */
		boolean scrolled = false;
		Drawable defaultDrawable;
		Context context;
		ListView listView;
		/**
		 * Weak references to each inflated row, walked by SelectAllCheckListener to redraw rows;
		 * entries whose row was collected are removed there.
		 */
		List<WeakReference<View>> liveViews = new ArrayList<WeakReference<View>>();
		
		public FriendAdapter(Context context, ListView listView) {
			super();
			this.context = context;
			this.listView = listView;
		}
		
		@Override
		public int getCount() {
			return friends == null ? 0 : friends.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder = null;
			// Inflate only when the list offers no recycled row; the holder caches child lookups
			// and the row is registered in liveViews.
			if (convertView == null) {
				ViewGroup view = (ViewGroup) ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_fb_invite_list_item"),null);
				holder = new FriendViewHolder();
				holder.checkBox = (MyCheckBox) view.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_item_choose_btn"));
				holder.nameText = (TextView) view.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_item_name"));
				holder.avatar = (ImageView) view.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_item_pic"));
				holder.giftText = (TextView) view.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_item_gift"));
				view.setTag(holder);
				convertView = view;
				liveViews.add(new WeakReference<View>(view));
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}
			// Listeners are rebuilt on every bind because a recycled row may now show a different
			// friend.
			holder.checkBox.setOnCheckListener(new CheckChangeListener(friends.get(position)));
			convertView.setOnClickListener(new FriendClickListener(friends.get(position)));
			final InviteFriend friend = friends.get(position);
			holder.nameText.setText(friend.name);
			holder.checkBox.setCheckedState(friend.selected);
			holder.giftText.setText("+" + friend.count);
			holder.friend = friend;
			// The placeholder is loaded once; from API 21 the overload with a theme argument is
			// used, here with no theme.
			if (defaultDrawable == null) {
				if (Build.VERSION.SDK_INT >= 21) {
					defaultDrawable = DynamicAPK.getResources(context).getDrawable(ResourceUtil2.getResourceId(context, "drawable", "witchsplay_activity_dedault_img"), null);
				} else {
					defaultDrawable = DynamicAPK.getResources(context).getDrawable(ResourceUtil2.getResourceId(context, "drawable", "witchsplay_activity_dedault_img"));
				}
				
			}
			PictureTag pictureTag;
			// The PictureTag lives on the avatar view, so it follows the row through recycling.
			if (holder.avatar.getTag() == null) {
				pictureTag = new PictureTag();
			} else {
				pictureTag = (PictureTag) holder.avatar.getTag();
			}
			holder.avatar.setTag(pictureTag);
			// Same URL already loaded into this view, as when a row is rebound to the same friend,
			// keeps the bitmap and skips any lookup.
			if (friend.picUrl.equals(pictureTag.url) && pictureTag.state == 1) {
				LogUtil.d("FriendListAdapter from reuse " + pictureTag.url);
			} else {
				pictureTag.url = friend.picUrl;
				// A memory-cache hit is shown at once and marked loaded; a miss shows the
				// placeholder with state 0.
				Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(ImageLoaderHelper.getInstance().getImageKey(friend.picUrl, holder.avatar));
				if (bitmap != null) {					
					LogUtil.d("FriendListAdapter from chache " + pictureTag.url);
					holder.avatar.setImageBitmap(bitmap);
					pictureTag.state = 1;
				} else {
					LogUtil.d("FriendListAdapter from default " + pictureTag.url);
					pictureTag.state = 0;
					
					holder.avatar.setImageDrawable(defaultDrawable);
					// Downloads start here only before the first scroll; after that they wait for
					// the idle state.
					if (scrolled == false) {
						ImageLoader.getInstance().displayImage(friend.picUrl, holder.avatar, ImageLoaderHelper.getInstance().getDisplayOptions(), new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Applied only if the list is still, the view still shows the
								// placeholder and its tag URL matches, because the view may have
								// been rebound to another friend during the download.
								if (scrolling == false && view.getTag() != null && view.getTag() instanceof PictureTag && ((PictureTag) view.getTag()).state == 0 && ((PictureTag) view.getTag()).url.equals(imageUri))
								{
									((ImageView) view).setImageBitmap(loadedImage);
									((PictureTag) view.getTag()).state = 1;
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}		
								
						});
					}
				}
			}
			
			return  convertView;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrolled = true;
			switch(scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				scrolling = false;
				int start = view.getFirstVisiblePosition();
				int end = view.getLastVisiblePosition();
				// Clamps the last position to the list; for example positions 5 to 12 with 10
				// friends give end 9.
				end = end >= getCount() ? getCount() - 1 : end;
				if (listView != null) {
					// getChildAt counts from the first visible row, so child i shows friend start
					// + i.
					for (int i = 0; i <= end - start ; i++) {
						View v = listView.getChildAt(i);
						if (v == null) {
							continue;
						}
						FriendViewHolder holder = (FriendViewHolder) v.getTag();
						InviteFriend friend = friends.get(start + i);
						PictureTag pictureTag;
						if (holder.avatar.getTag() == null) {
							pictureTag = new PictureTag();
						} else {
							pictureTag = (PictureTag) holder.avatar.getTag();
						}
						if(pictureTag.state == 1) continue;
						if (scrolling) {
							continue;
						}
						ImageLoader.getInstance().displayImage(friend.picUrl, holder.avatar, ImageLoaderHelper.getInstance().getDisplayOptions(), new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								LogUtil.e(failReason.toString());
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								LogUtil.d("onLoadingComplete url:" + imageUri) ;
								// Unlike the getView callback, this accepts any tag not yet
								// loaded, still requiring a matching URL and a still list.
								if (scrolling == false && view.getTag() != null && view.getTag() instanceof PictureTag && ((PictureTag) view.getTag()).state != 1 && ((PictureTag) view.getTag()).url.equals(imageUri))
									{
									((ImageView) view).setImageBitmap(loadedImage);
									((PictureTag) view.getTag()).state = 1;
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
							
						});
											
					}
				}
				
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
	
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 	
		{
		}
		
		/**
		 * Replaces the list and redraws; the panel passes its own friends list, so both share one
		 * instance.
		 */
		public void setFriends(List<InviteFriend> friends) {
			this.friends = friends;
			notifyDataSetChanged();
		}
		
		final class CheckChangeListener implements MyCheckBox.CheckListener {
			InviteFriend friend;
			public CheckChangeListener(InviteFriend friend) {
				this.friend = friend;
			}
			@Override
			public void onCheckedChanged(boolean checked) {
				friend.selected = checked;
				updateSelectAll();
				updateTotals();
			}
		}
		
		final class FriendClickListener implements View.OnClickListener {
			InviteFriend friend;
			public FriendClickListener(InviteFriend friend) {
				this.friend = friend;
			}
			@Override
			public void onClick(View v) {
				// The click listener sits on the row itself, so v's tag is the row's holder; the
				// checkbox is set by hand to match the toggled model.
				FriendViewHolder holder = (FriendViewHolder) v.getTag();
				friend.selected = !friend.selected;
				holder.checkBox.setCheckedState(friend.selected);
				updateSelectAll();
				updateTotals();
			}
		}

	}
	
	/**
	 * SendClickListener treats errorCode -1 as cancelled and -3 as a network error.
	 */
	public static interface ResultCallback {
		void onResult(boolean success, int errorCode, Exception e);
	}
	
	public static interface FriendListCallback {
		void onFriendsLoaded(List<InviteFriend> friendList, int errorCode, Exception e);
		void onRewardInfo(String obj);
	}
	
	final class FriendViewHolder {
		public MyCheckBox checkBox;
		public ImageView avatar;
		public TextView nameText;
		public TextView giftText;
		public InviteFriend friend;
	}
	
	
	/**
	 * Holder-class singleton: the instance is created when InstanceHolder is first accessed.
	 */
	static final class InstanceHolder {
		public static InvitePanel instance = new InvitePanel();
	}
	
	Button confirmButton;
	Button cancelButton;
	/**
	 * When set, closing dismisses only the top dialog and then calls onStart; when null, all
	 * dialogs are dismissed.
	 */
	RequestCallback finishCallback;
	Dialog dialog;
	
	MyCheckBox selectAllBox;
	ListView listView;
	FriendAdapter adapter;
	DisplayImageOptions imageOptions;
	List<InviteFriend> friends;
	
	View loadingView;
	View errorView;
	
	TextView giftTotalText;
	TextView friendCountText;
	
	TextView rewardNameText;
	TextView rewardCountText;
	
	TextView titleText;
	TextView hintText;
	
	boolean syncEnabled = true;
	boolean sending = false;

	/**
	 * Sums count and points over selected friends; for example selected friends with counts 2 and
	 * 3 and points 10 and 5 show x5 and x15, and no list shows x0 twice.
	 */
	final void updateTotals() {
		int totalGift = 0;
		int totalCount = 0;
		if (friends != null) {
			for (InviteFriend friend : friends) {
				if (friend.selected) {
					totalGift += friend.count;
					totalCount += friend.points;
				}
			}
		}
		if (giftTotalText != null) {
			giftTotalText.setText("x" + totalGift);
		}
		if (friendCountText != null) {
			friendCountText.setText("x" + totalCount);
		}
	}
	
	public final static class HttpImageDownloader extends BaseImageDownloader {
        
        public HttpClient httpClient;
        
        public HttpImageDownloader(final Context context) {
            super(context);
        }
        
        @Override
        protected final InputStream getStreamFromNetwork(final String imageUri, final Object extra) throws IOException {
            final HttpClient client = new DefaultHttpClient();
            httpClient = client;
            try {
            HttpGet request = new HttpGet(imageUri);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            // Buffering reads a non-repeatable body into memory, so the returned stream stays
            // readable after the connection manager is shut down in finally.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            InputStream imageStream = bufferedHttpEntity.getContent();
            return imageStream;
            } finally {
                client.getConnectionManager().shutdown();
            }
        }
    }
	
	/**
	 * Posts to the main thread, so callers on any thread may use it; it swaps the loading view for
	 * the error view with the given text and blanks both totals.
	 */
	final void showError(final Context context, final String error) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(errorView != null && loadingView != null) {
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					TextView textView = (TextView) errorView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_error_text"));
					textView.setText(error);
				}
				if (giftTotalText != null) {
					giftTotalText.setText("");
				}
				if (friendCountText != null) {
					friendCountText.setText("");
				}
			}
		});
		
	}
	
	// syncEnabled is cleared so the select-all listener ignores this programmatic change
	final void updateSelectAll()
	{
		// The box is checked only if every friend is selected; an empty list leaves checked true.
		synchronized (this) {
			syncEnabled = false;
			if (selectAllBox != null && friends != null) {
				boolean checked = true;
				for (InviteFriend friend : friends) {
					if (!friend.selected)  {
						checked = false;
					}
				}
				selectAllBox.setCheckedState(checked);
			}
			syncEnabled = true;
		}
		
	}
}

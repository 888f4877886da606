/*
 * Holds the state of a friend-invite dialog and the list adapter that shows selectable friends
 * with avatars. The package's listener classes read and write its package-private fields directly.
 * Row taps and check changes update each friend's selected flag and resync the select-all box
 * under a lock on this object. During that resync, allowCheckUpdate is off, so the select-all
 * listener does not overwrite every friend. Avatars are shown from the image loader's memory cache
 * at once or downloaded later, and per-view tags decide whether a late bitmap may still be
 * applied.
 */
package com.syvolor.activity.invite3;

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
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.x.activity.auth.FbBindCallback;
import com.syvolor.x.activity.daily.ImageLoaderManager;
import com.syvolor.activity.view.MyCheckBox;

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

public final class FbInviteDialog {
	ListView friendListView;
	Button inviteButton;
	View closeButton;
	MyCheckBox selectAllCheckBox;
	List<FriendInfo> friends;
	FriendListAdapter adapter;
	/**
	 * Set while an invite request is in flight and cleared by its result callback.
	 */
	boolean sending = false;
	View rootView;
	DisplayImageOptions imageOptions;
	View progressView;
	View errorView;
	Dialog dialog;
	/**
	 * Turned off around programmatic select-all updates so the select-all listener ignores them.
	 */
	boolean allowCheckUpdate = true;
	/**
	 * When set, closing dismisses only the top helper dialog and then calls this callback.
	 */
	FbBindCallback closeCallback;

	/**
	 * Lazy holder: the instance is created when this class is first used.
	 */
	static final class InstanceHolder {
		public static FbInviteDialog instance = new FbInviteDialog();
	}

	/**
	 * Fields start as empty strings, zero and false rather than null; selected is the flag read by
	 * the checkboxes, select-all and send.
	 */
	static final class FriendInfo {

		public FriendInfo() {

		}

		String id = "";
		String picUrl = "";
		String name = "";
		int inviteCount = 0;
		int rank = 0;
		boolean selected = false;
	}

	/**
	 * Stored as the tag of each inflated row so a recycled row keeps its child views and the
	 * friend it last showed.
	 */
	final class ViewHolder {
		public MyCheckBox checkBox;
		public ImageView avatarView;
		public TextView nameView;
		public FriendInfo friend;
	}

	final class FriendListAdapter extends BaseAdapter implements
	OnScrollListener {

		Context context;
		ListView listView;

		public FriendListAdapter(Context context, ListView listView) {
			this.context = context;
			this.listView = listView;
		}

		final int visibleLimit = 100;
		final String defaultTag = "default";
		final String normalTag = "normal";
		List<FriendInfo> friends;
		Drawable defaultImage;

		@Override
		public int getCount() {
			return (friends == null) ? 0 : friends.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Stored as the avatar view's tag; url lets a late download check that the view still
		 * wants the same picture.
		 */
		final class ImageTag {
			// / 0:default 1:normal -1:init
			int loadState = -1;
			String url;
		}

		/**
		 * Weak references to every row this adapter inflated, so the select-all listener can
		 * rebind live rows without keeping them alive; cleared entries are pruned there.
		 */
		List<WeakReference<View>> itemViews = new ArrayList<WeakReference<View>>();

		final class ItemClickListener implements View.OnClickListener {

			FriendInfo friend;

			public ItemClickListener(FriendInfo friend) {
				this.friend = friend;
			}

			/**
			 * Toggles the friend, then recomputes select-all as checked only if every friend is
			 * selected; with three friends and one unselected, the box is cleared.
			 */
			public void onClick(View v) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();

				friend.selected = !friend.selected;
				viewHolder.checkBox.setChecked(friend.selected);
				synchronized (FbInviteDialog.this) {
					boolean checkedAll = true;
					// Keeps SelectAllCheckListener from reacting to this programmatic change and
					// resetting every friend to the box's value.
					allowCheckUpdate = false;
					if (selectAllCheckBox != null && FbInviteDialog.this.friends != null) {
						for (FriendInfo friendInfo : FbInviteDialog.this.friends) {
							checkedAll = checkedAll && friendInfo.selected;
						}
						selectAllCheckBox.setChecked(checkedAll);
					}
					allowCheckUpdate = true;
				}

				if (FbInviteDialog.this.friends != null) {
					for (FriendInfo friendInfo : FbInviteDialog.this.friends) {
					}
				}
			}

		}

		final class CheckChangeHandler implements MyCheckBox.CheckedChangeListener {

			FriendInfo friend;

			public CheckChangeHandler(FriendInfo friend) {
				this.friend = friend;
			}

			@Override
			public void onCheckedChanged(boolean isChecked) {
				// Same select-all sync as a row tap, but takes the new value from the checkbox
				// instead of toggling.
				friend.selected = isChecked;
				synchronized (FbInviteDialog.this) {
					boolean checkedAll = true;
					allowCheckUpdate = false;
					if (selectAllCheckBox != null && FbInviteDialog.this.friends != null) {
						for (FriendInfo friendInfo : FbInviteDialog.this.friends) {
							checkedAll = checkedAll && friendInfo.selected;
						}
						selectAllCheckBox.setChecked(checkedAll);
					}
					allowCheckUpdate = true;
				}
				if (FbInviteDialog.this.friends != null) {
					for (FriendInfo friendInfo : FbInviteDialog.this.friends) {
					}
				}
			}

		}

		/**
		 * Reuses the recycled row and its holder when one is given; listeners are rebuilt on every
		 * bind because the row may now show another friend.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			View view = convertView;
			if (view == null) {
				ViewGroup viewGroup = (ViewGroup) ResourceUtils.inflateLayout(
						context,
						ResourceUtil2.getResourceId(context, "layout",
								"x_witchsplay_fb_invite_list_item"), null);
				viewHolder = new ViewHolder();
				viewHolder.checkBox = (MyCheckBox) viewGroup.findViewById(ResourceUtil2
						.getResourceId(context, "id",
								"witchsplay_item_choose_btn"));
				viewHolder.nameView = (TextView) viewGroup.findViewById(ResourceUtil2
						.getResourceId(context, "id",
								"witchsplay_invite_item_name"));
				viewHolder.avatarView = (ImageView) viewGroup.findViewById(ResourceUtil2
						.getResourceId(context, "id", "witchsplay_item_pic"));
				view = (View) viewGroup;
				view.setTag(viewHolder);
				WeakReference<View> viewRef = new WeakReference<View>(view);
				itemViews.add(viewRef);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.checkBox.setCheckedChangeListener(
					new CheckChangeHandler(friends.get(position)));
			view.setOnClickListener(new ItemClickListener(friends.get(position)));
			FriendInfo friend = friends.get(position);
			viewHolder.nameView.setText(friend.name);
			viewHolder.checkBox.setChecked(friend.selected);

			viewHolder.friend = friend;
			// The placeholder is loaded once per adapter; API 21 and later use the getDrawable
			// overload that takes a theme.
			if (defaultImage == null) {
				if (Build.VERSION.SDK_INT >= 21) {
					defaultImage = DynamicAPK.getResources(context)
							.getDrawable(
									ResourceUtil2.getResourceId(context,
											"drawable",
											"witchsplay_activity_dedault_img"),
											null);
				} else {
					defaultImage = DynamicAPK.getResources(context)
							.getDrawable(
									ResourceUtil2.getResourceId(context,
											"drawable",
											"witchsplay_activity_dedault_img"));
				}
			}
			ImageTag tag;
			if (viewHolder.avatarView.getTag() == null) {
				tag = new ImageTag();
			} else {
				tag = (ImageTag) viewHolder.avatarView.getTag();
			}
			viewHolder.avatarView.setTag(tag);
			// Skips work only when this view already shows the real bitmap for the same URL;
			// otherwise it tries the memory cache, then falls back to the placeholder.
			if (!friend.picUrl.equals(tag.url) || tag.loadState != 1) {
				tag.url = friend.picUrl;
				Bitmap memBitmap = ImageLoader.getInstance().getMemoryCache()
						.get(ImageLoaderManager.getInstance()
								.generateCacheKey(friend.picUrl,
										viewHolder.avatarView));
				if (memBitmap != null) {
					LogUtil.d("FriendListAdapter from chache "+tag.url);
					viewHolder.avatarView.setImageBitmap(memBitmap);
					tag.loadState = 1;
				} else {
					LogUtil.d("FriendListAdapter from default "+tag.url);
					tag.loadState = 0;
					viewHolder.avatarView.setImageDrawable(defaultImage);
					// Before the first scroll event, getView starts downloads itself; after that,
					// downloads wait for the list to go idle in onScrollStateChanged.
					if (!scrolled) {
						ImageLoader.getInstance().displayImage(
								friend.picUrl,
								viewHolder.avatarView,
								ImageLoaderManager.getInstance()
								.getDisplayOptions(),
								new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s,
									View view) {

							}

							@Override
							public void onLoadingFailed(String s,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(
									String s, View view,
									Bitmap bitmap) {

								// A recycled view may have been rebound meanwhile, so the bitmap
								// is applied only while idle, if the tag still asks for this URL
								// and still shows the placeholder.
								if (!scrolling
										&& view.getTag() != null
										&& view.getTag() instanceof ImageTag
										&& ((ImageTag) view.getTag()).loadState == 0
										&& ((ImageTag) view
												.getTag()).url
												.equals(s)) {
									((ImageView) view)
									.setImageBitmap(bitmap);
									((ImageTag) view.getTag()).loadState = 1;
								}

							}

							@Override
							public void onLoadingCancelled(
									String s, View view) {

							}

						});
					}
				}
			} else {
				LogUtil.d("FriendListAdapter from reuse "+tag.url);
			}

			return view;
		}

		/**
		 * Set during touch scroll and fling and cleared on idle; scrolled stays true after the
		 * first state change.
		 */
		boolean scrolling = false;
		boolean scrolled = false;// 是否滚动过

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			scrolled = true;
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
				break;
			// On idle, starts avatar loads for the visible rows that do not yet show their real
			// bitmap.
			case OnScrollListener.SCROLL_STATE_IDLE: {
				scrolling = false;
				int startPosition = view.getFirstVisiblePosition();
				int endPosition = view.getLastVisiblePosition();
				// Clamps to the last item; with positions 5 to 12 visible and 10 items, the end
				// becomes 9.
				if (endPosition >= getCount()) {
					endPosition = (getCount() - 1);
				}
				if (listView != null) {
					// Child index 0 is the first visible row, so child i maps to item
					// startPosition + i; in the example above, children 0 to 4 map to items 5 to
					// 9.
					for (int index = 0, visibleCount = endPosition
							- startPosition; index <= visibleCount; index++) {
						View visibleView = listView.getChildAt(index);
						if (visibleView == null) {
							continue;
						}
						ViewHolder viewHolder = (ViewHolder) visibleView
								.getTag();
						FriendInfo friend = friends
								.get(startPosition+index);
						ImageTag tag;
						if (viewHolder.avatarView.getTag() == null) {
							tag = new ImageTag();
						} else {
							tag = (ImageTag) viewHolder.avatarView
									.getTag();
						}
						// Rows already showing their real bitmap are skipped.
						if (tag.loadState != 1) {
							if (!scrolling) {
								ImageLoader
								.getInstance()
								.displayImage(
										friend.picUrl,
										viewHolder.avatarView,
										ImageLoaderManager
										.getInstance()
										.getDisplayOptions(),
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String s,
													View view) {

											}

											@Override
											public void onLoadingFailed(
													String s,
													View view,
													FailReason failReason) {
												LogUtil.e(failReason.toString());
											}

											@Override
											public void onLoadingComplete(
													String s,
													View view,
													Bitmap bitmap) {
												LogUtil.d("onLoadingComplete url:"
														+ s);
												// Unlike the check in getView, any state other than
												// 1 is accepted here.
												if (!scrolling
														&& view.getTag() != null
														&& view.getTag() instanceof ImageTag
														&& ((ImageTag) view
																.getTag()).loadState != 1
																&& ((ImageTag) view
																		.getTag()).url
																		.equals(s)) {
													((ImageView) view)
													.setImageBitmap(bitmap);
													((ImageTag) view
															.getTag()).loadState = 1;
												}

											}

											@Override
											public void onLoadingCancelled(
													String s,
													View view) {

											}

										});
							}
						}

					}
				}
			}
			break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		/**
		 * Keeps the given list reference as is and redraws the rows.
		 */
		public void setFriends(List<FriendInfo> friends) {
			this.friends = friends;
			this.notifyDataSetChanged();
		}

	}

	public interface InviteResultListener {
		public void onResult(boolean success, int retCode, Exception e);
	}

	public interface FriendListListener {
		public void onLoadStart();

		public void onFriendsLoaded(List<FriendInfo> friends, int retCode,
				Exception e);
	}

	/**
	 * Image downloader that fetches each image with its own HTTP client.
	 */
	public static final class HttpClientImageDownloader extends
	BaseImageDownloader {

		public HttpClient httpClient;

		public HttpClientImageDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri,
				Object extra) throws IOException {

			// A new client per request; the field keeps only the most recent one.
			HttpClient client = new DefaultHttpClient();
			httpClient = client;
			try {
				HttpGet getRequest = new HttpGet(imageUri);
				HttpResponse response = client.execute(getRequest);

				HttpEntity he = response.getEntity();
				// Reads the whole body into memory, so the returned stream stays readable after
				// the finally block shuts the connection manager down.
				BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(he);

				return bufferedHttpEntity.getContent();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

	}
}

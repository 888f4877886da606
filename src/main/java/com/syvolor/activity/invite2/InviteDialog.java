/*
 * Holds the shared state of a friend-invite dialog and the list adapter that shows the friends.
 * The package's listener classes read and write these fields directly. FriendsLoadCallback fills
 * friends and feeds the adapter, and the check and click listeners keep each Friend's selected
 * flag, the select-all box and the totals in step. SendClickListener removes invited friends, and
 * CloseClickListener nulls the views on close. The adapter draws avatars from the image loader's
 * memory cache when it can and holds back network loads while the list scrolls.
 */
package com.syvolor.activity.invite2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syvolor.activity.callback.RequestCallback;
import com.syvolor.activity.invitation.ImageLoaderHelper;
import com.syvolor.activity.view.MyCheckBox;
import com.syvolor.paysdk.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class InviteDialog {

    /**
     * Display options used by SelectAllListener and by the idle-scroll reload; getView uses
     * ImageLoaderHelper's options instead.
     */
    DisplayImageOptions imageOptions;

    Dialog dialog;

    /**
     * contentView and errorView are swapped by visibility: an error hides the content and shows
     * the error layout.
     */
    View contentView;

    View errorView;

    /**
     * Shows x followed by the summed count of the selected friends, or empty text after an error.
     */
    TextView itemCountView;

    TextView totalPointsView;

    ListView friendList;

    Button inviteButton;

    Button closeButton;

    MyCheckBox selectAllBox;

    TextView labelView;

    TextView subtitleView;

    TextView rewardNameView;

    TextView rewardCountView;

    /**
     * Friend list shared with the adapter by reference; selection is stored on the Friend objects
     * themselves, not in the row views.
     */
    List<Friend> friends;

    FriendListAdapter adapter;

    /**
     * Set by SendClickListener for the span between starting a send and receiving its result.
     */
    boolean inviteInProgress = false;

    /**
     * Cleared while the per-row listeners set the select-all box, so SelectAllListener skips its
     * bulk update for that programmatic change.
     */
    boolean listenersEnabled = true;

    /**
     * When set, closing dismisses only the top helper dialog and then calls onStart on this
     * callback.
     */
    RequestCallback dismissCallback;

    /**
     * onLoaded carries the friend list or a non-zero error code; onError carries the JSON reward
     * description that FriendsLoadCallback parses.
     */
    public interface FriendsCallback {
        public void onLoaded(List<Friend> friends, int errorCode, Exception e);

        public void onError(String respMsg);
    }

    /**
     * Outcome of an invite send; SendClickListener treats error code -1 as a user cancel and -3 as
     * a network failure.
     */
    public interface SendCallback {
        public void onResult(boolean succeed, int errorCode, Exception e);

    }

    /**
     * Adapter for the friend ListView that also listens for scroll state. Rows are recycled
     * through view holders, and live row views are tracked weakly so select-all can rebind them.
     * Each ImageView's tag records which URL it shows and whether that bitmap has arrived.
     */
    final class FriendListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
        Context context;

        List<Friend> friends;

        ListView listView;

        final int batchSize = 100;

        final String defaultState = "default";

        final String normalState = "normal";

        /**
         * True from a fling or touch scroll until the next idle state; load completions that
         * arrive while it is true are not applied.
         */
        boolean paused = false;

        /**
         * Becomes true on the first scroll-state change and is never reset; from then on getView
         * only shows cached or placeholder images, and loading waits for idle.
         */
        boolean scrolled = false;

        /**
         * Placeholder drawable, loaded once on the first getView call and shared by all rows.
         */
        Drawable defaultImage;

        /**
         * One weak entry per inflated row, so SelectAllListener can rebind rows without keeping
         * them alive; SelectAllListener removes the cleared entries.
         */
        List<WeakReference<View>> itemViews = new ArrayList<>();

        public FriendListAdapter(Context context, ListView list) {
            this.context = context;
            this.listView = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which is the state before the friend load
            // completes.
            return this.friends == null ? 0 : this.friends.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            // A new row is inflated only when the ListView offers no recycled view; its child
            // views are found once and kept in the holder tag.
            if (convertView == null) {
                convertView = (ViewGroup) ResourceUtils.inflateLayout(context, ResourceUtil2.getResourceId(context, "layout", "witchsplay_fb_invite_list_item"), null);
                holder = new FriendViewHolder();
                holder.checkBox = (MyCheckBox) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_item_choose_btn"));
                holder.nameView = (TextView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_item_name"));
                holder.image = (ImageView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_item_pic"));
                holder.countView = (TextView) convertView.findViewById(ResourceUtil2.getResourceId(context, "id", "witchsplay_invite_item_gift"));
                convertView.setTag(holder);
                itemViews.add(new WeakReference<>(convertView));
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }

            // Listeners are replaced on every bind, because a recycled row may have belonged to
            // another friend.
            holder.checkBox.setCheckListener(new CheckChangeListener(friends.get(position)));

            convertView.setOnClickListener(new ItemClickListener(friends.get(position)));

            Friend friend = friends.get(position);
            holder.nameView.setText(friend.name);
            holder.checkBox.setChecked(friend.selected);
            holder.countView.setText("+" + friend.count);
            // The holder's friend lets SelectAllListener rebind this row from its data without
            // knowing its position.
            holder.friend = friend;

            if (defaultImage == null) {
                // The getDrawable overload that takes a theme exists from API 21; older devices
                // use the single-argument form.
                if (Build.VERSION.SDK_INT >= 21) {
                    defaultImage = DynamicAPK.getResources(context).getDrawable(ResourceUtil2.getResourceId(context, "drawable", "witchsplay_activity_dedault_img"), null);
                } else {
                    defaultImage = DynamicAPK.getResources(context).getDrawable(ResourceUtil2.getResourceId(context, "drawable", "witchsplay_activity_dedault_img"));
                }
            }
            LoadState state;
            // The ImageView tag carries a LoadState that survives recycling; a fresh row gets one
            // with state -1.
            if (holder.image.getTag() == null) {
                state = new LoadState();
            } else {
                state = (LoadState) holder.image.getTag();
            }
            holder.image.setTag(state);
            // Example: a recycled row that already shows this friend's URL with state 1 keeps its
            // bitmap, and no cache lookup or load happens.
            if (friend.imageUrl.equals(state.url) && state.state == 1) {
                // do not need loading, has loaded
                LogUtil.d("FriendListAdapter from reuse " + state.url);
            } else {
                state.url = friend.imageUrl;
                // The memory cache is queried with the key ImageLoaderHelper builds from the URL
                // and the target ImageView.
                Bitmap cachedBitmap = ImageLoader.getInstance().getMemoryCache().get(ImageLoaderHelper.getInstance().getImageKey(friend.imageUrl, holder.image));
                if (cachedBitmap != null) {
                    // has memory cache
                    LogUtil.d("FriendListAdapter from chache " + state.url);
                    holder.image.setImageBitmap(cachedBitmap);
                    state.state = 1;
                } else {
                    LogUtil.d("FriendListAdapter from default " + state.url);
                    // does not has memory cache, display default image
                    state.state = 0;
                    // State 0 marks the row as showing the placeholder; a matching completion
                    // later swaps in the real bitmap.
                    holder.image.setImageDrawable(defaultImage);
                    // Before any scroll, loads start at once so the first screen fills in; after
                    // scrolling has begun, loading is left to onScrollStateChanged.
                    if (!scrolled) {
                        ImageLoader.getInstance().displayImage(friend.imageUrl, holder.image, ImageLoaderHelper.getInstance().getDisplayOptions(),
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // A completion is applied only if loading is not paused,
                                        // the tag still holds a LoadState in state 0, and that
                                        // state's URL equals the finished one. A row recycled to
                                        // another friend in the meantime fails the URL test and
                                        // keeps its own image.
                                        if (!paused && view.getTag() != null && view.getTag() instanceof LoadState) {
                                            if (((LoadState) view.getTag()).state == 0 && ((LoadState) view.getTag()).url.equals(imageUri)) {
                                                // image has not loaded
                                                ((ImageView) view).setImageBitmap(loadedImage);
                                                ((LoadState) view.getTag()).state = 1;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                    }
                }
            }

            return convertView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll-state change, idle included, switches getView to deferred loading for
            // good.
            scrolled = true;
            switch (scrollState) {
                // Fling and touch scrolling both pause the shared image loader, and paused keeps
                // completions from being applied.
                case SCROLL_STATE_FLING:
                    paused = true;
                    ImageLoader.getInstance().pause();
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    paused = true;
                    ImageLoader.getInstance().pause();
                    break;
                case SCROLL_STATE_IDLE:
                    paused = false;
                    int first = view.getFirstVisiblePosition();
                    int last = view.getLastVisiblePosition();
                    // Clamp the last position to the data size. For example, with first 10, last
                    // 20 and 15 friends, last becomes 14, so children 0 to 4 map to friends 10 to
                    // 14.
                    if (last >= getCount()) {
                        last = getCount() - 1;
                    }
                    ImageLoader.getInstance().resume();
                    if (listView != null) {
                        // getChildAt counts visible children from zero, so child i corresponds to
                        // adapter position first plus i.
                        for (int i = 0; i <= last - first; i++) {
                            View itemView = listView.getChildAt(i);
                            if (itemView != null) {
                                FriendViewHolder holder = (FriendViewHolder) itemView.getTag();
                                Friend friend = friends.get(first + i);

                                LoadState state;
                                if (holder.image.getTag() == null) {
                                    state = new LoadState();
                                } else {
                                    state = (LoadState) holder.image.getTag();
                                }
                                // Rows already at state 1 are left alone; every other visible row
                                // is asked to load again with imageOptions.
                                if (state.state != 1) {
                                    // does not has memory cache
                                    if (!paused) {
                                        ImageLoader.getInstance().displayImage(friend.imageUrl, holder.image, imageOptions,
                                                new ImageLoadingListener() {
                                                    @Override
                                                    public void onLoadingStarted(String imageUri, View view) {

                                                    }

                                                    @Override
                                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                                    }

                                                    @Override
                                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                        // This completion accepts any state other than 1,
                                                        // rather than only 0 as in getView.
                                                        if (!paused && view.getTag() != null && view.getTag() instanceof LoadState) {
                                                            if (((LoadState) view.getTag()).state != 1 && ((LoadState) view.getTag()).url.equals(imageUri)) {
                                                                // image has not loaded
                                                                ((ImageView) view).setImageBitmap(loadedImage);
                                                                ((LoadState) view.getTag()).state = 1;
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadingCancelled(String imageUri, View view) {

                                                    }
                                                });
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        /**
         * Replaces the backing list and asks the ListView to rebind its rows; SendClickListener
         * also passes the list back here after removing friends.
         */
        public void setFriends(List<Friend> friends) {
            this.friends = friends;
            this.notifyDataSetChanged();
        }

        /**
         * Check listener created per bind for one friend. It stores the new flag on that Friend,
         * then recomputes the select-all box and the totals over the whole list.
         */
        final class CheckChangeListener implements MyCheckBox.CheckListener {

            Friend friend;

            public CheckChangeListener(Friend friend) {
                this.friend = friend;
            }

            @Override
            public void onCheckChanged(boolean isChecked) {
                friend.selected = isChecked;

                // update select all listener
                boolean selectAll = true;

                // listenersEnabled is lowered around setChecked so the resulting SelectAllListener
                // callback does not overwrite every friend's flag; the lock is taken on the dialog
                // object.
                synchronized (InviteDialog.this) {
                    listenersEnabled = false;
                    if (selectAllBox != null && InviteDialog.this.friends != null) {
                        for (Friend _friend : InviteDialog.this.friends) {
                            if (!_friend.selected) {
                                selectAll = false;
                            }
                        }
                        selectAllBox.setChecked(selectAll);
                    }
                    listenersEnabled = true;
                }

                // The totals sum count and points over the selected friends; for example, counts 2
                // and 3 with points 10 and 5 display x5 and x15.
                int totalItem = 0, totalPoints = 0;
                if (InviteDialog.this.friends != null) {
                    for (Friend _friend : InviteDialog.this.friends) {
                        if (_friend.selected) {
                            totalItem += _friend.count;
                            totalPoints += _friend.points;
                        }
                    }
                }
                if (itemCountView != null) {
                    itemCountView.setText("x" + totalItem);
                }
                if (totalPointsView != null) {
                    totalPointsView.setText("x" + totalPoints);
                }
            }
        }

        /**
         * A row click toggles the friend's flag and mirrors it to the row's checkbox, then updates
         * the select-all box and totals the same way CheckChangeListener does.
         */
        final class ItemClickListener implements View.OnClickListener {

            Friend friend;

            public ItemClickListener(Friend friend) {
                this.friend = friend;
            }

            @Override
            public void onClick(View v) {
                FriendViewHolder holder = (FriendViewHolder) v.getTag();
                friend.selected = !friend.selected;
                holder.checkBox.setChecked(friend.selected);

                // update select all listener
                boolean selectAll = true;

                synchronized (InviteDialog.this) {
                    listenersEnabled = false;
                    if (selectAllBox != null && InviteDialog.this.friends != null) {
                        for (Friend _friend : InviteDialog.this.friends) {
                            if (!_friend.selected) {
                                selectAll = false;
                            }
                        }
                        selectAllBox.setChecked(selectAll);
                    }
                    listenersEnabled = true;
                }

                int totalItem = 0, totalPoints = 0;
                if (InviteDialog.this.friends != null) {
                    for (Friend _friend : InviteDialog.this.friends) {
                        if (_friend.selected) {
                            totalItem += _friend.count;
                            totalPoints += _friend.points;
                        }
                    }
                }
                if (itemCountView != null) {
                    itemCountView.setText("x" + totalItem);
                }
                if (totalPointsView != null) {
                    totalPointsView.setText("x" + totalPoints);
                }
            }
        }

        /**
         * Per-ImageView load record kept in the view tag: url is the last requested address, and
         * state is -1 before any attempt.
         */
        final class LoadState {
            String url;
            // default = 0, loaded = 1
            int state = -1;
        }

    }

    /**
     * Friend data. Strings default to empty, so getView's imageUrl.equals call has a non-null
     * receiver unless a null is assigned later. The class does not override equals, so removeAll
     * in SendClickListener matches by identity.
     */
    final static class Friend {

        public Friend() {
        }

        String id = "";
        String imageUrl = "";
        String name = "";
        int count = 0;
        int points = 0;
        boolean selected = false;
    }

    /**
     * Child views of one row, stored as the row's tag and reused when the row is recycled.
     */
    final class FriendViewHolder {

        public TextView nameView;

        public TextView countView;

        public ImageView image;

        public MyCheckBox checkBox;

        public Friend friend;
    }

    /**
     * Holds the shared InviteDialog; the JVM creates it the first time InstanceHolder is used.
     */
    static final class InstanceHolder{
        public static InviteDialog instance = new InviteDialog();
    }
}

/*
 * Holds the views of one daily-task row, inflated once by createView, and switches the row's
 * action button between three states on the main thread. The button texts are static, so they are
 * loaded from the first context that builds a row and then shared by every instance.
 */
package com.syvolor.activity.invite3;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.paysdk.ResourceUtils;

import java.util.ArrayList;

public final class FacebookTaskItemView {
	View itemView;
	TextView leftText;
	TextView rightText;
	View clearView;
	View mainView;
	ImageView iconView;
	ArrayList<ImageView> iconViews;
	ProgressBar progressBar;
	TextView progressText;
	TextView actionButton;

	/**
	 * Starts at -1, which matches no case, so the first setState call with 0, 1 or 2 always
	 * updates the row.
	 */
	int state = -1;

	/**
	 * Shared by all rows and filled lazily in createView; null until a row is first built.
	 */
	private static String receiveText = null;
	private static String completedText = null;
	private static String incompleteText = null;

	private FacebookTaskItemView() {
	}

	public static FacebookTaskItemView newInstance() {
		return new FacebookTaskItemView();
	}

	/**
	 * Posts the change to the main thread. Nothing happens until createView has run, and asking
	 * for the current state again is skipped. State 0 shows the incomplete text with the button
	 * disabled. State 1 shows the receive text with the button enabled. State 2 shows the
	 * completed text with the button enabled and the clear view visible. Any other value changes
	 * no view but is still stored.
	 */
	public void setState(final int newState) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			public void run() {
				if (itemView != null && state != newState) {
					switch (newState) {
					case 0:
						actionButton.setText(incompleteText);
						actionButton.setEnabled(false);
						clearView.setVisibility(View.INVISIBLE);
						break;
					case 1:
						actionButton.setText(receiveText);
						actionButton.setEnabled(true);
						clearView.setVisibility(View.INVISIBLE);
						break;
					case 2:
						actionButton.setText(completedText);
						actionButton.setEnabled(true);
						clearView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					state = newState;
				}
			}
		});

	}

	/**
	 * Inflates and binds the row only on the first call; later calls return the same view,
	 * whatever context they pass.
	 */
	public View createView(Context context) {
		if (itemView == null) {
			itemView = ResourceUtils
					.inflateLayout(
							context,
							ResourceUtil2.getResourceId(
									context,
									"layout",
									"x_witchsplay_facebook_daily_task_list_item"),
									null);
			leftText = (TextView) itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"tv_syvolor_facebook_dayly_task_left"));
			rightText = (TextView) itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"tv_syvolor_facebook_dayly_task_right"));
			clearView = itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"ll_syvolor_facebook_dayly_task_clear"));
			mainView = itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"ll_syvolor_facebook_dayly_task_main"));
			progressText = (TextView) itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"tv_syvolor_facebook_achievement_progress"));
			progressBar = (ProgressBar) itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"pb_syvolor_facebook_achievement_progress"));
			actionButton = (TextView) itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"x_btn_invite_get_reward"));
			iconView = (ImageView) itemView
					.findViewById(ResourceUtil2.getResourceId(context, "id",
							"iv_syvolor_facebook_dayly_task_1"));
			iconViews = new ArrayList<ImageView>();
			iconViews.add(iconView);
			// Only reloaded if one of the three is still null, so later contexts never replace
			// texts already loaded.
			if (receiveText == null || completedText == null
					|| incompleteText == null) {
				receiveText = ResourceUtil2
						.getString(context, "x_invite_complete", "Receive");
				completedText = ResourceUtil2.getString(context,
						"x_invite_had_complete", "Completed");
				incompleteText = ResourceUtil2.getString(context,
						"x_invite_incomplete", "Incomplete");
			}

		}
		return itemView;
	}

}

package com.syvolor.activity.invite3;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanvevex.common.system.ResourceUtil2;
import com.syvolor.x.activity.daily.DailyActivityPage;
import com.syvolor.x.activity.daily.PanelHost;
import com.syvolor.x.activity.request.RequestHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The "invite" tab of the daily activity panel: its button starts the Facebook friend invite, whose
 * events come back through RequestHelper.ResponseForwarder; the panel shows its loading view until
 * the first of them.
 */
public final class InvitePage extends DailyActivityPage implements RequestHelper.Callback {

	View pageView;

	public InvitePage(PanelHost host) {
		super(host);
		title = ResourceUtil2.getString(host.getContext(), "x_daily_activity_menu_invite", "Invite Freind");
	}

	@Override
	protected void doLoad(PageCallback callback) {
		callback.onSucceeded();
	}

	@Override
	protected void setState(int state) {
		refresh();
	}

	@Override
	public View createView() {
		Context context = getContext();
		FrameLayout layout = new FrameLayout(context);
		Button inviteButton = new Button(context);
		inviteButton.setText(title);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
				FbInviteHelper.InstanceHolder.instance.startInvite(getContext(), new RequestHelper.ResponseForwarder(InvitePage.this));
			}
		});
		layout.addView(inviteButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		pageView = layout;
		return layout;
	}

	@Override
	public void reset() {
		pageView = null;
	}

	@Override
	public boolean handleState(int state) {
		return false;
	}

	@Override
	public void onStart() {
		resume();
	}

	@Override
	public void onSuccess(List<NameValuePair> list) {
		resume();
	}

	@Override
	public void onError(Exception e) {
		resume();
	}

	@Override
	public void onComplete() {
		resume();
	}

	@Override
	public void onCancel() {
		resume();
	}
}

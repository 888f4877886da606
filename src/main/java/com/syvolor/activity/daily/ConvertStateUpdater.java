/*
 * Shows whether the daily exchange reward can still be claimed and, while it can, makes the
 * receive button submit the typed code. It is a Runnable passed to ThreadUtil2.runOnMainThread in
 * two places: by the page after its data loads, and by its own success handler. That handler posts
 * a new instance with false, so the page locks after one successful claim. It reads and writes the
 * page's package-visible fields awardItems, receiveButton and input directly, so it must run after
 * the page has built its views. A page with no context is left untouched.
 */
package com.syvolor.activity.daily;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class ConvertStateUpdater implements Runnable {
	/**
	 * True while the code can still be claimed. It decides icon opacity, button text and listener,
	 * and whether the input accepts text.
	 */
	private final boolean result;
	private final DailyConvertPage page;

	ConvertStateUpdater(DailyConvertPage layout, boolean result) {
		this.page = layout;
		this.result = result;
	}

	@Override
	public void run() {
		// Returns early once the page has no context, because every resource lookup below needs
		// one.
		if (page.getContext() == null) {
			return;
		}
		if (page.awardItems != null) {
			for (DailyConvertPage.AwardItem item : page.awardItems) {
				// Each award's icon is found inside the row view that the page stored in iconView
				// when it rendered the list.
				ImageView icon = (ImageView) item.iconView
						.findViewById(ResourceUtil2.getResourceId(
								page.getContext(), "id",
								"witchsplay_activity_convert_item"));

				if (!result) {
					// setImageAlpha exists from API 16 on; older devices use setAlpha instead. An
					// alpha of 50 out of 255 dims the icons to about a fifth of full opacity after
					// the claim, and 255 shows them fully.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						icon.setImageAlpha(50);
					} else {
						icon.setAlpha(50);
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						icon.setImageAlpha(255);
					} else {
						icon.setAlpha(255);
					}
				}
			}
		}

		if (page.receiveButton != null) {
			if (result) {
				String exchange_action = ResourceUtil2.getString(
						page.getContext(), "witchsplay_convert_btn_reward_get",
						"");
				page.receiveButton.setText(exchange_action);
				page.receiveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Does nothing when there is no input view or the text is only whitespace,
						// so an empty code is never sent.
						if (page.input == null || StringUtil.isBlank(page.input.getText().toString())) {
							return;
						}
						// The input's context is captured here so the success toast can still be
						// shown from the later callback.
						final Context inputContext = page.input.getContext();
						
						// The spinner shows now and is hidden by stopLoading once the request
						// returns, before the response is parsed.
						page.startLoading();

						ThreadUtil2.runInNewThread(new Runnable() {
							public void run() {
								final Context context = page.getContext();
								// The code is trimmed, so leading and trailing spaces are not
								// sent.
								String code = page.input.getText().toString().trim();

								List<NameValuePair> params = new ArrayList<NameValuePair>();

								final String serverId = SyvolorAccountManager
										.getInstance(context).getCurrentServerID(
												context);
								final String gameUid = SyvolorAccountManager
										.getInstance(context).getCurrentGameUid(
												context);
								final String sessionToken = SyvolorAccountManager
										.getInstance(context).getCurrentAccount()
										.d();

								params.add(new BasicNameValuePair("cpid",
										PaySdkConfig.getInstance(context)
												.getCpidForLog()));
								params.add(new BasicNameValuePair("gameid",
										PaySdkConfig.getInstance(context)
												.getGameIdForLog()));
								params.add(new BasicNameValuePair("gameuid",
										gameUid));
								// The timestamp is the millisecond clock with a six-digit random
								// suffix appended as text. For example, a 13-digit time followed
								// by 123456 gives a 19-digit string.
								params.add(new BasicNameValuePair("timestamp",
										String.valueOf(System
												.currentTimeMillis())
												+ String.valueOf(DailyConvertPage.randomSuffix())));
								params.add(new BasicNameValuePair(
										"sessionToken", sessionToken));
								params.add(new BasicNameValuePair("code", code));
								params.add(new BasicNameValuePair("serverid",
										serverId));
								params.add(new BasicNameValuePair("servername",
										SyvolorAccountManager.getInstance(context)
												.getCurrentServerName(context)));
								params.add(new BasicNameValuePair("roleid",
										SyvolorAccountManager.getInstance(context)
												.getCurrentAccount().c()));
								params.add(new BasicNameValuePair("rolename",
										SyvolorAccountManager.getInstance(context)
												.getCurrentRoleName(context)));
								params.add(new BasicNameValuePair("rolelevel",
										SyvolorAccountManager.getInstance(context)
												.getCurrentRoleLevel(context)));

								// The signature covers the whole list, so every parameter must be
								// added before this call.
								SignUtils.signParams(params,
										new BasicNameValuePair("key",
												"YOUR_SIGN_KEY"));

								List<Header> headers = HeaderManager.instance
										.getHeaders();

								// build() returns the response text synchronously, so this worker
								// thread waits for it. This local result is the response body, not
								// the boolean field of the same name.
								String result = HttpRequestBuilder
										.create(context,
												UrlConfig.convertReceiveUrl(),
												params, headers)
										.setSignature(false).setGzip(false)
										.build();
								page.stopLoading();

								SignUtils.parseResponse(result,
										new SignUtils.ResultCallback() {

											@Override
											public void onSuccess(String data) {
												// The toast and the state change are posted as
												// separate main-thread tasks. The new updater with
												// false renames the button, drops this listener,
												// dims the icons and disables the input, so the code
												// cannot be claimed twice.
												ThreadUtil2
														.runOnMainThread(new Runnable() {

															@Override
															public void run() {
																if (inputContext != null) {
																	Toast.makeText(
																			inputContext,
																			page.exchangeTips,
																			Toast.LENGTH_LONG)
																			.show();
																}
															}
														});
												//修改状态
												ThreadUtil2.runOnMainThread(new ConvertStateUpdater(page, false));
											}

											@Override
											public void onError(
													String errorMsg, int code,
													String optString) {
												// Error code 111 is handled the same as having no
												// connection and shows the network error string. Any
												// other failure shows the server's message text.
												if (!NetUtil.isNetworkAvailable(page.getContext()) 
														|| code == 111) {
													// 网络异常
													page.showMessage(ResourceUtil2.getString(
															page.getContext(),
															"witchsplay_txt_tips_network_error", ""));
												} else {
													// 其它异常
													page.showMessage(optString);
												}
											}
										});
							}
						});
					}
				});
				page.receiveButton.getBackground().setAlpha(255);
			} else {
				String exchange_action = ResourceUtil2.getString(
						page.getContext(),
						"witchsplay_convert_btn_reward_gotten", "");
				page.receiveButton.setText(exchange_action);
				// The background alpha is 255 in both branches, so the button looks the same
				// either way; only its text and listener change.
				page.receiveButton.getBackground().setAlpha(255);
				page.receiveButton.setOnClickListener(null);
			}

		}

		// Enabled, focusable and focusable-in-touch-mode all follow result, so after a claim the
		// field can neither be edited nor take focus.
		if (page.input != null) {
			page.input.setEnabled(result);
			page.input.setFocusable(result);
			page.input.getBackground().setAlpha(255);
			page.input.setFocusableInTouchMode(result);
		}
	}
}

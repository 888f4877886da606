/*
 * Builds the daily invite-code exchange page and fills it from the server. createView inflates the
 * layout once and caches it. It binds the award list, the two buttons, the input and the text
 * views, pre-fills a stored invite code and colors a server/game label. loadData sends a signed
 * request on a worker thread and parses the award list and text fields into this object's fields.
 * It then renders the icons and rule text on the main thread and hands the claimable flag to
 * ConvertStateUpdater, which reads the same package-visible fields. release drops the view
 * references; after that, posted render tasks return early on a null context or list.
 */
package com.syvolor.activity.daily;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.system.ToastUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.config2.PaySdkConfig;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.stone.endpoints.UrlConfig;
import com.syvolor.activity.checkin.CheckInPage;
import com.syvolor.activity.checkin.PatchSignDialog;
import com.syvolor.activity.invitation.BasePage;
import com.syvolor.activity.invitation.DailyActivityManager;
import com.syvolor.activity.invitation.DailyView;
import com.syvolor.activity.invitation.InviteManager;
import com.syvolor.activity.view.FlowItemStyle;
import com.syvolor.activity.view.FlowLayout;
import com.syvolor.paysdk.ResourceUtils;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.util.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日兑换界面
 */
public final class DailyConvertPage extends BasePage {

	/**
	 * Awards from the last load, sorted by index. Each one gets its row view attached when the
	 * list is rendered, and ConvertStateUpdater dims those rows.
	 */
	List<AwardItem> awardItems;
	/**
	 * Rule text from the server, shown under a fixed heading in valueTxt.
	 */
	String tips = "";

	/**
	 * These defaults hold until a load supplies shared_tips, dppage_tips, dppage_content or
	 * dpvalue. A key missing from the response keeps the current value.
	 */
	String shareTips = "兑换";
	String exchangeTips = "兑换成功";
	String dppageTips = "";
	String dppageContent = "";
	/**
	 * The value the invite dialog shows; while it is blank, the invite button does nothing.
	 */
	String dpValue = "";

	View rootView;
	FlowLayout convertList;
	Button receiveButton;
	Button inviteButton;
	EditText input;
	TextView valueTxt;
	/**
	 * Rebuilt on every render, with memory and disk caching and RGB_565 bitmaps at two bytes per
	 * pixel.
	 */
	DisplayImageOptions imageOptions;
	TextView descriptionTxt;

	String inviteCode = "";

	public DailyConvertPage(DailyView view) {
		super(view);
	}

	@Override
	public boolean isValidState(int state) {
		// Treats every state as invalid for this page.
		return false;
	}

	@Override
	public void release() {
		// Clears the view references and the award list. rootView becomes null, so the next
		// createView inflates and binds everything again.
		rootView = null;
		convertList = null;
		receiveButton = null;
		inviteButton = null;
		input = null;
		valueTxt = null;
		awardItems = null;
		descriptionTxt = null;
	}

	@Override
	public View createView() {
		// The inflated tree is cached, so repeat calls return it without binding listeners again.
		if (rootView != null) {
			return rootView;
		}

		rootView = ResourceUtils.inflateLayout(
				getContext(),
				ResourceUtil2.getResourceId(getContext(), "layout",
						"witchsplay_daily_activity_convert_2"), null);

		convertList = (FlowLayout) rootView
				.findViewById(ResourceUtil2.getResourceId(getContext(), "id",
						"witchsplay_convert_list"));
		// Sets weight 0.25 on each row's style, reusing the row's existing style object when it
		// has one.
		convertList.setItemStyler(new FlowLayout.ItemStyler() {

			@Override
			public void style(FlowLayout.LayoutParams layoutParams) {
				FlowItemStyle.Style style;
				if (layoutParams.getStyle() != null) {
					style = layoutParams.getStyle();
				} else {
					style = new FlowItemStyle.Style();
				}

				style.weight = 0.25f;

				layoutParams.setStyle(style);
			}
		});

		receiveButton = (Button) rootView.findViewById(ResourceUtil2
				.getResourceId(getContext(), "id",
						"witchsplay_activity_convert_receive_reward"));

		inviteButton = (Button) rootView.findViewById(ResourceUtil2
				.getResourceId(getContext(), "id",
						"witchsplay_activity_convert_btn_to_inv"));

		final Context context = inviteButton.getContext();
		inviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens only after a load has supplied dpvalue.
				if (StringUtil.isBlank(dpValue)) {
					return;
				}
				
				// onCancel refreshes the host view, onFinish starts its spinner, onFinished
				// reopens the exchange activity on the main thread, and onResult adds from=invite
				// to the dialog's request parameters.
				PatchSignDialog.PatchSignCallback callback = new PatchSignDialog.PatchSignCallback() {

					@Override
					public void onStart() {
						LogUtil.e("djtest-onFinishShare");
					}

					@Override
					public void onCancel() {
						LogUtil.e("djtest-onPreFBAction");
						if (DailyConvertPage.this.view != null) {
							DailyConvertPage.this.view.update();
						}
					}

					@Override
					public void onFinished(boolean created) {
						LogUtil.e("djtest-onFinishFBAction");
						ThreadUtil2.runOnMainThread(new Runnable() {

							@Override
							public void run() {
								DailyActivityManager.getInstance().showWithType(
										context, "exchange");
							}
						});
					}

					@Override
					public void onFinish() {
						LogUtil.e("djtest-onCancel");
						if (DailyConvertPage.this.view != null) {
							DailyConvertPage.this.view.startLoading();
						}
					}

					@Override
					public void onError(Exception e) {
						LogUtil.e("djtest-onFail");
						// With no connection the network error string is shown; otherwise the
						// exception's message is shown.
						if (!NetUtil.isNetworkAvailable(context)) {
							showMessage(ResourceUtil2.getString(context,
									"witchsplay_txt_tips_network_error", ""));
						} else {
							showMessage(e.getMessage());
						}
					}

					@Override
					public void onResult(List<NameValuePair> params) {
						params.add(new BasicNameValuePair("from", "invite"));
					}
				};

				PatchSignDialog.builder().setType(0).setTitle(shareTips)
						.setValue(dpValue).setAction("exchange")
						.setTipsTitle(dppageTips).setTipsContent(dppageContent)
						.setCallback(callback).show(getContext());
			}
		});

		input = (EditText) rootView.findViewById(ResourceUtil2.getResourceId(
				getContext(), "id", "witchsplay_activity_convert_input"));
		// A stored invite code is pre-filled into the input, so the user only has to press
		// receive.
		String inviteCode = InviteManager.getInviteCode(getContext());
		if (!StringUtil.isBlank(inviteCode) && input != null) {
			input.setText(inviteCode);
		}
		

		valueTxt = (TextView) rootView.findViewById(ResourceUtil2
				.getResourceId(getContext(), "id",
						"witchsplay_activity_convert_rule"));
		
		descriptionTxt = (TextView) rootView.findViewById(ResourceUtil2
				.getResourceId(getContext(), "id",
						"witchsplay_activity_convert_code_desc"));
		
		// The ids are read now but applied in a posted task, which checks the context again
		// because the page may have closed by then.
		final String serverId = InviteManager.getServerId();
		final String gameId = InviteManager.getGameId();
		ThreadUtil2.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (getContext() == null) {
					return;
				}
				if (!StringUtil.isBlank(serverId) && !StringUtil.isBlank(gameId)) {
					// The label is the two ids joined, with the server part in white and the game
					// part in the accent color. For example, server "12" and game "345" give
					// "12345", with white over 0–2 and the accent over 2–5.
					String index = serverId + gameId;
					SpannableStringBuilder style = new SpannableStringBuilder(serverId + gameId);
					ForegroundColorSpan something = new ForegroundColorSpan(Color.WHITE);
					ForegroundColorSpan number = new ForegroundColorSpan(Color.parseColor("#CEDD50"));
					style.setSpan(something, 0, serverId.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					style.setSpan(number, serverId.length(), index.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					
					if (descriptionTxt != null) {
						descriptionTxt.setText(style);
					}
				}	
			}
		});


		return rootView;
	}

	/**
	 * One award from the server: its sort index, its icon URL, and the row view created for it at
	 * render time.
	 */
	final class AwardItem {
		int index;

		String iconUrl;
		View iconView;

		AwardItem() {
			index = 0;
		}

	}


	@Override
	protected void loadData(final LoadCallback callback) {
		// The spinner shows now and is hidden once the response arrives, before parsing.
		startLoading();

		ThreadUtil2.runInNewThread(new Runnable() {
			public void run() {
				final Context context = getContext();

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				final String serverId = SyvolorAccountManager.getInstance(
						context).getCurrentServerID(context);
				final String gameUid = SyvolorAccountManager.getInstance(
						context).getCurrentGameUid(context);
				SyvolorAccountManager.getInstance(context).getCurrentAccount();

				params.add(new BasicNameValuePair("cpid", PaySdkConfig
						.getInstance(context).getCpidForLog()));
				params.add(new BasicNameValuePair("gameid", PaySdkConfig
						.getInstance(context).getGameIdForLog()));
				params.add(new BasicNameValuePair("gameuid", gameUid));
				// The same timestamp scheme as the claim request: the millisecond clock followed
				// by a six-digit random suffix.
				params.add(new BasicNameValuePair("timestamp",
						String.valueOf(System.currentTimeMillis())
								+ String.valueOf(randomSuffix())));
				params.add(new BasicNameValuePair("servername",
						SyvolorAccountManager.getInstance(context)
								.getCurrentServerName(context)));
				params.add(new BasicNameValuePair("serverid", serverId));
				// Unlike the claim request, roleid here comes from
				// getCurrentRoleIDUseGameUidInplace rather than from the current account.
				params.add(new BasicNameValuePair("roleid", SyvolorAccountManager
						.getInstance(context).getCurrentRoleIDUseGameUidInplace(
								context)));
				params.add(new BasicNameValuePair("rolename",
						SyvolorAccountManager.getInstance(context)
								.getCurrentRoleName(context)));
				params.add(new BasicNameValuePair("rolelevel",
						SyvolorAccountManager.getInstance(context)
								.getCurrentRoleLevel(context)));

				// The signature covers every parameter added above, so any new parameter must be
				// added before this call.
				SignUtils.signParams(params, new BasicNameValuePair("key",
						"YOUR_SIGN_KEY"));

				List<Header> headers = HeaderManager.instance.getHeaders();

				String result = HttpRequestBuilder
						.create(context, UrlConfig.convertInfoUrl(), params,
								headers).setSignature(false).setGzip(false)
						.build();
				stopLoading();

				SignUtils.parseResponse(result,
						new SignUtils.ResultCallback() {

							@Override
							public void onSuccess(String data) {
								try {
									boolean exchange = false;

									JSONObject response = new JSONObject(data);
									tips = response.optString("tips", "");
									// A missing awardItems array, index or iconurl throws
									// JSONException. That is reported through callback.onError and
									// a toast, and nothing is rendered.
									JSONArray awards = response
											.getJSONArray("awardItems");
									int length = awards.length();
									awardItems = new ArrayList<AwardItem>();
									for (int i = 0; i < length; i++) {
										JSONObject obj = awards.getJSONObject(i);
										AwardItem item = new AwardItem();
										item.index = obj.getInt("index");
										item.iconUrl = obj.getString("iconurl");
										awardItems.add(item);
									}

									shareTips = response.optString(
											"shared_tips", shareTips);
									dppageTips = response.optString(
											"dppage_tips", dppageTips);
									dppageContent = response.optString(
											"dppage_content", dppageContent);
									dpValue = response
											.optString("dpvalue", dpValue);
									response.optString("tips", "tips");

									// Sorts by ascending index, so indices 3, 1, 2 render as 1, 2,
									// 3.
									Collections.sort(awardItems,
											new Comparator() {

												@Override
												public int compare(Object lhs,
														Object rhs) {

													AwardItem item1 = (AwardItem) lhs;
													AwardItem item2 = (AwardItem) rhs;
													return item1.index
															- item2.index;
												}
											});

									// A response without exchanged counts as already claimed:
									// optBoolean defaults to true, so enabled becomes false and
									// the button shows the claimed text.
									exchange = !response.optBoolean("exchanged", true);
				
									final boolean enabled = exchange;
									// finalAward keeps pointing at this load's list even if
									// awardItems is later replaced or cleared by release.
									final List<AwardItem> finalAward = awardItems;
									ThreadUtil2.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											if (getContext() == null || convertList == null) {
												return;
											}
											Context context = getContext();
											// Create global configuration and
											// initialize ImageLoader with
											// this configuration
											ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
													context).imageDownloader(
													new CheckInPage.HttpImageDownloader(
															context)).build();
											// The ImageLoader singleton is configured on each
											// render with the HTTP downloader from CheckInPage.
											ImageLoader.getInstance().init(
													config);
											imageOptions = new DisplayImageOptions.Builder()
													.cacheInMemory(true)
													.cacheOnDisk(true)
													.bitmapConfig(
															Bitmap.Config.RGB_565)
													.build();

											if (finalAward != null) {
												// Old rows are removed first so a reload does not
												// duplicate them. Each item then gets a freshly
												// inflated row, stored as its iconView.
												convertList.removeAllViews();
												for (final AwardItem item : finalAward) {
													View view = ResourceUtils
															.inflateLayout(
																	getContext(),
																	ResourceUtil2
																			.getResourceId(
																					getContext(),
																					"layout",
																					"witchsplay_daily_activity_convert_item"),
																	null);

													convertList
															.addView(view);

													item.iconView = view;

													if (!StringUtil
															.isBlank(item.iconUrl)
															&& imageOptions != null) {
														final ImageView icon = (ImageView) view
																.findViewById(ResourceUtil2
																		.getResourceId(
																				getContext(),
																				"id",
																				"witchsplay_activity_convert_item"));

														// The URL is stored as the view's tag.
														// onLoadingComplete sets the bitmap only when the
														// tag still equals the loaded URL.
														icon.setTag(item.iconUrl);

														ImageLoader
																.getInstance()
																.displayImage(
																		item.iconUrl,
																		icon,
																		imageOptions,
																		new ImageLoadingListener() {

																			@Override
																			public void onLoadingStarted(
																					String imageUri,
																					View view) {
																			}

																			@Override
																			public void onLoadingFailed(
																					String imageUri,
																					View view,
																					FailReason failReason) {
																			}

																			@Override
																			public void onLoadingComplete(
																					String imageUri,
																					View view,
																					Bitmap loadedImage) {
																				if (view != null) {

																					if (view.getTag()
																							.equals(imageUri)) {
																						((ImageView) view)
																								.setImageBitmap(loadedImage);
																					}
																				}
																			}

																			@Override
																			public void onLoadingCancelled(
																					String imageUri,
																					View view) {

																			}
																		});

													}
												}
											}
											// Posted only after every row exists, because
											// ConvertStateUpdater reaches the icons through each
											// item's iconView.
											ThreadUtil2
													.runOnMainThread(new ConvertStateUpdater(
															DailyConvertPage.this,
															enabled));
										}
									});
							
									String value = "邀请码兑换规则\n"
											+ tips;
									final String ruleContent = value;
									ThreadUtil2.runOnMainThread(new Runnable() {
										
										@Override
										public void run() {
											if (getContext() == null) {
												return;
											}
											// The text is a fixed heading, a newline, then tips,
											// so the first newline marks the end of the heading,
											// and the spans cover only that heading.
											int start = ruleContent.indexOf("\n");
											if (-1 == start) {
												if (valueTxt != null) {
													valueTxt.setText(ruleContent);
												}
											}else {
												if (valueTxt != null) {
													float size = valueTxt.getTextSize();
													SpannableStringBuilder style = new SpannableStringBuilder(ruleContent);
													// AbsoluteSizeSpan takes pixels, so the heading is
													// 10 px larger than the body. For example, 30 px
													// text gives a 40 px centered heading.
													AbsoluteSizeSpan titleSize = new AbsoluteSizeSpan((int)(size + 10));
													
													AlignmentSpan centerSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
													style.setSpan(titleSize, 0, start,
															Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
													style.setSpan(centerSpan, 0, start,
															Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
													valueTxt.setText(style);
												}
											}	
										}
									});
									// The caller hears of success as soon as the UI tasks are
									// posted, before they have run.
									callback.onSuccess();

								} catch (JSONException e) {
									// Parse failures are reported to the caller. The toast shows
									// the network error when offline and the exception message
									// otherwise.
									callback.onError();
									e.printStackTrace();
									//判断网络问题
									if (!NetUtil.isNetworkAvailable(getContext())) {
										ToastUtil.showShortAtBottomAlt(ResourceUtil2.getString(getContext(),
												"witchsplay_txt_tips_network_error", ""), getContext());
									} else {
										ToastUtil.showShortAtBottomAlt(e.getMessage(), getContext());
									}
								}
							}

							@Override
							public void onError(String errorMsg, int code,
									String optString) {
								// Error code 111 is handled the same as having no connection. Any
								// other error toasts the server's message.
								callback.onError();
								//判断网络问题
								if (!NetUtil.isNetworkAvailable(getContext()) 
										|| code == 111) {
									ToastUtil.showShortAtBottomAlt(ResourceUtil2.getString(getContext(),
											"witchsplay_txt_tips_network_error", ""), getContext());
								} else {
									ToastUtil.showShortAtBottomAlt(optString, getContext());
								}
							}
						});
			}
		});
	}

	@Override
	protected void applyState(int state) {
	}
	
	// Random number appended to the request timestamp
	static int randomSuffix() {
		Random r = new Random();
		int result = r.nextInt(100000);
		// nextInt(100000) returns 0 to 99999, so this branch always adds 100000 and the result is
		// always six digits, 100000 to 199999. For example, 42 becomes 100042.
		if (result < 100000) {
			result += 100000;
		}
		return result;
	}
}

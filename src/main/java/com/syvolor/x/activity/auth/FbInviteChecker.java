/*
 * Reports whether the current game account is bound to a Facebook account, delivering the answer
 * through a BindResultListener. Accounts whose login type is 2 are answered at once from the
 * stored account. Otherwise the game uid is sent, with a timestamp and a digest-based sign, to the
 * bind-info endpoint on a new thread. An internal GameUidCallback receives each outcome of that
 * request and forwards it to the listener, swapping uid and name into the listener's order. A
 * bound reply is also cached per game uid through SyvolorAccountManager, and request-path results
 * reach the listener on the worker thread.
 */
package com.syvolor.x.activity.auth;

import android.content.Context;
import android.text.TextUtils;

import com.lanvevex.common.system.FileDigest;
import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.http.proxy.HttpRequestBuilder;
import com.stone.endpoints.UrlConfig;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.HeaderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class FbInviteChecker
{
	/**
	 * 查询当前游戏账号的Facebook绑定状态
	 */
	public static void checkGameUidBinding(final Context context,
										   final BindResultListener listener)
	{
		// A null context is reported to the listener before any account lookup; the listener must
		// be non-null, since every path calls it.
		if (context == null)
		{
			listener.onError(new Exception("context null"));
			return;
		}
		SyvolorAccountManager am = SyvolorAccountManager.getInstance(context);
		AccountInfo ai = am.getCurrentAccount();
		// Login type 2 is answered locally: bound is true and the account's own nickname and oauth
		// id are reported, with no request made.
		if (ai.getLoginType() == 2)
		{
			listener.onBound(true, ai.getNickName(), ai.getOauthId());
			return;
		}
		// Adapts the (bound, uid, name, error) order to the listener's (bound, name, uid) order; a
		// non-null exception wins over the bound flag.
		final GameUidCallback callback = new GameUidCallback()
		{
			@Override
			public void onResult(boolean bound, String uid, String name, Exception exception)
			{
				if (exception != null)
				{
					listener.onError(exception);
				}
				else
				{
					listener.onBound(bound, name, uid);
				}
			}
		};
		LogUtil.d("gabifs-s");
		if (context == null)
		{
			LogUtil.e("gabifs-c-null");
			return;
		}
		SyvolorAccountManager accountManager = SyvolorAccountManager.getInstance(context);
		final String currentGameUid = accountManager.getCurrentGameUid(context);
		// With no current game uid there is nothing to query, so the localized gameuid error
		// string, or empty text if it is missing, becomes the error message.
		if (TextUtils.isEmpty(currentGameUid))
		{
			LogUtil.d("gabifs-g-null");
			String errorMsg = ResourceUtil2.getString(context, "witchsplay_invite_gameuid_error", "");
			callback.onResult(false, null, null, new Exception(errorMsg));
			return;
		}
		ThreadUtil2.runInNewThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					List<NameValuePair> formPrms = new ArrayList<NameValuePair>();
					formPrms.add(new BasicNameValuePair("gameuid", currentGameUid));
					String time = System.currentTimeMillis() + "";
					formPrms.add(new BasicNameValuePair("timestamp", time));
					// The sign is the digest of the game uid followed by the millisecond
					// timestamp, cut to the 16 characters at indices 8 through 23; the timestamp
					// sent in the form is the same string used here.
					String sou = currentGameUid + time;
					String md5 = FileDigest.md5(sou);
					md5 = md5.substring(8, 24);
					formPrms.add(new BasicNameValuePair("sign", md5));
					String url = UrlConfig.bindGetBindInfoUrl();
					HeaderManager.instance.getHeaders();
					// The request goes out once, with no retry and no cached response, carrying
					// the shared header set.
					HttpRequestBuilder builder = HttpRequestBuilder.create(context, url, formPrms, HeaderManager.instance.getHeaders()).setRetry(false).setCache(false);
					String response = builder.execute();
					// An empty response is treated as a network failure and reported with the
					// no-network hint text.
					if (!TextUtils.isEmpty(response))
					{
						JSONObject json = new JSONObject(response);
						JSONObject state = json.getJSONObject("state");
						int code = state.getInt("code");
						// A non-zero state code is a server-side refusal; its msg text becomes the
						// reported error.
						if (code != 0)
						{
							LogUtil.e("gabifs-c!=0:" + code);
							String msg = state.getString("msg");
							LogUtil.e("gabifs-c!=0-m:" + msg);
							callback.onResult(false, null, null, new Exception(msg));
						}
						else
						{
							JSONObject data = json.getJSONObject("data");
							// bf equal to 1 means bound; bm and bp are read but not used, so a
							// reply missing any of bf, bm, bp, fb or fbId throws and is reported
							// through the catch as a network error.
							int bf = data.getInt("bf");
							data.getInt("bm");
							data.getInt("bp");
							String name = data.getString("fb");
							String uid = data.getString("fbId");
							if (bf == 1)
							{
								// The Facebook uid and nickname are stored under the game uid
								// before the callback runs, so they are already saved when the
								// listener is notified.
								SyvolorAccountManager.setGameUidBindFbUid(context, currentGameUid, uid);
								SyvolorAccountManager.setGameUidBindFbNickName(context, currentGameUid, name);
								callback.onResult(true, uid, name, null);
							}
							else
							{
								callback.onResult(false, null, null, null);
							}
						}
					}
					else
					{
						LogUtil.e("gabifs-r-null");
						String msg = ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "");
						callback.onResult(false, null, null, new Exception(msg));
					}
				}
				catch (Exception e)
				{
					LogUtil.e("gabifs-e1:" + e.toString());
					String msg = ResourceUtil2.getString(context, "witchsplay_fbactivity_hint_no_network", "");
					callback.onResult(false, null, null, new Exception(msg));
				}
			}
		});
	}

	/**
	 * Receives the final result: onBound with bind false and null name and uid when unbound, or
	 * onError on any failure.
	 */
	public static abstract interface BindResultListener
	{
		public abstract void onBound(boolean bind, String name, String uid);

		public abstract void onError(Exception exception);
	}

	/**
	 * Internal result carrier for the request path; uid comes before name here, unlike
	 * BindResultListener.
	 */
	public static abstract interface GameUidCallback
	{
		public abstract void onResult(boolean bound, String uid, String name, Exception error);
	}
}

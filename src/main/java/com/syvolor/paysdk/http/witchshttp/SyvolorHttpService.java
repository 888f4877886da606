/*
 * An IntentService that handles one intent at a time on its worker thread. GET and POST register a
 * ReqInfo with a deadline in seqMap, keyed by sequence number, and start an async request that
 * removes the entry on success or failure before calling the caller's callback. CLOCK scans a
 * snapshot of seqMap, cancels entries past their deadline and calls OnTimeout. While the snapshot
 * was not empty it sleeps and queues another CLOCK, which keeps the checks going until no request
 * is pending.
 */
package com.syvolor.paysdk.http.witchshttp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.syvolor.common.util.ThreadUtil;
import com.syvolor.paysdk.http.AsyncHttpClient;
import com.syvolor.paysdk.http.AsyncHttpResponseHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class SyvolorHttpService extends IntentService {
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * A Hashtable synchronizes each call, because response handlers remove entries from threads
	 * outside the one that adds them.
	 */
	private Hashtable<String, ReqInfo> seqMap = new Hashtable<String, ReqInfo>();

	public SyvolorHttpService() {
		super(SyvolorHttp.TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Gets data from the incoming Intent
		int action = intent.getIntExtra(SyvolorHttp.ACTION, SyvolorHttp.CLOCK);
		Bundle bundle = intent.getBundleExtra(SyvolorHttp.PARAM);
		// -1 stands for a missing sequence number, and MarkReq rejects it.
		final long seq = intent.getLongExtra(SyvolorHttp.SEQ, -1);

		// For CLOCK this is the empty HttpParams sent by Clock(), and it goes unused.
		final HttpParams params = HttpParams.FromBundle(bundle);

		switch (action) {
		case SyvolorHttp.CLOCK:
			try {
				Log.e(SyvolorHttp.TAG, "clock1");
				if (!seqMap.isEmpty()) {
					Log.e(SyvolorHttp.TAG, "clock2");

					long now = System.currentTimeMillis();
					// Iterating over a clone lets ClearReq remove entries from seqMap during the
					// loop without breaking the iterator.
					Hashtable<String, ReqInfo> seqTempMap = (Hashtable<String, ReqInfo>) seqMap.clone();

					Iterator<Map.Entry<String, ReqInfo>> iter = seqTempMap
							.entrySet().iterator();
					int len = 0;
					while (iter.hasNext()) {
						len++;
						Map.Entry<String, ReqInfo> entry = iter.next();
						ReqInfo reqInfo = entry.getValue();
						// With a 10-second timeout created at time T, endTime is T+10000, so a
						// pass at T+10001 times the request out.
						if (reqInfo.getEndTime() < now) {
							Log.e(SyvolorHttp.TAG,
									"clock_timeout:"
											+ reqInfo.getParams_2().getUrl());
							// ReqInfo was passed as the context for the request, so the same
							// object selects which requests to cancel.
							client.cancelRequests(reqInfo, true);
							ClearReq(reqInfo.getSeq());
							// Runs on the service worker thread, after the entry has been cleared.
							reqInfo.getParams_2().getHttpResponse()
									.OnTimeout(reqInfo.getParams_2());
						}
					}

					Log.e(SyvolorHttp.TAG, "clock3");

					// len counts the snapshot, not what remains, so one more pass is scheduled
					// even if every entry just timed out. That next pass finds the map empty and
					// stops.
					if (len != 0) {
						Log.e(SyvolorHttp.TAG, "clock4");

						int mainThreadExitTimes = 0;
						if (!Looper.getMainLooper().getThread().isAlive()) {
							Log.e(SyvolorHttp.TAG, "MainThread Die");
							if (++mainThreadExitTimes >= 5) {
								break;
							}
						}

						Log.e(SyvolorHttp.TAG, "clock5");

						// The sleep blocks this worker for a second before the next CLOCK is
						// queued behind any intents already waiting.
						Thread.sleep(SyvolorHttp.SLEEP_INTERVAL);
						SyvolorHttp.Instance().Clock(this);
					}
				} else {
					Log.e(SyvolorHttp.TAG, "end");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case SyvolorHttp.GET: {

			final ReqInfo reqInfo = MarkReq(seq, params);

			if (reqInfo == null)
				return;

			// The GET is issued from the main thread through ThreadUtil. The POST below is issued
			// directly from the worker thread.
			ThreadUtil.runOnMainThread(new Runnable() {
				@Override
				public void run() {

					client.get(reqInfo, params.getUrl(), params.getParams(),
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String content) {
									// The entry is cleared before the callback, so a later CLOCK
									// pass cannot also report a timeout for this request.
									ClearReq(seq);
									params.getHttpResponse().onSuccess(
											statusCode, headers, content, params);
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									ClearReq(seq);
									params.getHttpResponse().onFailure(error,
											content, params);
								}
							});

				}
			});

			break;
		}
		case SyvolorHttp.POST: {
			ReqInfo reqInfo = MarkReq(seq, params);

			if (reqInfo == null)
				return;

			client.post(reqInfo, params.getUrl(), params.getParams(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String content) {
							ClearReq(seq);
							params.getHttpResponse().onSuccess(statusCode,
									headers, content, params);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							ClearReq(seq);
							params.getHttpResponse().onFailure(error, content,
									params);
						}
					});

			break;
		}
		}
	}

	private ReqInfo MarkReq(long seq, HttpParams params) {
		// A missing sequence number makes the caller return without sending any request.
		if (seq == -1)
			return null;

		ReqInfo reqInfo = GenerateReqInfo(seq, params);
		seqMap.put(String.valueOf(seq), reqInfo);

		return reqInfo;
	}

	private void ClearReq(long seq) {
		seqMap.remove(String.valueOf(seq));
	}

	private ReqInfo GenerateReqInfo(long seq, HttpParams params) {
		long now = System.currentTimeMillis();
		// The service is wrapped as a Context so each ReqInfo can serve as the client's
		// per-request key for cancelRequests.
		ReqInfo reqInfo = new ReqInfo(this);
		reqInfo.setSeq(seq);
		reqInfo.setCreateTime(now);
		reqInfo.setParams(params);

		// -1表示24分钟，单位：秒
		if (params.getTimeOut() == -1)
			reqInfo.setEndTime(24 * 60 * 1000 + now);
		else
			reqInfo.setEndTime(params.getTimeOut() * 1000 + now);

		return reqInfo;
	}

	/**
	 * Holds one pending request: its sequence number, creation time, deadline in epoch
	 * milliseconds and the HttpParams whose callback is notified.
	 */
	private class ReqInfo extends ContextWrapper {
		public ReqInfo(Context paramContext) {
			super(paramContext);
		}

		private long getSeq() {
			return seq;
		}

		private void setSeq(long seq) {
			this.seq = seq;
		}

		private long getCreateTime() {
			return createTime;
		}

		private void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		private long getEndTime() {
			return endTime;
		}

		private void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		private long seq;
		private long createTime;
		private long endTime;
		private HttpParams params;

		public HttpParams getParams_2() {
			return params;
		}

		public void setParams(HttpParams params) {
			this.params = params;
		}
	}
}

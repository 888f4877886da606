/*
 * Runs the requests queued by GamiHttp on the IntentService worker thread, one intent at a time.
 * GET and POST intents rebuild a RequestHolder from the bundle key, record it in pendingRequests
 * under its sequence number with a deadline, and hand it to HttpSender, whose callbacks drop the
 * entry again. CLOCK intents scan the table, cancel and drop entries past their deadline, and
 * while the table is non-empty they sleep one second and queue the next tick through
 * HttpDispatcher. Ticks therefore keep repeating until a tick finds no request pending.
 */
package com.lanvevex.paysdk.http.gamihttp;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.http.HttpSender;
import com.lanvevex.paysdk.http.RequestCallback;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * IntentService that sends GET/POST requests and, on each clock tick, drops
 * pending requests whose time limit has passed.
 */
public class GamiHttpService extends IntentService {
	
	private HttpSender sender = new HttpSender();

	/**
	 * Keyed by String.valueOf(seq). Hashtable's methods are synchronized, so a removal from a
	 * sender callback and one from the clock scan never interleave within a single call.
	 */
	private Hashtable<String, PendingRequest> pendingRequests = new Hashtable<String, PendingRequest>();

	public GamiHttpService() {
		super(GamiHttp.TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing action extra defaults to 0, which equals CLOCK. A missing sequence defaults to
		// -1, which createPendingRequest rejects.
		int action = intent.getIntExtra(GamiHttp.ACTION, 0);

		Bundle ibundle = intent.getBundleExtra(GamiHttp.PARAM);
		
		final long seq = intent.getLongExtra(GamiHttp.SEQ, -1);

		final RequestHolder holder = RequestHolder.fromBundle(ibundle);

		switch (action) {
		case GamiHttp.GET:
			final PendingRequest request = createPendingRequest(seq, holder);
			if (request != null) {
				// GET is sent from a Runnable given to ThreadUtil2.runOnMainThread, while POST
				// below is sent directly from the worker thread.
				ThreadUtil2.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						sender.get(request, holder.getUrl(), holder.getProxy(),
							new RequestCallback() {

								@Override
								public void onSuccess() {
									removeRequest(seq);
									holder.getListener();
								}

								@Override
								public void onFailure() {
									removeRequest(seq);
									holder.getListener();
								}
								
							});
					}});
			}
			break;
		case GamiHttp.POST:
			PendingRequest request2 = createPendingRequest(seq, holder);
			if (request2 != null) {
				sender.post(request2, holder.getUrl(), holder.getProxy(),
						new RequestCallback() {

							@Override
							public void onSuccess() {
								removeRequest(seq);
								holder.getListener();
							}

							@Override
							public void onFailure() {
								removeRequest(seq);
								holder.getListener();
							}
							
						});
			}
			break;
		case GamiHttp.CLOCK:			
			try {
				// 清理超时的
				Log.e(GamiHttp.TAG, "clock1");
				if (pendingRequests.isEmpty()) {
					Log.e(GamiHttp.TAG, "end");
					break;
				}
				Log.e(GamiHttp.TAG, "clock2");
				long now = System.currentTimeMillis();
				int i = 0;
				// Iterates over a clone, so removeRequest can change the live table without
				// disturbing this iterator; i counts every entry visited, not only the expired
				// ones.
				for (@SuppressWarnings("rawtypes")
						Iterator iterator = ((Hashtable) pendingRequests.clone())
								.entrySet().iterator(); iterator.hasNext(); ++i) {
					Map.Entry entry = (Map.Entry) iterator.next();

					PendingRequest r = (PendingRequest) entry.getValue();
					if (r.endTime < now) {
						Log.e(GamiHttp.TAG, "clock_timeout:"
								+ r.getRequest().getUrl());
						sender.cancel(r);
						removeRequest(r.seq);
						r.getRequest().getListener();
					}
				}
				Log.e(GamiHttp.TAG, "clock3");

				// Any non-empty snapshot reschedules. The next tick is queued after a one-second
				// sleep that also holds up the worker's queue, so the loop ends only when a tick
				// finds the table empty.
				if (i != 0) {
					Log.e(GamiHttp.TAG, "clock4");
					if (Looper.getMainLooper().getThread().isAlive()) {
					} else
						Log.e(GamiHttp.TAG, "MainThread Die");
					Log.e(GamiHttp.TAG, "clock5");
					Thread.sleep(GamiHttp.SLEEP_INTERVAL);
					HttpDispatcher.Instance().Clock(this);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private PendingRequest createPendingRequest(long seq, RequestHolder request) {
		// Without a sequence no entry is made, and the caller sends nothing.
		if (seq == -1) {
			return null;
		}
		
		long now = System.currentTimeMillis();
		PendingRequest pendingRequest = new PendingRequest(this);

		pendingRequest.seq = seq;
		pendingRequest.setRequest(request);
		pendingRequest.createTime = now;

		// A timeout of -1 means 60*24*1000 = 1,440,000 ms (24 minutes); any other value is in
		// seconds, e.g. 30 gives 30,000 ms and endTime = now + 30,000. The product uses int
		// arithmetic, so values above 2,147,483 seconds wrap.
		int timeOut = request.getTimeOut() == -1 ? (60 * 24 * 1000)
				: (request.getTimeOut() * 1000);// 默认24分钟
		pendingRequest.endTime =  now + timeOut;

		pendingRequests.put(String.valueOf(seq), pendingRequest);
		return pendingRequest;
	}
	
	private void removeRequest(long seq) {
		pendingRequests.remove(String.valueOf(seq));
	}

	/**
	 * Internal representation of a pending HTTP request.
	 */
	private final class PendingRequest extends ContextWrapper{

		private long seq;
		private long createTime;
		private long endTime;
		
		private RequestHolder request;

		public PendingRequest(Context base) {
			super(base);
		}

		public final RequestHolder getRequest() {
			return request;
		}

		public final void setRequest(RequestHolder request) {
			this.request = request;
		}
	}
	
	private class ReqInfo extends ContextWrapper {
		public ReqInfo(Context base) {
			super(base);
		}

		private long seq;
		private long createTime;
		private long endTime;
		private HttpParams params;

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

		public HttpParams getParams() {
			return params;
		}

		public void setParams(HttpParams params) {
			this.params = params;
		}
	}
	
}

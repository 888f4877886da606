/*
 * Adapts FbBindCallback events to a Callback. A ResponseForwarder passes success, error and cancel
 * straight through. A start event is forwarded as onComplete, and a completion only records state.
 * Once a forwarder has seen onComplete, any later onStart on it also calls DailyActivityDialog
 * retry. The static flags are shared by all forwarders, and reset clears them.
 */
package com.syvolor.x.activity.request;

import com.syvolor.x.activity.auth.FbBindCallback;
import com.syvolor.x.activity.daily.DailyActivityDialog;

import java.util.List;

import org.apache.http.NameValuePair;

public final class RequestHelper {
	
	private static boolean reloading = false;
	private static boolean loaded = false;
	
	public interface Callback {
		public void onStart();
		public void onSuccess(List<NameValuePair> list);
		public void onError(Exception e);
		public void onComplete();
		public void onCancel();
	}
	
	public final static class ResponseForwarder implements FbBindCallback {
		
		Callback callback;
		boolean finished = false;

		public ResponseForwarder(Callback callback) {
			this.callback = callback;
		}

		@Override
		public final void onStart() {
			// onComplete always reaches the wrapped callback, but the retry fires only if this
			// same forwarder has already received onComplete.
			callback.onComplete();
			if(finished) {
				DailyActivityDialog.getInstance().retry();
			}
		}

		@Override
		public final void onSuccess(List<NameValuePair> params) {
			callback.onSuccess(params);
		}

		@Override
		public final void onError(Exception e) {
			callback.onError(e);
		}

		@Override
		public final void onComplete() {
			// Nothing is forwarded here; the event only arms the retry in onStart and sets the
			// static loaded flag.
			finished = true;
			loaded = true;
		}

		@Override
		public final void onCancel() {
			callback.onCancel();
		}
		
	}
	
	/**
	 * Clears both flags for every forwarder, because they are static.
	 */
	public static void reset() {
		reloading = false;
		loaded = false;
	}

}

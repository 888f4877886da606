/*
 * Reads the params object from the server's create-order reply and passes it, or an unchanged
 * error, to the CreateOrderTask's callback.
 */
package com.syvolor.paysdk.wallet.check;

import com.syvolor.util.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse order params defined by server.
 */
final class OrderParamsCallback implements SignUtils.ResultCallback {

	private final CreateOrderTask task;
	OrderParamsCallback(CreateOrderTask task) {
		this.task = task;
	}

	@Override
	public final void onSuccess(String result) {
		// parse the order params
		JSONObject paramObject = null;
		try {
			JSONObject object = new JSONObject(result);
			@SuppressWarnings("unused")
			String payment_id = object.getString("payment_id");
			// A reply that fails to parse, or lacks payment_id or params, is only printed, and
			// onSuccess still runs with null.
			paramObject = object.getJSONObject("params");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (null != task.callback)
			task.callback.onSuccess(paramObject);
	}

	@Override
	public final void onError(String rawResult, int resultCode, String msg) {
		if (null != task.callback)
			task.callback.onError(rawResult, resultCode, msg);
	}
}

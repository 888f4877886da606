/*
 * Runs the same payment flow as ShowPayViewCmd, but the caller also supplies a skuId, which is
 * logged and forwarded to PayFlow.showPayView. doInvoke re-posts itself to the main thread and
 * stops with a toast unless PayFlow.payInProgress is set. It then registers the order listener and
 * refuses the order with result code 5 when there is no current, logged-in account. Otherwise the
 * account's game uid and session token are combined with the order fields read from
 * InnerSyvolorPayInfoParams.
 */
package com.syvolor.paysdk.command;

import android.util.Log;
import android.widget.Toast;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.OrderCallbackListener;
import com.lanvevex.paysdk.model.GamiPayInfo;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.paysdk.func.RoleIdStore;
import com.syvolor.paysdk.switcher.params.InnerSyvolorPayInfoParams;

/**
 * 显示支付界面，与ShowPayView不同的是需要传入一个skuId
 * 
 */
public class ShowPayViewWithSkuIdCmd extends IComandImpl {

	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		// The skuId is recorded in DebugInfoStore as "skuId=<value>", e.g. "skuId=gem_100", and
		// only for a three-element call.
		if (param.getParams().length == 3) {
			DebugInfoStore.setExtInfo(getClass(), "skuId=" + param.getParams()[1]);
		}
		// Expects params [0] GamiPayInfo, [1] skuId String and [2] OrderCallbackListener. The
		// skuId is logged only when the length is correct.
		return param.getParams().length == 3;
	}

	@Override
	public void doInvoke(final InvokeParam param) {
		// Off the main thread the call is handed back to invoke on the main thread, and this pass
		// returns without touching the params.
		if (!ThreadUtil2.isMainThread()) {
			LogUtil.e("game, showPayView required run on mainThread");
			ThreadUtil2.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					invoke(param);
				}
			});
			return;
		}
		boolean initSuccess = PayFlow.payInProgress;
		// With the flag unset only a toast appears; the listener is not registered and receives no
		// result.
		if (!initSuccess) {
			Toast.makeText(param.getContext(), ResourceUtil2.getString(param.getContext(), "witchsplay_init_fail_with_pay", ""), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		LogUtil.d("ShowPayViewCmd.invoke 1");
		GamiPayInfo payInfo = (GamiPayInfo) param.getParams()[0];

		// Exceptions from tracking are swallowed so analytics cannot stop the order.
		try {
			TrackingHelper.logMarkWithValue(param.getContext(), "pylt", "ShowPayViewWithSkuIdCmd", "CporderId:" + payInfo.getCporderid());
		} catch (Exception e) {
		}

		// The cast throws ClassCastException if [1] is not a String; a null skuId passes the cast
		// and reaches showPayView as null.
		String skuId = (String) param.getParams()[1];
		final OrderCallbackListener listener = (OrderCallbackListener) param.getParams()[2];
		// Set before the login check; the failure path below reports through
		// SdkCallbackManager.notifyOrderResult rather than calling the listener directly.
		SdkCallbackManager.setOrderListener(listener);

		AccountInfo accountInfo = SyvolorAccountManager.getInstance(param.getContext()).getCurrentAccount();

		LogUtil.d("ShowPayViewCmd.invoke 2");
		// A stored account alone is not enough: SdkCallbackManager must also report a logged-in
		// state, otherwise the order ends with code 5 and no pay view.
		if (accountInfo == null || !SdkCallbackManager.isLoggedIn()) {
			LogUtil.d("ShowPayViewCmd.invoke 21");
			SdkCallbackManager.notifyOrderResult(payInfo.getCporderid(), 5,
					ResourceUtil2.getString(param.getContext(), "witchsplay_get_user_message_failed", ""));
			return;
		}
		LogUtil.d("ShowPayViewCmd.invoke 3");
		String gameUId = accountInfo.getGameUid();
		String sessionId = accountInfo.getSessionToken();

		// Logs skuId and price at error level under a tag made from "t-" plus the app's package
		// name.
		Log.e("t-" + param.getContext().getPackageName(), "p-with-skuid:" + skuId + "-p:" + payInfo.getPrice());

		InnerSyvolorPayInfoParams innerParams = InnerSyvolorPayInfoParams.create(InnerSyvolorPayInfoParams.class, payInfo);
		// The role id is saved in RoleIdStore before the pay view opens.
		RoleIdStore.setRoleId(innerParams.getRoleId());
		// The argument list matches ShowPayViewCmd's, except that skuId replaces null in the
		// position after the product name.
		PayFlow.showPayView(param.getContext(), gameUId, innerParams.getServerid(), innerParams.getServername(),
				innerParams.getRolename(), innerParams.getRolelevel(), innerParams.getPrice(), innerParams.isPriceFixed(),
				innerParams.getExt(), innerParams.getCporderid(), innerParams.getProductName(), skuId, sessionId, innerParams.getSubscriberid());
		LogUtil.d("ShowPayViewCmd.invoke 4");
	}

	@Override
	public Object returnValue(String method, Object... params) {
		return null;
	}
}

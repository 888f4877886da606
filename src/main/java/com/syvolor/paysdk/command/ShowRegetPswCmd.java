/*
 * Opens the reset-password web page from UrlConfig in GamiWebviewActivity. It prefills the login
 * name of the first normal account as a URL-encoded "ln" parameter. With no accounts, a null first
 * entry or an empty login name, the page opens without parameters. Closing the page reports an
 * analytics event.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.GamiWebviewActivity;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.webviews.WebviewCallback;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShowRegetPswCmd extends IComandImpl {


	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		// Accepts any parameters; only the context is used.
		return true;
	}

	@Override
	public void doInvoke(final InvokeParam param) {
		Context ct = param.getContext();
		String url = UrlConfig.resetPasswordUrl();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		List<AccountInfo> accountList = SyvolorAccountManager.getInstance(param.getContext()).getNormalAccountList();
		if (accountList != null && !accountList.isEmpty()) {
			// Only the first entry of the normal account list is considered, even when several
			// exist.
			AccountInfo info = accountList.get(0);
			if (info != null && info.getLoginName() != null && info.getLoginName().length() > 0) {
				try {
					// Encoded as UTF-8, e.g. a login name "a b@c" becomes "a+b%40c"; Java always
					// supports UTF-8, so this catch only logs.
					params.add(new BasicNameValuePair("ln", URLEncoder.encode(info.getLoginName(), "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					LogUtil.e(e);
				}
			}
		}

		GamiWebviewActivity.startWebPageWithParams(ct, url, params, new WebviewCallback() {

			@Override
			public void onClose() {
				// Leaving the page (back or close) is reported; opening it is not.
				AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_login_forget_psw_return_click", null);
			}

			@Override
			public void onOpen() {

			}
		});

	}

	@Override
	public Object returnValue(String method, Object... params) {
		return null;
	}

}

/*
 * Handles the game's report that a role has loaded. It reports a start event and wraps the game's
 * listener so that an end event with a success flag is reported when the callback fires. Only when
 * there is a current account and a logged-in state does it store role and server details, notify
 * payment, refresh the buoy, fetch bind info, mark the SDK ready and pass the role id to the ad
 * library. isParamCorrect rejects fewer than five arguments and records them as debug info.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.text.TextUtils;

import com.elbenex.AdSDK;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.RoleLoadedCallbackListener;
import com.stone.endpoints.UrlConfig;
import com.syvolor.activity.invitation.InviteManager;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analyze.TimeCostTracker;
import com.syvolor.analytics.TrackingHelper;
import com.syvolor.bridge.PreferenceUtil;
import com.syvolor.debugInfo.DebugInfoStore;
import com.syvolor.fcm.ConfigFileWriter;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.buoy.optimation.items.ItemBbs;
import com.syvolor.paysdk.callback.SdkCallbackManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.func.PayFlow;
import com.syvolor.util.ClassChecker;

import java.util.HashMap;
import java.util.Map;

public class ActivityOnRoleLoadedCmd extends IComandImpl{
    @Override
	public void doInvoke(InvokeParam param) {
		LogUtil.d("ActivityOnRoleLoadedCmd.invoke 1");
		String roleId = null;
		RoleLoadedCallbackListener rlcListener = null;

		// Arguments are serverId, serverName, roleName, roleLevel, then either a listener or
		// roleId plus listener; with exactly five, the role id stays null.
		if(param.getParams().length > 5){
			roleId = (String)param.getParams()[4];
			rlcListener = (RoleLoadedCallbackListener)param.getParams()[5];
		}else{
			rlcListener = (RoleLoadedCallbackListener)param.getParams()[4];
		}

		Map<String,Object> valmap = new HashMap<String,Object>();
		Context mContext = param.getContext();
		final String mRoleName = (String)param.getParams()[2];
		final String mServerName = (String)param.getParams()[1];
		final int mRoleLevel = (Integer)param.getParams()[3];
		final String mServerId = (String)param.getParams()[0];
		final String finalRoleId = roleId;
		// A null roleId goes into the map as is, since HashMap accepts null values.
		valmap.put("roleId",finalRoleId);
		valmap.put("roleName",mRoleName);
		valmap.put("serverName", mServerName);

		AnalyticsReporter.getInstance().reportPageUrlEventWithParams(
				param.getContext(), "SDK_onRoleLoad_start", UrlConfig.getTaskListUrl(), valmap);
		LogUtil.i("print event order: SDK_onRoleLoad_start");

		final TimeCostTracker tr = TimeCostTracker.start("SDK_onRoleLoad_end");
		tr.putParam("roleId", finalRoleId);
		tr.putParam("roleName", mRoleName);
		tr.putParam("serverName", mServerName);

		final RoleLoadedCallbackListener finalRlc = rlcListener;
		// The game's listener, which may be null, is called first; the end event is then marked
		// successful only for code 0, e.g. code 1 reports failure.
		SdkCallbackManager.setRoleLoadedListener(new RoleLoadedCallbackListener() {
			@Override
			public void onRoleLoadedFinished(int code, String message) {
				if (finalRlc != null) {
					finalRlc.onRoleLoadedFinished(code, message);
				}

				tr.putResultState(code == 0);
				LogUtil.i("print event order: SDK_onRoleLoad_end");
				tr.report(mContext);
			}
		});

		AccountInfo acc = SyvolorAccountManager.getInstance(mContext).getCurrentAccount();
		LogUtil.d("ActivityOnRoleLoadedCmd.invoke 2");
		// Both a current account and the logged-in flag are required; if either is missing, only
		// an error is logged, after the start event has already been reported.
		if (acc != null) {
			if(SdkCallbackManager.isLoggedIn()){
				LogUtil.d("ActivityOnRoleLoadedCmd.invoke 3");
				SdkCallbackManager.setGlobalCode(mContext, 3);

				String gameUid = acc.getGameUid();
				SyvolorAccountManager.getInstance(mContext).setCurrentRoleName(mContext, mRoleName);
				SyvolorAccountManager.getInstance(mContext).setCurrentRoleLevel(mContext, String.valueOf(mRoleLevel));
				// A null or blank role id is stored as an empty string.
				SyvolorAccountManager.getInstance(mContext).setCurrentRoleID(mContext, StringUtil.isBlank(finalRoleId)?"":finalRoleId);
				SyvolorAccountManager.getInstance(mContext).setCurrentServerID(mContext, mServerId);
				SyvolorAccountManager.getInstance(mContext).setCurrentServerName(mContext, mServerName);
				SyvolorAccountManager.getInstance(mContext).setCurrentGameUid(mContext, gameUid);
				ConfigFileWriter.saveConfig(mContext, "gami_game_uid", gameUid);
				ConfigFileWriter.saveConfig(mContext, "gami_role_name", mRoleName);

				// Payment is told about the role using the account's game uid, not the roleId
				// argument.
				PayFlow.notifyRoleLoaded(mContext,gameUid,mServerId,mServerName,mRoleName,mRoleLevel);

				LogUtil.d("ActivityOnRoleLoadedCmd.invoke 4");
				mContext.getPackageName();
				LogUtil.d("ActivityOnRoleLoadedCmd.invoke 5"+mRoleName);
				// Buoy refresh errors are swallowed so the remaining role-load steps still run.
				try {
					ItemBbs.setHitedState(mContext, true);
					BuoyViewManager.getInstance().onDestroy(mContext);
					BuoyViewManager.getInstance().autoExpand(mContext);
				} catch (Exception e) {
				}
				SyvolorAccountManager.getAcccountBindInfoFromServer(mContext);
				TrackingHelper.onRoleLoaded();
				SdkCallbackManager.markReady();
				PreferenceUtil.onRoleLoaded(mContext);
				InviteManager.sendInviteInfo(mContext);

				if (SyvolorConfig.useJWC(param.getContext())) {
					AnalyticsReporter.getInstance().flushEventsNow(param.getContext());
				}
				LogUtil.d("AdVideo == onRoleLoaded 1");
				// A null or empty roleId becomes an empty string, so AdSDK.setUserID never
				// receives null.
				if(TextUtils.isEmpty(roleId)){
					roleId = "";
				}
				if(ClassChecker.classExists("com.elbenex.AdSDK")){
					LogUtil.d("AdVideo == onRoleLoaded 2");
					AdSDK.setUserID(roleId);
				}

				LogUtil.d("ActivityOnRoleLoadedCmd.invoke 6");
			}else{
				LogUtil.e("please login first before invoking onRoleLoaded");
			}
		}else {
			LogUtil.e("please login first before invoking onRoleLoaded");
		}
	}


	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		// roleId defaults to empty here only for the debug text; doInvoke uses null instead.
		String roleId = "";
		RoleLoadedCallbackListener rlcListener = null;
		if(param.getParams().length < 5){
			return false;
		}

		if(param.getParams().length > 5){
			roleId = (String)param.getParams()[4];
			rlcListener = (RoleLoadedCallbackListener)param.getParams()[5];
		}else{
			rlcListener = (RoleLoadedCallbackListener)param.getParams()[4];
		}

		// These casts throw ClassCastException on wrongly typed arguments, and unboxing throws on
		// a null roleLevel, rather than returning false.
		final String mRoleName = (String)param.getParams()[2];
		final String mServerName = (String)param.getParams()[1];
		final int mRoleLevel = (Integer)param.getParams()[3];
		final String mServerId = (String)param.getParams()[0];

		DebugInfoStore.setExtInfo(ActivityOnRoleLoadedCmd.this.getClass(),
				"serverid:" + mServerId + " rolelevel:" + mRoleLevel +
						" servername:" + mServerName + " rolename:" + mRoleName +
						" roleId:" + roleId + " listener:" + rlcListener );
		// Always true at this point, since shorter arrays returned early.
		return param.getParams().length >= 5;
	}

	@Override
	public Object returnValue(String action, Object... params) {
		
		return null;
	}
}

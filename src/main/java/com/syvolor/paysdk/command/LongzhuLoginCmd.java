/*
 * Decides how a login request is carried out. When the account manager holds a current account, it
 * goes straight to the standard login view command. Otherwise it asks the server for a login type,
 * and for the two recognised types it runs a senior call whose result either reaches the caller's
 * LoginCallbackListener or falls back to the standard login view. An HTTP error, an empty or
 * unparsable response, an unknown type, a missing result code or a non-zero code all end in
 * loginByOriginal, so a failed step leads to the standard login view rather than ending the
 * request. Each step is reported as an analytics event through logToServer.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.command.CommandManager;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GamiSDKSeniorCallback;
import com.lanvevex.paysdk.interfaces.LoginCallbackListener;
import com.lanvevex.paysdk.model.GamiSDKResult;
import com.stone.endpoints.UrlConfig;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.DialogHelper;
import com.syvolor.paysdk.account.AccountInfo;
import com.syvolor.paysdk.account.SyvolorAccountManager;
import com.syvolor.paysdk.register.HttpRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LongzhuLoginCmd extends IComandImpl {

    /**
     * When true, doInvoke skips the account check and the server request, and feeds a fixed
     * response into handleServerResult instead.
     */
    private static boolean TEST_MODE = false;
    /**
     * Shared empty attribute map for events that carry no extra data; any entry added here would
     * be attached to every event that uses it.
     */
    private final Map<String,Object> EMPTY_MAP = new HashMap<>(0);

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {

        final Context context = param.getContext();
        logToServer(context,"lz_login_start",EMPTY_MAP);

        param.getParams();

        // With a current account held by the account manager, the server lookup is skipped and the
        // standard login view is shown directly.
        AccountInfo currentAccount = SyvolorAccountManager.getInstance(context).getCurrentAccount();
        if (TEST_MODE){
            test(param);
        }else{
            if (currentAccount!=null){
                loginByOriginal(param);
            }else {
                loginByServerLogic(param);
            }
        }
    }

    /**
     * Dismisses any loading dialog and routes a fixed fb-type response through the normal parsing
     * path, which exercises loginBySpecialType without a network call.
     */
    private void test(InvokeParam param){
        DialogHelper.dismissLoading();
        handleServerResult(param,"{data:{loginType:\"fb\",nickName:\"testName\"}}");
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Slot 0 must be a LoginCallbackListener, because loginBySpecialType casts it and hands
        // the login result to it; instanceof also rejects a null slot 0.
        return (param!=null && param.getContext()!=null && param.getParams()!=null &&
                param.getParam(0) instanceof LoginCallbackListener);
    }

    private void loginByServerLogic(final InvokeParam param){
        logToServer(param.getContext(),"lz_login_server",EMPTY_MAP);
        DialogHelper.showLoading(param.getContext());
        Context context = param.getContext();
        // Requests the login type from the login-type URL with an empty parameter list; the
        // loading dialog shown above is dismissed first in the callback on either outcome.
        new HttpRequestTask(context,UrlConfig.getLoginTypeUrl(), true,
                new ArrayList<>(), new HttpRequestTask.ResultListener(){
            @Override
            public void onResult(int result, String resp) {
                DialogHelper.dismissLoading();
                // Any result other than HttpRequestTask.SUCCESS is reported with its code and raw
                // response, then falls back to the standard login view.
                if (HttpRequestTask.SUCCESS != result){
                    Map<String,Object> map = new HashMap<>(2,1);
                    map.put("errorCode",result);
                    map.put("resp",resp);
                    logToServer(context,"lz_login_error",map);
                    loginByOriginal(param);
                }else {
                    handleServerResult(param,resp);
                }
            }
        },3)
                .execute();
    }

    private void loginByOriginal(InvokeParam param){
        logToServer(param.getContext(),"lz_login_original",EMPTY_MAP);
        // Delegates to the login-view command with the same InvokeParam, so the caller's listener
        // in slot 0 is reused there.
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SHOW_LOGIN_VIEW,param);
    }

    private void loginBySpecialType(final InvokeParam param,final String loginType,final String fbName){
        final Context context = param.getContext();
        // The cast relies on slot 0 being a LoginCallbackListener, which isParamCorrect checks.
        final LoginCallbackListener listener = (LoginCallbackListener) param.getParams()[0];
        Map<String,Object> map = new HashMap<>(2,1);
        map.put("loginType",loginType);
        map.put("fbName",fbName);
        logToServer(context,"lz_login_special_type",map);
        // The callback chooses between the caller's listener and the fallback. A null listener or
        // a missing CODE falls back. CODE 0 passes ACCOUNT_UID and ACCOUNT_SESSIONTOKEN to the
        // listener with result 0. Any other code is reported as failed and falls back.
        call(context,loginType, new GamiSDKSeniorCallback() {
            @Override
            public void onResult(GamiSDKResult result) {
                if (listener==null){
                    loginByOriginal(param);
                    return;
                }

                Integer code = result.get(GamiSDKResult.CODE);
                if (code==null){
                    loginByOriginal(param);
                    return;
                }

                Map<String,Object> map = new HashMap<>(4,1);
                switch (code){
                    case 0:{
                        map.put("code",code);
                        map.put("loginType",loginType);
                        map.put("accountUid",result.get(GamiSDKResult.ACCOUNT_UID));
                        logToServer(context,"lz_login_special_type_succeed",map);
                        listener.onLoginCallback(0,
                                result.get(GamiSDKResult.ACCOUNT_UID),
                                result.get(GamiSDKResult.ACCOUNT_SESSIONTOKEN));
                    }break;
                    default:{
                        map.put("code",code);
                        map.put("loginType",loginType);
                        logToServer(context,"lz_login_special_type_failed",map);
                        loginByOriginal(param);
                    }break;
                }
            }
        }, fbName);
    }

    /**
     * Packs the type, callback and nickname in that order as the params of a new InvokeParam for
     * the senior-call command, so that order is the slot order the command receives.
     */
    public static void call(Context context, String type,
                            GamiSDKSeniorCallback callback, String fbName){
        CommandManager.getInstance().invoke(CommandManager.COMMAND_SENIOR_CALL,
                InvokeParam.Create().setContext(context).setParams(type, callback, fbName));
    }

    private void handleServerResult(InvokeParam param,String resp){
        Map<String,Object> map = new HashMap<>(2,1);
        map.put("resp",resp);
        logToServer(param.getContext(),"lz_login_handle_result",map);
        // An empty response skips parsing and falls back to the standard login view.
        if (StringUtil.isEmpty(resp)){
            loginByOriginal(param);
        }else {
            try {
                JSONObject json = new JSONObject(resp);
                // getJSONObject throws when data is absent or not an object; the catch below then
                // reports the message and falls back.
                JSONObject data = json.getJSONObject("data");
                // A missing loginType becomes the empty string, which reaches the default branch.
                // Example: {data:{loginType:"guest"}} runs loginBySpecialType with LOGIN_GUEST_LZ
                // and a null nickname, while "fb" passes data's nickName, or "" when it is absent.
                String loginType = JsonUtil.getString(data,"loginType","");

                //filter out the non-supported
                switch (loginType){
                    case "fb":{
                        loginBySpecialType(param,"LOGIN_FB_LONGZHU",JsonUtil.getString(data,"nickName",""));
                    } break;
                    case "guest":{
                        loginBySpecialType(param,"LOGIN_GUEST_LZ",null);
                    } break;
                    default:{
                        loginByOriginal(param);
                    } break;
                }
            } catch (Exception e) {
                LogUtil.e(e);
                Map<String,Object> map1 = new HashMap<>(2,1);
                map1.put("errorMsg",e.getMessage());
                logToServer(param.getContext(),"lz_login_handle_result_error",map1);
                loginByOriginal(param);
            }
        }
    }

    /**
     * Exceptions from the reporter are caught and dropped, so a reporting failure cannot stop the
     * login flow.
     */
    private void logToServer(Context context,String event,Map<String,Object> map){
        try {
            AnalyticsReporter.getInstance().reportEvent(context,event, map);
        } catch(Exception e) {
        }
    }
}

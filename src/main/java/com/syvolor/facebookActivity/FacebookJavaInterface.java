package com.syvolor.facebookActivity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.system.StringCodec;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.lanvevex.paysdk.DynamicAPK;
import com.syvolor.facebookActivity.web.bridge.BridgeCommand;
import com.syvolor.facebookActivity.web.bridge.BridgeRequest;
import com.syvolor.facebookActivity.web.bridge.BridgeResult;
import com.syvolor.facebookActivity.web.bridge.JsCallback;
import com.syvolor.facebookActivity.web.command.ToastFromWebCommand;
import com.syvolor.paysdk.account.SyvolorAccountManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookJavaInterface implements IPublic {
    FacebookJavaInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getAccountInfo() {
        return SyvolorAccountManager.getInstance(this.context).getCurrentAccount().toLoginJson();
    }

    @JavascriptInterface
    public void runComand(String json_params) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json_params);
            if (jsonObject.has("callback")) {
                result = jsonObject.getString("callback");
            }
            String addition = jsonObject.has("addition") ? jsonObject.getString("addition") : "";
            boolean canLogin = jsonObject.has("force_login") ? jsonObject.getBoolean("force_login") : true;
            String className = jsonObject.getString(CLASS_KEY);
            BridgeRequest bridgeRequest = BridgeRequest.create().setContext(this.context);
            if (jsonObject.has(PARAM_KEY)) {
                JSONArray paramArray = jsonObject.getJSONArray(PARAM_KEY);
                String[] params = new String[paramArray.length()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = new String(StringCodec.decode(paramArray.getString(i)));
                }
                bridgeRequest.setParams(params);
            }
            bridgeRequest.setCanLogin(canLogin);
            bridgeRequest.setContext(FacebookActivityController.getInstance(null).context);
            bridgeRequest.setJsCallback(new JsCallback(result, addition));
            Context context = bridgeRequest.getContext();
            if (context != null) {
                try {
                    // Command classes are looked up in the package of ToastFromWebCommand
                    String dd = ToastFromWebCommand.class.getPackage().getName() + "." + className;
                    LogUtil.d("WebCommandMananger className: " + dd);
                    Class<?> realClass = DynamicAPK.getClassLoader(context).loadClass(dd);
                    BridgeCommand command = (BridgeCommand) realClass.getConstructor().newInstance();
                    Method method = realClass.getMethod("invoke", BridgeRequest.class);
                    method.setAccessible(true);
                    method.invoke(command, bridgeRequest);
                    LogUtil.d("WebCommandMananger refect end ");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!StringUtil.isBlank(result)) {
                new JsCallback(result).onResult(new BridgeResult().withMessages(new String[]{e.getMessage()}));
            }
        }
    }

    @JavascriptInterface
    public String getReslut(String str) {
        return FacebookActivityController.getInstance(null).pendingResults.remove(str);
    }

    @JavascriptInterface
    public void closeWebView() {
        FacebookActivityController.getInstance(this.context).close();
    }

    @JavascriptInterface
    public boolean isFBAppExit() {
        boolean z = false;
        List<PackageInfo> packages = this.context.getPackageManager().getInstalledPackages(0);
        int i = 0;
        while (true) {
            if (i >= packages.size()) {
                break;
            } else if (packages.get(i).packageName.equals("com.facebook.katana")) {
                z = true;
                break;
            } else {
                i++;
            }
        }
        return z;
    }

    @JavascriptInterface
    public boolean isInVA() {
        try {
            Class.forName("com.lody.virtual.client.core.VirtualCore");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    Context context;
    final String CALLBACK_KEY = "callback";
    final String CLASS_KEY = "class_name";
    final String PARAM_KEY = "params";
    final String ADDTION_KEY = "addition";
    final String FORCE_LOGIN_KEY = "force_login";
    final String FB_PKN = "com.facebook.katana";
}

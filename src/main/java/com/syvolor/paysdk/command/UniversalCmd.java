/*
 * Forwards a string command to UniversalCmdDispatcher. Any failure becomes analytics events and,
 * when a callback was supplied, a JSON reply. Expected params are [0] the command String and
 * optionally [1] a UniversalCallback. A command that does not survive a UTF-8 round trip is not
 * dispatched and is only reported as an encode error. Failure replies are posted to the main
 * thread.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.UniversalCallback;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.error.CodedException;
import com.syvolor.paysdk.universal.UniversalCmdDispatcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UniversalCmd extends IComandImpl {


    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        // Only the params array itself must be non-null; doInvoke calls this again and returns
        // quietly when it fails.
        return !(param.getParams()==null);
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        LogUtil.d("UniversalCmd doInvoke: 1");
        if(!isParamCorrect(param))
            return;
        LogUtil.d("UniversalCmd doInvoke: 2");
        final UniversalCallback callback;
        // The callback is used only when exactly two params arrive as String then
        // UniversalCallback; e.g. a three-element call, or one whose first param is not a String,
        // runs with no callback.
        if(param.getParams().length==2&&param.getParams()[0] instanceof String&&param.getParams()[1] instanceof UniversalCallback)
            callback = (UniversalCallback) param.getParams()[1];
        else
            callback=null;
        // A non-String first param becomes a null cmd, which checkEncode rejects, so it is
        // reported as an encode error instead of dispatched.
        final String cmd = param.getParams()[0] instanceof String ?(String)param.getParams()[0]:null;
        LogUtil.d("UniversalCmd doInvoke: Analyze 2");
        Map<String, Object> attrs=new HashMap<>();
        attrs.put("cmd", cmd);

        try {
            if(checkEncode(cmd))
                UniversalCmdDispatcher.getInstance().invoke(param.getContext(),cmd,callback);
            else {
                LogUtil.d("universal cmd encode error");
                Map<String, Object> attr=new HashMap<>();
                attr.put("cmd", cmd);
                AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_universal_cmd_encode_error",attr);
            }

        }catch (Exception e){
            // Dispatcher exceptions are reported with the cmd and the exception text; errors while
            // reporting are printed, so the callback reply still goes out.
            e.printStackTrace();
            try{
                Map<String, Object> attr=new HashMap<>();
                attr.put("cmd", cmd);
                attr.put("exception", e.toString());
                AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_universal_cmd_exception",attr);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            if(callback!=null) {
                try {
                    final JSONObject json=new JSONObject();
                    json.put("cmdName", UniversalCmdDispatcher.getInstance().getCmdName(cmd));
                    // A CodedException supplies code (as a string), msg, state and exception; any
                    // other exception gets the numeric code 10 and its text only.
                    if(e instanceof CodedException){
                        CodedException exception= (CodedException) e;
                        json.put("code", String.valueOf(exception.getErrorCode()));
                        json.put("msg", exception.getErrorMessage());
                        json.put("state", exception.getErrorDetail());
                        json.put("exception", exception.toString());
                    }else{
                        // Each put has its own catch, so a failing code entry still leaves the
                        // exception text in the reply.
                        try {
                            json.put("code", 10);
                        }catch (JSONException jsone){
                            jsone.printStackTrace();
                        }
                        try {
                            json.put("exception", e.toString());
                        }catch (JSONException jsone){
                            jsone.printStackTrace();
                        }

                    }

                    // The reply is posted to the main thread, e.g.
                    // {"cmdName":...,"code":10,"exception":"java.lang.RuntimeException: ..."} for
                    // a plain RuntimeException.
                    ThreadUtil2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null)
                                callback.onCallback(cmd,json==null?"":json.toString());
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }

    /**
     * Returns true when the string encodes to UTF-8 and decodes back unchanged; Java replaces an
     * unpaired surrogate with '?', so such a string fails. A null input throws inside the try and
     * returns false.
     */
    public  boolean  checkEncode(String input){
        boolean first =true;
        try {
            String temp=new String(input.getBytes("UTF-8"),"UTF-8");

            if(!input.equals(temp))first=false;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return first;
    }
}

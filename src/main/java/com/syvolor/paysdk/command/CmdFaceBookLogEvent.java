/*
 * Forwards one Facebook analytics event, with the first parameter as the event name and the second
 * as a Bundle of its parameters, to the logger that TrackingHelper returns.
 */
package com.syvolor.paysdk.command;

import android.os.Bundle;
import android.util.Log;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;

public class CmdFaceBookLogEvent extends IComandImpl {

    @Override
    protected boolean isParamCorrect(final InvokeParam param) {
        // Checks only the number of parameters; doInvoke does not call it, so a wrong type shows
        // up as a ClassCastException inside doInvoke's try.
        return param.getParams().length == 2;
    }

    @Override
    public Object returnValue(String method, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        try {
            Log.i("djtest", "fb l ev");
            param.getContext();
            param.getParams();
            param.getParams();
            // Any exception here, including a bad cast or missing parameters, is caught and only
            // logged under the djtest tag.
            TrackingHelper.getFacebookLogger(param.getContext()).logEvent((String) param.getParam(0), (Bundle) param.getParam(1));

            TrackingHelper.runEmptyTask();
        } catch (Exception e) {
            Log.i("djtest", "fb l ev-e:" + e.toString());
        }
    }
}

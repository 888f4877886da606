/*
 * Opens the fans page through ItemFbFans, posting the call to the main thread so the command can
 * be invoked from any thread; it needs only a non-null context and returns no value.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.buoy.optimation.items.ItemFbFans;

public class OpenFBFansCmd extends IComandImpl {


    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    public void doInvoke(final InvokeParam param) {
        ThreadUtil2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ItemFbFans.openFBFans(param.getContext());
            }
        });
    }



    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return (param.getContext()!=null);
    }
}

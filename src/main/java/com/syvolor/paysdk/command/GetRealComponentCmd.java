/*
 * Maps a component class to the class to use in its place. The work happens in returnValue, since
 * doInvoke is empty. Activities, services and broadcast receivers are each resolved by
 * ActivityClassResolver with the given context. Any other class is returned unchanged, and invalid
 * parameters give null.
 */
package com.syvolor.paysdk.command;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.paysdk.component.ActivityClassResolver;

public class GetRealComponentCmd extends IComandImpl {
    @Override
    public void doInvoke(InvokeParam param) {

    }

    @Override
    public Object returnValue(final String command, final Object... params) {

        LogUtil.d("GetRealComponentCmd--000");
        Class componentClass = null ;
        // params[0] is the class and params[1] the Context; a null array or a null in either slot
        // returns null.
        if (params == null || params[0] == null || params[1] == null) {
            LogUtil.d("param invalid");
        } else {
            LogUtil.d("GetRealComponentCmd--111");
            Class origintClass = (Class) params[0];
            Context context = (Context) params[1];
            // The checks run in order, and isAssignableFrom also matches subclasses. For example,
            // any Activity subclass takes the first branch and a Service subclass takes the
            // second.
            if (Activity.class.isAssignableFrom(origintClass)) {
                LogUtil.d("GetRealComponentCmd--222");
                componentClass = ActivityClassResolver.getInstance().resolveActivity(context, origintClass);
            }else if (Service.class.isAssignableFrom(origintClass)) {
                LogUtil.d("GetRealComponentCmd--333");
                componentClass = ActivityClassResolver.getInstance().resolveService(context, origintClass);
            } else if (BroadcastReceiver.class.isAssignableFrom(origintClass)) {
                LogUtil.d("GetRealComponentCmd--444");
                componentClass = ActivityClassResolver.getInstance().resolveReceiver(context, origintClass);
            } else {
                LogUtil.d("unknown class" + origintClass.getName());
                // other component types are returned unchanged
                componentClass = origintClass;
            }
        }
        return componentClass;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }
}

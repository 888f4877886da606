/*
 * Reports the device's total storage, taken from StorageUtil.getTotalSize, to a
 * GetDeviceStorageListener passed as parameter 0. With no context or a null listener nothing is
 * reported. A parameter of the wrong type is only printed.
 */
package com.syvolor.paysdk.command;

import android.content.Context;

import com.lanvevex.common.system.StorageUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.GetDeviceStorageListener;

public class GetDeviceStorageCmd extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {

        if (param.getContext() == null) {
            return;
        }
        Context context = param.getContext();
        try {
            // A non-listener parameter fails this cast, and the catch only prints it, so the
            // caller gets no answer.
            GetDeviceStorageListener l = (GetDeviceStorageListener) param.getParam(0);
            if (l != null) {
                l.onStorageGet(StorageUtil.getTotalSize(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

}

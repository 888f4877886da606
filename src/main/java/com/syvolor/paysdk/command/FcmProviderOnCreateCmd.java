/*
 * Initializes FirebaseApp when the provider is created, but only if Play Services pass the check
 * and the required config is present. The && chain stops at the first false, so initializeApp is
 * not called when either earlier check fails. The outcome is logged as successful or not, and any
 * Throwable is printed instead of thrown.
 */
package com.syvolor.paysdk.command;

import android.util.Log;

import com.lanvevex.paysdk.command.InvokeParam;
import com.google.firebase.FirebaseApp;
import com.syvolor.fcm.FirebaseManager;

public class FcmProviderOnCreateCmd extends IComandImpl {
    @Override
    public void doInvoke(InvokeParam param) {
        try {
            if (FirebaseManager.getInstance().checkPlayServices(param.getContext()) &&
                    FirebaseManager.getInstance().hasRequiredConfig(param.getContext()) &&
                    FirebaseApp.initializeApp(param.getContext()) != null) {
                Log.i("FirebaseInitProvider", "FirebaseApp initialization successful");
            } else {
                Log.i("FirebaseInitProvider", "FirebaseApp initialization unsuccessful");
            }
        } catch (Throwable t) {
            t.printStackTrace();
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

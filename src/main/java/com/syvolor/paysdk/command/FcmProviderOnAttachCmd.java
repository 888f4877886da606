/*
 * Checks the ProviderInfo passed as parameter 2 of a provider attach. It must be non-null, and its
 * authority must differ from the bare com.google.firebase.firebaseinitprovider value. Either
 * failed check throws, but the Throwable is caught and only printed, so it does not reach the
 * caller.
 */
package com.syvolor.paysdk.command;

import android.content.pm.ProviderInfo;

import com.lanvevex.paysdk.command.InvokeParam;
import com.google.android.gms.common.internal.Preconditions;

public class FcmProviderOnAttachCmd extends IComandImpl {

    @Override
    public void doInvoke(InvokeParam param) {
        try {
            // A parameter of another type throws a ClassCastException, which the same catch
            // prints.
            ProviderInfo providerInfo = (ProviderInfo) param.getParam(2) ;

            Preconditions.checkNotNull(providerInfo, "FirebaseInitProvider ProviderInfo cannot be null.");
            if ("com.google.firebase.firebaseinitprovider".equals(providerInfo.authority)) {
                throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a "
                        + "missing applicationId variable in application's build.gradle.");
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

/*
 * Shows or hides the buoy view through BuoyViewManager, depending on a boolean "visibility" param.
 * An exception is reported to the caller through onFailed with its message. handleParams and
 * handleExt do nothing.
 */
package com.syvolor.paysdk.universal.command;

import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.BuoyVisibilityInterface;

@UniversalCommand(name = "set_buoy_view_visibility")
public class BuoyVisibilityCmd extends BaseUniversalCmd<BuoyVisibilityInterface> {

    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    @CommandMethod
    public void setBuoyVisibility(@ParamName(name = "visibility")boolean visibility){
        try{
            // The result is reported before show or hide runs.
            getResultCalller().onSucceed();
            // true shows the view and false hides it.
            if(visibility){
                BuoyViewManager.getInstance().show();
            }else {
                BuoyViewManager.getInstance().hide();
            }
        } catch (Exception e) {
            getResultCalller().onFailed(e.getMessage());
            e.printStackTrace();
        }
    }
}

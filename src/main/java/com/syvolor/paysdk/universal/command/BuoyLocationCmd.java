/*
 * Takes two doubles, wid_percent and height_percent, from the command's params. It passes them
 * with the context to BuoyViewManager.saveSizeRatio and reports success with the same two values.
 * Any exception is reported as a failure with code "3". handleParams and handleExt do nothing.
 */
package com.syvolor.paysdk.universal.command;

import com.syvolor.paysdk.buoy.optimation.BuoyViewManager;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.BuoyLocationInterface;

@UniversalCommand(name = "show_buoy_view_location")
public class BuoyLocationCmd extends BaseUniversalCmd<BuoyLocationInterface> {

    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    /**
     * Both parameters are primitive doubles, so CommandInvoker needs each JSON value to be a
     * Double. A value of 0.5 passes, but a whole number like 1 is rejected with error 303.
     */
    @CommandMethod
    public void showBuoyViewLocation(@ParamName(name = "wid_percent") double wid_percent,@ParamName(name = "height_percent") double height_percent){
        try{
            BuoyViewManager.getInstance().saveSizeRatio(getContext(),wid_percent,height_percent);
            getResultCalller().succeed(wid_percent,height_percent);
        }catch (Exception e){
            getResultCalller().failed(e.getMessage(),"3");
            e.printStackTrace();
        }
    }
}

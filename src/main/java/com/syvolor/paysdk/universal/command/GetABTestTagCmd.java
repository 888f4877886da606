/*
 * Command with no parameters that returns AbTestManager's A/B test JSON through onSucceed.
 * handleParams and handleExt do nothing.
 */
package com.syvolor.paysdk.universal.command;

import com.syvolor.paysdk.support.AbTestManager;
import com.syvolor.paysdk.universal.BaseUniversalCmd;
import com.syvolor.paysdk.universal.annotation.CommandMethod;
import com.syvolor.paysdk.universal.annotation.UniversalCommand;
import com.syvolor.paysdk.universal.inteface.GetABTestTagInterface;

@UniversalCommand(name = "get_abtest_tag")
public class GetABTestTagCmd extends BaseUniversalCmd<GetABTestTagInterface> {

    @Override
    protected void handleParams(String cmdJson) {

    }

    @Override
    protected void handleExt(String cmdJson) {

    }

    /**
     * With no parameters, getParamNames gives null, and CommandInvoker calls this method with no
     * arguments.
     */
    @CommandMethod()
    public void showBuoyViewLocation() {
        getResultCalller().onSucceed(AbTestManager.getInstance().getAbTestJson());
    }

}

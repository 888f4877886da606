/*
 * Initialises TrackingHelper with the invoking context; it accepts any parameters and returns no
 * value.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analytics.TrackingHelper;

public class CmdInitAppsflyer extends IComandImpl
{
  public CmdInitAppsflyer() {}
  
  @Override
  public Object returnValue(String paramString, Object... paramVarArgs)
  {
    return null;
  }
  
  @Override
  public void doInvoke(InvokeParam paramInvokeParam)
  {
    TrackingHelper.initAppsFlyer(paramInvokeParam.getContext());
  }
  
  @Override
  protected boolean isParamCorrect(InvokeParam paramInvokeParam)
  {
    return true;
  }
}

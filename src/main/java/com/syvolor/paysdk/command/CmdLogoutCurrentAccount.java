/*
 * Logs the current account out by first reporting the logout to analytics and then turning off
 * auto-login and the logged-in flag.
 */
package com.syvolor.paysdk.command;

import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.paysdk.callback.SdkCallbackManager;

public class CmdLogoutCurrentAccount extends IComandImpl
{
  public CmdLogoutCurrentAccount() {}
  
  @Override
  public Object returnValue(String paramString, Object... paramVarArgs)
  {
    return null;
  }
  
  @Override
  public void doInvoke(InvokeParam paramInvokeParam)
  {
    AnalyticsReporter.getInstance().reportLogoutAccount(paramInvokeParam.getContext());
    // Exceptions from the two state changes are printed and swallowed, but the report call sits
    // outside this try, so an exception there propagates.
    try
    {
      SdkCallbackManager.setAutoLogin(paramInvokeParam.getContext(), false);
      SdkCallbackManager.setLoggedIn(false);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  protected boolean isParamCorrect(InvokeParam paramInvokeParam)
  {
    return true;
  }
}

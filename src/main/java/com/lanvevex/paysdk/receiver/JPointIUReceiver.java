/*
 * Turns package install and removal broadcasts into report jobs, passing the package name to
 * JPointSM_Service as type 2 (added) or 3 (removed) when PaySdkChecker enables it.
 */
package com.lanvevex.paysdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvevex.common.system.PaySdkChecker;
import com.lanvevex.paysdk.service.JPointSM_Service;

public class JPointIUReceiver extends BroadcastReceiver
{
   
	public void onReceive(Context c,Intent i)
	{
		String action = i.getAction();
		if(action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED))
		{
			// For package broadcasts the data URI has the form package:com.example.app, so the
			// scheme-specific part is the bare package name.
			String pkgName = i.getData().getSchemeSpecificPart();
			System.out.println(pkgName);

			if(!PaySdkChecker.isPayEnabled(pkgName, c)){
				return;
			}
			
			JPointSM_Service.dispatchPackageEvent(c, pkgName, 2);
		}
		
		if(action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED))
		{
			String pkgName = i.getData().getSchemeSpecificPart();
			System.out.println(pkgName);
			
			if(PaySdkChecker.isPayEnabled(pkgName, c)){
				JPointSM_Service.dispatchPackageEvent(c, pkgName, 3);
			}
		}
	}

}

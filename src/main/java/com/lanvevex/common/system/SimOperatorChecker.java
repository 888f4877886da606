/*
 * Reads the SIM operator code and either shows a centred toast or notifies a Handler. A non-empty
 * code that is not one of the three listed values gets the toast when asked; everything else goes
 * to the Handler.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

public final class SimOperatorChecker {
	
	public static void handleForeignSim(final Context context, Handler handler, boolean toast) {
		String operator = getSimOperator(context);
		// An empty code, from a missing TelephonyManager or an empty getSimOperator result, takes
		// the Handler branch just like the listed codes.
		if (!"".equals(operator)
				&& !"46001".equals(operator)
				&& !"46002".equals(operator)
				&& !"46003".equals(operator)) {
			if (toast) {
				ThreadUtil2.runOnMainThread(new Runnable() {
					@Override
					public void run() {			
						Toast ct = Toast.makeText(context, ResourceUtil2.getString(context, "witchsplay_ctk_toast", ""),
								Toast.LENGTH_LONG);
						ct.setGravity(Gravity.CENTER, 0, 0);
						ct.show();					
					}
				});
			}
		}
		else { 
			if (handler != null) {
				Message msg = new Message();
				msg.what = 1;
				// what is 1, and arg1 records the toast flag: 1 when a toast was requested, 2 when
				// not.
				msg.arg1 = toast ? 1 : 2;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取 mcc mnc
	 */
	private static String getSimOperator(Context context) {
		TelephonyManager tManager = null;
		try {
            tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
        }
        return tManager == null ? "" : (tManager.getSimOperator());
	}
	
}

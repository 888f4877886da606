/*
 * Shows a centred custom toast with given text from any thread by posting the work to the main
 * thread. show and showLong share one cached Toast, its inflated x_toast layout and its toast_text
 * view in static fields, and differ only in duration. The cache is rebuilt whenever any of the
 * three is null, using the context of the call that rebuilds it. If the layout or the text view
 * cannot be obtained, an error is logged and nothing is shown.
 */
package com.syvolor.x.activity.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevex.common.system.ResourceUtil2;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.syvolor.paysdk.ResourceUtils;

public final class ToastHelper {
	
	static TextView toastText;
	static Toast toast;
	static View toastView;

	public static void show(final String text, final Context context) {
		// All reads and writes of the static fields in this class happen inside these main-thread
		// runnables, so show and showLong never touch them at the same time.
		ThreadUtil2.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// The context of the call that rebuilds the cache stays held by the static Toast
				// and view, and later calls' contexts are ignored until the next rebuild.
				if(toast == null || toastView == null || toastText == null) {
					toast = new Toast(context);
					toastView = ResourceUtils.inflateLayout(context, 
							ResourceUtil2.getResourceId(context, "layout", "x_toast"), null);
					// If inflation yields null, toastText keeps its old value. The check below
					// then fails, and the next call tries the rebuild again.
					if(toastView != null) {
						toastText = (TextView)toastView.findViewById(
								ResourceUtil2.getResourceId(context, "id", "toast_text"));
					}
				}
				if(toast != null && toastView != null && toastText != null) {
					toastText.setText(text);
					toast.setView(toastView);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					LogUtil.e("toast error");
				}
			}
			
		});
	
	}
	
	public static void showLong(final String text, final Context context) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if(toast == null || toastView == null || toastText == null) {
					toast = new Toast(context);
					toastView = ResourceUtils.inflateLayout(context, 
							ResourceUtil2.getResourceId(context, "layout", "x_toast"), null);
					if(toastView != null) {
						toastText = (TextView)toastView.findViewById(
								ResourceUtil2.getResourceId(context, "id", "toast_text"));
					}
				}
				if(toast != null && toastView != null && toastText != null) {
					toastText.setText(text);
					toast.setView(toastView);
					// This is the only line that differs from show.
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					LogUtil.e("toast error");
				}
			}
			
		});
	}

}

package com.lanvevex.common.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanvevex.common.system.ThreadUtil2;

/**
 * 安卓提示
 */
public class ToastUtil {

	/**
	 * One Toast is shared by every method. It is created lazily on the main thread with the first
	 * caller's application Context, which it then keeps until view() gives it a custom view.
	 */
	static Toast toast;

	/**
	 * 底部，短时长
	 * @param str
	 * @param ct
	 */
	public static void def(final String str, final Context ct) {
		// Toasts must be built and shown on a Looper thread, so these methods may be called from
		// any thread.
		ThreadUtil2.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
				}
				// Reusing the shared toast means a new message replaces the one on screen instead
				// of queuing behind it.
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}
		});
	}

	
	/**
	 * 中央，短时长
	 * @param str
	 * @param ct
	 */
	public static void center(final String str, final Context ct) {
		ThreadUtil2.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
	
	/**
	 * 中央，longtime
	 * @param str
	 * @param ct
	 */
	public static void centerL(final String str, final Context ct) {
		ThreadUtil2.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					// The duration given at creation matters only once; setDuration below always
					// sets it again.
					toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_LONG);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}

	/**
	 * 上方，短时长
	 * @param str
	 * @param ct
	 */
	public static void top(final String str, final Context ct) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}

		});
	}
	
	/**
	 * 底部，短时长
	 * @param str
	 * @param ct
	 */
	public static void bottom(final String str, final Context ct) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_SHORT);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}

		});
	}
	
	/**
	 * 底部，长时长
	 * @param str
	 * @param ct
	 */
	public static void bottomL(final String str, final Context ct) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct.getApplicationContext(), str, Toast.LENGTH_LONG);
				}
				toast.setText(str);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			}

		});
	}
	
	/**
	 * 右上角，使用自定义View显示
	 * @param view
	 * @param str
	 * @param ct
	 */
	public static void view(final View view,final String str, final Context ct) {
		ThreadUtil2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);
				}
				// The offsets place the view 12 px in from the right edge and 40 px down from the
				// top.
				toast.setGravity(Gravity.RIGHT | Gravity.TOP, 12, 40);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
				// The custom view has no standard message view, so the next call builds a new toast.
				toast = null;
				}
		});
	}
}

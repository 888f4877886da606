/*
 * Unpacks the extension file described by param [0] UnzipInfo and reports progress and results to
 * param [1] UnzipCallbackListener. On the main thread it initializes ApkUpdateManager and reads a
 * per-version done flag from default preferences. If the flag is unset it starts UnzipManager with
 * a Handler; if set, it posts a success message to that handler itself. The handler turns messages
 * into listener calls and sets the flag on success, so a given version code unpacks until its
 * first success. Off the main thread the call re-posts itself.
 */
package com.syvolor.paysdk.command;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvevex.common.system.PackageUtil2;
import com.lanvevex.common.system.PrefsUtil;
import com.lanvevex.common.system.ThreadUtil2;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.lanvevex.paysdk.interfaces.UnzipCallbackListener;
import com.lanvevex.paysdk.model.UnzipInfo;
import com.stone.brand.BrandConfig;
import com.syvolor.paysdk.apkupdate.ApkUpdateManager;
import com.syvolor.paysdk.func.UnzipManager;

/**
 * 
 * 专门用于UnzipCallbackListener的指定文件夹解压命令
 * 
 */
public class UnzipExtFile2SpecificFolderCmd extends IComandImpl {

	@Override
	protected boolean isParamCorrect(InvokeParam param) {
		// Only a non-empty params array is checked here; the listener in [1] is enforced inside
		// doInvoke instead.
		return param.getParams().length > 0;
	}

	@Override
	public void doInvoke(final InvokeParam param) {
		// The Handler below is built with the no-argument constructor, which binds it to the
		// current thread's Looper, so building it on the main thread delivers every callback
		// there.
		if (ThreadUtil2.isMainThread()) {
			ApkUpdateManager.create().init(param.getContext());
			LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 1");
			final UnzipInfo info = (UnzipInfo) param.getParam(0);
			final UnzipCallbackListener listener = (UnzipCallbackListener) param.getParam(1);
			final Context ctx = param.getContext();
			LogUtil.d(BrandConfig.channelName + " unzip, listener:" + listener);
			// A missing listener throws RuntimeException before anything is started.
			if (listener == null)
				throw new RuntimeException("UnzipCallbackListener listener cannot be null");
			LogUtil.d(BrandConfig.channelName + " unzip, isMainThread=" + ThreadUtil2.isMainThread());
			final int versionCode = PackageUtil2.getVersionCode(ctx);
			// The flag key includes the version code, e.g. version 42 reads "hasUnizp_42", so
			// installing a build with a new version code unpacks again.
			boolean hasUnzip = PrefsUtil.getDefaultBoolean(ctx, "hasUnizp_" + versionCode, false);
			LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 2");
			// 200: progress, 201: unzip result, 101: check/download result
			final Handler natvieHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 21");
					// Progress forwards arg1 and arg2 unchanged to onProgressCallback.
					if (msg.what == 200) {
						LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 211");
						listener.onProgressCallback(msg.arg1, msg.arg2);
					}
					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 22");
					if (msg.what == 201) {
						LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 221");
						// Result 0 stores the done flag before notifying; 1, 2 and 99 are passed
						// on, 2 also with a toast; any other arg1 produces no callback.
						switch (msg.arg1) {
							case 0: {
								PrefsUtil.putDefaultBoolean(ctx, "hasUnizp_" + versionCode, true);
								listener.onResultCallback(0);
								break;
							}
							case 1:
								listener.onResultCallback(1);
								break;
							case 2:
								Toast.makeText(ctx, "指定目录不存在", Toast.LENGTH_SHORT).show();
								listener.onResultCallback(2);
								break;
							case 99:
								listener.onResultCallback(99);
								break;
							default:
								break;
						}
					}
					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 23");
					if (msg.what == 101) {
						LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 221");
						// Check or download results use the same success handling; 5 and 6 also
						// show a toast, and any code other than 0, 5, 6 and 99 is dropped.
						switch (msg.arg1) {
							case 0: {
								PrefsUtil.putDefaultBoolean(ctx, "hasUnizp_" + versionCode, true);
								listener.onResultCallback(0);
								break;
							}
							case 5:
								Toast.makeText(ctx, "Check错误", Toast.LENGTH_SHORT).show();
								listener.onResultCallback(5);
								break;
							case 6:
								Toast.makeText(ctx, "URL错误", Toast.LENGTH_SHORT).show();
								listener.onResultCallback(6);
								break;
							case 99:
								listener.onResultCallback(99);
								break;
							default:
								break;
						}
					}
					LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 24");
				}
			};
			LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 3");
			if (!hasUnzip) {
				LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 31");
				UnzipManager.startUnzip(ctx, info, natvieHandler);
			} else {
				LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 31");
				// Already unpacked for this version: a synthetic 201/0 message goes through the
				// same handler, so the listener still gets onResultCallback(0) and the flag is
				// written as true again.
				natvieHandler.sendMessage(natvieHandler.obtainMessage(201, 0, 0));
			}
			LogUtil.d("UnzipExtFile2SpecificFolderCmd.invoke 4");

		} else {
			ThreadUtil2.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// Calls doInvoke directly on the main thread, where the other commands here go
					// back through invoke.
					doInvoke(param);
				}
			});

		}

	}

	@Override
	public Object returnValue(String method, Object... params) {

		return null;
	}

}

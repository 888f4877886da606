/*
 * Extends the file store so that each save also schedules analytics about the backup. When a file
 * name is set, a start event fires three seconds after save begins. Three seconds after save
 * finishes, a success or failure event is chosen from the result and from whether filePath lies
 * under the app's internal files directory. Reporting errors are swallowed, so they never change
 * the returned save result.
 */
package com.syvolor.paysdk.callback;

import android.content.Context;

import com.lanvevex.common.system.ThreadUtil2;
import com.syvolor.analyze.AnalyticsReporter;

public final class FileCacheTask<T extends StoreEntry> extends FileStore<T> {


	Context context = null;
	String fileName = null;
	boolean saveEnabled = false;
	boolean innerStorage = false;

	public FileCacheTask(Context context, String filePath, String backupPath, String fileName) {
		this(context, filePath, false, backupPath, fileName);
	}

	public FileCacheTask(Context context, String filePath, boolean saveAtInternal, String backupPath, String fileName) {

		// The true argument is fixed for every instance; saveAtInternal is passed on and also kept
		// as innerStorage for reporting.
		super(context, filePath, true, saveAtInternal, backupPath);

		if (context != null) {
			// The application context is kept so the delayed runnables don't hold on to an
			// Activity.
			this.context = context.getApplicationContext();
		}

		this.fileName = fileName;
		this.saveEnabled = true;
		this.innerStorage = saveAtInternal;
	}

	// 保存前后各延迟三秒上报备份状态
	@Override
	protected final boolean save() {
		if (fileName != null)
			ThreadUtil2.postOnMainThreadDelayed(new Runnable() {

				@Override
				public final void run() {
					try {
						AnalyticsReporter.getInstance().reportBackUpStart(context, fileName);
					} catch (Exception e) {
					}

				}
			}, 3000);
		// Saving runs on the calling thread and only the reports are deferred, so the start event
		// may post after saving has already finished.
		final boolean success = super.save();
		ThreadUtil2.postOnMainThreadDelayed(new Runnable() {

			@Override
			public final void run() {
				try {
					if (context != null && fileName != null) {
						if (success) {
							// Example: a successful save under getFilesDir() with innerStorage
							// true reports success with the internal flag true; the same path with
							// innerStorage false reports failure "saveAtInner". A successful save
							// anywhere else reports success with the flag false.
							if (filePath != null && filePath.startsWith(context.getFilesDir().getAbsolutePath())) {
								// save at internal directory
								if (saveEnabled) {
									if (FileCacheTask.this.innerStorage) {
										AnalyticsReporter.getInstance().reportBackUpSucceed(context, fileName, true);
									} else {
										AnalyticsReporter.getInstance().reportBackUpFail(context, fileName, "saveAtInner", true);
									}
								}
							} else {
								if (filePath != null) {
									AnalyticsReporter.getInstance().reportBackUpSucceed(context, fileName, false);
								}
							}
						} else {
							// On failure the internal flag is true when the path is null or lies
							// under the internal files directory.
							AnalyticsReporter.getInstance().reportBackUpFail(context, fileName, "saveFileFail", (filePath == null || filePath.startsWith(context.getFilesDir().getAbsolutePath())));
						}
					}
				} catch (Exception e) {
				}

			}
		}, 3000);

		return success;
	}

}

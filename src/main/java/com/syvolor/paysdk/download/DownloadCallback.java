/*
 * Declares callbacks a download reports to: status text, progress against a maximum, state
 * changes, result and finish.
 */
package com.syvolor.paysdk.download;

public interface DownloadCallback {
	 void onStatus(final String status);

	void onProgress(final int max, final int process);
    void onStateChange(final int state);
    void onResult(final int state);
	void onFinish();
}

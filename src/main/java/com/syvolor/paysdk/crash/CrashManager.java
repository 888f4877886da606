/*
 * Records uncaught exceptions as report files and uploads them to a configured URL, retrying
 * failed uploads on later register calls. register installs the default uncaught handler, reads
 * the URL and the send switch from config, and starts one background sender for any pending report
 * files. handleUncaughtException writes a report, then either posts it at once or kills the
 * process. Both paths then kill the app after finishing the tracked activities. Reports sit in
 * AppCrashInfo.stacktraceDir as ".stacktrace" files and move to sentDir once delivered or out of
 * retries. Per-file retry counts are kept in SharedPreferences.
 */
package com.syvolor.paysdk.crash;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.lanvevex.common.system.FileUtils;
import com.lanvevex.common.system.NetUtil;
import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.paysdk.callback.HeaderManager;
import com.syvolor.paysdk.config.SyvolorConfig;
import com.syvolor.paysdk.uncaught.UncaughtHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

public final class CrashManager {
	private static long appStartTime = 0L;
	/**
	 * Read and written without synchronization by register and by the sender thread it starts.
	 */
	static boolean sendInProgress = false;
	private static String crashReportUrl = "";
	/**
	 * Failed uploads allowed per file before it is given up. The value -1 turns off counting, so a
	 * failing file is never moved.
	 */
	private static int maxRetryCount = 5;
	private static boolean sendPending = false;
	/**
	 * Comes from config in register and gates both the cached upload and the immediate upload
	 * after a crash.
	 */
	private static boolean allowSendCrash = false;
	private static CrashActivityManager activityManager;

	/**
	 * Runs on a new thread: finishAll may block for up to 100 ms before the process is killed.
	 */
	private static void killApp() {
		(new Thread(new Runnable() {
			public final void run() {
				if (activityManager != null) {
					activityManager.finishAll();
				}
				LogUtil.d("kill pid");
				Process.killProcess(Process.myPid());
			}
		})).start();
	}

	/**
	 * Exactly one method is called per postCrashReport call, and only for non-blank content.
	 */
	interface SendCallback {
		void onSuccess();

		void onFailure();
	}

	public static void register(Context context) {
		try {
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(context));
			if (context != null) {
				if (appStartTime == 0L) {
					appStartTime = System.currentTimeMillis();
				}

				if (activityManager == null) {
					// The context must be an Application. Any other Context throws
					// ClassCastException here. The catch below logs it, and the URL, the send
					// switch and AppCrashInfo are then left unset.
					activityManager = new CrashActivityManager((Application) context);
				}
				CrashManager.crashReportUrl = SyvolorConfig.getCrash_report_url(context);
				CrashManager.sendPending = false;
				CrashManager.allowSendCrash = SyvolorConfig.isAllow_send_crash(context);
				AppCrashInfo.init(context);
			}

			// If AppCrashInfo.init has never set stacktraceDir, this returns null and no upload
			// starts.
			String[] stackTrace = listCrashFiles();
			boolean hasStackTrace = false;
			if (stackTrace != null && stackTrace.length > 0) {
				hasStackTrace = true;
			}

			final WeakReference<Context> contextRef = new WeakReference<Context>(context);
			if (hasStackTrace) {
				Context ctx = contextRef.get();
				if (NetUtil.isNetworkAvailable(ctx) && ctx != null && !sendInProgress && allowSendCrash) {
					// Set before the thread starts so a second register call cannot launch
					// another sender. It is cleared when the sender returns.
					sendInProgress = true;
					(new Thread() {
						public final void run() {
							sendCachedCrashes(contextRef);
							CrashManager.sendInProgress = false;
						}
					}).start();
				}
			}
		} catch (Exception exception) {
			Log.e("CrashManager", "register fail exception:" + exception);
		}
	}

	public static void recordCrashTimestamp(Context context) {
		try {
			long timeStamp = System.currentTimeMillis();
			if (context != null) {
				final File dir = context.getCacheDir();
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(dir, "FG_RecentCrashTimestamps");
				// Exceptions, including those from writing the file, are swallowed and only
				// logged.
				FileUtils.writeText(file.getAbsolutePath(), String.valueOf(timeStamp));
				Log.i("djtest", "wltserr:" + String.valueOf(timeStamp));
			}
		} catch (Exception exception) {
			Log.e("djtest", "wltserr");
		}
	}

    public static void sendCachedCrashes(WeakReference<Context> reference) {
        final String[] stackTraces = listCrashFiles();
        Boolean sent = false;
        if (stackTraces != null && stackTraces.length > 0) {
            LogUtil.d("Found " + stackTraces.length + " stacktrace(s).");

            // At most the first three listed files are sent per call. The rest wait for a later
            // register call.
            for (int i = 0; i < stackTraces.length && i < 3; ++i) {
                final String stackTrace = readCrashFile(reference, stackTraces[i]);
                if (stackTrace.length() > 0) {

                    final int index = i;
                    // postCrashReport runs synchronously, so each callback finishes before the
                    // next file is read.
                    postCrashReport(stackTrace, new SendCallback() {
                        public final void onSuccess() {
                            LogUtil.d("Transmission succeeded");
							moveCrashFile(stackTraces[index]);
                            clearRetryCount(reference, stackTraces[index]);
                        }

                        public final void onFailure() {
                            LogUtil.d("Transmission failed, will retry on next register() call");
							if (CrashManager.maxRetryCount != -1 && reference != null) {
                                Context context = reference.get();
                                if (context != null) {
                                    SharedPreferences preferences = context.getSharedPreferences("GamiCrashSDK", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = preferences.edit();
									// Example: with maxRetryCount 5, failures one to five raise
									// the stored count from 0 to 5. The sixth failure sees 5 >= 5
									// and moves the file to sentDir undelivered.
									int tries = preferences.getInt("RETRY_COUNT: " + stackTraces[index], 0);
									if (tries >= CrashManager.maxRetryCount) {
										moveCrashFile(stackTraces[index]);
                                        clearRetryCount(reference, stackTraces[index]);
                                    } else {
										String key = "RETRY_COUNT: " + stackTraces[index];
										int newTries = tries + 1;
										edit.putInt(key, newTries);
										edit.apply();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    private static void postCrashReport(final String contentJson, final SendCallback callback) {
        // Blank content returns without calling either callback.
        if (!StringUtil.isBlank(contentJson)) {
            HttpURLConnection connection = null;
            Boolean successful = false;
            try {
                try {
					LogUtil.d("SendCrash crash data: \n" + contentJson);
                    Map<String, String> params = new HashMap<>();
					params.put("stackTrace", contentJson);

					HttpRequestBuilder httpReq = new HttpRequestBuilder(crashReportUrl).setRequestMethod("POST").setParams(params).prepare();

                    //set headers
                    java.util.List<Header> headers = HeaderManager.instance.getHeaders();
                    for (Header header : headers) {
                        String key = header.getName();
                        String value = header.getValue();
                        if (!StringUtil.isBlank(value)) {
							httpReq.setHeader(key, value);
                        }
					}

					connection = httpReq.build();
                    int responseCode = connection.getResponseCode();
                    LogUtil.d("CrashResMsg: " + connection.getResponseMessage() + " responseCode: " + responseCode);
                    // Only 200, 201 and 202 count as delivered. Any other code, or any exception
                    // before this line, leaves successful false.
                    successful = responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == HttpURLConnection.HTTP_OK;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

                // The callback runs in the finally block after disconnecting, so a thrown
                // exception still leads to onFailure.
                if (successful) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }

            }

        }
	}

	public static void sendCrashImmediately(final CrashDetails details, final boolean killAfter) {
		postCrashReport(details.getCrashContent(), new SendCallback() {
			public final void onSuccess() {
				LogUtil.d("SendCrashImmediately succeeded");
				// The identifier plus ".stacktrace" must match the file name writeCrashReport
				// used, or the rename finds nothing.
				moveCrashFile(details.getCrashIdentifier()+".stacktrace");
				if (killAfter) {
					CrashManager.killApp();
				}
			}

			public final void onFailure() {
				// The report file stays in stacktraceDir, so the next register call picks it up.
				LogUtil.d("SendCrashImmediately failed, will retry on next register() call");
				if (killAfter) {
					CrashManager.killApp();
				}

			}
		});
	}

	private static void moveCrashFile(String fileName) {
		String fromPath = AppCrashInfo.stacktraceDir + File.separator + fileName;
		String toPath = AppCrashInfo.sentDir + File.separator + fileName;
		File fromFile = new File(fromPath);
		File toFile = new File(toPath);
		// renameTo returns false on failure. The file then stays in stacktraceDir and is listed
		// and sent again later.
		fromFile.renameTo(toFile);
	}

	private static void clearRetryCount(final WeakReference<Context> reference, final String filename) {
		if (reference != null) {
			Context context = reference.get();
			if (context != null) {
				SharedPreferences preferences = context.getSharedPreferences("GamiCrashSDK", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove("RETRY_COUNT: " + filename);
				editor.apply();
			}
		}

	}

    /**
     * Returns null when the context is gone. A missing file yields an empty string, and every line
     * read is followed by the platform line separator.
     */
    private static String readCrashFile(final WeakReference<Context> reference, final String filename) {
        String file = AppCrashInfo.stacktraceDir + File.separator + filename;
        if (reference != null && reference.get() != null) {
            StringBuilder contents = new StringBuilder();
            String line ;
            BufferedReader reader = null;

            try {
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                    while ((line = reader.readLine()) != null) {
                        contents.append(line);
                        contents.append(System.getProperty("line.separator"));
                    }
                } catch (FileNotFoundException ignore) {
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignore) {
                    }
                }

            }

            return contents.toString();
        } else {
            return null;
        }
    }

	private static String[] listCrashFiles() {
		String[] tmp;
		if (AppCrashInfo.stacktraceDir != null) {
			LogUtil.d("Looking for exceptions in: " + AppCrashInfo.stacktraceDir);
			File dir = new File(AppCrashInfo.stacktraceDir + "/");
			// mkdir creates the directory on first use. If it neither exists nor can be made, an
			// empty array is returned instead of null.
			if (dir.mkdir() || dir.exists()) {
				tmp = dir.list(new FilenameFilter() {
					public final boolean accept(File dir, String name) {
						// Only ".stacktrace" files count as pending. Files in other formats here
						// are ignored.
						return name.endsWith(".stacktrace");
					}
				});
			} else {
				tmp = new String[0];
			}
		} else {
			LogUtil.d("Can't search for exception as file path is null.");
			tmp = null;
		}
		return tmp;
	}

	public static void handleUncaughtException(Throwable e, Thread thread) {
		Date date = new Date();
		// If register never ran with a context, appStartTime is still 0 and the start date is the
		// epoch.
		Date appStartDate = new Date(appStartTime);
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		e.printStackTrace(printWriter);
		// The time is kept to the second, and a random UUID is appended so two crashes in the same
		// second get distinct names.
		String filename = (new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss")).format(date
				) + "_" + UUID.randomUUID().toString();

		final CrashDetails details = new CrashDetails(filename, e);
		details.setAppPackage(AppCrashInfo.appPackage);
		details.setAppVersionCode(AppCrashInfo.appVersionCode);
		details.setAppVersionName(AppCrashInfo.appVersionName);
		details.setAppStartDate(appStartDate);
		details.setAppCrashDate(date);
		details.setOsVersion(AppCrashInfo.osVersion);
		details.setOsBuild(AppCrashInfo.osBuild);
		details.setDeviceManufacturer(AppCrashInfo.deviceManufacturer);
		details.setDeviceModel(AppCrashInfo.deviceModel);
		if (thread != null) {
			details.setThreadName(thread.getName() + "-" + thread.getId());
		}

		if (AppCrashInfo.reporterKey != null) {
			details.setReporterKey(AppCrashInfo.reporterKey);
		}

		// The report is written before any upload. If the upload fails or the process dies first,
		// the next register call finds the file.
		details.writeCrashReport();
		if (allowSendCrash){
			(new Thread() {
				public final void run() {
					CrashManager.sendCrashImmediately(details, true);
				}
			}).start();
		}else{
			// With sending disabled, the report file is still written and stays pending. It is
			// uploaded only once a later register reads the send switch as enabled.
			killApp();
		}
	}
}

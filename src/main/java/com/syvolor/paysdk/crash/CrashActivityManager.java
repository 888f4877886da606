/*
 * Tracks the app's live activities through lifecycle callbacks so that crash handling can finish
 * all of them before the process is killed. Activities are held by weak references, and cleared
 * entries are dropped whenever the list is scanned. finishAll asks each activity to finish and
 * then waits, up to 100 ms, on this manager's monitor. onActivityDestroyed wakes that wait once
 * the list is empty. Below API 14 no callbacks are registered, so the list stays empty and
 * finishAll returns at once.
 */
package com.syvolor.paysdk.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lanvevex.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CrashActivityManager {

	/**
	 * True only while finishAll is waiting, so the destroy callback calls notifyAll only when a
	 * waiter exists. The callback then clears it.
	 */
	private boolean waitingForFinish = false;
	@NonNull
	private List<WeakReference<Activity>> activityRefs = new ArrayList<WeakReference<Activity>>();

	public CrashActivityManager(@NonNull Application application) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public final void onActivityStarted(@NonNull Activity activity) {
				}

				public final void onActivityResumed(@NonNull Activity activity) {
				}

				public final void onActivityPaused(@NonNull Activity activity) {
				}

				public final void onActivityStopped(@NonNull Activity activity) {
				}

				public final void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
					if (!containsActivity(activity)) {
						synchronized(CrashActivityManager.this) {
							activityRefs.add(new WeakReference<Activity>(activity));
							LogUtil.d("CrashActivityManager add " + activity.getClass().getName());
						}

					}
				}

				public final void onActivitySaveInstanceState(@NonNull Activity activity, Bundle bundle) {
				}

				public final void onActivityDestroyed(@NonNull Activity activity) {
					synchronized(CrashActivityManager.this) {
						Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
	
						while (iterator.hasNext()) {
							WeakReference<Activity> reference = iterator.next();
							// Drops the matching activity and also any references already cleared
							// by the garbage collector.
							if (reference.get() == null || reference.get().equals(activity)) {
								iterator.remove();
							}
						}
					}

					synchronized (CrashActivityManager.this) {
						if (activityRefs.size() == 0 && waitingForFinish) {
							CrashActivityManager.this.notifyAll();
							waitingForFinish = false;
						}
					}

					LogUtil.d("CrashActivityManager removeWeakActivty " + activity.getClass().getName());
				}
			});
		}

	}

	private boolean containsActivity(Activity activity) {
		synchronized (this) {
			Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();

			while (iterator.hasNext()) {
				WeakReference<Activity> reference = iterator.next();
				if (reference.get() == null) {
					iterator.remove();
				} else if (reference.get().equals(activity)) {
					return true;
				}
			}

			return false;
		}
	}

	public final void finishAll() {
		synchronized (this) {
			Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();

			while (iterator.hasNext()) {
				WeakReference<Activity> reference = iterator.next();
				if (reference.get() == null) {
					iterator.remove();
				} else {
					// finish() only requests destruction. The entry leaves the list later, in
					// onActivityDestroyed, which is why the wait below is needed.
					reference.get().finish();
				}
			}

			try {
				if (activityRefs.size() != 0) {
					waitingForFinish = true;
					// wait releases this monitor so the destroy callback can enter its
					// synchronized blocks. It returns on notifyAll or after 100 ms, whichever
					// comes first, and an interrupt is ignored.
					wait(100L);
					return;
				}
			} catch (InterruptedException ignore) {
			}

		}
	}
}

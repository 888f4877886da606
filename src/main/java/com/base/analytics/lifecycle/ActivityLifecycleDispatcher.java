/*
 * Singleton that narrows Application activity lifecycle events to one activity class and passes
 * them on to a list of callbacks. setTargetActivity stores the class name, addCallback and
 * removeCallback edit the list, and register installs one Application callback that checks each
 * activity's class name before forwarding. Until register is called and a target is set, nothing
 * is forwarded, because a null target name fails every comparison. Apart from this it tracks the
 * most recently resumed activity of any class.
 */
package com.base.analytics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity生命周期分发
 */
public class ActivityLifecycleDispatcher
{
    private ActivityLifecycleDispatcher()
    {

    }

    public static ActivityLifecycleDispatcher getInstance()
    {
        // The holder class is initialised on first use, so the single instance is created lazily,
        // and class initialisation makes that thread-safe.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stays null until the first addCallback, which is why every forwarding method and
     * removeCallback check for null.
     */
    private List<Application.ActivityLifecycleCallbacks> listeners;

    private String targetActivityName;
    private Activity currentActivity;

    /**
     * 设置目标Activity
     *
     * @param activity
     */
    public void setTargetActivity(Activity activity)
    {
        // Only the name is kept, not the activity itself; a null activity throws here.
        targetActivityName = activity.getClass().getName();
    }

    public void addCallback(Application.ActivityLifecycleCallbacks callback)
    {
        if (listeners == null)
        {
            listeners = new LinkedList<>();
        }
        listeners.add(callback);
    }

    /**
     * 注册到Application, 仅对目标Activity分发回调
     *
     * @param application
     */
    public void register(Application application)
    {
        // Each call adds another wrapper to the Application, so calling it twice would deliver
        // every event twice to each listener.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
                // Exact match on the fully qualified name, so a subclass of the target activity is
                // not forwarded.
                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivityCreated(activity, bundle);
                }
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                // Recorded before the class filter, so it holds the last resumed activity of any
                // class until that activity is destroyed.
                currentActivity = activity;

                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivityStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {
                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivitySaveInstanceState(activity, bundle);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // Checked before the class filter and by identity, so it clears the field only
                // when that same instance is destroyed, whatever its class.
                if (currentActivity == activity) currentActivity = null;

                if (!activity.getClass().getName().equals(targetActivityName)) return;

                if (listeners == null) return;

                for (Application.ActivityLifecycleCallbacks callback : listeners)
                {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    /**
     * Removes by equals; a callback that was never added, or a list not yet created, leaves things
     * unchanged.
     */
    public void removeCallback(Application.ActivityLifecycleCallbacks callback)
    {
        if (listeners == null) return;
        listeners.remove(callback);
    }

    static class SingletonHolder
    {
        static final ActivityLifecycleDispatcher INSTANCE = new ActivityLifecycleDispatcher();
    }
}

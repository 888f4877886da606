package com.syvolor.paysdk.component;

import android.content.Context;

/**
 * Resolves the class to start for an SDK activity, service or receiver. The SDK's components are
 * declared under their own names in the game's manifest, so each resolves to itself.
 */
public final class ActivityClassResolver {
    private static final ActivityClassResolver instance = new ActivityClassResolver();

    public static ActivityClassResolver getInstance() {
        return instance;
    }

    public static Class<?> resolveClass(Context context, Class<?> cls) {
        return cls;
    }

    public static Class<?> resolve(Context context, Class<?> cls) {
        return resolveClass(context, cls);
    }

    public static Class<?> resolveActivity(Context context, Class<?> cls) {
        return resolveClass(context, cls);
    }

    public static Class<?> resolveActivityClass(Context context, Class<?> cls) {
        return resolveClass(context, cls);
    }

    public static Class<?> resolveService(Context context, Class<?> cls) {
        return resolveClass(context, cls);
    }

    public static Class<?> resolveServiceClass(Context context, Class<?> cls) {
        return resolveClass(context, cls);
    }

    public static Class<?> resolveReceiver(Context context, Class<?> cls) {
        return resolveClass(context, cls);
    }
}

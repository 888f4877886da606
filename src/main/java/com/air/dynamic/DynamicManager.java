package com.air.dynamic;

import android.content.Context;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.webviews.callback.WebHost;

import java.lang.reflect.Constructor;

/**
 * Builds the JS interface objects of the SDK's pages by class name, so a page can get a
 * subclass of the base bridge without the host knowing it.
 */
public final class DynamicManager {

	private static final DynamicManager instance = new DynamicManager();

	private Context appContext;

	private DynamicManager() {
	}

	public static DynamicManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/**
	 * Loads className with the context's class loader and calls the constructor that takes
	 * ctorArgs. Returns null when the class or such a constructor cannot be had.
	 */
	public Object getJSInterface(Context context, WebHost host, String className, Object... ctorArgs) {
		Context ctx = context != null ? context : appContext;
		try {
			ClassLoader loader = ctx != null ? ctx.getClassLoader() : DynamicManager.class.getClassLoader();
			Class<?> clazz = Class.forName(className, true, loader);
			for (Constructor<?> ctor : clazz.getConstructors()) {
				if (accepts(ctor.getParameterTypes(), ctorArgs)) {
					return ctor.newInstance(ctorArgs);
				}
			}
			LogUtil.e("no constructor of " + className + " for the given args, host " + host);
		} catch (Throwable e) {
			LogUtil.e(e);
		}
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		int n = args == null ? 0 : args.length;
		if (types.length != n) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (args[i] != null && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}

package com.syvolor.bridge;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Bridge to the app shell the game may run inside, the class "com.banana.Interface" that the
 * bridge's gateway and the puid lookup also ask. Each call asks the shell's static method of the
 * same name; without the shell nothing is ready, there is no context or puid, the shell version
 * is 0 and no fix view is due.
 */
public class AppContextProvider {
    private Class<?> shell;

    private AppContextProvider() {
        try {
            shell = Class.forName("com.banana.Interface");
        } catch (Throwable e) {
            shell = null;
        }
    }

    public static AppContextProvider getInstance() {
        return AppContextProviderHolder.instance;
    }

    public static final class AppContextProviderHolder {
        public static final AppContextProvider instance = new AppContextProvider();
    }

    private Object call(String name) {
        try {
            return shell == null ? null : shell.getMethod(name).invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isInVA() {
        return shell != null;
    }

    public boolean isReady() {
        return Boolean.TRUE.equals(call("isReady"));
    }

    public boolean isInitialized() {
        return getContext() != null;
    }

    public Context getContext() {
        Object context = call("getContext");
        return context instanceof Context ? (Context) context : null;
    }

    public String getPuid() {
        Object puid = call("getPuid");
        return puid instanceof String ? (String) puid : null;
    }

    public static int getShellVersionCode() {
        Object code = getInstance().call("getShellVersionCode");
        return code instanceof Integer ? (Integer) code : 0;
    }

    public boolean shouldShowFixView() {
        return Boolean.TRUE.equals(call("shouldShowFixView"));
    }

    /** The shell's static fixApp(Context, String); throws when there is no shell or no such method. */
    public Method getFixMethod() throws Exception {
        if (shell == null) {
            throw new ClassNotFoundException("com.banana.Interface");
        }
        return shell.getMethod("fixApp", Context.class, String.class);
    }
}

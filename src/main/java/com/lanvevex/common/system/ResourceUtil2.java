/*
 * Resolves resource ids by name through reflection on generated R$<type> classes. Lookups use
 * static state set by setSources: an override package, a fallback package, an optional class
 * loader and optional Resources. getResourceId and getResourceIds first try the context's package,
 * then the config's origin package, and show a toast if both fail. getColor and getString turn a
 * resolved id into a value, using the supplied Resources when present.
 */
package com.lanvevex.common.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.lanvevex.common.util.StringUtil;

import java.lang.reflect.Field;

public final class ResourceUtil2 {

    private static String overridePackage = null; // 外部指定资源包

    private static String fallbackPackage = null; // 备用的资源包名，如果为空，则使用传入的包名

    /**
     * Used by loadClassByName when set. When null, lookups go through Class.forName.
     */
    private static ClassLoader classLoader;

    private static Resources resources;

    /**
     * Static state shared by every caller. resources, when set, replaces the context's Resources
     * in getColor and getString.
     */
    public static void setSources(final String overridePackageName, final String fallbackPackageName, final ClassLoader classLoader, final Resources resources) {
        // Every call replaces all four fields, so passing null clears an earlier override.
        overridePackage = overridePackageName;
        fallbackPackage = fallbackPackageName;
        ResourceUtil2.classLoader = classLoader;
        ResourceUtil2.resources = resources;
    }

    /**
     * 在当前上下文的包名下寻找资源，若没找到，在外部包名下继续寻找
     */
    public static int getResourceId(Context context, String szType, String szStrName) {
        // Returns 0 when both packages fail, after showing a toast, so callers get 0 rather than
        // an exception.
        int id = 0;
        try {
            // 当前APP包名
            id = findResourceId(context.getPackageName(), szType, szStrName);
        } catch (Exception e){
            Log.e("djtest","ry-1:"+szType+"-"+szStrName);
            // 外部包名
            String externalPackageName = com.lanvevex.paysdk.config2.PaySdkConfig.getInstance(context).getOriginPackageName();
            try {
                id = findResourceId(externalPackageName, szType, szStrName);
            } catch (Exception e2) {
                Log.e("djtest","ry-2:"+szType+"-"+szStrName);
                Toast toast = Toast.makeText(
                        context,
                        szType + ":" + szStrName + "resource not found, "
                                + e.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 150);
                toast.show();
            }
        }

        return id;
    }

    // 找不到资源时抛出异常
    private static int findResourceId(String packageName, String szType, String szStrName) throws Exception {
        int id = 0;
        try {
            // A non-blank overridePackage replaces the caller's package for the first attempt.
            // Example: package "x.y" with type "drawable" loads the class "x.y.R$drawable".
            if (!StringUtil.isBlank(overridePackage)) {
                packageName = overridePackage;
            }

            final Class<?> rClz = loadClassByName(packageName + ".R$" + szType);
            final Field field = rClz.getField(szStrName);
            // R fields are static, so the argument passed to getInt is ignored.
            id = field.getInt(szStrName);
        } catch (Exception e) {
            try {
                // With a blank fallbackPackage, the retry uses the same package as the first
                // attempt, which may already be the override.
                String fallbackName = !StringUtil.isBlank(fallbackPackage) ? fallbackPackage : packageName;

                final Class<?> rClz = loadClassByName(fallbackName + ".R$" + szType);
                final Field field = rClz.getField(szStrName);
                id = field.getInt(szStrName);
            } catch (Exception e1) {
                throw e1;
            }
        }

        return id;
    }

    /**
     * Return the id from /R/attr, /R/drawable or other
     */
    public static int lookupResourceId(Context context, String szType, String szStrName) {
        // Unlike getResourceId, this ignores the override, the fallback and the class loader. On
        // reflection failure it uses getIdentifier, which returns 0 for an unknown name.
        int id = 0;

        try {
            final Field field = Class.forName(context.getPackageName() + ".R$" + szType).getField(szStrName);
            id = field.getInt(szStrName);
        } catch (Exception e) {
            id = context.getResources().getIdentifier(szStrName, szType, context.getPackageName());
            Log.e("djtest",szType+"-"+szStrName);
        }

        return id;
    }

    private static Class<?> loadClassByName(String clzName) throws ClassNotFoundException {
        Class<?> clz = null;

        if (classLoader != null)
            clz = classLoader.loadClass(clzName);
        else
            clz = Class.forName(clzName);

        return clz;
    }

    /**
     * Reads an int[] field. When both packages fail it returns an empty array instead of null.
     */
    public static int[] getResourceIds(Context context, String szType, String szStrName) {
        int[] id = null;

        try {
            id = findResourceIds(context.getPackageName(), szType, szStrName);
        } catch (Exception e){
            // 外部包名
            String externalPackageName = com.lanvevex.paysdk.config2.PaySdkConfig.getInstance(context).getOriginPackageName();
            try {
                id = findResourceIds(externalPackageName, szType, szStrName);
            } catch (Exception e2) {
                Toast toast = Toast.makeText(
                        context,
                        "resource not found, "
                                + e.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 150);
                toast.show();
                id = new int[0]; // 避免返回null
            }
        }

        return id;
    }

    private static int[] findResourceIds(String packageName, String szType, String szStrName) throws Exception {
        int[] id = null;
        try {
            if (!StringUtil.isBlank(overridePackage))
                packageName = overridePackage;

            final Class<?> rClz = loadClassByName(packageName + ".R$" + szType);
            final Field field = rClz.getField(szStrName);
            // The cast throws when the field is not an int[], and that triggers the fallback just
            // like a missing field.
            id = (int[])field.get(szStrName);
        } catch (Exception e) {
            // As in findResourceId, a failure in this fallback propagates to the caller.
            packageName = !StringUtil.isBlank(fallbackPackage) ? fallbackPackage : packageName;

            final Class<?> rClz = loadClassByName(packageName + ".R$" + szType);
            final Field field = rClz.getField(szStrName);
            id = (int[])field.get(szStrName);
        }

        return id;
    }

    public static int getColor(Context context, String name) {
        int rst = Color.WHITE;

        try {
            Resources res = context.getResources();

            // The id comes from an R class, but when resources is set the value is read from that
            // Resources object instead of the context's.
            res = (resources != null ? resources : res);
            // getResourceId returns 0 on failure, and getColor(0) throws
            // Resources.NotFoundException, which is caught below. The result is then Color.WHITE.
            rst = res.getColor(ResourceUtil2.getResourceId(context, "color", name));
        } catch (Exception e) {
        }

        return rst;
    }

    public static String getString(Context context, String name, String defString) {
        String rst = defString;

        try {
            Resources res = context.getResources();

            res = (resources != null ? resources : res);
            // Follows the same path as getColor, so an unknown name ends in defString.
            rst = res.getString(ResourceUtil2.getResourceId(context, "string", name));
        } catch (Exception e) {
        }

        return rst;
    }
}

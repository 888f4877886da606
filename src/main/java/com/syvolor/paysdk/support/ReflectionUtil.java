/*
 * Sets a field by name through reflection. The field is searched for on the target's class and
 * then on each superclass, stopping before Object.
 */
package com.syvolor.paysdk.support;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ReflectionUtil {
    public static void setFieldValue(Object target, String name, Object value) {
        Class clazz = target.getClass();
        Field field = findDeclaredField(clazz, name);
        if (field == null) {
            throw new IllegalArgumentException("Could not find field [" + name + "] on target [" + target + "]");
        }
        // Access checks are switched off only when the field or its declaring class is not public.
        if (!Modifier.isPublic(field.getModifiers()) || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }
        try {
            // An IllegalAccessException is logged and dropped. A value of the wrong type throws
            // IllegalArgumentException to the caller.
            field.set(target, value);
        } catch (IllegalAccessException e) {
            Log.e("zbkc", "", e);
        }
    }

    private static Field findDeclaredField(Class clazz, String name) {
        // Object's own fields are never searched. A null result means no class in the chain
        // declares the name.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }
}

/*
 * Reflection helpers that look up fields, methods, constructors and nested classes declared on the
 * class itself, not inherited ones. The scanning methods return null when no name matches. The
 * getHidden methods call Class's own getDeclared methods through reflection, which throws when
 * nothing matches, and make the result accessible.
 */
package com.syvolor.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflactUtil {

    /**
     * 在指定的类里获取指定的Field对象
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        Field field = null;
        // Every field scanned up to and including the match is made accessible, not only the
        // returned one.
        for (Field f : clazz.getDeclaredFields()) {
            if (!f.isAccessible()) {
                f.setAccessible(true);
            }
            if (f.getName().equals(fieldName)) {
                field = f;
                break;
            }
        }
        return field;
    }

    /**
     * 在指定的类里，获取指定的Method对象
     */
    public static Method getMethod(Class<?> clazz, String methodName) {
        Method method = null;
        // Matches by name only, so with overloads the first one in getDeclaredMethods order is
        // returned, and that order is unspecified.
        for (Method m : clazz.getDeclaredMethods()) {
            if (!m.isAccessible()) {
                m.setAccessible(true);
            }

            if (m.getName().equals(methodName)) {
                method = m;
                break;
            }

        }

        return method;
    }

    /**
     * 获取指定类里的内部类
     */
    public static Class<?> getChildClazz(Class<?> clazz, String childClazzName) {
        Class<?> childClazz = null;
        // Member classes have binary names of the form Outer$Inner, so childClazzName is the inner
        // simple name.
        String chrld_name = clazz.getName() + "$" + childClazzName;
        for (Class<?> c : clazz.getDeclaredClasses()) {
            if (c.getName().equals(chrld_name)) {
                childClazz = c;
                break;
            }
        }

        return childClazz;
    }

    public static Method getHiddenMethod(Class clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        // Calls Class.getDeclaredMethod through a Method object; a NoSuchMethodException it throws
        // arrives wrapped in InvocationTargetException.
        Method method = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[]{String.class, Class[].class});
        Method m = (Method) method.invoke(clazz, new Object[]{methodName, parameterTypes});
        m.setAccessible(true);
        return m;
    }

    public static Constructor getHiddenConstructor(Class clazz, Class... parameterTypes) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = Class.class.getDeclaredMethod("getDeclaredConstructor", new Class[]{Class[].class});
        Constructor constructor = (Constructor) method.invoke(clazz, new Object[]{parameterTypes});
        constructor.setAccessible(true);
        return constructor;
    }

    public static Field getHiddenField(Class clazz, String fieldName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method method = Class.class.getDeclaredMethod("getDeclaredField", new Class[]{String.class});
        Field field = (Field) method.invoke(clazz, new Object[]{fieldName});
        field.setAccessible(true);
        return field;
    }

}

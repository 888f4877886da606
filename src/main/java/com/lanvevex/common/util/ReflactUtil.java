/*
 * Looks up fields, methods and nested classes of a class by name through reflection. The first
 * three helpers scan only declared members, match by name alone, and return the first match or
 * null. The hidden variants call Class's own getDeclaredMethod, getDeclaredConstructor or
 * getDeclaredField through reflection instead of directly. They make the result accessible and
 * throw when nothing matches.
 */
package com.lanvevex.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflactUtil {

    /**
     * Every field visited before the match is also made accessible, not only the returned one.
     */
    public static Field getField(Class<?> clazz,String fieldName){
        Field[] fields = clazz.getDeclaredFields();
        for(Field f : fields){
            if(!f.isAccessible()){
                f.setAccessible(true);
            }
            if(f.getName().equals(fieldName)){
                return f;
            }
        }

        return null;
    }

    /**
     * Matching ignores parameter types, so with overloads the first one in getDeclaredMethods
     * order is returned.
     */
    public static Method getMethod(Class<?> clazz, String methodName){
        Method[] methods = clazz.getDeclaredMethods();
        for(Method m : methods){
            if(!m.isAccessible()){
                m.setAccessible(true);
            }
            if(m.getName().equals(methodName)){
                return m;
            }
        }

        return null;
    }

    public static Class<?> getChildClazz(Class<?> clazz, String childName){
        // Nested classes have binary names joined by '$'; for example, Outer with child "Inner"
        // looks for "Outer$Inner".
        String fall = clazz.getName()+"$"+childName;
        for(Class<?> c : clazz.getDeclaredClasses()){
            if(c.getName().equals(fall)){
                return c;
            }
        }
        return null;
    }

    public static Method getHiddenMethod(Class clazz, String name, Class<?>... parameters)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[] {String.class, Class[].class});
        // A NoSuchMethodException from the inner lookup arrives wrapped in
        // InvocationTargetException, since Method.invoke wraps what the invoked method throws.
        Method m = (Method) getDeclaredMethod.invoke(clazz, new Object[] {name, parameters});
        m.setAccessible(true);
        return m;
    }

    public static Constructor getHiddenConstructor(Class clazz, Class... parameters)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getDeclaredConstructor = Class.class.getDeclaredMethod("getDeclaredConstructor", new Class[] { Class[].class });
        Constructor c = (Constructor) getDeclaredConstructor.invoke(clazz, new Object[] { parameters });
        c.setAccessible(true);
        return c;
    }

    public static Field getHiddenField(Class clazz, String name)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Method getDeclaredField = Class.class.getDeclaredMethod("getDeclaredField", new Class[] { String.class });
        Field f = (Field) getDeclaredField.invoke(clazz, new Object[] { name });
        f.setAccessible(true);
        return f;
    }
}

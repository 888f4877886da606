/*
 * Runs a command described by JSON on a command object through reflection. invokeCommand parses
 * the JSON and picks a public @CommandMethod method through findInvokableMethod. It reads the
 * method's parameter keys with getParamNames, pulls each value from the "params" object, checks it
 * against the parameter's type and calls the method. allParamsPresent uses the same name lookup to
 * test whether every named parameter has a non-null value. The has* helpers report whether an
 * annotation array holds a given marker. The class keeps no fields, and every method is static.
 */
package com.syvolor.paysdk.universal;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.common.util.StringUtil;
import com.syvolor.error.CodedException;
import com.syvolor.paysdk.universal.annotation.Cached;
import com.syvolor.paysdk.universal.annotation.Mandatory;
import com.syvolor.paysdk.universal.annotation.Optional;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.ParamName;
import com.syvolor.paysdk.universal.annotation.Sensitive;
import com.syvolor.paysdk.universal.annotation.CommandMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CommandInvoker {

    public static boolean allParamsPresent(Method method, JSONObject commandObj) {
        String[] paramName = getParamNames(method);
        if (paramName == null) {
            return true;
        } else {
            if (commandObj.optJSONObject("params") == null) {
                return false;
            } else {
                JSONObject params = commandObj.optJSONObject("params");
                int presentsCount = 0;
                //loop all names, check params all filled or not
                for (int i = 0; i < paramName.length; i++) {
                    // isNull is true both for an absent key and for one holding JSON null, so both
                    // count as missing.
                    if (!params.isNull(paramName[i])) {
                        presentsCount++;
                    }
                }
                if (presentsCount == paramName.length) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private static Method findInvokableMethod(Object target) {
        Method[] methods = target.getClass().getMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(CommandMethod.class)) {
                return method;
            }
        }
        return null;
    }

    private static String[] getParamNames(Method method) {
        String[] paramNames = null;
        Annotation[][] annosList = method.getParameterAnnotations();
        if (annosList == null || annosList.length == 0) {
            //No parameters
            return null;
        } else {
            paramNames = new String[annosList.length];
            int i = 0;
            //collect the names given by ParamName, in parameter order
            for (Annotation[] annotations : annosList) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof ParamName) {
                        paramNames[i] = ((ParamName) annotation).name();
                        // i moves only when a ParamName is found, so names[k] matches parameter k
                        // only as long as each parameter carries exactly one.
                        i++;
                    }
                }
            }
        }
        return paramNames;
    }

    public static void invokeCommand(Object instance, String commandJson) throws Exception {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("cmd", commandJson);
        try {
            attrs.put("cmd_class_name", instance.getClass().getName());
            LogUtil.d(" cmd invoke 0");
            if (StringUtil.isBlank(commandJson)) {
                LogUtil.d(" cmd invoke 3");
                return;
            }
            LogUtil.d(" cmd invoke 4");

            // Malformed JSON throws here and ends up in the catch below.
            JSONObject commandObj = new JSONObject(commandJson);
            Method method = findInvokableMethod(instance);
            if (method == null) {
                LogUtil.d(" cmd invoke 5");
                return;
            }
            String[] names = getParamNames(method);
            if (names == null) {
                //No parameters, run it
                method.invoke(instance);
            } else {
                Class<?>[] types = method.getParameterTypes();
                Object[] params = new Object[names.length];
                JSONObject paramsJson = commandObj.optJSONObject("params");
                // When the command has no "params" object, every slot stays null and the method is
                // still invoked with those nulls.
                if (paramsJson != null) {
                    for (int i = 0; i < names.length; i++) {
                        Object o = paramsJson.opt(names[i]);
                        // For a primitive parameter, the JSON value's wrapper class must match
                        // exactly. A double parameter accepts 0.5, a Double, but rejects 1, which
                        // org.json yields as an Integer, with error 303.
                        if (types[i].isPrimitive()) {
                            if (!isBoxedTypeOf(o.getClass(), types[i])) {
                                throw new CodedException(303, names[i] + " should be cast of " + types[i].getSimpleName());
                            }
                        } else {
                            // For reference types, Class.cast throws on an incompatible value,
                            // such as a String where a JSONArray is expected. A null value passes
                            // the cast.
                            try {
                                types[i].cast(o);
                            } catch (ClassCastException e) {
                                throw new CodedException(303, names[i] + " should be cast of " + types[i].getSimpleName());
                            }
                        }
                        params[i] = o;
                    }
                }
                // names.length equals the parameter count, so the array fills every argument slot
                // of the call.
                method.invoke(instance, params);
            }
        } catch (Exception e) {
            LogUtil.e(" cmd exception");
            e.printStackTrace();
            throw new CodedException(e);
        }
    }

    // Wrapper classes expose their primitive type in a static TYPE field
    private static boolean isBoxedTypeOf(Class<?> boxedClass, Class<?> type) {
        // Any failure, such as a class without a public static TYPE field like String or
        // JSONArray, gives false.
        try {
            return (Class<?>) boxedClass.getField("TYPE").get(null) == type;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean hasMandatory(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return false;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof Mandatory) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasOptional(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return false;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof Optional) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCached(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return false;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof Cached) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSensitive(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return false;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof Sensitive) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasParamDefault(Annotation[] annotations) {
        if (annotations == null || annotations.length == 0) {
            return false;
        }
        for (Annotation annotation : annotations) {
            if (annotation instanceof ParamDefault) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Parameter marker holding one string value, empty by default. CommandInvoker.hasParamDefault
 * detects its presence at runtime.
 */
package com.syvolor.paysdk.universal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ParamDefault {
    String value() default "";
}

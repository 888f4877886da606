/*
 * Method annotation kept at runtime. It carries three strings, name, label and group, each empty
 * unless set, and is itself annotated @Nullable.
 */
package com.syvolor.paysdk.universal.annotation;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Nullable
public @interface CommandMeta {
    String name() default "";
    String label() default "";
    String group() default "";
}

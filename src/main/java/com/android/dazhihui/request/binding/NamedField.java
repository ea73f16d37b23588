/*
 * Marks a field whose value BeanBinder reads by key with getNamedValue, using no row index.
 */
package com.android.dazhihui.request.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NamedField {
	String key() default "";
}

/*
 * Marks a field that BeanBinder reads from a TradeResult by key through getString, with or without
 * a row index.
 */
package com.android.dazhihui.request.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indexed 字段绑定 Annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IndexedField {
	String key() default "";
}

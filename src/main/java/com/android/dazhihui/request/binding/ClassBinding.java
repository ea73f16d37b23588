/*
 * Class-level flag read by BeanBinder: required chooses between record-zero and row-less lookups
 * for indexed fields.
 */
package com.android.dazhihui.request.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定类 Annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassBinding {
	boolean required() default true;
}

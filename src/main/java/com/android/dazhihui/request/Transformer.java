/*
 * Converts an input into a ResultBase subtype; conversion may throw any exception.
 */
package com.android.dazhihui.request;

public interface Transformer<T, R extends ResultBase> {
	R transform(T var) throws Exception;
}

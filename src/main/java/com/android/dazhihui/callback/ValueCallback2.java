/*
 * Generic callback that receives one value of type R.
 */
package com.android.dazhihui.callback;

public interface ValueCallback2<R> {

	void onValue(R result);

}

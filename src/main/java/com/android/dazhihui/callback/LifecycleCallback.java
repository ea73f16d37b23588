/*
 * Callback pair for start and stop events.
 */
package com.android.dazhihui.callback;

public interface LifecycleCallback {
	void onStart();

	void onStop();
}

package com.android.dazhihui.ui.widget;

/**
 * 生命期管理接口。
 */
public interface Lifecycle {
	
	/**
	 * 启动功能调用此方法。
	 */
	void begin();

	/**
	 * 暂停功能调用此方法。
	 */
	void end();
}

/*
 * Base click handler for a menu row. It closes the given dialog if it is visible, then calls
 * onSelect with the item bound at construction. The dialog may be null.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

import android.view.View;

/**
 * Menu文本的监听器
 */
public abstract class MenuItemClickListener  implements  View.OnClickListener{
	private final String tag = "MenuItemOnClickListener";
	private MenuItem item;
	private ChargeTypeDialog dialog;
	
	public MenuItemClickListener(ChargeTypeDialog dialog, MenuItem item) {
		this.dialog = dialog;
		this.item = item;
	}
	
	
	@Override
	public void onClick(View v) {
		if(dialog != null && dialog.isVisible()){
			dialog.dismiss();
		}
		//具体逻辑，点击后得到的结果
    	onSelect(item);
	}
	/**
	 * 点击后事件
	 * @param item
	 */
    public abstract void onSelect(MenuItem item);
    
}

/*
 * One menu row: its title and an optional click handler.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.menu;

/**
 * 自定义菜单，适合于交易页面的菜单
 */
public final class MenuItem {
	public String code;//事件类型
	public String title;//标题
	public MenuItemClickListener listener; //事件监听
}

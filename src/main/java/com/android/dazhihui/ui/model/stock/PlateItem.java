/*
 * Public mutable holder for a plate's display strings plus an int color, an int bid and a HitRect,
 * with no logic.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.ui.widget.HitRect;

public class PlateItem {
	public String code;				// 板块代码
	public String name;				// 板块名称
	public String zf;				// 幅度
	public String zjlr;				// 主力净流入
	public String zxj;				// 领涨股票价格
	public String zd;				// 变化幅度
	public int color;
	public int bid;
	public HitRect rect;
}

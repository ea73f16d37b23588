/*
 * Rectangle used as a hit area, with a next link so several areas can be chained into a list.
 */
package com.android.dazhihui.ui.widget;

/**
 * 点击区域定义, 辅助类，记录点击区域的矩形，并用链表的方式组织在一起。
 */
public final class HitRect {
	/**
	 * 当前点击区域的x轴坐标。
	 */
	public int x;
	/**
	 * 当前点击区域的y轴坐标。
	 */
	public int y;
	/**
	 * 当前点击区域的宽度。
	 */
	public int width;
	/**
	 * 当前点击区域的高度。
	 */
	public int height;
	/**
	 * 下一个点击区域。
	 */
	public HitRect next = null;

	public HitRect() {
		this(0, 0, 0, 0);
	}

	public HitRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * 检测请求点是否在当前矩形内。
	 * @param pointX x轴坐标。
	 * @param pointY y轴坐标。
	 * @return true表示在矩形内。
	 */
	public final boolean contains(int pointX, int pointY) {
		int width = this.width;
		int height = this.height;
		// OR-ing the two sizes gives a negative value when either one is negative, so such a
		// rectangle contains no point.
		if ((width | height) < 0) {
			return false;
		}
		int templX = this.x;
		int templY = this.y;
		if (pointX < templX || pointY < templY) {
			return false;
		}
		// The right and bottom edges are exclusive: with x 10 and width 20, pointX 29 is inside
		// and 30 is not.
		width += templX;
		height += templY;
		 //检查溢出
		return (width < templX || width > pointX) && (height < templY || height > pointY);
	}
}

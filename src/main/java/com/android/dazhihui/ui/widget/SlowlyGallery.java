/*
 * A Gallery that moves just one item per fling by turning each fling into a left or right arrow
 * key press.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowlyGallery extends Gallery
{
	public SlowlyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SlowlyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SlowlyGallery(Context context) {
		super(context);
	}

	// 每次滑动只切换一项，与按方向键相同
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		// Equal x positions count as a leftward swipe and move right.
		if (e2.getX() > e1.getX()) {// 手指向右滑时显示左边的一项
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		// A null event is passed, and the key result is ignored so the fling always reports
		// handled.
		onKeyDown(kEvent, null);
		return true;
	}
}

/*
 * Scroll view that, once a touch ends, keeps polling its vertical offset every 5 ms on its handler
 * until two successive readings match, that is, until the scroll has come to rest.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，手指离开后持续检测滚动位置直到滚动停止
 * 
 */
public class MyScrollView extends ScrollView {
	private ScrollListener listener;

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置滚动监听器
	 * 
	 */
	public void setOnScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null) {
			// The offset is recorded only while a listener is set; otherwise the polling compares
			// against whatever value was stored before.
			lastScrollY = this.getScrollY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
		}
		return super.onTouchEvent(ev);
	}

	private int lastScrollY;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollY = MyScrollView.this.getScrollY();
			// 此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (listener != null) {
				// 监听接口未定义回调方法
			}
		};
	};

	public interface ScrollListener {
	}
}

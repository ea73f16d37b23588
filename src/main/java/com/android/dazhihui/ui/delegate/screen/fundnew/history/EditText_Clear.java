/*
 * Shows a search icon at the left of a text field, and a clear icon at the right only while the
 * field has focus and holds text. Tapping that right-hand icon empties the field. Emptying it then
 * hides the icon again through onTextChanged.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.dazhihui.R;

public class EditText_Clear extends EditText {

	/**
	 * Set as the right-hand compound drawable only while visible. Its bounds drive the tap test in
	 * onTouchEvent.
	 */
	private Drawable clearIcon; // 清空按钮
	private Drawable searchIcon; // 搜索按钮

	public EditText_Clear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDrawables();
	}

	public EditText_Clear(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawables();
	}

	public EditText_Clear(Context context) {
		super(context);
		initDrawables();
	}

	private void initDrawables() {
		clearIcon = getResources().getDrawable(R.drawable.history_clear);
		searchIcon = getResources().getDrawable(R.drawable.search);
		
		// setCompoundDrawablesWithIntrinsicBounds also sets each drawable's bounds to its
		// intrinsic size, so later width checks have real numbers.
		setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null,null); // 设置初始图标
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// Runs on every edit, including the setText("") from a clear tap, which hides the icon
		// once the text is empty.
		setClearIconVisible(hasFocus() && text.length() > 0); // 设置清空按钮是否显示
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);

		if (focused) { // 获得焦点
			setClearIconVisible(length() > 0); // 设置清空按钮是否显示
		} else {
			setClearIconVisible(false); // 设置清空按钮是否显示
		}
	}

	private void setClearIconVisible(boolean visible) {

		// The left search icon is passed on every call, so toggling the clear icon never drops it.
		setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, // 设置左边图标
				visible ? clearIcon : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit test uses clearIcon's bounds, and only while the icon is shown on the right.
		if (event.getAction() == MotionEvent.ACTION_UP && clearIcon != null
				&& getCompoundDrawables()[2] != null) {
			// The hit strip sits just inside the right padding. For example, width 600,
			// paddingRight 20 and icon width 48 clear the text for x from 532 to 580.
			if (event.getX() >= getWidth() - getPaddingRight()
					- clearIcon.getBounds().width()
					&& event.getX() <= (getWidth() - getPaddingRight()))
				setText(""); // 清除时设置
		}
		// Touch handling is passed on to EditText even after a clear, so focus and cursor handling
		// still run.
		return super.onTouchEvent(event);
	}
}

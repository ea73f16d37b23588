/*
 * Frame layout that attaches an autofit text-size helper to each child as it is added, so the
 * child's text shrinks to fit. The settings come from the AutofitTextView styleable attributes
 * when attrs is given. The negative defaults leave the helper's own precision and minimum size in
 * place. Helpers are stored in a map keyed by child and dropped when the child is removed.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.grantland.widget.AutofitHelper;

import com.android.dazhihui.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {

	/**
	 * Each helper keeps its child strongly, so entries are dropped in onViewRemoved.
	 */
	private WeakHashMap<View, AutofitHelper> helpers = new WeakHashMap<View, AutofitHelper>();
	private boolean sizeToFit;
	private float minTextSize;
	private float precision;

	public AutofitLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs, 0);
	}

	public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs, defStyle);
	}

	/**
	 * 加载属性
	 */
	private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
		// These defaults apply when attrs is null: fitting on, minimum size and precision unset.
		boolean sizeToFit = true;
		int minTextSize = -1;
		float precision = -1.0f;

		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView,
					defStyle, 0);
			sizeToFit = array.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			minTextSize = array.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, -1);
			precision = array.getFloat(R.styleable.AutofitTextView_precision, -1.0f);
			array.recycle();
		}

		this.sizeToFit = sizeToFit;
		this.minTextSize = minTextSize;
		this.precision = precision;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Every child must be a TextView; any other view makes this cast throw after the
		// superclass has already added it.
		TextView view = (TextView) child;
		// When sizeToFit is false, a helper is still created and stored, but it is disabled.
		AutofitHelper helper = AutofitHelper.create(view, null, 0).setEnabled(sizeToFit);
		// Only positive values override the helper. The -1 from a missing attribute leaves its
		// default. The minimum size is passed in pixels because getDimensionPixelSize has already
		// converted it.
		if (precision > 0.0f) {
			helper.setPrecision(precision);
		}
		if (minTextSize > 0.0f) {
			helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
		}
		helpers.put(view, helper);

	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		// Pairs with addView so that a removed child no longer keeps an entry.
		helpers.remove(child);
	}
}

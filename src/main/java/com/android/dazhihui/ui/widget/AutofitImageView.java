/*
 * Image view on a GIF-capable base that derives its height from its width. When the scaleWidth and
 * scaleHeight attributes are both non-zero, the height follows that ratio. Otherwise, when the
 * width is exact and a drawable is set, the height follows the drawable's intrinsic aspect ratio.
 * In matrix scale type, setting a drawable also installs a matrix that scales it to the configured
 * screen width.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;

import pl.droidsonroids.gif.GifImageView;

public class AutofitImageView extends GifImageView {

	private int scaleHeight;
	private int scaleWidth;

	/**
	 * This constructor reads no attributes, so both ratio values stay zero.
	 */
	public AutofitImageView(Context context) {
		super(context);
	}

	public AutofitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs, 0, 0);
	}

	public AutofitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadAttributes(attrs, defStyleAttr, 0);
	}

	public AutofitImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		loadAttributes(attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero in either attribute makes the product zero and falls through to the drawable
		// ratio. With a ratio of 16:9 and a width of 320, the height is 180.
		if (scaleWidth * scaleHeight != 0) {
			int realWidth = getMeasuredWidth();
			int realHeight = realWidth * scaleHeight / scaleWidth;
			setMeasuredDimension(realWidth, realHeight);
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			Drawable drawable = getDrawable();
			if (drawable != null) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// A width of 300 with a 600×400 drawable gives a height of 200.
				int height = (int) Math.ceil((float) width * (float) drawable.getIntrinsicHeight()
						/ (float) drawable.getIntrinsicWidth());
				setMeasuredDimension(width, height);
			}
		}
	}

	/**
	 * 加载属性
	 */
	private void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AutofitImageView, defStyleAttr, defStyleRes);
		scaleHeight = array.getInt(R.styleable.AutofitImageView_scaleHeight, 0);
		scaleWidth = array.getInt(R.styleable.AutofitImageView_scaleWidth, 0);
		array.recycle();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (getScaleType() == ScaleType.MATRIX && drawable != null) {
			int bitmapWidth = drawable.getIntrinsicWidth();
			// A zero width is skipped so the rate below is never divided by it.
			if (bitmapWidth != 0) {
				// A screen width of 1080 and a drawable width of 540 give a uniform scale of 2.
				float rate = AppConfig2.getInstance().screenWidth / (float) bitmapWidth;
				Matrix matrix = new Matrix();
				matrix.setScale(rate, rate);

				setImageMatrix(matrix);
			}
		}
		super.setImageDrawable(drawable);
	}
}

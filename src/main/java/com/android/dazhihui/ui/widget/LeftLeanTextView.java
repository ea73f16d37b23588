/*
 * A square badge like LeanTextView, but its band is rotated 315 degrees, leaning the other way,
 * and it has no advert logic. setStyle turns a view type into a fixed word and shows or hides the
 * view. setMyText pads that word to the default label width and stores its width. onDraw draws the
 * band and the centred word only when text is set. setBgColor changes the band colour on the next
 * redraw.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;

public class LeftLeanTextView extends TextView {
	/** 画笔 */
	private Paint bgPaint;
	private int bgColor;
	private int textColor;
	private Paint textPaint;
	private int viewWidth;
	private int textWidth;
	/**
	 * 315 degrees equals -45, the mirror of LeanTextView's 45-degree rotation.
	 */
	private int angle = 360 - 45;
	private float defaultTextWidth;
	private String text;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced to the measured width so rotation about (w/2, w/2) turns around the
		// square's centre.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	public LeftLeanTextView(Context context) {
		super(context);
		init();
	}

	public LeftLeanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LeftLeanTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public LeftLeanTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	/**
	 * The default label's width becomes the minimum label width; the view starts GONE until
	 * setStyle picks a word.
	 */
	private void init() {
		bgColor = Color.parseColor("#eb1a28");
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		
		textColor = Color.WHITE;
		setText(" 热销 ");
		setTextSize(11);
		defaultTextWidth = getPaint().measureText(" 热销 ");
		int w = (int) (getContext().getResources().getDimension(R.dimen.dip4));
		setPadding(w, w, w, w);
		setVisibility(View.GONE);
	}
	
	/**
	 * The colour is copied into the paint inside onDraw, so this needs only an invalidate.
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		postInvalidate();
	}

	
	/**
	 * Skips all drawing while text is empty or null, which is the state until setStyle picks a
	 * word.
	 */
	protected void onDraw(Canvas canvas) {
		if (!TextUtils.isEmpty(text)) {
			viewWidth = getWidth();
			textPaint = getPaint();
			canvas.save();
			canvas.rotate(angle, viewWidth / 2.0f, viewWidth / 2.0f);
			bgPaint.setColor(bgColor);
			canvas.drawRect(-0.5f * viewWidth, getPaddingTop() * 0.95f, 1.5f * viewWidth, getPaddingTop() * 1.4f
					+ getTextSize(), bgPaint);
			// 设置文字颜色
			textPaint.setColor(textColor);
			canvas.drawText(text, (viewWidth - textWidth) / 2, getPaddingTop() - textPaint.ascent(), textPaint);
			canvas.restore();
		}
	}
	
	/**
	 * "3" maps to "hot" and "2" to "new"; any other value, null included, clears the text and
	 * hides the view.
	 */
	public void setStyle(String viewType) {
		if ("3".equals(viewType)) {
			text = "hot";
		} else if ("2".equals(viewType)) {
			text = "new";
		} else {
			text = "";
		}
		if (TextUtils.isEmpty(text)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			setMyText(text);
		}
	}
	
	/**
	 * Pads with a space on each side until the word reaches the default label width. "hot" may
	 * become " hot " and so on, and the final width is used for centring.
	 */
	private void setMyText(String adText) {
		float f = getPaint().measureText(adText);
		while (f < defaultTextWidth) {
			adText = " " + adText + " ";
			f = getPaint().measureText(adText);
		}
		setText(adText);
		this.text = adText;
		textPaint = getPaint();
		textWidth = (int) textPaint.measureText(adText);
		postInvalidate();
	}
}

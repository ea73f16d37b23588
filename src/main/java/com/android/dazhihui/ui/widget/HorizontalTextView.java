/*
 * Draws a drawable with the view's text below it, one character per row, everything centred
 * horizontally. onDraw never calls super, so it replaces TextView's own drawing. Nothing is drawn
 * unless a drawable is set and the text is non-empty. The text size shrinks until the icon and the
 * stacked characters fit the view height, and then drops a few steps more.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.dazhihui.R;

public class HorizontalTextView extends TextView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable drawable = null;
	private int width, height;// 自绘区域的宽高

	private int type = 0;// 类型：0--顶部位置绘制图片
	private int iconGap;
	private int topPadding;// 顶部图片的上边间距
	private int bottomPadding;
	private int lineSpacing;// 竖着的文字之间的间距
	private int textColor;// 绘制文字的颜色

	public HorizontalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only this constructor reads the spacing dimensions; the other two leave every spacing at
		// 0.
		this.topPadding = context.getResources().getDimensionPixelOffset(R.dimen.dip5);
		this.bottomPadding = context.getResources().getDimensionPixelOffset(R.dimen.dip6);
		this.iconGap = context.getResources().getDimensionPixelOffset(R.dimen.dip8);
		this.lineSpacing = context.getResources().getDimensionPixelOffset(R.dimen.dip2);

	}

	public HorizontalTextView(Context context) {
		super(context);
	}

	public HorizontalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTopDrawable(Drawable drawable) {
		this.drawable = drawable;
		this.postInvalidate();
	}

	public void setBottomDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void setTextColor(int color) {
		// The colour is kept for onDraw's paint and not passed to TextView; it stays 0, fully
		// transparent, until set.
		textColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();

		String text = getText().toString();// 获得文字信息
		char[] arrs = text.toCharArray();// 字符数组
		int arrayLength = text.length();// 获得有效数据的长度

		if (drawable != null && arrayLength > 0) {// 有图片才绘制
			// Centres the icon, drawn at 22/30 of its minimum width: view width 100 and minimum
			// width 30 give a 22-pixel icon starting at x 39.
			int left = (width - (drawable.getMinimumWidth() * 22) / 30) / 2;

			int paintTextSize = (int) getTextSize();

			paint.setTextSize(paintTextSize);

			Rect rect = new Rect();// 记录字的尺寸
			// Measures only the first character; every character is
			// assumed the same height.
			paint.getTextBounds(text.substring(0, 1), 0, 1, rect);
			int singleH = rect.height();// 获得单个字符的高度
			int singleW = rect.width();

			int tempTop = 0;
			int tempBottom = 0;
			if(type == 0) {// 如果是顶部
				tempTop = lineSpacing;
				tempBottom = topPadding;
			} else {
				tempTop = lineSpacing;
				tempBottom = lineSpacing;
			}
			
			// 缩小字号直到图片和文字能放下
			while (paintTextSize > 0 && (singleH + tempTop) * arrayLength + drawable.getMinimumHeight() > height - 2 * tempBottom) {
				paintTextSize--;
				paint.setTextSize(paintTextSize);
				paint.getTextBounds(text.substring(0, 1), 0, 1, rect);
				singleH = rect.height();// 获得单个字符的高度
				singleW = rect.width();
			}

			if(type == 0) {
				paintTextSize -= 4;
			} else {
				paintTextSize -= 6;
			}
			paint.setTextSize(paintTextSize);

			drawable.setBounds(left, tempBottom, left + (drawable.getMinimumWidth() * 22) / 30, tempBottom + (drawable.getMinimumHeight() * 22) / 30);
			drawable.draw(canvas);
			
			
			int y = (int) paint.getFontMetrics().ascent;// 字体上沿偏移
			// ascent is negative, so subtracting it lowers the first baseline by the font's
			// ascent. The baseline sits 5/6 of the icon's minimum height below the margin, past
			// the icon drawn at 22/30 of that height.
			y = tempBottom + (drawable.getMinimumHeight() * 5) / 6 - y;
			
			paint.setTextAlign(Paint.Align.CENTER);// 文字水平居中
			paint.setColor(textColor);
			if(type == 1) {
				tempTop = tempTop / 2;
			}
			for (int i = 0; i < arrayLength; i++) {
				
				if(i == 0) {
					y += tempTop;
				} else {
					y += tempTop + paintTextSize;
				}
				canvas.drawText(String.valueOf(arrs[i]), width / 2, y, paint);
			}
		}

	}


}

/*
 * Draws one row of label–value pairs across its width, with labels in white and each value in its
 * own color. setType picks which label set and value lists onDraw uses, and sets the background
 * for some types. The public defaultValues and defaultColors lists hold the values for types 0 to
 * 2. onDraw fits the row into the size recorded by onSizeChanged: it shrinks the font until
 * everything fits, then spaces the pairs with equal gaps.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.DrawUtils;

import java.util.ArrayList;

/**
 * 资金流 走势图 显示资金活跃度；技术指标 指标说明显示数据
 */
public class MinuteDetailCtrl extends View
{
	/** label数据 **/
	private String[] labels;
	/** value数据 **/
	private ArrayList<String> values;
	/** value数据颜色 **/
	private ArrayList<Integer> colors;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 资金动向 默认显示数据 **/
	private String[] labelsType0 = null;
	/** 资金走势 默认显示数据 **/
	private String[] labelsType1 = null;
	/** 资金流走势（开盘前/收盘后） **/
	private String[] labelsType2 = null;
	/** 技术指标 默认显示数据 **/
	private String[] labelsType3 = null;
	/** 资金动向默认显示数据 **/
	public ArrayList<String> defaultValues = new ArrayList<String>();
	/** 资金动向默认显示数据颜色 **/
	public ArrayList<Integer> defaultColors = null;
	/** 技术指标默认显示数据 **/
	private ArrayList<String> valuesType3 = new ArrayList<String>();
	/** 技术指标默认显示数据颜色 **/
	private ArrayList<Integer> colorsType3 = null;
	/** 控件显示类型 **/
	private int type = 0;
	
	private int viewWidth;
	private int viewHeight;
	private Context context;
	/** 控件最大高度 **/
	private int maxHeight;
	/** 控件字体大小 **/
	private int fontSize;

	public MinuteDetailCtrl(Context context)
	{
		this(context, null);
	}

	public MinuteDetailCtrl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MinuteDetailCtrl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		Resources res = context.getResources();
		maxHeight = res.getDimensionPixelSize(R.dimen.dip35);
		fontSize = res.getDimensionPixelSize(R.dimen.subMenuFontWidth);
		labelsType0 = res.getStringArray(R.array.minutectrl_label);
		labelsType1 = res.getStringArray(R.array.fundline_laber);
		labelsType2 = res.getStringArray(R.array.fundline_laber1);
		labelsType3 = res.getStringArray(R.array.minutectrl_label_two);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Types 0, 1 and 2 share defaultValues and defaultColors, and only type 3 swaps in its own
		// lists. Any other type keeps the labels from the previous draw.
		values = defaultValues;
		colors = defaultColors;
		
		if(type == 1)
		{
			// 资金走势
			labels = labelsType1;
		}
		else if(type == 2)
		{
			// 资金流走势（开盘前/收盘后）
			labels = labelsType2;
		}
		else if(type == 3)
		{
			// 技术指标
			labels = labelsType3;
			values = valuesType3;
			colors = colorsType3;
		}
		else if(type == 0)
		{
			// 资金动向
			labels = labelsType0;
		}		

		if (values == null || values.isEmpty())
			return;
		
		int lenTotal = 0;
		// value显示数量
		int showNum = (type == 2 || type == 1) ? values.size() : 5;
		int showY;
		int labelX;
		int valueX;
		// 获取labels与values的总长度，放不下时缩小文字大小
		fontSize = context.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		do
		{
			lenTotal = 0;
			for (int i = 0; i < showNum; i++)
			{
				if (values != null)
				{
					// Label width is estimated as fontSize per character, while value width is
					// measured.
					lenTotal += fontSize * labels[i].length() + DrawUtils.measureTextWidthWithSize(values.get(i), fontSize);
				}
			}
			// The loop stops at the first size whose total fits within the width minus 2 px for
			// each of the 2n+1 gaps, where n is the number of values. The size is lowered once
			// more before that check, so the line below adds 2 back.
			fontSize -= 2;
		} while (lenTotal > viewWidth - (values.size() * 2 + 1) * 2);
		fontSize += 2;
		// 更新控件的左右边距
		labelX = (viewWidth - lenTotal) / (values.size() * 2 + 1);
		valueX = labelX;
		// Offset that centers a fontSize-tall band vertically.
		showY = (viewHeight - fontSize) / 2;
		paint.setTextSize(fontSize);
		
		for (int i = 0; i < showNum; i++)
		{
			// label
			paint.setColor(Color.WHITE);
			DrawUtils.drawTextWithPaint(labels[i], labelX, showY, Paint.Align.LEFT, canvas, paint);
			// Advances by the same estimated label width used in the fit above, so drawing matches
			// it.
			labelX += fontSize * labels[i].length() + valueX;
			// value
			paint.setColor(colors.get(i));
			DrawUtils.drawTextWithPaint(values.get(i), labelX, showY, Paint.Align.LEFT, canvas, paint);
			labelX += DrawUtils.measureTextWidthWithSize(values.get(i), fontSize) + valueX;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int mWidth = MeasureSpec.getSize(widthMeasureSpec);
		int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int mHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (mHeightMode == MeasureSpec.EXACTLY)
		{
			mHeight = mHeight;
		}
		else
		{
			// Without an exact height, takes the smaller of the spec size and the dip35 dimension.
			// Width always comes straight from the spec.
			mHeight = Math.min(maxHeight, mHeight);
		}
		
		setMeasuredDimension(mWidth, mHeight);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// 记录控件尺寸
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * 设置控件显示类型，并按类型设置背景
	 * 
	 * @param type	控件显示类型
	 */
	public void setType(int type)
	{
		this.type = type;
		if(this.type == 3)
		{
			// Only types 3 and 0 change the background, so types 1 and 2 keep whatever was set
			// before. The new type takes effect at the next onDraw.
			setBackgroundColor(context.getResources().getColor(R.color.kline_tech_text_bg));
		}
		else if(this.type == 0)
		{
			setBackgroundColor(context.getResources().getColor(R.color.menutem_bg_color));
		}	
	}
}

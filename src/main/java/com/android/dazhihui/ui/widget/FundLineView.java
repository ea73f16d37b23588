/*
 * Draws a fund price chart from a binary packet. parseData decodes each row's time and value, plus
 * an average unless in currency mode, and onDraw scales them between the current minimum and
 * maximum into one or two polylines over a dotted grid with price and time labels. Touch down and
 * move map the finger's x position to a row, and setIndex formats that row into labels and colors
 * for the registered listener. A handler message clears the selection two seconds later.
 * setIsCurrency must be called before parseData, since it decides how many ints each row reads.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.PriceFormatter;

import java.util.ArrayList;
import java.util.Arrays;

public class FundLineView extends View {

	/**
	 * Receives the selected row's time, value and average strings with parallel colors, or null
	 * for both when the selection is cleared.
	 */
	public interface OnChangeListener {
		void onInfoChanged(ArrayList<String> labels, ArrayList<Integer> colors);
	}
	private OnChangeListener listener;
	
	/**
	 * Format code passed to PriceFormatter for every price label; taken from the last parseData
	 * call.
	 */
	private byte priceType;
	
	// 所有数据项中的最高点、最低点
	private int maxValue;
	private int minValue;
	
	private int leftMargin;//左侧留白，这个值专指横向的位移
	private int plotWidth;// 图宽度
	private int topMargin; 
    private int plotHeight; // 绘图区高度
 
	// 左下文字对应的数据序号
    private int leftLabelIndex = 0;
    
	/**
	 * setIndex clears and refills both lists on each selection, so the listener receives the same
	 * list objects every time.
	 */
	private ArrayList<String> labels = new ArrayList<String>();
	private ArrayList<Integer> labelColors = new ArrayList<Integer>();
	
	// 绘图原点坐标
	private int originX;
	private int originY;
	// 整个图形的宽度和高度
	private int viewWidth;
	private int viewHeight;
	
	// 所有数据项的数据
	private int[][] data;
	private int dataCount;
	
	// 选中的数据项序号、网格颜色、曲线颜色
	private int selectedIndex;
	private int gridColor;
	private int lineColor;
	
	// 渐变画笔
	private Paint shaderPaint;
	
	private int position;
	
	private boolean hasInfo;
	/**
	 * 为true时只读取和绘制一条曲线
	 */
	private boolean isCurrency;
	private Path linePath;// 渐变区域路径
	
	public FundLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		position = 0;
		selectedIndex = -1;
		data = null;
		dataCount = 0;
		
		maxValue = 0;
		minValue = 0;
		
		leftMargin = 0;
		
		originX = 0;
		originY = 0;
		
		viewWidth = 0;
		viewHeight = 0;
		
		shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePath = new Path();
		// This size also sets the strip reserved below the plot for time labels, which is twice
		// this value.
		labelTextSize = context.getResources().getDimensionPixelSize(R.dimen.subMenuFontWidth);
		// Grid and curve colors come from the app theme read here only, so a theme change affects
		// only views created afterwards.
		if(AppConfig2.getInstance().lookFace == LookFace.BLACK){
			gridColor = getResources().getColor(R.color.minute_bg_line_color);
			lineColor = getResources().getColor(R.color.minute_default_xj_color);
		}else{
			lineColor = getResources().getColor(R.color.minute_white_xj_color);
			gridColor = getResources().getColor(R.color.minute_bg_line_color_white);
		}
	}
	private int labelTextSize;
	/**
	 * 延时隐藏选中信息
	 */
	private Handler hideHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Message 1000 is the delayed hide posted by setIndex; handling it clears the
			// selection, sends nulls to the listener and redraws.
			if (msg.what == 1000) {
				setIndex(-1); // 不显示
				invalidate();
			}
		}
	};

	public FundLineView(Context context) {
		this(context, null);
	}

	public FundLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 基础矩形
		DrawUtils.textPaint.setColor(gridColor);
		DrawUtils.linePaint.setColor(gridColor);
		// The frame and grid are drawn before the empty-data check, so an empty chart still shows
		// them.
		DrawUtils.strokeRect(originX + 1, originY + topMargin -1, viewWidth - 2, plotHeight, canvas);
		
		// Three horizontal dotted lines sit at one, two and three quarters of the plot height,
		// each dot a zero-length thick line placed every 3 pixels.
		for(int i=0;i<3;i++){
			for(int start = originX + leftMargin + 1;start < viewWidth -1 ;start+=3){ 
				DrawUtils.drawThickLine(start, originY + topMargin + plotHeight/4*(i+1), start, originY + topMargin + +plotHeight/4*(i+1), canvas);
			}
		}
		// Two vertical dotted lines split the plot width into thirds and stop above the bottom
		// label strip.
		for(int j=0;j<2;j++){
			for(int startY = originY + topMargin + 1; startY < viewHeight - labelTextSize * 2 - 1; startY+=3){
				DrawUtils.drawThickLine(originX + leftMargin +plotWidth/3 * (j+1), startY, originX + leftMargin + plotWidth/3 * (j+1), startY, canvas);
			}
		}
		if (dataCount == 0) { 
			return;
		}
		// The range is recomputed on each draw from the value column, and from the average column
		// too unless in currency mode, so both curves share one vertical scale.
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		for (int i = 0; i < dataCount; i++) {
			if (data[i][1] > maxValue) {
				maxValue = data[i][1];
			} 
			if (data[i][1] < minValue) {
				minValue = data[i][1];
			}
			if (!isCurrency) {
				if (data[i][2] > maxValue) {
					maxValue = data[i][2];
				} 
				if (data[i][2] < minValue) {
					minValue = data[i][2];
				}
			}
		}
		//使得画的线与边框留出间距
		int index = leftMargin + 2 ;
		// The first row's y values seed the previous-point values, so the first segment drawn in
		// the loop has zero length.
		int preMinY = valueToY_F(data[0][1] - minValue, maxValue - minValue);
		int preAvgY = valueToY_F(data[0][2] - minValue, maxValue - minValue);
		linePath.reset();
		shaderPaint.setShader(new LinearGradient(index, this.topMargin + plotHeight, index, this.topMargin, 0x5F4314, 0xEE5F4314, Shader.TileMode.MIRROR));
		linePath.moveTo((float)index, this.topMargin + plotHeight);
		linePath.lineTo(originX + index, originY + preAvgY);
 
		int xpos = 0;
		int currentValue = 0;
		int currentAvgValue = 0;
		for (int i = 0; i < dataCount; i++) {
			// Rows are spread evenly by array length; e.g. with 240 rows and plotWidth 480, row
			// 120 lands at x 2 + 240 = 242.
			xpos = leftMargin + 2 + plotWidth * i / data.length;
			currentValue = valueToY_F(data[i][1] - minValue, maxValue - minValue);
			currentAvgValue = valueToY_F(data[i][2] - minValue, maxValue - minValue);
			// The average curve is drawn only for non-currency data; in currency mode its column
			// is never read from the packet.
			if (!isCurrency) {
				DrawUtils.linePaint.setColor(lineColor);
				DrawUtils.drawThickLine(originX + index, originY + preAvgY, originX + xpos, originY + currentAvgValue, canvas);
			}
			DrawUtils.linePaint.setColor(lineColor);
			DrawUtils.drawThickLine(originX + index, originY + preMinY, originX + xpos, originY + currentValue,  canvas);
			preAvgY = currentAvgValue;
			preMinY = currentValue;
			index = xpos;
		}
		drawPriceAxis(canvas, maxValue, minValue, priceType); 
		// Times are printed as raw integers, the row at leftLabelIndex at bottom left and the last
		// row at bottom right.
		String firstStr = String.valueOf(data[leftLabelIndex][0]);
		DrawUtils.secondaryTextPaint.setColor(0xFFDDDDDD);
		PriceFormatter.drawText(canvas, firstStr, originX + leftMargin, originY + topMargin + viewHeight - 5, 
				36, labelTextSize);

		String lastStr = String.valueOf(data[data.length - 1][0]);
		PriceFormatter.drawText(canvas, lastStr, originX + viewWidth - 2, originY + topMargin + viewHeight - 5, 
				40, labelTextSize);
		
		// The selection marker uses the curve's x formula without the 2-pixel inset and is drawn
		// as two adjacent one-pixel lines in different shades.
		if (selectedIndex != -1) {
			//选中位置的竖线
			int xx = leftMargin +  plotWidth * selectedIndex / data.length;
			DrawUtils.drawLine(originX + xx,originY + topMargin, originX+ xx, originY + topMargin + plotHeight - 2, 0xFF677E85, canvas);
			DrawUtils.drawLine(originX + xx + 1,originY + topMargin, originX+ xx + 1, originY + topMargin + plotHeight - 2, 0xFF17394F, canvas);
		} 
	}
 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int measuredHeight = height;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// A height that is not exact falls back to 200 pixels, while the width always takes the
		// offered size.
		if (heightMode != MeasureSpec.EXACTLY) {
			measuredHeight = 200;
		}
		setMeasuredDimension(width, measuredHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		leftMargin = 0 ;//不显示y坐标文字
		plotWidth = viewWidth - leftMargin;// 宽度
		topMargin = 0;
		// Height 200 with text size 20 gives a 160-pixel plot.
		plotHeight = viewHeight - topMargin - 2 * labelTextSize; // 高度
	} 

	public final void parseData(byte[] data_, byte priceType_) {
		PacketReader reader = new PacketReader(data_);
		this.priceType = priceType_;
		// Packet layout: an unsigned short row count, then little-endian ints per row for time and
		// value, plus average unless in currency mode.
		dataCount = reader.readUnsignedShort();
		//[][0] save time [][1] save value [][2] save average
		data = new int[dataCount][3];
		for (int i = 0; i < data.length; i++) {
			if (isCurrency) {
				data[i][0] = reader.readIntLE();
				data[i][1] = reader.readIntLE();
			} else {
				data[i][0] = reader.readIntLE();
				data[i][1] = reader.readIntLE();
				data[i][2] = reader.readIntLE();
			}
		}
		reader.close();

		try {
			// 更正无值的点
			for (int i = 1; i < data.length - 1; i++) {
				if (data[i] == null) {
					continue;
				}
				if (data[i][1] == 0) {
					data[i][1] = data[i - 1][1];
				}
				if (data[i][2] == 0) {
					data[i][2] = data[i - 1][2];
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// 更正无值点
			for (int i = data.length - 2; i >= 0; i--) {
				if (data[i] == null) {
					continue;
				}
				if (data[i][1] == 0) {
					data[i][1] = data[i + 1][1];
				}
				if (data[i][2] == 0) {
					data[i][2] = data[i + 1][2];
				}
			}
		} catch (Exception e) {
		}
	}

	private void drawPriceAxis(Canvas canvas, 
 					int maxVal, int minVal, int priceType) {
		
		for (int i = 0; i < 5; ++i) {
			// Five labels step from max down to min in quarters; e.g. max 1200 and min 1000 give
			// 1200, 1150, 1100, 1050, 1000. Negative prices are skipped.
			int price = maxVal - (maxVal - minVal) * i / 4;
			if (price >= 0) {
				// Labels are spaced over the plot height less one text line, so the lowest label
				// stays inside the plot.
				int py = topMargin + 2 
						+ (this.plotHeight - labelTextSize - 4) * i / 4;
				String priceStr = PriceFormatter.formatAxisPrice(price, priceType);
				DrawUtils.secondaryTextPaint.setColor(0xFFFF0000);
				PriceFormatter.drawText(canvas, priceStr, originX + leftMargin + 3, originY + py, 
						20, labelTextSize);
			} 
		}
 
		// The latest row's value is printed separately in white at the top edge.
		String pcl = PriceFormatter.formatAxisPrice(data[dataCount - 1][1], priceType);
		DrawUtils.secondaryTextPaint.setColor(0xFFFFFFFF);
		PriceFormatter.drawText(canvas, pcl,
				originX + leftMargin, originY + topMargin  - 3, 36, labelTextSize); 
	}
 
	/**
	 * 将数值换算为纵坐标，范围为0时返回0
	 * @param value 相对最低点的数值
	 * @param yrange 最高点与最低点之差
	 * @return 纵坐标
	 */
	private int valueToY_F(final int value, final int yrange) {
		// Flat data, where max equals min, maps every point to y 0.
		if (yrange == 0) return 0;
		// Leaves 4 pixels at the bottom: with plotHeight 100 and topMargin 0, the minimum maps to
		// 96 and the maximum to 0.
		return topMargin + plotHeight - 4 - value * (plotHeight - 4) / yrange;
	}

 	public void setIndex(int index) {
		if (dataCount == 0) {
			return;
		}
		// Indexes below -1 wrap to the last row, and indexes past the end clear the selection, so
		// touching beyond the data hides the info.
		if (index < -1) {
			index = dataCount - 1;
		}
		if (index >= dataCount) {
			index = -1;
		}
		selectedIndex = index;
		if (index != -1) {
			if (selectedIndex != -1) {   
				labels.clear();
				labelColors.clear();

				// A row whose time is zero shows three dashes instead of its values, even in
				// currency mode.
				if ((data[selectedIndex][0] == 0)) {
					labels.addAll(Arrays.asList(
							new String[] { "-", "-", "-" }));
					labelColors.addAll(Arrays.asList(
					new Integer[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFF00 }));
				} else {
					labels.add(String.valueOf(data[selectedIndex][0]));
					labels.add(PriceFormatter.formatPrice(data[selectedIndex][1], priceType));
					if (!isCurrency) {
						labels.add(PriceFormatter.formatPrice(data[selectedIndex][2], priceType));
					}
					labelColors.add(0xFFFFFFFF);
					labelColors.add(0xFFFFFFFF);
					if (!isCurrency) {
						labelColors.add(0xFFFFFF00);
					}
				}
			}
			// Expects a listener to be set. Each new selection restarts the two-second hide timer
			// by removing any pending message 1000 before posting a new one.
			listener.onInfoChanged(labels, labelColors);
			hideHandler.removeMessages(1000);
			hideHandler.sendMessageDelayed(hideHandler.obtainMessage(1000), 2000);
		} else {
			listener.onInfoChanged(null, null);
		}
	}
	
	public int getPosition(){
		return position; 
	}
	
	/**
	 * 获取最后一个数据项的平均价，无值则返回0
	 * @return 平均价
	 */
	public int getLastPositionAvgPrice(){
		int costPrice = 0 ;
		try {
			// Any failure here, such as no parsed rows, leaves the result at 0.
			costPrice = data[dataCount - 1][2];
		} catch (Exception e) {
		}
		return costPrice;
	}
	
	public boolean getHasInfo(){
		return hasInfo;
	}
	
	public void setIsCurrency(boolean isCurrency) {
		this.isCurrency = isCurrency;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		int currentX = (int) event.getX();
		int action = event.getAction();
		// Only down and move select a row; up and cancel go to default handling, and the hide
		// timer then clears the selection.
		if ((action != MotionEvent.ACTION_DOWN)
				&& (action != MotionEvent.ACTION_MOVE)) {
			return super.onTouchEvent(event);
		} 
		if (data == null) {
			return super.onTouchEvent(event);
		}
		// Finger x maps to a row by its share of the plot width; e.g. 60 rows, width 600 and x 300
		// give row 30. A negative x clamps to row 0.
		int i = data.length * currentX / plotWidth;
		if (i < 0) {
			i = 0;
		}
		setIndex(i);
		invalidate();
		return true;
	}

	public void setOnChangeListener(OnChangeListener l) {
		this.listener = l;
	}
}

package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * Hosts the K-line chart of the chart container's stock: the K-line view (candles, moving averages
 * and volumes) with the crosshair view laid over it and over the date strip under it. It keeps how wide a bar is drawn, how many
 * bars fit, which bar the crosshair stands on (screenIndex, from the first bar on screen, the
 * stock's K-line offset) and the moving averages of the bars.
 */
public class KChartContainer extends FrameLayout {
	/** NORMAL: no crosshair; CURSOR: the crosshair stands on a bar; STATS: the interval statistics' handles take the touches. */
	public enum DisplayModel {
		NORMAL, CURSOR, STATS
	}

	/**
	 * The period of the bars, the byte of the 2944 request: 7 the day; values up to 5 are minute periods
	 * (1, 5, 15, 30 and 60 minutes), those above the day the week and the month.
	 */
	public static final int PERIOD_DAY = 7;
	public static final int PERIOD_WEEK = 8;
	public static final int PERIOD_MONTH = 9;

	public StockChartContainer parentContainer;
	public StockVo dataModel;
	public int screenIndex = -1;
	public int visibleCount;
	/** Set while the older bars asked for by a move to the left edge are on their way. */
	public boolean moreDataRequested;

	private DisplayModel displayModel = DisplayModel.NORMAL;
	private int kLinePeriod = PERIOD_DAY;
	private int kLineWidth;
	private final int minKLineWidth;
	private final int maxKLineWidth;
	private long[][] avgPrice;
	private long kLineViewMaxValue;
	private long kLineViewMinValue;
	private long maxVolume;
	private final KlineView klineView;
	private final KChartMoveLineView moveLineView;

	public KChartContainer(Context context) {
		this(context, null);
	}

	public KChartContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KChartContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		kLineWidth = getResources().getDimensionPixelSize(R.dimen.dip8);
		minKLineWidth = getResources().getDimensionPixelSize(R.dimen.dip3);
		maxKLineWidth = getResources().getDimensionPixelSize(R.dimen.dip30);
		klineView = new KlineView(context);
		klineView.setHolder(this);
		// The crosshair view reaches a strip under the K-line view, where it draws the bar's date.
		LayoutParams klineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		klineParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dip15);
		addView(klineView, klineParams);
		moveLineView = new KChartMoveLineView(context);
		moveLineView.setHolder(this);
		moveLineView.setRightDistance(0);
		moveLineView.setVisibility(View.GONE);
		addView(moveLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHolder(StockChartContainer holder) {
		this.parentContainer = holder;
	}

	public StockVo getDataModel() {
		if (parentContainer != null) {
			dataModel = parentContainer.getDataModel();
		}
		return dataModel;
	}

	public KlineView getKlineView() {
		return klineView;
	}

	/** New bars came: the averages are worked out again and the last bars shown. */
	public void onKDataChanged() {
		StockVo stockVo = getDataModel();
		if (stockVo == null || stockVo.getKData() == null) {
			return;
		}
		computeAverages(stockVo.getKData());
		resetVisibleCount();
		if (!moreDataRequested) {
			stockVo.setKLineOffset(Math.max(0, stockVo.getKData().length - visibleCount));
		}
		moreDataRequested = false;
		resetMoveState();
		refreshChart();
	}

	/** The moving averages (the first three MA periods of the settings) of each bar's close. */
	private void computeAverages(int[][] kData) {
		int[] periods = AppSettings.getInstance().maParams;
		long[][] averages = new long[kData.length][3];
		for (int k = 0; k < 3; k++) {
			int period = periods[k];
			long sum = 0;
			for (int i = 0; i < kData.length; i++) {
				sum += kData[i][4];
				if (i >= period) {
					sum -= kData[i - period][4];
				}
				averages[i][k] = sum / Math.min(i + 1, period);
			}
		}
		this.avgPrice = averages;
	}

	private void resetVisibleCount() {
		int width = klineView.getWidth() > 0 ? klineView.getWidth() : getWidth();
		visibleCount = Math.max(1, width / kLineWidth);
	}

	/** The highest and lowest price and the largest volume of the bars on screen. */
	private void computeRange() {
		StockVo stockVo = getDataModel();
		if (stockVo == null || stockVo.getKData() == null) {
			return;
		}
		int[][] kData = stockVo.getKData();
		long[] volumes = stockVo.getKVolData();
		int offset = stockVo.getKLineOffset();
		long max = Long.MIN_VALUE;
		long min = Long.MAX_VALUE;
		long maxVol = 0;
		for (int i = offset; i < kData.length && i < offset + visibleCount; i++) {
			max = Math.max(max, kData[i][2]);
			min = Math.min(min, kData[i][3]);
			if (avgPrice != null && i < avgPrice.length && AppSettings.getInstance().maShowOn) {
				for (long average : avgPrice[i]) {
					max = Math.max(max, average);
					min = Math.min(min, average);
				}
			}
			if (volumes != null && i < volumes.length) {
				maxVol = Math.max(maxVol, volumes[i]);
			}
		}
		if (max == Long.MIN_VALUE) {
			return;
		}
		// A flat range gets one price unit above and below, so prices map to distinct heights.
		if (max == min) {
			max++;
			min--;
		}
		kLineViewMaxValue = max;
		kLineViewMinValue = min;
		maxVolume = maxVol;
		stockVo.setKChartShowPrice((int) max, (int) min);
	}

	/** Draws the bars from the stock's offset again. */
	public void refreshChart() {
		computeRange();
		klineView.postInvalidate();
		moveLineView.postInvalidate();
	}

	public void setKLineOffset(int offset) {
		StockVo stockVo = getDataModel();
		if (stockVo != null) {
			stockVo.setKLineOffset(offset);
		}
	}

	/**
	 * Moves the bars by count (positive: to older bars). At the oldest bar the fragment is asked
	 * for older ones. Returns whether the offset changed.
	 */
	public boolean moveBars(int count) {
		StockVo stockVo = getDataModel();
		if (stockVo == null || stockVo.getKData() == null) {
			return false;
		}
		int length = stockVo.getKData().length;
		int offset = stockVo.getKLineOffset();
		int newOffset = Math.max(0, Math.min(length - visibleCount, offset - count));
		if (count > 0 && offset == 0 && !moreDataRequested && parentContainer != null
				&& parentContainer.getHolder() != null) {
			moreDataRequested = parentContainer.getHolder().requestMoreKData();
		}
		if (newOffset == offset) {
			return false;
		}
		stockVo.setKLineOffset(newOffset);
		refreshChart();
		return true;
	}

	/** Zooms the bars by scale, keeping the newest bar on screen where it was. */
	public void zoom(float scale) {
		StockVo stockVo = getDataModel();
		int width = Math.max(minKLineWidth, Math.min(maxKLineWidth, Math.round(kLineWidth * scale)));
		if (width == kLineWidth || stockVo == null || stockVo.getKData() == null) {
			return;
		}
		int last = Math.min(stockVo.getKData().length, stockVo.getKLineOffset() + visibleCount);
		kLineWidth = width;
		resetVisibleCount();
		stockVo.setKLineOffset(Math.max(0, last - visibleCount));
		resetMoveState();
		refreshChart();
	}

	/** The crosshair stands on the bar at index on screen. */
	public void setScreenIndex(int index) {
		this.screenIndex = index;
		this.displayModel = DisplayModel.CURSOR;
		moveLineView.setVisibility(View.VISIBLE);
		moveLineView.postInvalidate();
		if (parentContainer != null && parentContainer.getHolder() != null) {
			parentContainer.getHolder().updateKChartInfo();
		}
	}

	/** The crosshair goes to the newest bar on screen. */
	public void resetScreenIndex() {
		StockVo stockVo = getDataModel();
		if (stockVo != null && stockVo.getKData() != null) {
			setScreenIndex(Math.min(visibleCount, stockVo.getKData().length - stockVo.getKLineOffset()) - 1);
		}
	}

	/** Takes the crosshair off. */
	public void resetMoveState() {
		this.screenIndex = -1;
		this.displayModel = DisplayModel.NORMAL;
		moveLineView.setVisibility(View.GONE);
		if (parentContainer != null && parentContainer.getHolder() != null) {
			parentContainer.getHolder().updateKChartInfo();
		}
	}

	public boolean isCursorVisible() {
		return displayModel == DisplayModel.CURSOR && screenIndex != -1;
	}

	public DisplayModel getDisplayModel() {
		return displayModel;
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public long[][] getAvgPrice() {
		return avgPrice;
	}

	public int getKLineWidth() {
		return kLineWidth;
	}

	public int getKLinePeriodValue() {
		return kLinePeriod;
	}

	public void setKLinePeriod(int period) {
		this.kLinePeriod = period;
	}

	public long getKLineViewMaxValue() {
		return kLineViewMaxValue;
	}

	public long getKLineViewMinValue() {
		return kLineViewMinValue;
	}

	public long getMaxVolume() {
		return maxVolume;
	}

	/** Height of the price area (the averages' strip on top included): three quarters of the rest. */
	public int getKLineViewHeight() {
		return (klineView.getHeight() - getMiddleLayoutHeight()) * 3 / 4;
	}

	/** Height of the strip between the prices and the volumes. */
	public int getMiddleLayoutHeight() {
		return getResources().getDimensionPixelSize(R.dimen.dip20);
	}

	/** Height of the volume area under the strip. */
	public int getParamsViewHeight() {
		return klineView.getHeight() - getMiddleLayoutHeight() - getKLineViewHeight();
	}

	/** The chart shows no DDE pane. */
	public int getDDEViewHeight() {
		return 0;
	}

	public int getMoveLineColor() {
		return AppConfig2.getInstance().lookFace == LookFace.WHITE ? 0xff222222 : 0xffb4bdce;
	}
}

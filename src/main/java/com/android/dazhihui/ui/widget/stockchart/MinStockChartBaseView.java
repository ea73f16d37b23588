/*
 * Maps touches on a minute chart to a data index, counting the day's points plus extended points
 * when ke chuang or after-hours status applies and the setting is on. The index is published to
 * the container as the screen index and, when time linking applies, converted through a Handler
 * into the minute's time for the holder's notifyTimeChanged. In the NORMAL display model, touches
 * go to the superclass instead. setHolder must be called before any touch or refreshScreenPosition
 * call, because both use chartContainer.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.AppSettings;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.util.Functions;

public abstract class MinStockChartBaseView extends StockChartBaseView {
	/**
	 * -1 means no cursor; touches set this value and hideMoveViewRunnable resets it.
	 */
	public int currentPosition = -1;
	/**
	 * The index last sent to the holder, used by the handler to skip repeats. It starts at -1, so
	 * the first valid index is always sent.
	 */
	public int lastMinuteIndex = -1;
	/**
	 * Message code for every time-link message; removeMessages with it drops any pending message
	 * before a new one is queued.
	 */
	public int refreshMessageId = 0;
	protected StockVo stockVo;
	protected MinChartContainer chartContainer;
	/**
	 * The last touch x is kept so refreshScreenPosition can recompute the index without a new
	 * touch event.
	 */
	private int touchX;

	public MinStockChartBaseView(Context context) {
		super(context);
	}

	public MinStockChartBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinStockChartBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs 1500 ms after release. It hides the move view and clears the cursor, then, if linking
	 * applies, immediately sends getMinIndex() - 1 so the holder is told the latest minute's time.
	 */
	private Runnable hideMoveViewRunnable = new Runnable() {
		@Override
		public void run() {
			chartContainer.setMoveViewVisibility(View.GONE);
			currentPosition = -1;
			postInvalidate();
			if (AppSettings.getInstance().isMinTimeLinkEnabled() && stockVo != null && chartContainer.getDataModel() != null
					&& Functions.isMinTimeLinkSupported(stockVo.getType(), stockVo.getMarketType())) {
				handler.removeMessages(refreshMessageId);
				Message message = handler.obtainMessage(refreshMessageId);
				message.obj = chartContainer.getDataModel().getMinIndex() - 1;
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that creates the view. An index equal to lastMinuteIndex
	 * is ignored, and an index outside minTime leaves lastMinuteIndex unchanged. For example, with
	 * 241 times, index 241 is dropped and index 240 sends minTime[240].
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == refreshMessageId) {
				int index = (int) msg.obj;
				if (lastMinuteIndex != index) {
					int[] minTime = stockVo.getMinTime();
					if (null != minTime && index >= 0 && index <= minTime.length-1) {
						lastMinuteIndex = index;
						int time = minTime[index];
						chartContainer.getHolder().notifyTimeChanged(0, time, 0, StockChartContainer.ChartType.MIN_CHART);
					} else {
						return;
					}
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = (int) event.getX();
		if (chartContainer.getDisplayModel() == MinChartContainer.DisplayModel.NORMAL) {
			return super.onTouchEvent(event);
		}

		// ACTION_DOWN has no break, so it falls through into ACTION_MOVE and the first touch also
		// places the cursor.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				getParent().requestDisallowInterceptTouchEvent(true);
				chartContainer.getHolder().getHolder().touchingChart = true;
			}
			case MotionEvent.ACTION_MOVE: {
				getParent().requestDisallowInterceptTouchEvent(true);
				removeCallbacks(hideMoveViewRunnable);

				stockVo = chartContainer.getDataModel();
				if (stockVo != null) {
					int point = 0;
					int keChuangPoint = 0;
					point = stockVo.getMinTotalPoint();
					if ((Functions.isKeChuangStatus(stockVo.getStockExtendedStatus()) || Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus()))
							&& AppSettings.getInstance().afterHoursEnabled) {
						keChuangPoint = stockVo.getKeChuangPoint();
						point += keChuangPoint;
					}
					// Maps x proportionally onto the point range with integer division. For
					// example, width 1000 px, 241 points and x = 500 give 500 * 241 / 1000 = 120.
					// A negative x is clamped to 0.
					int position = touchX * point / getWidth();
					if (position < 0) {
						position = 0;
					}
					// Only a changed index updates the container. The time-link message is delayed
					// 500 ms and replaced on every change, so only a position held for half a
					// second reaches the holder.
					if (position != this.currentPosition) {
						this.currentPosition = position;
						chartContainer.setScreenIndex(currentPosition);
						if (AppSettings.getInstance().isMinTimeLinkEnabled() && Functions.isMinTimeLinkSupported(stockVo.getType(), stockVo.getMarketType())) {
							handler.removeMessages(refreshMessageId);
							Message message = handler.obtainMessage(refreshMessageId);
							message.obj = currentPosition;
							handler.sendMessageDelayed(message, 500);
						}
					}
				}
			}
			break;
			case MotionEvent.ACTION_CANCEL:
			// Drops any pending time link and schedules the hide in 1500 ms. A new touch inside
			// that window removes the hide callback in the MOVE branch, so the move view stays
			// visible.
			case MotionEvent.ACTION_UP: {
				handler.removeMessages(refreshMessageId);
				postDelayed(hideMoveViewRunnable, 1500);
				chartContainer.getHolder().getHolder().touchingChart = false;
			}
		}
		return true;
	}

	/**
	 * Recomputes the index from the stored touchX against the current data model. Unlike a touch,
	 * it sends the time link immediately, without the 500 ms delay.
	 */
	public final void refreshScreenPosition() {
		stockVo = chartContainer.getDataModel();
		if (stockVo != null) {
			int point = stockVo.getMinTotalPoint();
			// As in onTouchEvent, extra points are also added for after-hours stocks, so the same
			// x maps to the same index here.
			if ((Functions.isKeChuangStatus(stockVo.getStockExtendedStatus()) || Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus()))
					&& AppSettings.getInstance().afterHoursEnabled) {
				point += stockVo.getKeChuangPoint();
			}
			currentPosition = touchX * point / getWidth();
			if (currentPosition < 0) {
				currentPosition = 0;
			}

			chartContainer.setScreenIndex(currentPosition);
			if (AppSettings.getInstance().isMinTimeLinkEnabled() && Functions.isMinTimeLinkSupported(stockVo.getType(), stockVo.getMarketType())) {
				handler.removeMessages(refreshMessageId);
				Message message = handler.obtainMessage(refreshMessageId);
				message.obj = currentPosition;
				handler.sendMessage(message);
			}
		}
	}

	public void setHolder(MinChartContainer chartContainer) {
		this.chartContainer = chartContainer;
	}
	
	/**
	 * Sets the cursor directly and redraws without updating the container's screen index.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		postInvalidate();
	}
	
	/**
	 * True only when a stock is loaded, it has ke chuang or after-hours status, and the
	 * after-hours setting is on, which is the same test that widens the point count for touches.
	 */
	protected final boolean hasExtendedPoints() {
		return (stockVo != null && (Functions.isKeChuangStatus(stockVo.getStockExtendedStatus()) || Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus()))) && AppSettings.getInstance().afterHoursEnabled;
	}
	
	/**
	 * Needs a non-null stockVo; isHundredsVolumeShown calls hasExtendedPoints first, so && stops
	 * before this runs when there is no stock.
	 */
	protected final boolean hasStock3301Data() {
		return stockVo.getStock3301Vo().getCount() > 0;
	}

	/** The after-hours volumes (3301) are drawn past the day's points: extended points are on and came. */
	protected final boolean isHundredsVolumeShown() {
		return hasExtendedPoints() && hasStock3301Data();
	}
}

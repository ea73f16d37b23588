/*
 * Shows a stock cost panel: a cost distribution view stacked above one of four details tables
 * (minute or K-line chart, each in a portrait and a landscape form), picked from the chart type
 * and the screen orientation. setContainer stores the owning chart container and chart type and
 * hands the container to the matching tables and to the distribution view. refreshCostData then
 * reads the stock data at the chart's screen index, or at the latest entry, fills every table that
 * has a holder, and redraws the distribution view. scheduleTitleHeight debounces a height through
 * the handler, which gives that height to the distribution view and the rest to the visible table.
 * On the minute chart without cost permission, an overlay with an open button covers the content.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.R;
import com.android.dazhihui.network.UrlConstants;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer.ChartTab;
import com.android.dazhihui.util.Functions;

public class StockCostView extends RelativeLayout {
	private LinearLayout contentLayout;
	private StockCostDistributionView distributionView;
	private StockCostDetailsTable detailsTable;
	private StockCostDetailsTableLand landDetailsTable;
	private StockCostDetailsTableKline klineDetailsTable;
	private StockCostDetailsTableKlineLand klineLandDetailsTable;
	private StockChartContainer chartContainer;
	private RelativeLayout openLayout;
	private TextView openButton;
	private int backgroundColor;
	private int textColor;
	private int textBackgroundRes;
	private int layoutBackgroundRes;
	/**
	 * Defaults to the minute chart until setContainer runs; it decides which tables
	 * updateDetailsVisibility shows and which branch refreshCostData takes.
	 */
	StockChartContainer.ChartTab chartType = ChartTab.MIN_CHART;
	/**
	 * Written only by scheduleTitleHeight and read by the handler when the delayed message
	 * arrives.
	 */
	int titleHeight;

	public StockCostView(Context context) {
		super(context);
		initViews(context);
	}

	public StockCostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public StockCostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * All five children get weight 1 in a vertical layout, and three tables start GONE. Until a
	 * height is fixed, the distribution view and the portrait minute table therefore split the
	 * height equally. openLayout is added after contentLayout, so when visible it is drawn over
	 * the content and receives the touches.
	 */
	private void initViews(Context context) {
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		distributionView = new StockCostDistributionView(context);
		contentLayout.addView(distributionView, lp);

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		detailsTable = new StockCostDetailsTable(context);
		contentLayout.addView(detailsTable, lp);

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		landDetailsTable = new StockCostDetailsTableLand(context);
		landDetailsTable.setVisibility(View.GONE);
		contentLayout.addView(landDetailsTable, lp);

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		klineDetailsTable = new StockCostDetailsTableKline(context);
		klineDetailsTable.setVisibility(View.GONE);
		contentLayout.addView(klineDetailsTable, lp);

		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
		klineLandDetailsTable = new StockCostDetailsTableKlineLand(context);
		klineLandDetailsTable.setVisibility(View.GONE);
		contentLayout.addView(klineLandDetailsTable, lp);

		RelativeLayout.LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(contentLayout, rlp);
		openLayout = new RelativeLayout(context);
		openButton = new TextView(context);
		openButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
		openButton.setText("去开启");
		openButton.setGravity(Gravity.CENTER);
		rlp = new LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip85),
				getResources().getDimensionPixelOffset(R.dimen.dip25));
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		openLayout.addView(openButton, rlp);
		rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Hidden at first; setVisibility decides when the overlay appears.
		openLayout.setVisibility(View.GONE);
		addView(openLayout, rlp);

		openButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With permission, both chart containers are asked to show their cost view (0
				// equals View.VISIBLE). Without it, a BrowserActivity opens with the "nexturl"
				// extra. Either branch needs setContainer to have run first, because
				// chartContainer is dereferenced without a null check.
				if (AppSettings.getInstance().checkCostPermission(true)) {
					chartContainer.getKChartContainer().setChengBenViewVisiable(0);
					chartContainer.getMinChartContainer().setCostViewVisibility(0, true);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", UrlConstants.mainCodeTrackUrl);
					intent.putExtras(bundle);
					intent.setClass(chartContainer.getHolder().getActivity(), BrowserActivity.class);
					chartContainer.getHolder().getActivity().startActivity(intent);
				}
			}
		});
		// Runs last, so every child created above already exists and takes the current skin.
		applyTheme(AppConfig2.getInstance().lookFace);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reacts only when a positive width or height actually changed, which includes an
		// orientation change, so the portrait or landscape table is chosen again. Only a height
		// change also asks the active chart in the container to lay itself out again.
		if ((h > 0 && h != oldh) || (w > 0 && w != oldw)) {
			updateDetailsVisibility();
			if (chartContainer != null && h > 0 && h != oldh) {
				if (chartContainer.currentTab == ChartTab.MIN_CHART) {
					chartContainer.minChartContainer.relayoutMinChart();
				} else if (chartContainer.currentTab == ChartTab.KLINE_CHART) {
					chartContainer.kChartContainer.relayoutKChart();
				}
			}
		}
	}

	/**
	 * Picks the portrait or landscape table for the current chart type; any orientation other than
	 * portrait counts as landscape. Tables of the other chart type are hidden.
	 */
	private void updateDetailsVisibility() {
		if (chartType == ChartTab.MIN_CHART) {
			klineDetailsTable.setVisibility(View.GONE);
			klineLandDetailsTable.setVisibility(View.GONE);
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				detailsTable.setVisibility(View.GONE);
				landDetailsTable.setVisibility(View.VISIBLE);
			} else {
				detailsTable.setVisibility(View.VISIBLE);
				landDetailsTable.setVisibility(View.GONE);
			}
		} else {
			detailsTable.setVisibility(View.GONE);
			landDetailsTable.setVisibility(View.GONE);
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				klineDetailsTable.setVisibility(View.GONE);
				klineLandDetailsTable.setVisibility(View.VISIBLE);
			} else {
				klineDetailsTable.setVisibility(View.VISIBLE);
				klineLandDetailsTable.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the tables of the given chart type get the holder. refreshCostData checks each table's
	 * holder for null, so the tables of the other type are skipped there.
	 */
	public final void setContainer(StockChartContainer container, ChartTab tabIndex) {
		chartContainer = container;
		chartType = tabIndex;
		updateDetailsVisibility();
		if (chartType == ChartTab.MIN_CHART) {
			detailsTable.setHolder(container);
			landDetailsTable.setHolder(container);
		} else {
			klineDetailsTable.setHolder(container);
			klineLandDetailsTable.setHolder(container);
		}
		distributionView.chartContainer = container;
		distributionView.chartType = tabIndex;
	}

	public void setTitleHeight(int titleHeight) {
		// Forwards only to the distribution view; the resize done by the handler uses the separate
		// titleHeight field set through scheduleTitleHeight.
		distributionView.setTitleHeight(titleHeight);
	}

	// Dates such as 20240115 become 2024/01/15, times such as 930 become 9:30
	private static String formatTimeText(String s) {
		// Five or more characters are split as year/month/day, and three or four as hour:minute,
		// for example "1500" gives "15:00". Shorter input gives "--".
		if (s.length() >= 5) {
			return s.substring(0, s.length() - 4) + "/" + s.substring(s.length() - 4, s.length() - 2) + "/"
					+ s.substring(s.length() - 2);
		} else if (s.length() >= 3) {
			return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
		}
		return "--";
	}

	/**
	 * Fills the tables of the current chart type from the stock held by the container, then
	 * redraws the distribution view. A table whose holder or stock is missing keeps its old text.
	 */
	public final void refreshCostData() {
		if (chartType == ChartTab.MIN_CHART) {
			if (landDetailsTable.holder != null && landDetailsTable.holder.getHolder() != null) {
				StockVo stockVo = landDetailsTable.holder.getHolder().stockVo;
				StockVo.Api3010Item item = null;
				if (stockVo != null) {
					int screenIndex = landDetailsTable.holder.getMinChartContainer().getScreenIndex();
					int[][] minData = stockVo.getMinData();
					if (minData != null) {
						// A negative screen index, or one past the end, falls back to the last
						// minute entry. For example, with a minute length of 240, screen index -1
						// and screen index 300 both give 239.
						int index = screenIndex < 0 || screenIndex > stockVo.getMinLength() - 1
								? stockVo.getMinLength() - 1 : screenIndex;
						// The first column of the selected row is the key used to look up the cost
						// item.
						item = stockVo.getMinChart3010Item(minData[index][0]);
					}
				}
				if (item == null) {
					// Every field is reset to "--" when no item matches, so values from an earlier
					// stock or index are not left on screen.
					landDetailsTable.timeText.setText("--");
					landDetailsTable.profitRateText.setText("--");
					landDetailsTable.averageCostText.setText("--");
					landDetailsTable.bigAverageCostText.setText("--");
					landDetailsTable.ninetyRangeText.setText("--");
					landDetailsTable.seventyRangeText.setText("--");
				} else {
					landDetailsTable.timeText.setText(formatTimeText(String.valueOf(item.time)));
					landDetailsTable.profitRateText.setText(item.profit_rate + "%");
					landDetailsTable.averageCostText.setText(item.averageCost + "元");
					landDetailsTable.bigAverageCostText.setText(item.bigAverageCost + "元");
					landDetailsTable.ninetyRangeText.setText(item.nineLowLimite + "元  -  " + item.nineUpLimite + "元");
					landDetailsTable.seventyRangeText
							.setText(item.senvenLowLimite + "元  -  " + item.senvenUpLimite + "元");
				}
			}
			if (detailsTable.holder != null && detailsTable.holder.getHolder() != null) {
				// The portrait table keeps the stock on its own field, whereas the landscape table
				// above only uses a local variable.
				detailsTable.stockVo = detailsTable.holder.getHolder().stockVo;
				if (detailsTable.stockVo != null) {
					int screenIndex = detailsTable.holder.getMinChartContainer().getScreenIndex();
					int[][] minData = detailsTable.stockVo.getMinData();
					StockVo.Api3010Item item = null;
					if (minData != null) {
						int index = screenIndex < 0 || screenIndex > detailsTable.stockVo.getMinLength() - 1
								? detailsTable.stockVo.getMinLength() - 1 : screenIndex;
						item = detailsTable.stockVo.getMinChart3010Item(minData[index][0]);
					}
					if (item == null) {
						detailsTable.timeText.setText("--");
						// The portrait minute table shows the profit rate as a progress bar, which
						// is reset to 0 instead of showing "--".
						detailsTable.profitRateProgress.setProgress(0);
						detailsTable.averageCostText.setText("--");
						detailsTable.bigAverageCostText.setText("--");
						detailsTable.ninetyRangeText.setText("--");
						detailsTable.seventyRangeText.setText("--");
					} else {
						detailsTable.timeText.setText(formatTimeText(String.valueOf(item.time)));
						detailsTable.profitRateProgress.setProgress(item.profit_rate);
						detailsTable.averageCostText.setText(item.averageCost + "元");
						detailsTable.bigAverageCostText.setText(item.bigAverageCost + "元");
						detailsTable.ninetyRangeText.setText(item.nineLowLimite + "元  -  " + item.nineUpLimite + "元");
						detailsTable.seventyRangeText
								.setText(item.senvenLowLimite + "元  -  " + item.senvenUpLimite + "元");
					}
				}
			}
		} else {
			if (klineLandDetailsTable.holder != null && klineLandDetailsTable.holder.getHolder() != null) {
				StockVo stockVo = klineLandDetailsTable.holder.getHolder().stockVo;
				if (stockVo != null) {
					int screenIndex = klineLandDetailsTable.holder.getKChartContainer().getScreenIndex();
					int kLineOffset = stockVo.getKLineOffset();
					int[][] kData = stockVo.getKData();
					StockVo.Api3010Item item = null;
					if (kData != null) {
						// Screen index -1 selects the last bar; any other value is shifted by the
						// K-line offset. Only the upper end is clamped: with 100 bars and offset
						// 40, screen index 10 gives 50, while 70 gives 110, which is clamped to
						// 99.
						int index = kData.length - 1;
						if (screenIndex != -1) {
							index = screenIndex + kLineOffset;
						}
						item = stockVo.getKChart3010Item(kData[index > kData.length - 1 ? kData.length - 1 : index][0]);
					}
					if (item == null) {
						// Without an item, the movement text gets its placeholder and both
						// movement views are hidden before refreshMovementLayout recomputes the
						// layout.
						klineLandDetailsTable.movementText.setText("暂无异动");
						if (klineLandDetailsTable.movementDetailView.getVisibility() == View.VISIBLE) {
							klineLandDetailsTable.movementDetailView.setVisibility(View.GONE);
						}
						klineLandDetailsTable.movementEntryView.setVisibility(View.GONE);
						klineLandDetailsTable.refreshMovementLayout();
						klineLandDetailsTable.timeText.setText("--");
						klineLandDetailsTable.profitRateText.setText("--");
						klineLandDetailsTable.averageCostText.setText("--");
						klineLandDetailsTable.bigAverageCostText.setText("--");
						klineLandDetailsTable.ninetyRangeText.setText("--");
						klineLandDetailsTable.seventyRangeText.setText("--");
					} else {
						// A positive result shows the movement entry. Otherwise the entry and any
						// open detail view are hidden.
						if (item.result > 0) {
							klineLandDetailsTable.movementEntryView.setVisibility(View.VISIBLE);
						} else {
							if (klineLandDetailsTable.movementDetailView.getVisibility() == View.VISIBLE) {
								klineLandDetailsTable.movementDetailView.setVisibility(View.GONE);
							}
							klineLandDetailsTable.movementEntryView.setVisibility(View.GONE);
						}
						klineLandDetailsTable.refreshMovementLayout();
						klineLandDetailsTable.timeText.setText(formatTimeText(String.valueOf(item.time)));
						klineLandDetailsTable.profitRateText.setText(item.profit_rate + "%");
						klineLandDetailsTable.averageCostText.setText(item.averageCost + "元");
						klineLandDetailsTable.bigAverageCostText.setText(item.bigAverageCost + "元");
						klineLandDetailsTable.ninetyRangeText
								.setText(item.nineLowLimite + "元  -  " + item.nineUpLimite + "元");
						klineLandDetailsTable.seventyRangeText
								.setText(item.senvenLowLimite + "元  -  " + item.senvenUpLimite + "元");
						klineLandDetailsTable.movementText.setText(ChartTextUtil.getMovementDesc(item.result));
						// A description containing "派发" selects the distribution labels; any other
						// description gets the accumulation labels.
						if (ChartTextUtil.getMovementDesc(item.result).contains("派发")) {
							klineLandDetailsTable.mainVolumeText.setText("主力派发量: "
									+ StockCostDetailsTableKlineLand.formatVolume(item.vol, stockVo)
									+ Functions.getVolumeUnit("手", stockVo));
							long amount = item.amount;
							// Amounts under ten thousand are shown as the raw number. Larger ones
							// are formatted as whole ten-thousands with the remainder dropped:
							// 8500 shows "8500", and 1234567 passes 123 to formatTenThousands.
							long tenThousands = amount / 10000L;
							String amountText = tenThousands == 0L ? String.valueOf(amount)
									: Functions.formatTenThousands(tenThousands);
							klineLandDetailsTable.mainAmountText.setText("主力派发金额: " + amountText);
							klineLandDetailsTable.mainPriceText
									.setText("主力派发均价: " + ChartTextUtil.formatPrice(item.avPrice, 2) + "元");
						} else {
							klineLandDetailsTable.mainVolumeText.setText("主力吸筹量: "
									+ StockCostDetailsTableKlineLand.formatVolume(item.vol, stockVo)
									+ Functions.getVolumeUnit("手", stockVo));
							long amount = item.amount;
							long tenThousands = amount / 10000L;
							String amountText = tenThousands == 0L ? String.valueOf(amount)
									: Functions.formatTenThousands(tenThousands);
							klineLandDetailsTable.mainAmountText.setText("吸筹金额: " + amountText);
							klineLandDetailsTable.mainPriceText
									.setText("吸筹成本: " + ChartTextUtil.formatPrice(item.avPrice, 2) + "元");
						}
					}
				}
			}
			if (klineDetailsTable.holder != null && klineDetailsTable.holder.getHolder() != null) {
				// Same bar selection as the landscape table above, but this table formats the
				// volume with its own instance method and the amount with Functions.formatAmount
				// on the full value.
				klineDetailsTable.stockVo = klineDetailsTable.holder.getHolder().stockVo;
				if (klineDetailsTable.stockVo != null) {
					int screenIndex = klineDetailsTable.holder.getKChartContainer().getScreenIndex();
					int kLineOffset = klineDetailsTable.stockVo.getKLineOffset();
					int[][] kData = klineDetailsTable.stockVo.getKData();
					StockVo.Api3010Item item = null;
					if (kData != null) {
						int index = kData.length - 1;
						if (screenIndex != -1) {
							index = screenIndex + kLineOffset;
						}
						int clampedIndex = index > kData.length - 1 ? kData.length - 1 : index;
						item = klineDetailsTable.stockVo.getKChart3010Item(kData[clampedIndex][0]);
					}
					if (item == null) {
						klineDetailsTable.movementText.setText("暂无异动");
						if (klineDetailsTable.movementDetailView.getVisibility() == View.VISIBLE) {
							klineDetailsTable.movementDetailView.setVisibility(View.GONE);
						}
						klineDetailsTable.movementEntryView.setVisibility(View.GONE);
						klineDetailsTable.refreshMovementLayout();
						klineDetailsTable.timeText.setText("--");
						klineDetailsTable.profitRateText.setText("--");
						klineDetailsTable.averageCostText.setText("--");
						klineDetailsTable.bigAverageCostText.setText("--");
						klineDetailsTable.ninetyRangeText.setText("--");
						klineDetailsTable.seventyRangeText.setText("--");
					} else {
						if (item.result > 0) {
							klineDetailsTable.movementEntryView.setVisibility(View.VISIBLE);
						} else {
							if (klineDetailsTable.movementDetailView.getVisibility() == View.VISIBLE) {
								klineDetailsTable.movementDetailView.setVisibility(View.GONE);
							}
							klineDetailsTable.movementEntryView.setVisibility(View.GONE);
						}
						klineDetailsTable.refreshMovementLayout();
						klineDetailsTable.timeText.setText(formatTimeText(String.valueOf(item.time)));
						klineDetailsTable.profitRateText.setText(item.profit_rate + "%");
						klineDetailsTable.averageCostText.setText(item.averageCost + "元");
						klineDetailsTable.bigAverageCostText.setText(item.bigAverageCost + "元");
						klineDetailsTable.ninetyRangeText
								.setText(item.nineLowLimite + "元  -  " + item.nineUpLimite + "元");
						klineDetailsTable.seventyRangeText
								.setText(item.senvenLowLimite + "元  -  " + item.senvenUpLimite + "元");
						klineDetailsTable.movementText.setText(ChartTextUtil.getMovementDesc(item.result));
						if (ChartTextUtil.getMovementDesc(item.result).contains("派发")) {
							klineDetailsTable.mainVolumeText.setText("主力派发量: " + klineDetailsTable.formatVolume(item.vol)
									+ Functions.getVolumeUnit("手", klineDetailsTable.stockVo));
							String amountText = Functions.formatAmount(String.valueOf(item.amount));
							klineDetailsTable.mainAmountText.setText("主力派发金额: " + amountText);
							klineDetailsTable.mainPriceText
									.setText("主力派发均价: " + ChartTextUtil.formatPrice(item.avPrice, 2) + "元");
						} else {
							klineDetailsTable.mainVolumeText.setText("主力吸筹量: " + klineDetailsTable.formatVolume(item.vol)
									+ Functions.getVolumeUnit("手", klineDetailsTable.stockVo));
							String amountText = Functions.formatAmount(String.valueOf(item.amount));
							klineDetailsTable.mainAmountText.setText("吸筹金额: " + amountText);
							klineDetailsTable.mainPriceText
									.setText("吸筹成本: " + ChartTextUtil.formatPrice(item.avPrice, 2) + "元");
						}
					}
				}
			}
		}
		// postInvalidate lets the distribution view redraw from the container and chart type that
		// setContainer gave it.
		distributionView.postInvalidate();
	}

	public final void applyTheme(LookFace skinType) {
		// Any skin other than WHITE takes the dark colors. The null checks leave out children that
		// do not exist yet.
		if (skinType == LookFace.WHITE) {
			backgroundColor = 0xffffffff;
			textColor = 0xff3e6ac5;
			layoutBackgroundRes = R.drawable.stock_cost_nolimit_layout_bg_white;
			textBackgroundRes = R.drawable.stock_cost_nolimit_text_bg_white;
		} else {
			backgroundColor = 0xff262834;
			textColor = 0xff3a83d7;
			layoutBackgroundRes = R.drawable.stock_cost_nolimit_layout_bg_black;
			textBackgroundRes = R.drawable.stock_cost_nolimit_text_bg_black;
		}
		setBackgroundColor(backgroundColor);
		if (openLayout != null) {
			openLayout.setBackgroundResource(layoutBackgroundRes);
		}
		if (openButton != null) {
			openButton.setBackgroundResource(textBackgroundRes);
			openButton.setTextColor(textColor);
		}
		if (detailsTable != null) {
			detailsTable.applyTheme(skinType);
		}
		if (landDetailsTable != null) {
			landDetailsTable.applyTheme(skinType);
		}
		if (klineDetailsTable != null) {
			klineDetailsTable.applyTheme(skinType);
		}
		if (klineLandDetailsTable != null) {
			klineLandDetailsTable.applyTheme(skinType);
		}
		if (distributionView != null) {
			distributionView.applyTheme(skinType);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the view. Only message 0 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The visible table gets whatever height the distribution view leaves. For
				// example, a view height of 600 with titleHeight 200 gives 200 to the distribution
				// view and 400 to the table. Nothing changes unless both values are positive.
				int h = getHeight() - StockCostView.this.titleHeight;
				if (StockCostView.this.titleHeight > 0 && h > 0) {
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) StockCostView.this.distributionView
							.getLayoutParams();
					// Layout params are reassigned only when the height differs, which avoids
					// requesting a layout pass for a value already in place.
					if (lp.height != StockCostView.this.titleHeight) {
						lp.height = StockCostView.this.titleHeight;
						StockCostView.this.distributionView.setLayoutParams(lp);
					}
					// Only the table that is currently shown for the chart type is resized: the
					// landscape one if visible, otherwise the portrait one.
					if (StockCostView.this.chartType == ChartTab.MIN_CHART) {
						if (StockCostView.this.landDetailsTable.getVisibility() == View.VISIBLE) {
							lp = (LinearLayout.LayoutParams) StockCostView.this.landDetailsTable.getLayoutParams();
							if (lp.height != h) {
								lp.height = h;
								StockCostView.this.landDetailsTable.setLayoutParams(lp);
							}
						} else {
							lp = (LinearLayout.LayoutParams) StockCostView.this.detailsTable.getLayoutParams();
							if (lp.height != h) {
								lp.height = h;
								StockCostView.this.detailsTable.setLayoutParams(lp);
							}
						}
					} else {
						if (StockCostView.this.klineLandDetailsTable.getVisibility() == View.VISIBLE) {
							lp = (LinearLayout.LayoutParams) StockCostView.this.klineLandDetailsTable.getLayoutParams();
							if (lp.height != h) {
								lp.height = h;
								StockCostView.this.klineLandDetailsTable.setLayoutParams(lp);
							}
						} else {
							lp = (LinearLayout.LayoutParams) StockCostView.this.klineDetailsTable.getLayoutParams();
							if (lp.height != h) {
								lp.height = h;
								StockCostView.this.klineDetailsTable.setLayoutParams(lp);
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Removing the pending message before posting a new one 100 ms later merges rapid calls into
	 * one resize that uses the last height.
	 */
	public final void scheduleTitleHeight(int h) {
		titleHeight = h;
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 100);
	}

	public void setVisibility(int visibility) {
		// The overlay is updated only when the view becomes visible. It shows only for the minute
		// chart with a container set and no cost permission. Hiding the view leaves the overlay
		// state unchanged.
		if (visibility == View.VISIBLE) {
			if (chartContainer != null && chartType == ChartTab.MIN_CHART
					&& !AppSettings.getInstance().hasCostPermission()) {
				openLayout.setVisibility(View.VISIBLE);
			} else {
				openLayout.setVisibility(View.GONE);
			}
		}
		super.setVisibility(visibility);
	}
}

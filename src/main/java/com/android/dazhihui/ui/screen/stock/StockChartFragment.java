package com.android.dazhihui.ui.screen.stock;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.AppSettings;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.view.minchart.MinChartHandler;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;
import com.android.dazhihui.ui.widget.StockBottomFastWidget;
import com.android.dazhihui.ui.widget.StockLandTitle;
import com.android.dazhihui.ui.widget.StockLandView;
import com.android.dazhihui.ui.widget.stockchart.FiveDayChartContainer;
import com.android.dazhihui.ui.widget.stockchart.KChartContainer;
import com.android.dazhihui.ui.widget.stockchart.KChartDetailView;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.ui.widget.stockchart.StockCostDistributionView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

/**
 * The chart page of one stock inside the chart screen: its name and latest price over the tabs of
 * the minute chart (with the five-level queue) and the day K-line chart. The stock's static data
 * (2939) comes first; then its minute chart and dynamic data (2942 and 2940) are polled while the
 * page shows, and the bars (2944) of the K-line chart's period (day, week, month or minutes) are asked for when
 * the K-line tab first shows or its period changes, the last five days'
 * minutes (2945) each time the five-day tab shows. A horizontal swipe over the page shows the next
 * (leftward) or previous (rightward) stock of the list it was opened with; the charts hold their
 * touch (touchingChart, requestDisallowInterceptTouchEvent) so a swipe over their crosshair or bars
 * does not page. In portrait the bottom bar (StockBottomFastWidget) is under the charts: trade,
 * self-stock, warning, refresh, share and the more menu.
 */
public class StockChartFragment extends BaseFragment implements MinChartHandler.MinChartListener {
	/** The kind of chart page a stock gets: index-like ones (type 0) are OTHERS. */
	public enum StockChartType {
		STOCK, STOCK_HK, STOCKH, OTHERS;

		public static StockChartType of(StockVo stockVo) {
			return stockVo != null && stockVo.getType() == 0 ? OTHERS : STOCK;
		}
	}

	/** Bars asked for at a time (and added each time the chart is moved past the oldest). */
	private static final int K_COUNT = 150;
	/** The minute periods that the landscape bar's 分钟 offers, for the periods 1 to 5 (KChartContainer). */
	private static final String[] MINUTE_PERIOD_NAMES = {"1分", "5分", "15分", "30分", "60分"};

	public volatile boolean touchingChart;
	public StockVo stockVo;
	/** The stocks the page swipes through ("stock_list", else AppState's), stockIndex the one shown. */
	private java.util.List<StockVo> stocks = new java.util.ArrayList<>();
	private int stockIndex;
	/** Where the finger went down on the page, and whether a chart took the touch. */
	private float downX;
	private float downY;
	private boolean chartHeld;
	public StockChartContainer chartContainer;
	public LookFace lookFace;
	/** The menu popped up from the page (its items and outside taps dismiss it). */
	public PopupWindow popupWindow;
	/** The bar under the charts in landscape (分时, 五日, 日K ... and 加自选), in place of the tabs. */
	public StockLandView stockLandView;
	/** The title over the charts in landscape (name, price and the day's or the crosshair bar's values). */
	public StockLandTitle stockLandTitle;
	/** The bar under the charts in portrait. */
	public StockBottomFastWidget bottomWidget;
	private FrameLayout header;
	private LinearLayout tabs;
	private TextView nameView;
	private TextView priceView;
	private TextView infoView;
	/** The values of the K-line bar under the crosshair, over the price lines while it is on. */
	private KChartDetailView kChartDetailView;
	private TextView minTab;
	private TextView kTab;
	private MinChartHandler minChartHandler;
	private PacketRequest staticRequest;
	private PacketRequest kRequest;
	/**
	 * The last five days' minutes, in the form that this page and the quote stand-in share: code and
	 * the number of days.
	 */
	private PacketRequest fiveDayRequest;
	/** Bars asked for by the last 2944 request. */
	private int kRequestedCount;
	/** The server had no more (older) bars than the last request got. */
	private boolean kDataComplete;
	/** The cost distribution (筹码) beside the K-line chart, which the landscape bar's 筹码 opens and closes. */
	private StockCostDistributionView costView;
	private PacketRequest costRequest;

	/**
	 * Whether the after-hours points of the minute chart show the volume traded so far rather
	 * than each point's own: so for the fixed-price session of ChiNext (extended status bit 3).
	 */
	public static boolean showsTotalVolume(com.android.dazhihui.ui.model.stock.StockVo stockVo) {
		return com.android.dazhihui.util.Functions.isAfterHoursStatus(stockVo.getStockExtendedStatus());
	}

	/** The stock the screen was opened with ("stock_vo") and the list it pages through. */
	public void applyExtras(Bundle extras) {
		if (extras != null && extras.getParcelable("stock_vo") != null) {
			this.stockVo = extras.getParcelable("stock_vo");
			java.util.ArrayList<StockVo> list = extras.getParcelableArrayList("stock_list");
			stocks = list != null ? list : AppState.getInstance().stockList;
			stockIndex = list != null ? extras.getInt("stock_index") : AppState.getInstance().stockIndex;
		}
	}

	/** Shows the list's stock step places on (none past the list's ends), asked anew as applyNewExtras does. */
	private void showListStock(int step) {
		if (stockIndex + step >= 0 && stockIndex + step < stocks.size()) {
			stockIndex += step;
			stockVo = stocks.get(stockIndex);
			showStock();
		}
	}

	/** The screen was opened again with another stock: its charts replace the shown ones. */
	public void applyNewExtras(Bundle extras) {
		applyExtras(extras);
		if (chartContainer != null) {
			showStock();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		lookFace = AppConfig2.getInstance().lookFace;
		boolean black = lookFace != LookFace.WHITE;
		int textColor = black ? 0xffdddddd : 0xff333333;
		LinearLayout page = new LinearLayout(getActivity()) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				chartHeld |= disallow;
				super.requestDisallowInterceptTouchEvent(disallow);
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				float dx = event.getX() - downX;
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
					chartHeld = false;
				}
				boolean swipe = event.getActionMasked() == MotionEvent.ACTION_UP && !chartHeld && !touchingChart
						&& Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > 2 * Math.abs(event.getY() - downY);
				// A swipe, not a tap: the view under the finger lets it go.
				event.setAction(swipe ? MotionEvent.ACTION_CANCEL : event.getAction());
				boolean handled = super.dispatchTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
				if (swipe) {
					event.setAction(MotionEvent.ACTION_UP);
					showListStock(dx < 0 ? 1 : -1);
				}
				return handled;
			}
		};
		page.setOrientation(LinearLayout.VERTICAL);
		page.setBackgroundColor(black ? 0xff1a1c22 : Color.WHITE);
		nameView = newText(18, textColor);
		page.addView(nameView);
		header = new FrameLayout(getActivity());
		header.setMinimumHeight(getResources().getDimensionPixelSize(com.android.dazhihui.R.dimen.dip60));
		LinearLayout priceLines = new LinearLayout(getActivity());
		priceLines.setOrientation(LinearLayout.VERTICAL);
		priceView = newText(16, textColor);
		priceLines.addView(priceView);
		infoView = newText(12, textColor);
		priceLines.addView(infoView);
		header.addView(priceLines);
		kChartDetailView = new KChartDetailView(getActivity());
		kChartDetailView.setBackgroundColor(black ? 0xff1a1c22 : Color.WHITE);
		kChartDetailView.setVisibility(View.GONE);
		header.addView(kChartDetailView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.android.dazhihui.R.dimen.dip60)));
		page.addView(header);
		stockLandTitle = new StockLandTitle(getActivity());
		page.addView(stockLandTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.android.dazhihui.R.dimen.dip60)));
		tabs = new LinearLayout(getActivity());
		minTab = newText(14, textColor);
		minTab.setText("分时");
		kTab = newText(14, textColor);
		kTab.setText("日K");
		tabs.addView(minTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		tabs.addView(kTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		minTab.setOnClickListener(v -> switchChart(StockChartContainer.ChartTab.MIN_CHART));
		kTab.setOnClickListener(v -> switchChart(StockChartContainer.ChartTab.KLINE_CHART));
		page.addView(tabs);
		// The charts with the five-level queue beside them (shown with the minute chart).
		LinearLayout chartRow = new LinearLayout(getActivity());
		chartContainer = new StockChartContainer(getActivity());
		chartContainer.setHolder(this);
		stockLandTitle.setHolder(chartContainer);
		kChartDetailView.setHolder(chartContainer);
		chartRow.addView(chartContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 7.0f));
		MinChartDetailSwitchView detailSwitchView = new MinChartDetailSwitchView(getActivity());
		chartContainer.getMinChartContainer().setDetailSwitchView(detailSwitchView);
		chartRow.addView(detailSwitchView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
		addCostView(chartRow);
		page.addView(chartRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		bottomWidget = new StockBottomFastWidget(getActivity());
		bottomWidget.themeMode = lookFace;
		bottomWidget.applyTheme();
		bottomWidget.setRefreshListener(this::showStock);
		bottomWidget.setChangeFaceListener(this::setLookFace);
		// A tapped level fills the price of the bar's order form while the form is open.
		bottomWidget.setTradeViewShowState(shown -> detailSwitchView.setOnSwitchListener(shown ? bottomWidget : null));
		page.addView(bottomWidget);
		stockLandView = new StockLandView(getActivity());
		stockLandView.setHolder(this);
		stockLandView.setOnChildListener(this::onLandTabSelected);
		page.addView(stockLandView);
		minChartHandler = new MinChartHandler(this);
		updateTabs();
		showOrientation(getResources().getConfiguration().orientation);
		return page;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (stockLandView != null) {
			showOrientation(newConfig.orientation);
		}
	}

	/**
	 * In landscape the title stands in for the name and price lines, the bar under the charts for
	 * the tabs (its tab on the shown chart).
	 */
	private void showOrientation(int orientation) {
		boolean land = orientation == Configuration.ORIENTATION_LANDSCAPE;
		stockLandView.setVisibility(land ? View.VISIBLE : View.GONE);
		bottomWidget.setVisibility(land ? View.GONE : View.VISIBLE);
		stockLandTitle.setVisibility(land ? View.VISIBLE : View.GONE);
		tabs.setVisibility(land ? View.GONE : View.VISIBLE);
		nameView.setVisibility(land ? View.GONE : View.VISIBLE);
		header.setVisibility(land ? View.GONE : View.VISIBLE);
		StockChartContainer.ChartTab tab = chartContainer.getSwitchType();
		int period = chartContainer.getKChartContainer().getKLinePeriodValue();
		if (land) {
			int kIndex = period == KChartContainer.PERIOD_WEEK ? 3 : period == KChartContainer.PERIOD_MONTH ? 4 : period < KChartContainer.PERIOD_DAY ? 5 : 2;
			stockLandView.setSelected(tab == StockChartContainer.ChartTab.KLINE_CHART ? kIndex : tab == StockChartContainer.ChartTab.FIVE_DAY ? 1 : 0);
			if (tab == StockChartContainer.ChartTab.KLINE_CHART && kIndex == 5) {
				stockLandView.setViewText(MINUTE_PERIOD_NAMES[period - 1]);
			}
			stockLandView.refreshSelfStockButton();
		} else if (period != KChartContainer.PERIOD_DAY) {
			// The portrait tab is 日K: the day bars come back.
			setKLinePeriod(KChartContainer.PERIOD_DAY);
			chartContainer.refreshTab();
		}
		showCostView();
	}

	/** A tab of the landscape bar (分时 and 五日 call the page's tab methods themselves). */
	private void onLandTabSelected(int index) {
		if (index == 2) {
			showKLine(KChartContainer.PERIOD_DAY);
		} else if (index == 3) {
			showKLine(KChartContainer.PERIOD_WEEK);
		} else if (index == 4) {
			showKLine(KChartContainer.PERIOD_MONTH);
		} else if (index == 5) {
			showMinutePeriods();
		} else if (index == 7 && stockVo != null) {
			String code = stockVo.getCode();
			if (AppConfig.isSelfGrouping()) {
				SelfGroupManager groups = SelfGroupManager.InstanceHolder.getInstance();
				if (groups.containsStock(code)) {
					groups.removeStock(code);
				} else {
					groups.addStock(code, stockVo.getName());
				}
			} else if (SelfSelectedStockManager.getInstance().exitSelfStock(code)) {
				SelfSelectedStockManager.getInstance().removeSelfStock(code);
			} else {
				SelfSelectedStockManager.getInstance().addSelfStock(code, stockVo.getName());
			}
			stockLandView.refreshSelfStockButton();
		} else if (index == 6) {
			AppSettings.getInstance().setChengbenSwitch(!AppSettings.getInstance().chengbenSwitch);
			showCostView();
		}
	}

	/** The K-line chart in a period (KChartContainer's): bars of another period than the shown are asked for. */
	private void showKLine(int period) {
		setKLinePeriod(period);
		switchChart(StockChartContainer.ChartTab.KLINE_CHART);
	}

	private void setKLinePeriod(int period) {
		KChartContainer kChart = chartContainer.getKChartContainer();
		if (kChart.getKLinePeriodValue() != period) {
			kChart.setKLinePeriod(period);
			kChart.resetMoveState();
			kDataComplete = false;
			if (stockVo != null) {
				stockVo.setKData(null);
			}
		}
	}

	/**
	 * The minute periods pop up over the bar's 分钟; the one picked shows its bars, its name on 分钟.
	 */
	private void showMinutePeriods() {
		boolean black = lookFace != LookFace.WHITE;
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundResource(black ? com.android.dazhihui.R.drawable.stock_chart_popuwindow_bg
				: com.android.dazhihui.R.drawable.stock_chart_popuwindow_white_bg);
		for (int i = 0; i < MINUTE_PERIOD_NAMES.length; i++) {
			TextView item = newText(15, black ? 0xffb4bdce : 0xff222222);
			item.setGravity(Gravity.CENTER);
			item.setText(MINUTE_PERIOD_NAMES[i]);
			int period = i + 1;
			item.setOnClickListener(v -> {
				popupWindow.dismiss();
				showKLine(period);
				stockLandView.setSelected(5);
				stockLandView.setViewText(MINUTE_PERIOD_NAMES[period - 1]);
			});
			list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.android.dazhihui.R.dimen.dip35)));
		}
		View anchor = stockLandView.fenzhongLayout;
		list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWindow = new PopupWindow(list, Math.max(anchor.getWidth(), list.getMeasuredWidth()), list.getMeasuredHeight(), true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new StockChartPopupDismissListener(this));
		popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight() - list.getMeasuredHeight());
	}

	/**
	 * The cost distribution stands right of the K-line chart, as high as its price area (its title
	 * strip, the report link, over the averages' strip), so its price levels meet the bars' prices.
	 */
	private void addCostView(LinearLayout chartRow) {
		costView = new StockCostDistributionView(getActivity());
		costView.setContainer(chartContainer, StockChartContainer.ChartTab.KLINE_CHART);
		costView.setTitleHeight(getResources().getDimensionPixelSize(com.android.dazhihui.R.dimen.dip20));
		costView.setVisibility(View.GONE);
		chartRow.addView(costView, new LinearLayout.LayoutParams(0, 0, 3.0f));
		KChartContainer kChart = chartContainer.getKChartContainer();
		kChart.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			ViewGroup.LayoutParams params = costView.getLayoutParams();
			if (params.height != kChart.getKLineViewHeight()) {
				params.height = kChart.getKLineViewHeight();
				costView.post(costView::requestLayout);
			}
		});
		// Moved or zoomed bars change the prices on screen: the distribution is drawn again.
		kChart.getKlineView().setOnTouchListener((v, event) -> {
			costView.postInvalidate();
			return false;
		});
	}

	/**
	 * The cost distribution shows in landscape on the K-line chart while the 筹码 switch is on, for the
	 * stocks whose bar offers it (the cross beside 筹码 tells it is on); its days are asked for once.
	 */
	private void showCostView() {
		boolean on = AppSettings.getInstance().chengbenSwitch;
		boolean show = on && stockLandView.getVisibility() == View.VISIBLE && stockVo != null
				&& chartContainer.getSwitchType() == StockChartContainer.ChartTab.KLINE_CHART
				&& Functions.isSupportedStockType(stockVo.getType(), stockVo.getMarketType());
		stockLandView.closeImage.setVisibility(on ? View.VISIBLE : View.GONE);
		costView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show && stockVo.getKChart3010List().isEmpty()) {
			PacketWriter writer = new PacketWriter(3010);
			writer.writeString(stockVo.getCode());
			writer.writeShort(K_COUNT);
			costRequest = new PacketRequest(writer);
			registRequestListener(costRequest);
			sendRequest(costRequest);
		}
	}

	/** Before the minute chart shows: the K-line crosshair goes off. */
	public void prepareMinuteTab() {
		chartContainer.getKChartContainer().resetMoveState();
	}

	public void showMinuteTab() {
		switchChart(StockChartContainer.ChartTab.MIN_CHART);
	}

	/** Before the five-day chart shows: the crosshairs of the other charts go off. */
	public void prepareFiveDayTab() {
		prepareMinuteTab();
		chartContainer.getMinChartContainer().setMoveViewVisibility(View.GONE);
	}

	/** The five-day chart's crosshair goes off. */
	public void resetFiveDayTab() {
		chartContainer.getFiveDayChartContainer().setMoveViewVisibility(View.GONE);
	}

	/** The stock's five-day minutes shown before are dropped. */
	public void clearFiveDayTab() {
		if (stockVo != null) {
			stockVo.setFiveDayDatas(new StockVo.FiveDayData[5]);
		}
	}

	/** The five-day chart draws the stock's five days (dates, header and volume row) again. */
	public void updateFiveDayTab() {
		FiveDayChartContainer fiveDay = chartContainer.getFiveDayChartContainer();
		fiveDay.refresh();
		fiveDay.updateTitleVisibility();
	}

	public void showFiveDayTab() {
		switchChart(StockChartContainer.ChartTab.FIVE_DAY);
		requestFiveDayData();
	}

	/** Asks for the stock's last five days of minutes (2945). */
	private void requestFiveDayData() {
		if (stockVo == null) {
			return;
		}
		PacketWriter writer = new PacketWriter(2945);
		writer.writeString(stockVo.getCode());
		writer.writeByte(stockVo.getFiveDayDatas().length);
		fiveDayRequest = new PacketRequest(writer);
		registRequestListener(fiveDayRequest);
		sendRequest(fiveDayRequest);
	}

	/** A chart's crosshair went on or off: the values over the price lines follow it. */
	public void onCursorModeChanged() {
		updateKChartInfo();
	}

	private TextView newText(int sp, int color) {
		TextView text = new TextView(getActivity());
		text.setTextSize(sp);
		text.setTextColor(color);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(16, 6, 16, 6);
		return text;
	}

	@Override
	public void onResume() {
		super.onResume();
		showStock();
		bottomWidget.onPageShow();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (minChartHandler != null) {
			minChartHandler.stop();
		}
		bottomWidget.onPageHide();
	}

	/** The look face was changed (换肤): the page is made again in its colours. */
	public void setLookFace(LookFace face) {
		lookFace = face;
		if (isAdded()) {
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	/** Shows the chart of a tab (the minute chart or the K-line chart). */
	public void switchChart(StockChartContainer.ChartTab tab) {
		chartContainer.switchTo(tab);
		updateTabs();
		updateKChartInfo();
		showCostView();
	}

	private void updateTabs() {
		int selected = lookFace == LookFace.WHITE ? 0xff3377dd : 0xffffc600;
		int normal = lookFace == LookFace.WHITE ? 0xff333333 : 0xffdddddd;
		minTab.setTextColor(chartContainer.getSwitchType() == StockChartContainer.ChartTab.MIN_CHART ? selected : normal);
		kTab.setTextColor(chartContainer.getSwitchType() == StockChartContainer.ChartTab.KLINE_CHART ? selected : normal);
	}

	/** Shows the stock and asks for its static data; its charts follow from there. */
	private void showStock() {
		if (stockVo == null) {
			return;
		}
		minChartHandler.stop();
		kRequest = null;
		fiveDayRequest = null;
		chartContainer.setStockVo(stockVo);
		bottomWidget.setStockVo(stockVo);
		updateTitle();
		PacketWriter writer = new PacketWriter(2939);
		writer.writeString(stockVo.getCode());
		staticRequest = new PacketRequest(writer);
		registRequestListener(staticRequest);
		sendRequest(staticRequest);
	}

	/** Asks for the stock's newest bars of the K-line chart's period (K_COUNT of them). */
	public void requestKData() {
		requestKData(K_COUNT);
	}

	/**
	 * The chart was moved past its oldest bar: asks for K_COUNT bars more than it holds, unless the
	 * server had no older ones. Returns whether they were asked for.
	 */
	public boolean requestMoreKData() {
		if (kDataComplete || stockVo == null || stockVo.getKData() == null) {
			return false;
		}
		requestKData(stockVo.getKData().length + K_COUNT);
		return true;
	}

	private void requestKData(int count) {
		if (stockVo == null) {
			return;
		}
		PacketWriter writer = new PacketWriter(2944);
		writer.writeString(stockVo.getCode());
		writer.writeByte(chartContainer.getKChartContainer().getKLinePeriodValue());
		writer.writeInt(0);
		writer.writeShort(count);
		kRequestedCount = count;
		kRequest = new PacketRequest(writer);
		registRequestListener(kRequest);
		sendRequest(kRequest);
	}

	@Override
	public void handleResponse(RequestHandle handle, Response response) {
		if (!(response instanceof ResponsePacket) || stockVo == null) {
			return;
		}
		ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
		if (body == null || body.data == null || body.data.length == 0) {
			return;
		}
		if (body.funcId == 2939 && handle == staticRequest) {
			PacketReader reader = new PacketReader(body.data);
			String code = reader.readString();
			if (!code.equals(stockVo.getCode())) {
				reader.close();
				return;
			}
			String name = reader.readString();
			// The rest as the stock keeps it (mData2939, whose float shares the landscape title's 换手 reads): type,
			// decimals, unit, previous close, limit up, limit down, float and total shares.
			int[] data = {reader.readByte(), reader.readByte(), reader.readShort(), reader.readInt(), reader.readInt(),
					reader.readInt(), reader.readInt(), reader.readInt()};
			reader.close();
			stockVo.setmData2939(data);
			stockVo.setType(data[0]);
			stockVo.setmDecimalLen(data[1]);
			stockVo.setCp(data[3]);
			stockVo.setZtTradeValue(data[4]);
			stockVo.setDtTradeValue(data[5]);
			if (name != null && name.length() > 0) {
				stockVo.setStockName(name);
			}
			updateTitle();
			bottomWidget.updateButtons();
			minChartHandler.start(stockVo);
			if (chartContainer.getSwitchType() == StockChartContainer.ChartTab.KLINE_CHART) {
				requestKData();
			}
			if (chartContainer.getSwitchType() == StockChartContainer.ChartTab.FIVE_DAY) {
				requestFiveDayData();
			}
		} else if (body.funcId == 2944 && handle == kRequest) {
			readKData(body.data);
		} else if (body.funcId == 2945 && handle == fiveDayRequest) {
			readFiveDayData(body.data);
		} else if (body.funcId == 3010 && handle == costRequest) {
			readCostData(body.data);
		}
	}

	/**
	 * The five days, oldest first (the last of them in the chart's last column): the count, then per day
	 * its date, previous close, points and per minute its time, price, average and volume. The chart's
	 * prices lie evenly around the close before the first day, and its volume bars up to the highest.
	 */
	private void readFiveDayData(byte[] data) {
		PacketReader reader = new PacketReader(data);
		StockVo.FiveDayData[] days = new StockVo.FiveDayData[stockVo.getFiveDayDatas().length];
		int count = Math.min(reader.readByte(), days.length);
		for (int d = days.length - count; d < days.length; d++) {
			StockVo.FiveDayData day = new StockVo.FiveDayData();
			day.dateTime = reader.readInt();
			day.closePrice = reader.readInt();
			day.minLen = reader.readUnsignedShort();
			day.mMinData = new int[day.minLen][4];
			for (int[] minute : day.mMinData) {
				for (int k = 0; k < 4; k++) {
					minute[k] = reader.readInt();
				}
			}
			days[d] = day;
		}
		reader.close();
		int cp = count > 0 ? days[days.length - count].closePrice : stockVo.getCp();
		int range = 2;
		int maxVol = 0;
		for (StockVo.FiveDayData day : days) {
			for (int i = 0; day != null && i < day.minLen; i++) {
				range = Math.max(range, Math.max(Math.abs(day.mMinData[i][1] - cp), Math.abs(day.mMinData[i][2] - cp)));
				maxVol = Math.max(maxVol, day.mMinData[i][3]);
			}
		}
		stockVo.setFiveCp(cp);
		stockVo.setFiveDayDatas(days);
		FiveDayChartContainer fiveDay = chartContainer.getFiveDayChartContainer();
		fiveDay.fiveDayChartMaxShowPrice = cp + range;
		fiveDay.fiveDayChartMinShowPrice = cp - range;
		fiveDay.fiveDayMaxVol = maxVol;
		updateFiveDayTab();
	}

	/**
	 * Bars: date (a minute period's MMddHHmm), open, high, low, close, volume and amount (both compact) each, and with flag 1
	 * one more value (kept in column 7, the open interest that KChartDetailView shows).
	 */
	private void readKData(byte[] data) {
		PacketReader reader = new PacketReader(data);
		int flag = reader.readByte();
		int count = reader.readUnsignedShort();
		int[][] kData = new int[count][8];
		long[] volumes = new long[count];
		long[] amounts = new long[count];
		for (int i = 0; i < count; i++) {
			for (int k = 0; k < 5; k++) {
				kData[i][k] = reader.readInt();
			}
			volumes[i] = PriceFormatter.decodeVolume(reader.readInt());
			amounts[i] = PriceFormatter.decodeAmount(reader.readInt());
			if (flag == 1) {
				kData[i][7] = reader.readInt();
			}
		}
		reader.close();
		int[][] old = stockVo.getKData();
		KChartContainer kChart = chartContainer.getKChartContainer();
		// Older bars added in front keep the bars on screen where they were.
		if (old != null && kChart.moreDataRequested) {
			stockVo.setKLineOffset(stockVo.getKLineOffset() + Math.max(0, count - old.length));
		}
		kDataComplete = count < kRequestedCount;
		stockVo.setKData(kData);
		stockVo.setKVolData(volumes);
		stockVo.setKAmountData(amounts);
		kChart.onKDataChanged();
		updateKChartInfo();
	}

	/**
	 * The cost distribution after each day (3010, the form the quote stand-in states): code, rows, and
	 * per day its date, decimals, the percent of chips below its close, the average cost, the big
	 * holders' average cost, the 90% and 70% ranges, then its price levels (price, chips, big holders' chips).
	 */
	private void readCostData(byte[] data) {
		PacketReader reader = new PacketReader(data);
		if (!stockVo.getCode().equals(reader.readString())) {
			reader.close();
			return;
		}
		java.util.ArrayList<StockVo.Api3010Item> items = stockVo.getKChart3010List();
		items.clear();
		int count = reader.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			StockVo.Api3010Item item = new StockVo.Api3010Item();
			item.time = reader.readInt();
			item.delen = reader.readByte();
			item.profit_rate = reader.readByte();
			item.averageCost = reader.readString();
			item.bigAverageCost = reader.readString();
			item.nineLowLimite = reader.readString();
			item.nineUpLimite = reader.readString();
			item.senvenLowLimite = reader.readString();
			item.senvenUpLimite = reader.readString();
			int levels = reader.readUnsignedShort();
			for (int k = 0; k < levels; k++) {
				StockVo.Api3010PriceItem level = new StockVo.Api3010PriceItem();
				level.price = reader.readInt();
				level.vol = reader.readCompactLong();
				level.bigVol = reader.readCompactLong();
				item.priceList.add(level);
			}
			items.add(item);
		}
		reader.close();
		costView.invalidate();
	}

	@Override
	public void onStockUpdated(StockVo stock) {
		if (stock != stockVo || chartContainer == null) {
			return;
		}
		chartContainer.getMinChartContainer().refresh();
		updateTitle();
	}

	private void updateTitle() {
		nameView.setText(stockVo.getName() + "  " + stockVo.getCode());
		int decimals = stockVo.getmDecimalLen();
		int latest = stockVo.getZxj();
		int cp = stockVo.getCp();
		if (latest == 0) {
			priceView.setText("--");
		} else {
			priceView.setText(PriceFormatter.formatPrice(latest, decimals) + "  "
					+ (latest > cp ? "+" : "") + PriceFormatter.formatChange(latest, cp, decimals) + "  " + PriceFormatter.formatPercent(latest, cp));
			int color = PriceFormatter.getColor(latest, cp);
			if (color != PriceFormatter.COLOR_EQUAL_BLACK && color != PriceFormatter.COLOR_EQUAL_WHITE) {
				priceView.setTextColor(color);
			} else {
				priceView.setTextColor(lookFace != LookFace.WHITE ? 0xffdddddd : 0xff333333);
			}
		}
		updateKChartInfo();
	}

	/**
	 * While the K-line crosshair is on, the values of its bar show over the price lines; the line
	 * under the price shows today's open, high and low.
	 */
	public void updateKChartInfo() {
		if (infoView == null || stockVo == null) {
			return;
		}
		stockLandTitle.postInvalidate();
		if (costView != null) {
			costView.postInvalidate();
		}
		int decimals = stockVo.getmDecimalLen();
		KChartContainer kChart = chartContainer.getKChartContainer();
		if (chartContainer.getSwitchType() == StockChartContainer.ChartTab.KLINE_CHART && kChart.isCursorVisible()
				&& stockVo.getKData() != null) {
			kChartDetailView.setVisibility(View.VISIBLE);
			kChartDetailView.refresh();
		} else {
			kChartDetailView.setVisibility(View.GONE);
		}
		if (stockVo.getZxj() != 0) {
			infoView.setText("开 " + PriceFormatter.formatPrice(stockVo.getmOp(), decimals) + "  高 "
					+ PriceFormatter.formatPrice(stockVo.getmUp(), decimals) + "  低 " + PriceFormatter.formatPrice(stockVo.getmDp(), decimals));
		} else {
			infoView.setText("");
		}
	}
}

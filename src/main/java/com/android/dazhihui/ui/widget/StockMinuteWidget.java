/*
 * Shows one stock as a compact card: a header with name, code, latest price and change, plus
 * either an intraday minute chart or a K-line chart. Once start() and startRefresh() are called,
 * requestData polls through refreshHandler and sends a 2942 minute request or a 2944 K-line
 * request, chosen by setMinuteMode. Separately, requestStockInfo sends a 2955 quote request that
 * it hands to the adapter as an auto request with a 4000 ms period. All replies land in
 * handleResponse, which checks each one against the current stockCode, decodes it and pushes
 * arrays into MinutePriceWidgetView or KChartLineWidgetView. Minute data arrives in pages that are
 * merged into dataRows, with receivedCount telling the server where to resume; closePrice, taken
 * from the 2955 reply, anchors gap filling, the chart's symmetric range and the header text.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.ChartConstants;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.Vector;

/**
 * Minute stock widget
 */
public class StockMinuteWidget extends RelativeLayout implements
		ResponseListener, IRequestAdapterListener {

	/**
	 * Mode constants 1 to 4; getModes hands out a clone, so callers cannot alter the shared MODES
	 * array.
	 */
	static final class DisplayMode {
		protected DisplayMode() {
		}

		public static final int MODE_ONE = 1;
		public static final int MODE_TWO = 2;

		public static final int MODE_THREE = 3;
		public static final int MODE_FOUR = 4;

		private static final int[] MODES = { MODE_ONE, MODE_TWO, MODE_THREE, MODE_FOUR };

		public static int[] getModes() {
			return MODES.clone();
		}
	}
	
	/**
	 * Quote fields filled from a 2955 reply; prices are raw integers scaled by decimalLength.
	 * volume holds the 2955 zshou value, which the widget also uses as closePrice, the reference
	 * for change and percent.
	 */
	public final class StockStruct {

		public String code;
		public String name;
		public int type;
		public int amount;
		public int volume;
		public int decimalLength;
		public int latestPrice;
		public int openPrice;
		public int highPrice;
		public int lowPrice;
	}
	
	private KChartLineWidgetView klineView;
	public MinutePriceWidgetView minutePriceView;

	private Context context;
	private PacketRequest stock2942Request;
	private PacketRequest stock2955Request;
	private PacketRequest stock2944Request;
	
	/**
	 * Start index of the last accepted 2942 page; it is written into the next 2942 request and
	 * compared with totalPoints to choose a 5 s or 15 s poll.
	 */
	private int receivedCount;
	private int dataTimes[];
	private int averageData[]; // （ZXJ*cjl累积）/cjl合计
	private int data[]; // 分时现价
	private int dataCj[]; // 实时交易数据
	private int tradeData[]; // 实时交易数据
	/**
	 * Merged minute rows, each [time, price, average, value] plus a fifth detail column when the
	 * reply's detail flag is 1; sized to totalPoints by setDataLen and null until the first page
	 * arrives.
	 */
	private int dataRows[][];
	/**
	 * Row where the latest page was spliced into dataRows.
	 */
	private int matchIndex;
	/**
	 * Number of filled rows in dataRows and in the per-point arrays passed to the chart.
	 */
	private int pointCount;

	/**
	 * Per-point copy of the third int of each 2942 row, indexed like dataRows; differences of
	 * neighbours give tradeData.
	 */
	private int closePrices[]; // 用于实时计算tradedata

	public int stockType = 1;
	private View rootView;
	private LinearLayout headerLayout;
	public TextView nameView;
	public TextView codeView;
	public TextView latestPriceView;
	public TextView changeView;
	public TextView changePercentView;

	private String priceText = "";
	private String changeText = "";
	private String changePercentText = "";
	
	/**
	 * requestStockInfo needs exactly one entry here; stockCode drives the 2942 and 2944 requests
	 * and the matching of their replies.
	 */
	public Vector<String> stockCodes = new Vector<String>();
	public String stockCode = null;
	public StockStruct stockStruct = new StockStruct();

	/**
	 * Default of 240 minutes plus the opening point; fillTotalPoint replaces it from the first
	 * page's trading-time groups.
	 */
	private int totalPoints = 241; // 分钟总点数
	/**
	 * Running extremes for the minute chart; only clearData resets them, so between resets
	 * getMaxAndMinValue can only widen the range.
	 */
	private int maxValue = Integer.MIN_VALUE;
	private int minValue = Integer.MAX_VALUE;
	/**
	 * -1 means no 2955 quote has arrived yet; updateHeader and getMaxAndMinValue do nothing
	 * visible until it is set.
	 */
	private int closePrice = -1;
	private int decLen = 2;
	
	/**
	 * Chooses the 2942 minute branch or the 2944 K-line branch in requestData; period is written
	 * into the 2944 request.
	 */
	private boolean minuteMode = false;
	private int period = ChartConstants.ChartPeriod.PERIOD_DAY.value;

	/**
	 * Polling runs only while this is true; startRefresh sets it and stop clears it.
	 */
	boolean active;
	private NetworkManager.RefreshListener refreshListener;

	/**
	 * Every message re-enters requestData, which posts message 0 again, so this forms the polling
	 * loop; removeMessages(0) before each post keeps a single pending tick.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			requestData();
		}

	};
	
	/**
	 * Forwards adapter callbacks to this widget's handlers, so all replies go through
	 * handleResponse.
	 */
	protected RequestAdapter requestAdapter2 = new RequestAdapter() {

		@Override
		public final void handleResponseEx(RequestHandle request,
				Response response) {
			StockMinuteWidget.this.handleResponse(request, response);
		}

		@Override
		public final void netExceptionEx(RequestHandle request, Exception e) {
			StockMinuteWidget.this.netException(request, e);
		}

		@Override
		public final void handleTimeoutEx(RequestHandle request) {
			StockMinuteWidget.this.handleTimeout(request);
		}
	};

	public StockMinuteWidget(Context context) {
		super(context);
		this.initView(context);
	}

	public StockMinuteWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public StockMinuteWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	/**
	 * Does nothing until startRefresh sets active. With an empty stockCode no request is sent, yet
	 * the next tick is still scheduled, so polling picks up once a code is set.
	 */
	private void requestData() {
		if (active) {
			if (minuteMode) {
				if (!TextUtils.isEmpty(stockCode)) {

					// The request carries the code and receivedCount so the server can send rows
					// from that point on; data holds the code so handleResponse can drop replies
					// for an older code.
					PacketWriter[] writers = { new PacketWriter(2942) };
					final PacketWriter writer = writers[0];
					writer.writeString(stockCode);
					writer.writeShort(receivedCount);
					writer.label = "2942-跑马灯-StockMinuteWidget-" + stockCode;
					stock2942Request = new PacketRequest(writers);
					stock2942Request.setMode(PacketRequest.SendMode.FULL);
					stock2942Request.setListener(requestAdapter2);
					stock2942Request.data = stockCode;
					sendRequest(stock2942Request);
				}

				// Poll every 5 s while the day's points are still filling, e.g. receivedCount 120
				// of 241; once receivedCount reaches totalPoints, slow to 15 s.
				if (receivedCount < totalPoints) {
					refreshHandler.removeMessages(0);
					refreshHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					refreshHandler.removeMessages(0);
					refreshHandler.sendEmptyMessageDelayed(0, 15000);
				}
			} else {
				if (!TextUtils.isEmpty(stockCode)) {
					stock2944Request = new PacketRequest();
					stock2944Request.label = "m2944Request";
					// The 2944 packet carries the code, period, an int 0, the number of K rows
					// klineView asks for and a byte 2, in that order.
					PacketWriter writer2944 = new PacketWriter(2944);
					writer2944.writeString(this.stockCode);
					writer2944.writeByte(period);
					writer2944.writeInt(0);
					writer2944.writeShort(klineView.getRequestKDataLen());
					writer2944.writeByte(2);
					stock2944Request.addPacket(writer2944);
					registRequestListener(stock2944Request);
					stock2944Request.data = stockCode;
					sendRequest(stock2944Request);
				}
				// K-line polling follows the app-wide refresh interval from AppState, given in
				// seconds and converted to milliseconds.
				refreshHandler.removeMessages(0);
				refreshHandler.sendEmptyMessageDelayed(
						0,
						AppState.getInstance().getRefreshSeconds() * 1000);
			}

		}
	}

	/**
	 * Binds views from stock_minute_layout; reset must come after the lookups because it touches
	 * klineView and minutePriceView.
	 */
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.stock_minute_layout,
				this);

		rootView = findViewById(R.id.rootView);

		headerLayout = (LinearLayout) findViewById(R.id.header_ll);
		minutePriceView = (MinutePriceWidgetView) findViewById(R.id.minute_price);
		klineView = (KChartLineWidgetView) findViewById(R.id.kline_view);

		nameView = (TextView) this.findViewById(R.id.name);
		codeView = (TextView) this.findViewById(R.id.code);
		latestPriceView = (TextView) this.findViewById(R.id.zxj_tv);
		changeView = (TextView) this.findViewById(R.id.zde_tv);
		changePercentView = (TextView) this.findViewById(R.id.zdf_tv);
		// closePrice is still -1 here, so this only computes the placeholder texts from an empty
		// StockStruct.
		updateHeader();
		reset();

		// On a network refresh the quote is requested again; if polling is on, data is cleared and
		// polling restarts from receivedCount 0.
		refreshListener = new NetworkManager.RefreshListener() {
			@Override
			public final void onRefresh() {
				requestStockInfo();
				if (active) {
					StockMinuteWidget.this.reset();
					StockMinuteWidget.this.startRefresh();
				}
			}
		};
	}

	/**
	 * Only switches visibility and stores the mode; the next requestData call picks the matching
	 * request.
	 */
	public final void setMinuteMode(boolean minuteMode,int period) {
		this.minuteMode = minuteMode;
		this.period = period;
		if (minuteMode) {
			minutePriceView.setVisibility(View.VISIBLE);
			klineView.setVisibility(View.GONE);
		}else{
			minutePriceView.setVisibility(View.GONE);
			klineView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Header texts are written and colored only after closePrice is known; before that the views
	 * are left untouched.
	 */
	private void updateHeader() {
		updatePriceTexts();
		if (closePrice != -1) {
			latestPriceView.setText(priceText);
			changeView.setText(changeText);
			changePercentView.setText(changePercentText);
			applyTheme(AppConfig2.getSettings().lookFace);
		}
	}

	/**
	 * Builds the three header strings from latestPrice against volume, and uses fixed placeholders
	 * when both are 0. Long prices lose one decimal: "12345.67" has 8 characters and two
	 * fractional digits, so it becomes "12345.6".
	 */
	private void updatePriceTexts() {
		StockStruct s5 = (StockStruct) this.stockStruct;
		String text = "";
		String text2 = "";
		String text3 = "";
		if (s5.latestPrice == 0 && s5.volume == 0) {
			this.priceText = "0000.00";
			text = "00.00";
			text3 = "0.00%";
			this.changeText = text;
			this.changePercentText = text3;
		} else {
			text = PriceFormatter.formatPrice(s5.latestPrice,
					s5.decimalLength);
			if (text.contains(".") && text.length() >= 8) {
				if (text.split("\\.")[1].length() > 1)
					text = text.substring(0, text.length() - 1);
			}
			this.priceText = text;

			if (s5.latestPrice == 0 && s5.volume == 0) {
				text2 = "00.00";
			} else if (s5.latestPrice > s5.volume) {
				text2 = "+"
						+ PriceFormatter.formatChange(s5.latestPrice,
								s5.volume, s5.decimalLength);
			} else {
				text2 = PriceFormatter.formatChange(s5.latestPrice,
						s5.volume, s5.decimalLength);
			}
			this.changeText = text2;

			if (s5.latestPrice == 0 && s5.volume == 0) {
				text3 = "0.00%";
			} else {
				text3 = PriceFormatter.formatPercent(s5.latestPrice,
						s5.volume);
			}
			this.changePercentText = text3;
		}
	}

	/**
	 * Registers for network refresh and starts the adapter's auto requests; polling itself starts
	 * only with startRefresh.
	 */
	public final void start() {
		requestAdapter2.startAutoRequestPeriod();
		NetworkManager.getInstance().addRefreshListener(refreshListener);
	}

	/**
	 * Clearing active and the pending tick means no scheduled requestData runs after this.
	 */
	public final void stop() {
		NetworkManager.getInstance().removeRefreshListener(refreshListener);
		requestAdapter2.stop();
		active = false;
		refreshHandler.removeMessages(0);
	}

	/**
	 * Removing the pending tick before calling requestData keeps two polling chains from running
	 * side by side.
	 */
	public final void startRefresh() {
		active = true;
		refreshHandler.removeMessages(0);
		requestData();
	}

	/**
	 * Sent only when stockCodes holds exactly one code. The packet carries 106, 0 and the code
	 * list, and is registered, marked as an auto request and sent, with a 4000 ms period set on
	 * the adapter.
	 */
	public final void requestStockInfo() {
		if (this.stockCodes.size() != 1) {
			return;
		}
		PacketWriter writer = new PacketWriter(2955);
		writer.writeShort(106);
		writer.writeShort(0);
		writer.writeStringVector(this.stockCodes);
		writer.label = "2955_106-跑马灯-StockMinuteWidget-" + stockCodes;
		this.stock2955Request = new PacketRequest(writer, PacketRequest.SendMode.FULL);
		registRequestListener(stock2955Request);
		setAutoRequest(stock2955Request);
		sendRequest(stock2955Request);
		/**
		 * 网络实时刷新的时间间隔-单位：毫秒
		 */
		this.requestAdapter2.setAutoRequestPeriod(4000L);
	}

	@Override
	public void registRequestListener(RequestHandle request) {
		requestAdapter2.registRequestListener(request);
	}

	@Override
	public void sendRequest(RequestHandle request) {
		requestAdapter2.sendRequest(request);
	}

	@Override
	public void removeRequest(RequestHandle request) {
		requestAdapter2.removeRequest(request);
	}

	@Override
	public void setAutoRequest(RequestHandle request) {
		requestAdapter2.setAutoRequest(request);
	}

	@Override
	public void setAutoRequestPeriod(long time) {
		requestAdapter2.setAutoRequestPeriod(time);
	}

	@Override
	public void handleTimeout(RequestHandle arg0) {

	}

	@Override
	public void netException(RequestHandle arg0, Exception arg1) {

	}

	/**
	 * Dispatches on funcId; any exception while decoding is printed and the reply is dropped.
	 */
	@Override
	public void handleResponse(RequestHandle request, Response response) {

		// 如果返回为空，则直接退出
		if (null == response) {
			return;
		}

		if (response instanceof ResponsePacket) {
			final ResponsePacket pr = (ResponsePacket) response;
			final ResponsePacket.ResponseBody body = pr.body;
			if (null != body) {
				try {
					final byte[] data = body.data;
					if (data == null) {
						return;
					}
					final PacketReader input = new PacketReader(data);
					if (body.funcId == 2955) {

						// The 2955 header is four unsigned shorts; the third is skipped, and only
						// replies whose fourth field is 1 are decoded.
						final int max = input.readUnsignedShort();
						final int count = input.readUnsignedShort();
						input.readUnsignedShort();
						final int current = input.readUnsignedShort();
						if (1 != current) {
							return;
						}

						// Only the reply to the most recent stored 2955 request is used, so
						// replies to older requests are ignored.
						if (this.stock2955Request == request) {
							Stock2955Vo stock2955 = new Stock2955Vo();
							stock2955.decode(input, max, count);

							this.stockStruct.code = stock2955.code;
							this.stockStruct.name = stock2955.name;
							this.stockStruct.decimalLength = stock2955.decLen;
							this.decLen = this.stockStruct.decimalLength;
							this.stockStruct.type = stock2955.type;
							this.stockType = this.stockStruct.type;

							// closePrice comes from the same value as volume; it is the reference
							// for change, percent and the chart's midline.
							this.stockStruct.volume = stock2955.zshou;
							this.closePrice = this.stockStruct.volume;
							this.stockStruct.openPrice = stock2955.kp;
							this.stockStruct.latestPrice = stock2955.zx;
							this.stockStruct.highPrice = stock2955.zg;
							this.stockStruct.lowPrice = stock2955.zd;
							this.stockStruct.amount = stock2955.cje;

							if (this.nameView != null) {
								this.nameView.setText(this.stockStruct.name);
								this.codeView.setText(Functions
										.formatStockCode(this.stockStruct.code));
							}

							this.minutePriceView.setStockType(stockType);
							updateHeader();
						}

					} else if (body.funcId == 2942) {
						// The code stored on the request must match the current stockCode, so
						// pages for a previously shown code are dropped.
						String key = (String) request.getData();
						if ((key != null) && (key.equals(stockCode))) {
							// needsTotal marks the first page, the only one that carries the
							// trading-time groups.
							final boolean isFirstPage = pr.needsTotal;

							try {
								PacketReader input2 = new PacketReader(data);
								final int detailstag = input2.readByte();// 是否有detail
								input2.readByte();// 小数点位数

								input2.readByte(); // 证券类型
								final int startIndex = input2
										.readUnsignedShort();
								// A page starting at 0 or 1 while more rows are already held means
								// the server restarted the day: all data is cleared and this page
								// is dropped, so the next poll fetches from 0.
								if ((startIndex == 0 || startIndex == 1)
										&& receivedCount > startIndex) {
									// 数据重新从头开始，清空已有数据
									input2.close();
									clearData();
								} else {

									this.receivedCount = startIndex;
									int nRows = input2.readUnsignedShort();

									if (isFirstPage) {
										// 交易时间段分组
										final int nsecond = input2.readByte();
										final int nGroup = input2
												.readUnsignedShort();
										int min = 0;
										// Each group is an hhmm start and end, and its minutes are
										// divided by nsecond. For 0930-1130 and 1300-1500 with
										// nsecond 1 this gives 120 + 120 = 240. A group that ends
										// past midnight, such as 2100 to 0230, takes the else
										// branch: 2*60 + 60 + 150 = 330.
										for (int j = 0; j < nGroup; j++) {
											int stime = input2.readUnsignedShort();
											int eTime = input2.readUnsignedShort();
											int fHour = stime / 100;
											int lHour = eTime / 100;
											int fMin = stime % 100;
											int lMin = eTime % 100;
											if (fHour <= lHour) {
												min += ((lHour - fHour) * 60 + (lMin - fMin))
														/ nsecond;
											} else {
												min += ((23 - fHour) * 60
														+ (60 - fMin) + lHour * 60 + lMin)
														/ nsecond;
											}
										}

										// 修正总点数
										fillTotalPoint(min);

										// fillTotalPoint has just set totalPoints to min + 1, e.g.
										// 241 for 240 minutes; a page with more rows is cut to
										// fit.
										if (nRows > totalPoints) {
											nRows = totalPoints;
										}

										// 重置数组
										if ((dataRows == null)
												|| (dataRows.length != totalPoints)) {
											// Arrays are reallocated only when the point count
											// changes or after clearData, so later pages keep the
											// earlier rows.
											setDataLen(totalPoints);
										}
									}
									// The third int of each row goes to column 3 and the fourth to
									// column 2, so column 1 is price, column 2 average, and column
									// 3 the value also kept in closePrices.
									int[][] text3 = detailstag == 1 ? new int[nRows][5]
											: new int[nRows][4];

									for (int i = 0; i < text3.length; i++) {
										text3[i][0] = input2.readIntLE(); // 时间
										text3[i][1] = input2.readIntLE();
										text3[i][3] = input2.readIntLE();
										text3[i][2] = input2.readIntLE();

										if (detailstag == 1) {
											text3[i][4] = input2.readIntLE();
										}

										try {
											// Later pages write from index pointCount - 1, the
											// last stored point; the merge below places the rows
											// by time.
											if (pointCount == 0)
												closePrices[i] = text3[i][3];
											else
												closePrices[pointCount - 1 + i] = text3[i][3];

										} catch (Exception e) {
											com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
										}
									}

									input2.close();
									int count = text3.length;

									if (null != dataRows) {
										if (count > 0) {
											if (pointCount != 0) {
												// Search backward for the last held row whose time
												// equals the page's first row; the page overwrites
												// from there. With 10 rows where row 9 has that
												// time, a 3-row page gives matchIndex 9 and
												// pointCount 12; with no match the page is appended
												// at pointCount.
												int t = text3[0][0];
												int index = pointCount;
												for (int j = pointCount - 1; j >= 0; j--) {
													if (dataRows[j][0] == t) {
														index = j;
														break;
													}
												}
												matchIndex = index;
												System.arraycopy(text3, 0, dataRows,
														matchIndex, count);
												// fillData runs before pointCount is updated; it
												// scans the whole dataRows array either way.
												fillData();
												pointCount = matchIndex + count;
											} else {
												System.arraycopy(text3, 0, dataRows,
														0, count);
												pointCount = count;
												fillData();
											}
										}

										// Per-point arrays are rebuilt from dataRows; tradeData[0]
										// is that row's own column 3, and each later point is the
										// difference of neighbouring closePrices.
										for (int i = 0; i < pointCount; i++) {
											dataTimes[i] = dataRows[i][0];
											averageData[i] = dataRows[i][2];
											this.data[i] = dataRows[i][1];
											// 计算每个价格的涨跌额
											if (i == 0) {
												tradeData[i] = dataRows[i][3];
											} else {
												tradeData[i] = closePrices[i]
														- closePrices[i - 1];
											}

											if (detailstag == 1)
												dataCj[i] = dataRows[i][4];
										}

										// Range and arrays are all pushed to the view before
										// postInvalidate, so one redraw uses the whole set.
										getMaxAndMinValue();
										minutePriceView.setdecLen(decLen);
										minutePriceView.setDataAverage(averageData);
										minutePriceView.setData(this.data);
										minutePriceView.setDataTimes(dataTimes);
										minutePriceView.setTradeData(tradeData);
										minutePriceView.setDataCj(dataCj);
										minutePriceView.setDetailstag(detailstag);
										minutePriceView.setLength(pointCount);
										minutePriceView.postInvalidate();
										updateHeader();
									}
								}
							} catch (Exception e) {
								com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
							}
						}
					}
					else if (body.funcId == 2944) {
						String key = (String) request.getData();
						if ((key != null) && (key.equals(stockCode))) {
							// 2944 rows are date, open, high, low and close, then two values
							// passed through toLongValue and divided by 10000 and 100, plus an
							// eighth column only when the detail flag is 1.
							PacketReader input2 = new PacketReader(data);
							final int detailstag = input2.readByte();// 是否有detail
							final int nRows = input2.readUnsignedShort();
							if (nRows > 0) {
								int[][] stockData = new int[nRows][8];
								for (int i = 0; i < nRows; i++) {
									stockData[i][0] = input2.readIntLE(); // 日期
									stockData[i][1] = input2.readIntLE(); // 开
									stockData[i][2] = input2.readIntLE(); // 高
									stockData[i][3] = input2.readIntLE(); // 低
									stockData[i][4] = input2.readIntLE(); // 收
									stockData[i][5] = (int) (PriceFormatter.toLongValue(input2.readIntLE()) / 10000L);
									stockData[i][6] = (int) (PriceFormatter.toLongValue(input2.readIntLE()) / 100L);
									if (detailstag == 1) {
										stockData[i][7] = input2.readIntLE();
									}
								}
								input2.close();
								this.klineView.kData = stockData;
								this.klineView.decLen = decLen;
								// 计算各周期均线
								this.klineView.maValues = new long[stockData.length][this.klineView.maPeriods.length];
								// Moving averages of close, stored at ten times the value to keep
								// one decimal. The window sum adds the new close and drops the one
								// a period back; values start at row period - 1. For period 5 and
								// closes 10, 11, 12, 13, 14: 60 * 10 / 5 = 120. Earlier rows stay
								// 0.
								for (int p = 0; p < this.klineView.maPeriods.length; p++) {
									long sum = 0L;
									for (int row = 0; row < stockData.length; row++) {
										sum = (row >= this.klineView.maPeriods[p] ? sum
												- stockData[row - this.klineView.maPeriods[p]][4] : sum)
												+ stockData[row][4];
										if (row >= this.klineView.maPeriods[p] - 1) {
											this.klineView.maValues[row][p] = sum * 10L
													/ Math.min(row + 1, this.klineView.maPeriods[p]);
										}
									}
								}
								// Show the last visibleCount rows; with fewer rows the view starts
								// at row 0.
								this.klineView.startIndex = Math.max(0,
										this.klineView.kData.length - this.klineView.visibleCount);
								this.klineView.maxValue = -2147483648L;
								this.klineView.minValue = 2147483647L;
								if (this.klineView.kData != null) {
									int end = this.klineView.visibleCount + this.klineView.startIndex > this.klineView.kData.length
											? this.klineView.kData.length
											: this.klineView.visibleCount + this.klineView.startIndex;
									// Range over the visible rows from high, low and each average
									// divided by 10, with zero averages skipped for the minimum. A
									// zero high is replaced by the close only after that row's max
									// check.
									for (int row = this.klineView.startIndex; row < end; row++) {
										if (this.klineView.kData[row][2] > this.klineView.maxValue) {
											this.klineView.maxValue = this.klineView.kData[row][2];
										}
										if (this.klineView.kData[row][3] < this.klineView.minValue) {
											this.klineView.minValue = this.klineView.kData[row][3];
										}
										if (this.klineView.kData[row][2] == 0) {
											this.klineView.kData[row][2] = this.klineView.kData[row][4];
										}
										if (this.klineView.maValues != null && row < this.klineView.maValues.length) {
											for (int p = 0; p < this.klineView.maValues[0].length; p++) {
												if (this.klineView.maxValue < this.klineView.maValues[row][p] / 10L) {
													this.klineView.maxValue = this.klineView.maValues[row][p] / 10L;
												}
												if (this.klineView.minValue > this.klineView.maValues[row][p] / 10L
														&& this.klineView.maValues[row][p] != 0L) {
													this.klineView.minValue = this.klineView.maValues[row][p] / 10L;
												}
											}
										}
									}
									// Keeps a span of at least 4, so a flat series of 1000 gives
									// an axis of 996 to 1000.
									if (this.klineView.maxValue - this.klineView.minValue < 4L) {
										this.klineView.minValue = this.klineView.maxValue - 4L;
									}
									// 缩小字号，直到最大值的文字能放下
									this.klineView.textSize = this.klineView.defaultTextSize;
									// Shrink from defaultTextSize one step at a time until the max
									// label fits in leftWidth minus half the padding; the loop
									// ends once the size drops below two thirds of the default, so
									// 30 goes no lower than 19.
									do {
										if (DrawUtils.measureTextWidth(String.valueOf(this.klineView.maxValue),
												this.klineView.textSize) <= this.klineView.leftWidth
												- this.klineView.padding / 2) {
											break;
										}
										this.klineView.textSize--;
									} while (this.klineView.textSize >= this.klineView.defaultTextSize * 2 / 3);
								}
								this.klineView.invalidate();
							}else{
								input2.close();
							}
						}
					}
					// input is read only for 2955 but is closed for every funcId.
					input.close();
				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					return;
				}
			}
		}
	}

	/**
	 * 计算当天最大、最小正负变动范围
	 */

	private void getMaxAndMinValue() {
		// Needs both rows and closePrice; scans price and average over held points, then folds in
		// the quote's high and low.
		if ((null != dataRows) && (closePrice != -1)) {
			for (int i = 0; i < pointCount; i++) {
				if (dataRows[i][1] > maxValue) {
					maxValue = dataRows[i][1];
				}
				if (dataRows[i][1] < minValue) {
					minValue = dataRows[i][1];
				}

				if (dataRows[i][2] > maxValue) {
					maxValue = dataRows[i][2];
				}
				if (dataRows[i][2] < minValue) {
					minValue = dataRows[i][2];
				}
			}

			if (stockStruct != null) {
				maxValue = Math.max(maxValue, stockStruct.highPrice);
				minValue = Math.min(minValue, stockStruct.lowPrice);
			}

			int max = 0;
			/**
			 * 计算正负变动范围窗口
			 */
			if (stockType == 0) {
				// For stockType 0 the half-width is rounded up to the next step of closePrice/200.
				// With closePrice 1000 and a largest move of 37: 37*200/1000 = 7, plus 1 is 8, and
				// 8*1000/200 = 40, giving 960 to 1040.
				max = Math.max(Math.abs(maxValue - closePrice),
						Math.abs(minValue - closePrice));

				// max equals closePrice with both extremes 0 when no prices and no quote high or
				// low exist; a fixed 28 is used then.
				if ((max == closePrice) && (maxValue == 0 && minValue == 0)) {
					max = 28;// 停牌-初始化最大涨跌点数
				}
				// With closePrice 0 the rounding would divide by zero, so a fixed range of 0 to 2
				// is used.
				if (closePrice == 0) {
					maxValue = 2;
					minValue = 0;
				} else if (stockType == 0) {
					max = (max * 100 * 2 / closePrice + 1) * closePrice / 200;
					maxValue = closePrice + max;
					minValue = closePrice - max;
				}
			} else {
				max = Math.max(Math.abs(maxValue - closePrice),
						Math.abs(minValue - closePrice));

				// Other types use the raw largest move, at least 2, around closePrice: closePrice
				// 500 with extremes 497 and 506 gives 491 to 509.
				if (max < 2) {
					max = 2;
				} else if ((max == closePrice) && (maxValue == 0 && minValue == 0)) {
					max = 28;// 停牌-初始化最大涨跌点数
				}
				maxValue = closePrice + max;
				minValue = closePrice - max;
			}

			// 设置昨日收盘price
			minutePriceView.setClosePrice(closePrice);
			minutePriceView.maxValue = maxValue;
			minutePriceView.minValue = minValue;
			// Texts are recomputed here, but only updateHeader writes them to the views.
			updatePriceTexts();
		}
	}
 
	/**
	 * 用相邻的值填补为0的数据点
	 */
	private void fillData() {

		try {
			// A first point with price 0 takes closePrice for price and average; remaining zeros
			// are then filled from neighbours, and exceptions from null rows are caught and
			// ignored.
			if (dataRows[0][1] == 0) {
				dataRows[0][1] = closePrice;
				dataRows[0][2] = closePrice;
			}
			// Forward pass: prices 1000, 0, 0, 1003 become 1000, 1000, 1000, 1003. An exception
			// ends this whole pass.
			for (int i = 1; i < dataRows.length - 1; i++) {
				if (dataRows[i] != null) {
					if (dataRows[i][1] == 0)
						dataRows[i][1] = dataRows[i - 1][1];
					if (dataRows[i][2] == 0)
						dataRows[i][2] = dataRows[i - 1][2];
					if (closePrices[i] == 0)
						closePrices[i] = closePrices[i - 1];
				}
			}
		} catch (Exception p) {

		}

		try {
			// Backward pass fills zeros from the following row.
			for (int i = dataRows.length - 1; i >= 0; i--) {
				if (dataRows[i] != null) {
					if (dataRows[i][1] == 0)
						dataRows[i][1] = dataRows[i + 1][1];
					if (dataRows[i][2] == 0)
						dataRows[i][2] = dataRows[i + 1][2];
					if (closePrices[i] == 0)
						closePrices[i] = closePrices[i + 1];
				}
			}
		} catch (Exception p) {

		}

		// 计算每个价格的涨跌额
		for (int i = dataRows.length - 1; i > 0; i--) {
			// Last pass sets leftover zeros to closePrice and recomputes column 3 as the step
			// between neighbouring closePrices; a failure here skips only that row.
			try {
				if (dataRows[i][1] == 0)
					dataRows[i][1] = closePrice;
				if (dataRows[i][2] == 0)
					dataRows[i][2] = closePrice;
				dataRows[i][3] = closePrices[i] - closePrices[i - 1];
			} catch (Exception p) {

			}
		}

		dataRows[0][3] = dataRows[0][3];
	}

	/**
	 * Session length in points is count minutes plus the opening point; a count of 0 or less falls
	 * back to 240, giving 241.
	 */
	private void fillTotalPoint(int count) {
		if (count <= 0) {
			count = 240;
		}
		totalPoints = count + 1;
	}

	private void fillPointCount(int count) {
		pointCount = count;
	}

	/**
	 * Allocates every per-point array at one length so indexes line up; dataRows rows stay null
	 * until pages are copied in.
	 */
	private void setDataLen(int dataLen) {
		dataRows = new int[dataLen][];
		closePrices = new int[dataLen];

		averageData = new int[dataLen];
		data = new int[dataLen];
		tradeData = new int[dataLen];
		dataTimes = new int[dataLen];
		dataCj = new int[dataLen];

		if (minutePriceView != null) {
			minutePriceView.set2942TotalPoint(dataLen);
		}
	}

	/**
	 * Leaves totalPoints and closePrice as they are; a null dataRows makes the next first page
	 * reallocate the arrays.
	 */
	private void clearData() {
		receivedCount = 0;
		dataRows = null;
		tradeData = null;
		matchIndex = 0;
		fillPointCount(0);
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		minutePriceView.maxValue = 0;
		minutePriceView.minValue = 0;
		minutePriceView.dataLength = 0;
		minutePriceView.detailsTag = 0;
		minutePriceView.dataTimes = null;
		minutePriceView.closePrice = 0;
		minutePriceView.data = null;
		minutePriceView.dataAverage = null;
		minutePriceView.postInvalidate();
	}

	/**
	 * Setting closePrice back to -1 holds off header updates until the next 2955 reply.
	 */
	public final void reset() {
		closePrice = -1;
		this.stockStruct = new StockStruct();
		clearData();
		this.klineView.kData = null;
		this.klineView.maValues = null;
		this.klineView.postInvalidate();
	}

	public StockStruct getStruct() {
		return this.stockStruct;
	}

	/**
	 * A null theme does nothing. Header colors follow the sign of changeText, with one color for
	 * "+", another for "-" and a neutral one otherwise; then both charts recolor.
	 */
	public final void applyTheme(final LookFace theme) {
		if (theme != null) {
			switch (theme) {
			case WHITE:
				if (rootView != null)
					rootView.setBackgroundResource(R.drawable.self_stock_minute_widget_white_bg);
				nameView.setTextColor(0xFF222222);
				codeView.setTextColor(0xFF666666);
				if (changeText.startsWith("+")) {
					latestPriceView.setTextColor(0xFFEB1A28);
					changeView.setTextColor(0xFFEB1A28);
					changePercentView.setTextColor(0xFFEB1A28);
				} else if (changeText.startsWith("-")) {
					latestPriceView.setTextColor(0xFF3D8226);
					changeView.setTextColor(0xFF3D8226);
					changePercentView.setTextColor(0xFF3D8226);
				} else {
					latestPriceView.setTextColor(0xFF666666);
					changeView.setTextColor(0xFF666666);
					changePercentView.setTextColor(0xFF666666);
				}
				break;
			case BLACK:
				if (rootView != null)
					rootView.setBackgroundResource(R.drawable.self_stock_minute_widget_black_bg);
				nameView.setTextColor(0xFFEDF2F6);
				codeView.setTextColor(0xFF656B6E);
				if (changeText.startsWith("+")) {
					latestPriceView.setTextColor(0xFFEB1A28);
					changeView.setTextColor(0xFFEB1A28);
					changePercentView.setTextColor(0xFFEB1A28);
				} else if (changeText.startsWith("-")) {
					latestPriceView.setTextColor(0xFF3D8226);
					changeView.setTextColor(0xFF3D8226);
					changePercentView.setTextColor(0xFF3D8226);
				} else {
					latestPriceView.setTextColor(0xFF656B6E);
					changeView.setTextColor(0xFF656B6E);
					changePercentView.setTextColor(0xFF656B6E);
				}
				break;
			default:
				break;
			}
			if (null != minutePriceView) {
				minutePriceView.initColors();
				minutePriceView.postInvalidate();
			}
			if (null != klineView) {
				klineView.setTheme(theme);
				klineView.postInvalidate();
			}
		}
	}
}

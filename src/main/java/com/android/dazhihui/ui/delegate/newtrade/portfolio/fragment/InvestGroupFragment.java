/*
 * Shows up to three saved stock portfolios, settings "1" to "3", for the trading account, stored
 * per account in PortfolioDatabase, and keeps their prices and ratios current. When setting 1 has
 * nothing stored, an account quote reply starts a holdings request, and the rows in that reply
 * become setting 1's positions and history records. Otherwise the quote reply starts a price
 * request. Each price reply recomputes every position's price, gain ratio and share of the
 * portfolio total, saves them and refreshes the summary. A background thread repeats both requests
 * while the fragment is not paused, and the setting buttons choose which setting the lists and
 * requests use.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDatabase;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosHisScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioEntry;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionItem;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class InvestGroupFragment extends NewTradeBaseFragment implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	private TextView settingNameView;
	private TextView accountProfitView;
	private TextView settingProfitView;
	private TextView accountRatioView;
	private TextView settingRatioView;
	private NoScrollListView newTransferList;
	private NoScrollListView positionList;
	private Button setOneButton;
	private Button setTwoButton;
	private Button setThreeButton;
	private TextView changePosView;
	private TextView changePosHistoryView;
	private ScrollView scrollView;
	private PositionAdapter positionAdapter;
	/**
	 * positionAdapter lists every position of the selected setting, while holdingAdapter lists
	 * that setting's history records.
	 */
	private HoldingAdapter holdingAdapter;
	private NumberFormat percentFormat;
	/**
	 * Positions of the selected setting; positionAdapter is given this same list object, so
	 * changes here appear after notifyDataSetChanged.
	 */
	private ArrayList<PositionItem> positions;
	/**
	 * History records of the selected setting; during a holdings import each record is added at
	 * the same index as its position.
	 */
	private ArrayList<PortfolioEntry> historyItems;
	private TradeRequest2 positionRequest;
	/**
	 * Last account quote request; its boolean data says whether the reply should replay a click on
	 * the change-position view.
	 */
	private TradeRequest2 quoteRequest;
	/**
	 * Last price request; its data holds the setting key it was built for, so replies for another
	 * setting are dropped.
	 */
	private PacketRequest portfolioRequest;
	private String accountId;
	/**
	 * Selected setting, "1", "2" or "3"; onActivityResult sets it to "" for a moment before
	 * reselecting.
	 */
	private String settingKey;
	/**
	 * Field 1087 of the latest quote reply; null until the first reply arrives. It divides the
	 * imported position ratios and the account ratio.
	 */
	private String captialKey;
	private String accountProfit;
	/**
	 * Portfolio total: totalCost plus the market value of all positions. It is the divisor of each
	 * position ratio and of the setting ratio.
	 */
	private String totalProfit;
	/**
	 * computeTotals sets this to the portfolio total minus the positions' market value, which is
	 * the part of the total not held in stock.
	 */
	private String totalCost;
	private PriceRefreshThread priceThread;
	/**
	 * Loop flag of priceThread, written on the UI thread and read by the thread, hence volatile.
	 * It is true before the thread starts and after onDestroy.
	 */
	private volatile boolean threadStopped;
	/**
	 * While true, the refresh thread neither counts ticks nor sends requests, and price replies
	 * are ignored.
	 */
	private boolean paused;
	private View rootView = null;

	/**
	 * accountId is read once here, so a later change of session code does not reach this fragment.
	 * The fragment starts paused and with setting "1" selected.
	 */
	public InvestGroupFragment() {
		this.accountId = TradeSession.getSessionCode();
		this.settingKey = "1";
		this.threadStopped = true;
		this.paused = true;
		this.quoteRequest = null;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.rootView = inflater.inflate(R.layout.invest_group_fragment, container, false);
		this.scrollView = (ScrollView) this.rootView.findViewById(R.id.scrollView);
		this.header = (DzhHeader) this.rootView.findViewById(R.id.main_header);
		this.settingNameView = (TextView) this.rootView.findViewById(R.id.tv_settingname);
		this.accountProfitView = (TextView) this.rootView.findViewById(R.id.tv_account_zyk);
		this.accountRatioView = (TextView) this.rootView.findViewById(R.id.tv_account_syl);
		this.settingProfitView = (TextView) this.rootView.findViewById(R.id.tv_setting_zyk);
		this.settingRatioView = (TextView) this.rootView.findViewById(R.id.tv_setting_syl);
		this.newTransferList = (NoScrollListView) this.rootView.findViewById(R.id.newTransferPos);
		this.positionList = (NoScrollListView) this.rootView.findViewById(R.id.posListView);
		this.setOneButton = (Button) this.rootView.findViewById(R.id.setOne);
		this.setTwoButton = (Button) this.rootView.findViewById(R.id.setTwo);
		this.setThreeButton = (Button) this.rootView.findViewById(R.id.setThree);
		this.changePosView = (TextView) this.rootView.findViewById(R.id.changePos);
		this.changePosHistoryView = (TextView) this.rootView.findViewById(R.id.changePosHistory);
		this.setOneButton.setOnClickListener((View.OnClickListener) this);
		this.setTwoButton.setOnClickListener((View.OnClickListener) this);
		this.setThreeButton.setOnClickListener((View.OnClickListener) this);
		this.changePosView.setOnClickListener((View.OnClickListener) this);
		this.changePosHistoryView.setOnClickListener((View.OnClickListener) this);
		AccountLoginManager.getInstance();
		// Percentages show at most two decimals, e.g. 0.1234 as 12.34%.
		this.percentFormat = NumberFormat.getPercentInstance();
		this.percentFormat.setMaximumFractionDigits(2);
		// On a new fragment settingKey is "1", so only setting 1 is loaded here; the other
		// settings are loaded by their buttons.
		if (this.settingKey.equals("1")) {
			this.positions = PortfolioDatabase.getInstance().loadPositions(this.accountId, "1");
			this.historyItems = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "1");
		}
		// A setting's button is shown only when that setting has history records. Records in
		// setting 3 show buttons two and three even if setting 2 has none.
		final ArrayList<PortfolioEntry> setting2 = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "2");
		final ArrayList<PortfolioEntry> setting3 = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "3");
		if (setting3.size() > 0) {
			this.setTwoButton.setVisibility(View.VISIBLE);
			this.setThreeButton.setVisibility(View.VISIBLE);
		} else if (setting2.size() > 0) {
			this.setTwoButton.setVisibility(View.VISIBLE);
			this.setThreeButton.setVisibility(View.INVISIBLE);
		} else {
			this.setTwoButton.setVisibility(View.INVISIBLE);
			this.setThreeButton.setVisibility(View.INVISIBLE);
		}
		// Setting one starts highlighted to match settingKey.
		this.setOneButton.setTextColor(this.getResources().getColor(R.color.captial_stock_blue));
		this.setOneButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
		this.setTwoButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
		this.setTwoButton.setBackgroundResource(R.color.captial_analysis_bg);
		this.setThreeButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
		this.setThreeButton.setBackgroundResource(R.color.captial_analysis_bg);
		this.positionAdapter = new PositionAdapter(this.getContext());
		this.holdingAdapter = new HoldingAdapter(this.getContext());
		this.positionList.setAdapter(this.positionAdapter);
		this.newTransferList.setAdapter(this.holdingAdapter);
		// The adapter gets the fragment's list itself, so onClick must hand the adapter each newly
		// loaded list.
		this.positionAdapter.positions = this.positions;
		this.positionAdapter.notifyDataSetChanged();
		// setItems sorts historyItems in place and may delete older records from the database.
		this.holdingAdapter.setItems(this.historyItems);
		this.holdingAdapter.notifyDataSetChanged();
		this.header.setup(this.getActivity(), this);
		// computeTotals must run before refreshSummary, which needs totalProfit and totalCost.
		this.computeTotals();
		this.refreshSummary();
		// The notice appears only while the "isfirst" preference is unset or true, and the flag is
		// cleared right after the dialog is requested.
		final SharedPreferences preferences = this.getActivity().getSharedPreferences("Investportfolio", 0);
		final boolean isFirst = preferences.getBoolean("isfirst", true);
		if (isFirst) {
			final BaseDialog dialog = new BaseDialog();
			dialog.content = "数据将从你的持仓中导入，生成投资组合，投资组合与实盘仓位无关，单个组合最多添加 10 只个股。";
			dialog.setConfirmButton("嗯，我知道了", null);
			dialog.setCancelable(false);
			dialog.showIfAttached(this.getActivity());
			preferences.edit().putBoolean("isfirst", false).commit();
		}
		// The refresh thread starts only when none is running; threadStopped is true from the
		// constructor and after onDestroy.
		if (this.threadStopped) {
			this.priceThread = new PriceRefreshThread();
			this.threadStopped = false;
			this.priceThread.start();
		}
		// The first quote reply decides whether holdings are imported or prices are requested.
		this.requestPositionQuote(false);
		return this.rootView;
	}

	/**
	 * Pausing stops the thread's ticks and requests and makes price replies ignored, but the
	 * thread keeps looping.
	 */
	@Override
	public void onStop() {
		super.onStop();
		this.paused = true;
	}

	/**
	 * Sends a quote at once and restarts both counters, so the next periodic refresh comes about
	 * 30 ticks later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.requestPositionQuote(false);
		this.paused = false;
		this.priceThread.positionTicks = 0;
		this.priceThread.quoteTicks = 0;
	}

	/**
	 * Sends the account quote request and chooses the function code by session type. The flag
	 * travels as the request's data, and when it is true the reply clicks the change-position view
	 * once captialKey is known.
	 */
	public final void requestPositionQuote(final boolean replayChangePosition) {
		final TradeResult request = TradeSession.buildRequest((TradeSession.sessionType == 1) ? "12132" : "11104").put("1028", "0").put("1234", "0");
		this.quoteRequest = new TradeRequest2(new Packet2[] { new Packet2(request.getData()) });
		this.quoteRequest.data = replayChangePosition;
		this.registRequestListener(this.quoteRequest);
		this.sendRequest(this.quoteRequest, false);
	}

	/**
	 * Requests prices for every position of the selected setting in list order; the reply is
	 * matched back to positions by that same index. Nothing is sent when the setting has no
	 * positions.
	 */
	public final void requestStockPrices() {
		if (this.positions == null || this.positions.size() == 0) {
			return;
		}
		final Vector<String> list = new Vector<String>();
		for (final PositionItem positionItem : this.positions) {
			list.add(positionItem.code);
		}
		final PacketWriter writer = new PacketWriter(2955);
		writer.writeShort(107);
		writer.writeShort(0);
		writer.writeStringVector(list);
		this.portfolioRequest = new PacketRequest(writer);
		this.registRequestListener(this.portfolioRequest);
		// Tagging with the setting key lets handleResponse drop a reply that arrives after the
		// user switched settings.
		this.portfolioRequest.data = this.settingKey;
		this.sendRequest(this.portfolioRequest, false);
	}

	/**
	 * Handles three replies: the holdings reply, the account quote reply and the binary price
	 * reply. Each updates the shared lists and totals and then notifies the adapters.
	 */
	@Override
	public void handleResponse(final RequestHandle op, final Response response) {
		// Replies that arrive after the fragment has left its activity are dropped before any view
		// is touched.
		if (this.getActivity() == null || this.getActivity().isFinishing() || !this.isAdded()) {
			return;
		}
		super.handleResponse(op, response);
		if (response instanceof TradeResponse2) {
			final Packet2 packet2 = ((TradeResponse2) response).packet;
			if (!Packet2.checkConnected(packet2, this.getActivity())) {
				return;
			}
			if (op == this.positionRequest) {
				final TradeResult positionResult = TradeResult.parse(packet2.payload);
				if (!positionResult.isSuccess()) {
					return;
				}
				// Holdings are imported only into setting 1, and only once a nonzero capital is
				// known, because capital is the divisor of each position ratio.
				if (this.settingKey.equals("1") && this.captialKey != null && !this.captialKey.equals("") && new BigDecimal(this.captialKey).floatValue() != 0.0f) {
					final int count = positionResult.getCount();
					if (count != 0) {
						// One timestamp marks every record from this import, so all of them share
						// one record time.
						final String format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date(System.currentTimeMillis()));
						for (int i = 0; i < count; ++i) {
							final String code = Functions.safeString(positionResult.getValue(i, "1036"));
							final String name = Functions.safeString(positionResult.getValue(i, "1037"));
							final String market = Functions.safeString(positionResult.getValue(i, "1021"));
							final String quantity = Functions.safeString(positionResult.getValue(i, "1060"));
							Functions.safeString(positionResult.getValue(i, "1064"));
							final String price = Functions.safeString(positionResult.getValue(i, "1181"));
							final String cost = Functions.safeString(positionResult.getValue(i, "1062"));
							// Position ratio is market value over capital, e.g. price 10, quantity
							// 200 and capital 100000 give 2000 / 100000 = 0.02.
							final String positionRatio = Functions.divide(Functions.multiply(price, quantity).toString(), this.captialKey, 4).toString();
							// Rows with zero quantity or zero cost are skipped. Cost divides the
							// gain ratio, e.g. price 12 and cost 10 give (12 - 10) / 10 = 0.2.
							if (new BigDecimal(quantity).floatValue() != 0.0f && new BigDecimal(cost).floatValue() != 0.0f) {
								final String profitRatio = Functions.divide(Functions.subtract(price, cost).toString(), cost, 4).toString();
								this.positions.add(new PositionItem(Functions.buildMarketCode(code, market), cost, name, quantity, positionRatio, price, profitRatio));
								// Each position gets a paired history record at the same index,
								// and sortPositions relies on that pairing.
								this.historyItems.add(new PortfolioEntry(Functions.buildMarketCode(code, market), name, format, positionRatio, "0", price));
							}
						}
						this.sortPositions();
						// Positions and history records are saved largest first after sorting and
						// truncation, so only the kept entries reach the database.
						for (int j = 0; j < this.positions.size(); ++j) {
							PortfolioDatabase.getInstance().savePosition(this.accountId, "1", this.positions.get(j).code, this.positions.get(j).name, this.positions.get(j).quantity, this.positions.get(j).costPrice, this.positions.get(j).position, this.positions.get(j).newPrice);
						}
						for (int k = 0; k < this.historyItems.size(); ++k) {
							PortfolioDatabase.getInstance().saveHistoryRecord(this.accountId, "1", this.historyItems.get(k).code, this.historyItems.get(k).name, "0", this.historyItems.get(k).quantity, this.historyItems.get(k).amount, format);
						}
						// Totals are derived from the saved ratios before the first price request
						// refreshes them.
						this.computeTotals();
						this.refreshSummary();
						this.requestStockPrices();
					}
					this.positionAdapter.notifyDataSetChanged();
					this.holdingAdapter.notifyDataSetChanged();
					// The view scrolls to the top.
					this.scrollView.fullScroll(View.FOCUS_UP);
					return;
				}
				return;
			} else if (op == this.quoteRequest) {
				final TradeResult quoteResult = TradeResult.parse(packet2.payload);
				// While setting 1 is empty, this reply starts the holdings import instead of a
				// price request. That import adds rows only if captialKey holds a nonzero value
				// when its reply arrives.
				if (this.settingKey.equals("1") && (this.positions == null || this.positions.size() == 0) && (this.historyItems == null || this.historyItems.size() == 0)) {
					final TradeResult a = TradeSession.buildRequest((TradeSession.sessionType == 1) ? "12130" : "11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "");
					this.positionRequest = new TradeRequest2(new Packet2[] { new Packet2(a.getData()) });
					this.registRequestListener(this.positionRequest);
					this.sendRequest(this.positionRequest, true);
				} else {
					// Resetting positionTicks moves the thread's next price request 30 ticks past
					// this one.
					this.priceThread.positionTicks = 0;
					this.requestStockPrices();
				}
				this.positionAdapter.notifyDataSetChanged();
				this.holdingAdapter.notifyDataSetChanged();
				// The list notifications above run even for a failed reply; only the account
				// figures need success.
				if (!quoteResult.isSuccess()) {
					return;
				}
				final int count = quoteResult.getCount();
				if (count > 0) {
					// Use the row flagged with "1415" == "1", otherwise the first row
					int row = 0;
					for (int i = 0; i < count; ++i) {
						final String value = quoteResult.getValue(i, "1415");
						if (value != null && value.equals("1")) {
							row = i;
							break;
						}
					}
					// Capital and account profit come from the chosen row. An empty or zero
					// capital shows "--", otherwise the ratio is profit over capital, e.g. 5000 /
					// 100000 shows as 5%.
					this.captialKey = Functions.safeString(quoteResult.getValue(row, "1087"));
					this.accountProfit = Functions.safeString(quoteResult.getValue(row, "1064"));
					if (this.captialKey.equals("") || new BigDecimal(this.captialKey).floatValue() == 0.0f) {
						this.accountRatioView.setText("--");
					} else {
						this.accountRatioView.setText(this.percentFormat.format(Functions.divide(this.accountProfit, this.captialKey, 4).floatValue()));
					}
					this.accountProfitView.setText(this.accountProfit);
				}
				// When the quote was sent for a change-position click made before capital was
				// known, that click is replayed now.
				if ((Boolean) this.quoteRequest.data && this.captialKey != null) {
					this.changePosView.performClick();
					return;
				}
			}
		} else if (response instanceof ResponsePacket) {
			final ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
			if (body != null) {
				final byte[] bytes = body.data;
				// Only replies with function id 2955, the id that requestStockPrices writes, carry
				// prices.
				if (body.funcId != 2955 || bytes == null) {
					return;
				}
				if (!((String) this.portfolioRequest.data).equals(this.settingKey)) {
					return;
				}
				if (this.paused) {
					return;
				}
				// The first three unsigned shorts are skipped. A stock count follows, then one
				// fixed-layout record per stock.
				final PacketReader packetReader = new PacketReader(bytes);
				packetReader.readUnsignedShort();
				packetReader.readUnsignedShort();
				packetReader.readUnsignedShort();
				for (int stockCount = packetReader.readUnsignedShort(), i = 0; i < stockCount; ++i) {
					final String stockCode = packetReader.readString();
					final String stockName = packetReader.readString();
					final int decimals = packetReader.readByte();
					packetReader.readByte();
					packetReader.readIntLE();
					packetReader.readIntLE();
					final int latestPrice = packetReader.readIntLE();
					packetReader.readIntLE();
					packetReader.readIntLE();
					packetReader.readIntLE();
					// Records are matched to positions by index. A position is updated only when
					// its code contains the returned code and the price is nonzero, so a zero
					// price keeps the last stored price.
					if (this.positions.get(i).code.contains(stockCode) && latestPrice != 0) {
						this.positions.get(i).name = stockName;
						this.positions.get(i).newPrice = PortfolioUtils.formatAmount(latestPrice, decimals);
						// The gain ratio uses cost as the divisor, e.g. new price 11 and cost 10
						// give 0.1.
						this.positions.get(i).profitLoss = Functions.divide(Functions.subtract(PortfolioUtils.formatAmount(latestPrice, decimals), this.positions.get(i).costPrice).toString(), this.positions.get(i).costPrice, 4).toString();
					}
				}
				packetReader.close();
				// The market value starts at "0" and adds quantity times new price for each
				// position.
				String marketValue = "0";
				for (int i = 0; i < this.positions.size(); ++i) {
					marketValue = Functions.add(Functions.multiply(this.positions.get(i).quantity, this.positions.get(i).newPrice).toString(), marketValue).toString();
				}
				// The total is the remainder from computeTotals plus the new market value, e.g.
				// 1000 + 3300 = 4300.
				this.totalProfit = Functions.add(this.totalCost, marketValue).toString();
				for (int i = 0; i < this.positions.size(); ++i) {
					// Each ratio is recomputed against the new total and saved, e.g. 100 shares at
					// 11 over 4300 give 1100 / 4300 ≈ 0.2558.
					this.positions.get(i).position = Functions.divide(Functions.multiply(this.positions.get(i).quantity, this.positions.get(i).newPrice).toString(), this.totalProfit, 4).toString();
					PortfolioDatabase.getInstance().savePosition(this.accountId, this.settingKey, this.positions.get(i).code, this.positions.get(i).name, this.positions.get(i).quantity, this.positions.get(i).costPrice, this.positions.get(i).position, this.positions.get(i).newPrice);
				}
				this.positionAdapter.notifyDataSetChanged();
				this.refreshSummary();
			}
		}
	}

	/**
	 * Rebuilds the total from the first position alone, as its market value divided by its stored
	 * ratio, e.g. 100 shares at 10 with ratio 0.25 give 1000 / 0.25 = 4000. totalCost is that
	 * total minus every position's market value, so positions worth 3000 in all leave 1000. With
	 * no positions both fields keep their old values.
	 */
	private void computeTotals() {
		if (this.positions == null || this.positions.size() == 0) {
			return;
		}
		this.totalProfit = Functions.divide(Functions.multiply(this.positions.get(0).quantity, this.positions.get(0).newPrice).toString(), this.positions.get(0).position, 0).toString();
		String s = this.totalProfit;
		for (int i = 0; i < this.positions.size(); ++i) {
			s = Functions.subtract(s, Functions.multiply(this.positions.get(i).newPrice, this.positions.get(i).quantity).toString()).toString();
		}
		this.totalCost = s;
	}

	/**
	 * Setting profit is the sum of (new price - cost) * quantity, shown as a whole number by the
	 * int cast, and its ratio is that profit over totalProfit. For example, 100 shares bought at
	 * 10 and now at 11 give 100, and over a total of 4300 that shows as 2.33%.
	 */
	private void refreshSummary() {
		if (this.settingKey.equals("1")) {
			this.settingNameView.setText("配置一");
		} else if (this.settingKey.equals("2")) {
			this.settingNameView.setText("配置二");
		} else {
			this.settingNameView.setText("配置三");
		}
		// Without positions or totals, both setting figures show "--".
		if (this.positions == null || this.positions.size() == 0 || this.totalProfit == null || this.totalCost == null) {
			this.settingProfitView.setText("--");
			this.settingRatioView.setText("--");
			return;
		}
		String s = "0";
		for (int i = 0; i < this.positions.size(); ++i) {
			s = Functions.add(s, Functions.multiply(Functions.subtract(this.positions.get(i).newPrice, this.positions.get(i).costPrice).toString(), this.positions.get(i).quantity).toString()).toString();
		}
		this.settingProfitView.setText("" + (int) new BigDecimal(s).floatValue());
		this.settingRatioView.setText(this.percentFormat.format(Functions.divide(s, this.totalProfit, 4).floatValue()));
	}

	/**
	 * A setting button returns at once if its setting is already selected. Otherwise it highlights
	 * itself, reloads both lists from the database, hands them to the adapters, scrolls up,
	 * rebuilds the totals and requests prices.
	 */
	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == R.id.setOne) {
			if (this.settingKey.equals("1")) {
				return;
			}
			this.settingKey = "1";
			this.setOneButton.setTextColor(this.getResources().getColor(R.color.captial_stock_blue));
			this.setOneButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			this.setTwoButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
			this.setTwoButton.setBackgroundResource(R.color.captial_analysis_bg);
			this.setThreeButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
			this.setThreeButton.setBackgroundResource(R.color.captial_analysis_bg);
			this.positions = PortfolioDatabase.getInstance().loadPositions(this.accountId, "1");
			this.historyItems = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "1");
			this.positionAdapter.positions = this.positions;
			this.positionAdapter.notifyDataSetChanged();
			this.holdingAdapter.setItems(this.historyItems);
			this.holdingAdapter.notifyDataSetChanged();
			// 33 is the value of View.FOCUS_UP.
			this.scrollView.fullScroll(33);
			this.computeTotals();
			this.refreshSummary();
			this.requestStockPrices();
			// Resetting the tick count stops the thread from sending a second price request right
			// after this one.
			this.priceThread.positionTicks = 0;
		}
		else if (id == R.id.setTwo) {
			// Same steps as setting one, for setting "2".
			if (this.settingKey.equals("2")) {
				return;
			}
			this.settingKey = "2";
			this.setOneButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
			this.setOneButton.setBackgroundResource(R.color.captial_analysis_bg);
			this.setTwoButton.setTextColor(this.getResources().getColor(R.color.captial_stock_blue));
			this.setTwoButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			this.setThreeButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
			this.setThreeButton.setBackgroundResource(R.color.captial_analysis_bg);
			this.positions = PortfolioDatabase.getInstance().loadPositions(this.accountId, "2");
			this.historyItems = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "2");
			this.positionAdapter.positions = this.positions;
			this.positionAdapter.notifyDataSetChanged();
			this.holdingAdapter.setItems(this.historyItems);
			this.holdingAdapter.notifyDataSetChanged();
			this.scrollView.fullScroll(33);
			this.computeTotals();
			this.refreshSummary();
			this.requestStockPrices();
			this.priceThread.positionTicks = 0;
		}
		else if (id == R.id.setThree) {
			// Same steps as setting one, for setting "3".
			if (this.settingKey.equals("3")) {
				return;
			}
			this.settingKey = "3";
			this.setOneButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
			this.setOneButton.setBackgroundResource(R.color.captial_analysis_bg);
			this.setTwoButton.setTextColor(this.getResources().getColor(R.color.captial_stock_gray));
			this.setTwoButton.setBackgroundResource(R.color.captial_analysis_bg);
			this.setThreeButton.setTextColor(this.getResources().getColor(R.color.captial_stock_blue));
			this.setThreeButton.setBackgroundResource(R.drawable.blue_frame_bottom_line_shape);
			this.positions = PortfolioDatabase.getInstance().loadPositions(this.accountId, "3");
			this.historyItems = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "3");
			this.positionAdapter.positions = this.positions;
			this.positionAdapter.notifyDataSetChanged();
			this.holdingAdapter.setItems(this.historyItems);
			this.holdingAdapter.notifyDataSetChanged();
			this.scrollView.fullScroll(33);
			this.computeTotals();
			this.refreshSummary();
			this.requestStockPrices();
			this.priceThread.positionTicks = 0;
		}
		else if (id == R.id.changePos) {
			// Capital is unknown before the first quote reply, so a quote is requested with the
			// replay flag set, and its reply clicks this view again.
			if (this.captialKey == null) {
				this.requestPositionQuote(true);
				return;
			}
			// An empty or zero capital shows a notice instead of opening the change screen.
			if (this.captialKey.equals("") || new BigDecimal(this.captialKey).floatValue() == 0.0f) {
				final BaseDialog dialog = new BaseDialog();
				dialog.content = "为了数据的准确性，组合配置采用的是实盘的总资金，当前数额为零，故无法进行股票买卖。";
				dialog.setConfirmButton("嗯，我知道了", null);
				dialog.setCancelable(false);
				dialog.showIfAttached(this.getActivity());
				return;
			}
			final Intent intent = new Intent();
			intent.setClass(this.getActivity(), ChangePosScreen.class);
			final Bundle extras = new Bundle();
			extras.putString("seting_key", this.settingKey);
			extras.putString("captial_key", this.captialKey);
			intent.putExtras(extras);
			// Request code 2; onActivityResult acts only on result code 2 and does not check the
			// request code.
			this.startActivityForResult(intent, 2);
		}
		else if (id == R.id.changePosHistory) {
			// The history screen gets only the setting key.
			final Intent intent = new Intent();
			final Bundle extras = new Bundle();
			extras.putString("seting_key", this.settingKey);
			intent.setClass(this.getActivity(), ChangePosHisScreen.class);
			intent.putExtras(extras);
			this.startActivity(intent);
		}
	}

	/**
	 * After result code 2, button visibility is rebuilt from the database in the same way as in
	 * onCreateView, and then the setting named in the result's extras is reselected by a click.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != 2) {
			return;
		}
		final ArrayList<PortfolioEntry> setting2 = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "2");
		final ArrayList<PortfolioEntry> setting3 = PortfolioDatabase.getInstance().loadHistoryRecords(this.accountId, "3");
		if (setting3.size() > 0) {
			this.setTwoButton.setVisibility(View.VISIBLE);
			this.setThreeButton.setVisibility(View.VISIBLE);
		} else if (setting2.size() > 0) {
			this.setTwoButton.setVisibility(View.VISIBLE);
			this.setThreeButton.setVisibility(View.INVISIBLE);
		} else {
			this.setTwoButton.setVisibility(View.INVISIBLE);
			this.setThreeButton.setVisibility(View.INVISIBLE);
		}
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		final String selectedKey = extras.getString("seting_key");
		// Cleared so the following click is not ignored as a reselection
		this.settingKey = "";
		// A setting whose button is hidden falls back to setting one.
		if (selectedKey.equals("2") && this.setTwoButton.getVisibility() == View.VISIBLE) {
			this.setTwoButton.performClick();
		} else if (selectedKey.equals("3") && this.setThreeButton.getVisibility() == View.VISIBLE) {
			this.setThreeButton.performClick();
		} else {
			// Any other key, including "1", selects setting one.
			this.setOneButton.performClick();
		}
	}

	@Override
	public final void setHeader(final DzhHeader dzhHeader) {
	}

	/**
	 * Header buttons report an integer tag: 0 closes the activity, 3 empties three portfolio
	 * tables, and every tag returns true.
	 */
	@Override
	public final boolean onHeaderClick(final View view) {
		switch ((Integer) view.getTag()) {
			case 0: {
				this.getActivity().finish();
				return true;
			}
			case 3: {
				// The deletes have no WHERE clause, so they clear every account and setting; the
				// lists on screen keep their data until they are reloaded.
				final PortfolioDatabase instance = PortfolioDatabase.getInstance();
				instance.database = instance.getWritableDatabase();
				instance.database.execSQL("DELETE FROM TABLE_TIP");
				instance.database.execSQL("DELETE FROM TABLE_HISTORY_RECORD");
				instance.database.execSQL("DELETE FROM TABLE_SETTING");
				instance.database.close();
				return true;
			}
			default: {
				return true;
			}
		}
	}

	/**
	 * Sets the header's title, right-side text and flags, and sends its clicks to onHeaderClick.
	 */
	@Override
	public final void configureHeader(final Context context, final DzhHeader.HeaderConfig headerConfig) {
		headerConfig.flags = 16424;
		headerConfig.rightText = "报告";
		headerConfig.title = "投资组合";
		headerConfig.clickListener = this;
	}

	// Orders both lists by descending position ratio and keeps at most 10 entries
	private void sortPositions() {
		// The two lists are swapped in step, so their sizes must match; otherwise nothing is
		// sorted or cut.
		if (this.positions.size() == 0 || this.historyItems.size() == 0 || this.positions.size() != this.historyItems.size()) {
			return;
		}
		// A swap happens when the entry at i has the smaller ratio, so the larger ratio moves
		// forward and the order is descending. The cut to 10 entries therefore drops the entries
		// with the smallest ratios.
		for (int i = 0; i < this.positions.size(); ++i) {
			// E.g. ratios 0.1, 0.3, 0.2: at i = 0 the 0.3 swaps forward, giving 0.3, 0.1, 0.2; at
			// i = 1 the 0.2 swaps forward, giving 0.3, 0.2, 0.1.
			for (int j = i; j < this.positions.size(); ++j) {
				if (Functions.subtract(this.positions.get(i).position, this.positions.get(j).position).floatValue() < 0.0f) {
					final PositionItem positionItem = this.positions.get(i);
					this.positions.set(i, this.positions.get(j));
					this.positions.set(j, positionItem);
					final PortfolioEntry portfolioEntry = this.historyItems.get(i);
					this.historyItems.set(i, this.historyItems.get(j));
					this.historyItems.set(j, portfolioEntry);
				}
			}
		}
		// Cutting from the end after sorting keeps the ten largest ratios.
		while (this.positions.size() > 10) {
			this.positions.remove(this.positions.size() - 1);
		}
		while (this.historyItems.size() > 10) {
			this.historyItems.remove(this.historyItems.size() - 1);
		}
	}

	/**
	 * Setting threadStopped ends the refresh loop after at most one 500 ms sleep; a later
	 * onCreateView starts a new thread.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.threadStopped = true;
		this.priceThread = null;
	}

	@Override
	public void handleTimeout(final RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
	}

	/**
	 * Applies a BLACK or WHITE look to the header once it exists; any other look, or null, leaves
	 * the header as it is.
	 */
	@Override
	public final void setActivityCallback(final LookFace lookFace) {
		super.setActivityCallback(lookFace);
		if (lookFace != null) {
			switch (lookFace) {
				case BLACK: {
					if (this.header != null) {
						this.header.changeLookFace(lookFace);
						return;
					}
					break;
				}
				case WHITE: {
					if (this.header != null) {
						this.header.changeLookFace(lookFace);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Lists a setting's history records in the order PortfolioUtils.dateComparator gives, with at
	 * most two rows on screen.
	 */
	class HoldingAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PortfolioEntry> items = new ArrayList<PortfolioEntry>();
		private NumberFormat percentFormat;

		public HoldingAdapter(final Context context) {
			this.inflater = LayoutInflater.from(context);
			(this.percentFormat = NumberFormat.getPercentInstance()).setMaximumFractionDigits(2);
		}

		/**
		 * Sorts the given list in place, removes older records from the database, and then keeps
		 * the whole sorted list for display, including the removed records. The time count rises
		 * only when a record's date differs from the record before it. Equal times therefore count
		 * once only if sorting puts them next to each other, e.g. times A, A, B count as 2.
		 */
		public final void setItems(final ArrayList<PortfolioEntry> list) {
			Collections.sort(list, PortfolioUtils.dateComparator);
			final ArrayList<PortfolioEntry> records = (ArrayList<PortfolioEntry>) list.clone();
			int count = 0;
			String s = "";
			// Records after the 20th distinct record time are deleted from the database
			for (int i = 0; i < records.size(); ++i) {
				if (!records.get(i).date.equals(s)) {
					s = records.get(i).date;
					++count;
				}
				if (count > 20) {
					final PortfolioDatabase instance = PortfolioDatabase.getInstance();
					// Account and setting are read from the enclosing fragment, so settingKey must
					// already name this list's setting, as it does in onClick.
					final String accountId = InvestGroupFragment.this.accountId;
					final String settingKey = InvestGroupFragment.this.settingKey;
					final String code = records.get(i).code;
					final String time = records.get(i).date;
					instance.database = instance.getWritableDatabase();
					// Rows whose account, code, setting and time all match the record are removed.
					instance.database.delete("table_history_record", "field_account_id = ?  and field_code = ?  and field_settng_id = ?  and field_time = ?", new String[]{accountId, code, settingKey, time});
					instance.database.close();
				}
			}
			this.items = list;
		}

		/**
		 * Only the first two records of the sorted list are shown.
		 */
		@Override
		public final int getCount() {
			return Math.min(this.items.size(), 2);
		}

		@Override
		public final Object getItem(final int position) {
			return this.items.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(final int position, final View view, final ViewGroup viewGroup) {
			HoldingViewHolder holder;
			View inflate;
			if (view == null) {
				holder = new HoldingViewHolder();
				inflate = this.inflater.inflate(R.layout.investgroup_item1, null);
				inflate.setTag(holder);
			} else {
				holder = (HoldingViewHolder) view.getTag();
				inflate = view;
			}
			// The holder's views are looked up again on every call, whether the view is new or
			// reused.
			holder.imageView = (ImageView) inflate.findViewById(R.id.image);
			holder.nameView = (TextView) inflate.findViewById(R.id.stockName);
			holder.codeView = (TextView) inflate.findViewById(R.id.stockCode);
			holder.oldScaleView = (TextView) inflate.findViewById(R.id.oldScale);
			holder.nowScaleView = (TextView) inflate.findViewById(R.id.nowScale);
			holder.nameView.setText(this.items.get(position).name);
			holder.codeView.setText(this.items.get(position).code);
			// The record's price field is shown as the old percentage and its quantity field as
			// the new one, e.g. 0.25 as 25%.
			holder.oldScaleView.setText(this.percentFormat.format(new BigDecimal(this.items.get(position).price).floatValue()));
			holder.nowScaleView.setText(this.percentFormat.format(new BigDecimal(this.items.get(position).quantity).floatValue()));
			// The buy icon shows when the new percentage is not lower than the old one; otherwise
			// the sell icon shows.
			if (Functions.subtract(this.items.get(position).quantity, this.items.get(position).price).floatValue() >= 0.0f) {
				holder.imageView.setImageResource(R.drawable.icon_buy);
			} else {
				holder.imageView.setImageResource(R.drawable.icon_sell);
			}
			return inflate;
		}

		class HoldingViewHolder {
			TextView codeView;
			ImageView imageView;
			TextView nameView;
			TextView nowScaleView;
			TextView oldScaleView;
		}
	}

	/**
	 * Lists every position of the selected setting; the fragment replaces its positions field on
	 * each setting change.
	 */
	class PositionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		ArrayList<PositionItem> positions;
		private NumberFormat percentFormat;

		public PositionAdapter(final Context context) {
			this.positions = new ArrayList<PositionItem>();
			this.inflater = LayoutInflater.from(context);
			(this.percentFormat = NumberFormat.getPercentInstance()).setMaximumFractionDigits(2);
		}

		@Override
		public final int getCount() {
			return this.positions.size();
		}

		@Override
		public final Object getItem(final int position) {
			return this.positions.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(final int position, final View view, final ViewGroup viewGroup) {
			PositionViewHolder holder;
			View inflate;
			if (view == null) {
				holder = new PositionViewHolder();
				inflate = this.inflater.inflate(R.layout.investgroup_item2, null);
				inflate.setTag(holder);
			} else {
				holder = (PositionViewHolder) view.getTag();
				inflate = view;
			}
			holder.nameView = (TextView) inflate.findViewById(R.id.stockName);
			holder.codeView = (TextView) inflate.findViewById(R.id.stockCode);
			holder.costView = (TextView) inflate.findViewById(R.id.costPrice);
			holder.priceView = (TextView) inflate.findViewById(R.id.newPrice);
			holder.profitView = (TextView) inflate.findViewById(R.id.profitLoss);
			holder.posView = (TextView) inflate.findViewById(R.id.pos);
			holder.nameView.setText(Functions.safeString(this.positions.get(position).name));
			holder.codeView.setText(Functions.safeString(this.positions.get(position).code));
			holder.costView.setText(Functions.safeString(this.positions.get(position).costPrice));
			holder.priceView.setText(Functions.safeString(this.positions.get(position).newPrice));
			// An empty gain ratio shows a blank cell.
			if (!Functions.safeString(this.positions.get(position).profitLoss).equals("")) {
				holder.profitView.setText(this.percentFormat.format(new BigDecimal(Functions.safeString(this.positions.get(position).profitLoss).toString())));
			} else {
				holder.profitView.setText("");
			}
			// Position ratio is formatted as a percentage, e.g. 0.2558 as 25.58%.
			holder.posView.setText(this.percentFormat.format(new BigDecimal(Functions.safeString(this.positions.get(position).position).toString())));
			if (this.positions.get(position).profitLoss != null && !this.positions.get(position).profitLoss.equals("")) {
				// Red for gain, gray for none, blue for loss
				final float profitLoss = Functions.subtract(this.positions.get(position).profitLoss, "0").floatValue();
				int color;
				if (profitLoss > 0.0f) {
					color = InvestGroupFragment.this.getResources().getColor(R.color.single_stock_diagosis_red);
				} else if (profitLoss == 0.0f) {
					color = InvestGroupFragment.this.getResources().getColor(R.color.captial_stock_gray);
				} else {
					color = InvestGroupFragment.this.getResources().getColor(R.color.single_stock_diagosis_blue);
				}
				holder.profitView.setTextColor(color);
			}
			return inflate;
		}

		class PositionViewHolder {
			TextView codeView;
			TextView costView;
			TextView nameView;
			TextView priceView;
			TextView profitView;
			TextView posView;
		}
	}

	// Every 30 ticks of 500 ms, refreshes stock prices and the account quote
	final class PriceRefreshThread extends Thread {
		/**
		 * Counters that the thread reads and advances; the UI thread sets them to zero to postpone
		 * the next request.
		 */
		public int positionTicks;
		public int quoteTicks;

		public PriceRefreshThread() {
			this.positionTicks = 0;
			this.quoteTicks = 0;
		}

		/**
		 * Ticks are counted only while the fragment is unpaused. Each counter sends its request
		 * when it reaches 30 and then restarts. Interruption is ignored, so only threadStopped
		 * ends the loop.
		 */
		@Override
		public final void run() {
			Thread.currentThread().setName("PriceheartThread");
			while (!InvestGroupFragment.this.threadStopped) {
				if (!InvestGroupFragment.this.paused) {
					if (this.positionTicks >= 30) {
						InvestGroupFragment.this.requestStockPrices();
						this.positionTicks = 0;
					}
					if (this.quoteTicks >= 30) {
						InvestGroupFragment.this.requestPositionQuote(false);
						this.quoteTicks = 0;
					}
					++this.positionTicks;
					++this.quoteTicks;
				}
				try {
					Thread.sleep(500L);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}

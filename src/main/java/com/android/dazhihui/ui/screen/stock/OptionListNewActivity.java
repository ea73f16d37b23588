/*
 * Shows an underlying stock's quote strip above an expandable list of its option contracts, with
 * one group per key from the 3203 reply. init wires the views and listeners and builds the column
 * headers, then sends the stock-info request (2939 and 2940, auto-repeated) and the group-key
 * request (3203). handleResponse dispatches on the reply type. A 3203 reply fills optionTypes and
 * one empty list per key in childLists, then asks for the first 3202 page of the first group. 3202
 * pages accumulate in childLists until the group's total count is reached. A Handler re-requests
 * the first page of every group each refreshInterval, using the shared sort fields that
 * column-header taps change; pausing, stopping or destroying the activity cancels that timer.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.OptionListView;
import com.android.dazhihui.ui.widget.OptionSetting;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.ArrayList;
import java.util.List;

public class OptionListNewActivity extends BaseActivity
		implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/**
	 * Row-tap callback for the list view; isCoverd true selects the row's buy-side contract, false
	 * its sell-side one.
	 */
	public interface ChildClickListener {
		void onChildClick(int groupPosition, int childPosition, boolean isCoverd);
	}

	/**
	 * Receives the tapped column; its title and sortState are mapped to the three sort fields sent
	 * with each 3202 request.
	 */
	public interface HeaderChildClickListener {
		void onHeaderChildClick(OptionListView.HeaderColumn column);
	}

	/**
	 * 每页请求的条数
	 */
	private static final int PAGE_SIZE = 25;

	/**
	 * Read as one byte from the 2939 reply and passed as an argument to formatPrice and
	 * formatChange.
	 */
	private int preClose;
	/**
	 * Reference price for change, percentage and colour; chosen in the 2939 branch of
	 * handleResponse.
	 */
	private int basePrice;
	/**
	 * Price taken from the 2940 reply; also used to recompute colours when the theme changes.
	 */
	private int latestPrice;

	private DzhHeader header = null;
	private View rootView;
	private View middleLayout;
	private TextView stockNameView;
	private TextView stockCodeView;
	private TextView currentPriceView;
	private TextView raiseDownPointView;
	private TextView raiseDownPercentView;
	private ImageView headerImageView;
	private LinearLayout bottomBsLayout;
	private ImageView settingView;
	private OptionListView optionListView;

	private String stockCode;
	private String stockName;

	private PacketRequest stockInfoRequest;
	private PacketRequest optionTypeRequest;
	private PacketRequest optionListRequest;

	/**
	 * Milliseconds between list refreshes and the auto-request period of the stock-info request.
	 */
	private int refreshInterval;

	/**
	 * Group keys in reply order; index i is also the group position and the index into childLists.
	 * Stays null until the first 3203 reply, and the refresh and header-click paths check for
	 * that.
	 */
	List<Integer> optionTypes;

	/**
	 * One accumulating list of decoded rows per group key, rebuilt on each 3203 reply.
	 */
	private List<List<Stock3202Vo>> childLists;

	/**
	 * Written as a byte into every 3202 request. It defaults to 1, is reset to 1 after the
	 * settings screen returns, and the header titles map to 2, 3 and 5 to 9.
	 */
	private int sortField = 1;
	/**
	 * Written after sortField; set from the tapped column's sortState.
	 */
	private int sortDescending = 1;

	private ExpandableListView.OnGroupClickListener groupClickListener;
	private ChildClickListener childClickListener;
	private HeaderChildClickListener headerClickListener;

	/**
	 * Third sort byte; 1 only for column sortState 3 or 4.
	 */
	private int sortByVolume = 0;

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.option_new_list_fragment);
		rootView = findViewById(R.id.root_view);
		header = (DzhHeader) findViewById(R.id.title_layout);
		header.setOnHeaderButtonClickListener(this);
		middleLayout = findViewById(R.id.middle_layout);
		settingView = (ImageView) findViewById(R.id.setting);
		settingView.setOnClickListener(this);
		middleLayout.setOnClickListener(this);

		stockNameView = (TextView) findViewById(R.id.stock_name_view);
		stockCodeView = (TextView) findViewById(R.id.stock_code_view);

		currentPriceView = (TextView) findViewById(R.id.current_price_view);
		raiseDownPointView = (TextView) findViewById(R.id.raise_down_point_view);
		raiseDownPercentView = (TextView) findViewById(R.id.raise_down_percentage);
		headerImageView = (ImageView) findViewById(R.id.header_iv);
		bottomBsLayout = (LinearLayout) findViewById(R.id.bottom_bs_layout);

		// A "stock_vo" parcelable takes precedence; otherwise the code and name come from plain
		// string extras. With no extras, both fields stay null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			StockVo stock = (StockVo) extras.getParcelable("stock_vo");
			if (stock != null) {
				this.stockCode = stock.getCode();
				this.stockName = stock.getName();
				stock.getType();
			} else {
				this.stockCode = extras.getString("code");
				this.stockName = extras.getString("name");
				extras.getInt("type");
			}
			extras.getInt("option_type");
		}

		header.create(this, this);

		optionListView = (OptionListView) findViewById(R.id.option_list_table);

		groupClickListener = new ExpandableListView.OnGroupClickListener() {
			// 展开一个group时，发送一次请求
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Acts only when the group is collapsed, that is, about to expand. It fetches that
				// group's first page and restarts the timer so the next full refresh is a whole
				// interval away.
				if (!optionListView.getmListView().isGroupExpanded(groupPosition)) {
					requestOptionPage(optionTypes.get(groupPosition), sortField, sortDescending, sortByVolume);
					refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
					refreshHandler.sendEmptyMessageDelayed(TIMER_WHAT_REFRESH_DATA, refreshInterval);
				}
				// Returning false lets the list perform its normal expand or collapse.
				return false;
			}
		};
		optionListView.setOnGroupClickListener(groupClickListener);

		// 个股和期权列表的child跳转
		childClickListener = new ChildClickListener() {
			@Override
			public void onChildClick(int groupPosition, int chrildPosition, boolean isCoverd) {
				// The row's type is passed on as the market type of the opened contract.
				int selectedMartTpye = optionListView.getChList().get(groupPosition).get(chrildPosition).type;
				String code;
				String name;
				if (isCoverd) {// 组合行权价下面的期权名称-- 购
					code = optionListView.getChList().get(groupPosition).get(chrildPosition).code_buy;
					name = optionListView.getChList().get(groupPosition).get(chrildPosition).name_buy;
				} else {// 组合行权价下面的期权名称-- 沽
					code = optionListView.getChList().get(groupPosition).get(chrildPosition).code_sell;
					name = optionListView.getChList().get(groupPosition).get(chrildPosition).name_sell;
				}

				Bundle extra = new Bundle();
				extra.putString("code", code);
				extra.putString("name", name);

				// Opens the chosen contract's quote screen with the code and name also in the
				// extras.
				StockVo stock = new StockVo(name, code, selectedMartTpye, false);
				StockNavigator.openStock(OptionListNewActivity.this, stock, extra);
			}
		};
		optionListView.setOnChrildClickListener(childClickListener);

		// 点击列标题，返回要排序的字段id和类别id
		headerClickListener = new HeaderChildClickListener() {
			@Override
			public void onHeaderChildClick(OptionListView.HeaderColumn column) {
				// Each known title selects a field id; an unknown title or a null column keeps the
				// previous sortField.
				if (column != null && column.title.equals("最新价")) {
					sortField = 2;
				} else if (column != null && column.title.equals("涨跌幅%")) {
					sortField = 3;
				} else if (column != null && column.title.equals("历史波动率")) {
					sortField = 5;
				} else if (column != null && column.title.equals("隐波率")) {
					sortField = 6;
				} else if (column != null && column.title.equals("持仓量")) {
					sortField = 7;
				} else if (column != null && column.title.equals("成交量")) {
					sortField = 8;
				} else if (column != null && column.title.equals("成交额")) {
					sortField = 9;
				}
				// States 1 and 2 set sortDescending to 0 and 1 with sortByVolume 0. States 3 and 4
				// do the same with sortByVolume 1. Any other state leaves both unchanged.
				if (column != null) {
					if (column.sortState == 1) {
						sortDescending = 0;
						sortByVolume = 0;
					} else if (column.sortState == 2) {
						sortDescending = 1;
						sortByVolume = 0;
					} else if (column.sortState == 3) {
						sortDescending = 0;
						sortByVolume = 1;
					} else if (column.sortState == 4) {
						sortDescending = 1;
						sortByVolume = 1;
					}
				}

				// With no group keys yet, there is nothing to re-request.
				if (optionTypes == null) {
					return;
				}
				// 让请求列表数据的定时器重新开始计时
				refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
				// An immediate message makes refreshHandler request every group with the new sort
				// at once and then schedule the next tick.
				refreshHandler.sendEmptyMessage(TIMER_WHAT_REFRESH_DATA);
			}
		};
		optionListView.setmOnHeaderChrildClickListener(headerClickListener);
		loadHeaderItems();
		// 从设置中获取刷新间隔
		this.refreshInterval = AppState.getInstance().refreshIntervalSeconds * 1000;
		if (refreshInterval == 0) {
			refreshInterval = 5 * 1000;
		}
		// Created before requestOptionTypes so the 3203 branch can clear and refill it.
		this.childLists = new ArrayList<List<Stock3202Vo>>();
		requestStockInfo();
		requestOptionTypes();
		changeLookFace(mLookFace);
	}

	private void loadHeaderItems() {
		// Builds one HeaderColumn per configured title. enabled comes from the parallel array at
		// the same index, so that array must be at least as long as columns. visible is set only
		// when the title also appears in getOptionHeaderItems. Also rerun when the settings screen
		// returns.
		String[] columns = AppConfig.getInstance().optionHeaderColumns;
		Boolean[] columnsShow = AppConfig.getInstance().optionHeaderColumnsShown;
		List<String> hsOptionHeaderItems = AppConfig.getInstance().getOptionHeaderItems();
		List<OptionListView.HeaderColumn> header = new ArrayList<OptionListView.HeaderColumn>();
		OptionListView.HeaderColumn item = null;
		for (int i = 0; i < columns.length; i++) {
			item = new OptionListView.HeaderColumn();
			item.title = columns[i];
			item.enabled = columnsShow[i];
			// 根据配置显示的显示行情表头信息
			for (int j = 0; j < hsOptionHeaderItems.size(); j++) {
				if (item.title.equals(hsOptionHeaderItems.get(j))) {
					item.visible = true;
					break;
				}
			}
			header.add(item);
		}
		optionListView.setmHeader(header);
		optionListView.refreshHeaders();
	}

	/**
	 * 初始化数据
	 */
	private void reloadData() {
		// Resends both base requests; group pages are not requested here but follow from the 3203
		// reply.
		requestStockInfo();
		requestOptionTypes();
		refreshHeader();
	}

	private void refreshHeader() {
		if (header != null) {
			// The progress shown here is hidden in handleResponse by any non-null response.
			header.showProgress();
		}
	}

	/**
	 * 个股信息
	 */
	private void requestStockInfo() {
		// Both stock-info packets travel in one request, so their replies reach handleResponse as
		// separate 2939 and 2940 bodies.
		PacketWriter[] packets = new PacketWriter[2];
		packets[0] = new PacketWriter(2939);
		packets[0].writeString(this.stockCode);
		packets[1] = new PacketWriter(2940);
		packets[1].writeString(this.stockCode);
		this.stockInfoRequest = new PacketRequest(packets);
		this.stockInfoRequest.data = "OptionListNewActivity PROTOCOL_2939、PROTOCOL_2940";
		registRequestListener(stockInfoRequest);
		// 自动请求
		setAutoRequest(stockInfoRequest);
		sendRequest(this.stockInfoRequest);
		mRequestAdapter.setAutoRequestPeriod(refreshInterval);
		refreshHeader();
	}

	// ****************************** 期权列表范型接口 *****************************//

	/**
	 * 所有行权类别的请求
	 */
	private void requestOptionTypes() {
		// One-shot request for the group keys; it is repeated only through reloadData.
		PacketWriter[] packets = new PacketWriter[1];
		packets[0] = new PacketWriter(3203);
		packets[0].writeString(this.stockCode);
		this.optionTypeRequest = new PacketRequest(packets);
		this.optionTypeRequest.data = "OptionListNewActivity PROTOCOL_3203";
		registRequestListener(optionTypeRequest);
		sendRequest(this.optionTypeRequest);
		refreshHeader();
	}

	/**
	 * 请求某个行权价格下的所有的期权合约，每次请求25个
	 */
	private void requestOptionPage(int date, int sortField, int sortDescending, int sortByVolume) {
		// Asks for the first page of one group: stock code, group key, a fixed int, three sort
		// bytes, start offset 0 and PAGE_SIZE rows. replaceExisting is true, so the reply replaces
		// that group's rows and may trigger requestOptionPages.
		PacketWriter[] packets = new PacketWriter[1];
		packets[0] = new PacketWriter(3202);
		packets[0].writeString(this.stockCode);
		packets[0].writeInt(date);
		// The same fixed int is written in requestOptionPages; the two packet layouts must stay
		// identical apart from the offset.
		packets[0].writeInt(-1206876713);
		// 排序字段
		packets[0].writeByte(sortField);
		packets[0].writeByte(sortDescending);
		packets[0].writeByte(sortByVolume);
		packets[0].writeShort(0);
		packets[0].writeShort(PAGE_SIZE);
		this.optionListRequest = new PacketRequest(packets);
		RequestExtra extra = new RequestExtra();
		extra.date = date;
		extra.replaceExisting = true;
		this.optionListRequest.data = extra;
		registRequestListener(optionListRequest);
		sendRequest(this.optionListRequest);
		refreshHeader();
	}

	/**
	 * 请求某个行权价格下的所有的期权合约，超过一页，那么根据每次加载的页数循环加载所有页数
	 */
	private void requestOptionPages(int date, int sortField, int sortDescending, int sortByVolume, int allCount) {
		// Counts the pages after the first. For example, allCount 60 gives 59 / 25 = 2 packets at
		// offsets 25 and 50, while allCount 25 gives 0 and nothing is sent.
		int pageCount = (allCount - 1) / PAGE_SIZE;
		// 根据每次加载的页数循环加载所有页
		if (pageCount <= 0) {
			return;
		}
		PacketWriter[] packets = new PacketWriter[pageCount];
		for (int i = 0; i < packets.length; i++) {
			packets[i] = new PacketWriter(3202);
			packets[i].writeString(this.stockCode);
			packets[i].writeInt(date);
			packets[i].writeInt(-1206876713);
			// 排序字段
			packets[i].writeByte(sortField);
			packets[i].writeByte(sortDescending);
			packets[i].writeByte(sortByVolume);
			// 查询起始位置
			packets[i].writeShort((i + 1) * PAGE_SIZE);
			packets[i].writeShort(PAGE_SIZE);
		}
		this.optionListRequest = new PacketRequest(packets);
		RequestExtra extra = new RequestExtra();
		extra.date = date;
		// false makes these replies append to the rows the first page stored.
		extra.replaceExisting = false;
		this.optionListRequest.data = extra;
		registRequestListener(optionListRequest);
		sendRequest(this.optionListRequest);
		refreshHeader();
	}

	// *************************** 接收服务器推送数据 ***********************//

	@Override
	public void handleResponse(RequestHandle req, Response response) {
		ResponsePacket responesPacket = (ResponsePacket) response;
		if (responesPacket == null) {
			return;
		}
		// Any reply, even one later dropped, ends the progress shown by refreshHeader.
		if (header != null) {
			header.hideProgress();
		}
		ResponsePacket.ResponseBody body = responesPacket.responseBody;
		if (body == null) {
			return;
		}

		// 个股资料
		if (body.type == 2939) {
			try {
				byte[] data = body.data;
				if (data != null) {
					PacketReader reader = new PacketReader(data);
					String code = reader.readString();
					String name = reader.readString();
					// 判断返回数据的代码与当前代码是否相符
					if (!code.equals(stockCode)) {
						reader.close();
						return;
					}

					stockCode = code;
					stockName = name;

					// The title is filled only when empty, so a title from "BUNDLE_OPTION_TITLE"
					// is kept.
					if (TextUtils.isEmpty(header.getTitleObj().title)) {
						header.getTitleObj().title = stockName;
						header.setTitle(stockName);
					}
					stockNameView.setText(stockName);
					// Drops a two-letter exchange prefix for display, for example "SH600000"
					// becomes "600000".
					if (stockCode.startsWith("SH") || stockCode.startsWith("SZ")) {
						stockCodeView.setText(stockCode.substring(2));
					} else {
						stockCodeView.setText(stockCode);
					}

					int marketDate = reader.readByte();
					preClose = reader.readByte();
					reader.readUnsignedShort();

					int buyPrice = reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					PriceFormatter.convertPrice(reader.readIntLE());

					int basePrice = reader.readIntLE();

					reader.close();
					// For market bytes 7, 8 and 17, the fifth int is the base unless it is 0, in
					// which case buyPrice is used. For every other market byte, buyPrice is used.
					if (marketDate == 7 || marketDate == 8 || marketDate == 17) {
						if (basePrice != 0) {
							this.basePrice = basePrice;
						} else {
							this.basePrice = buyPrice;
						}
					} else {
						this.basePrice = buyPrice;
					}
				}
			} catch (Exception e) {
				// 容错日志收集代码
				ThrowableExtension.printStackTrace(e);
			}
		}
		else if (body.type == 2940) {
			try {
				byte[] data = body.data;
				if (data != null) {
					PacketReader reader = new PacketReader(data);
					reader.readByte();
					// The first int after a leading byte is the latest price; the nine ints after
					// it are read and discarded.
					int price = reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();
					reader.readIntLE();

					reader.close();
					this.latestPrice = price;

					// The displayed price uses preClose, while both change texts are measured
					// against basePrice. basePrice stays 0 until a 2939 reply arrives.
					String current = PriceFormatter.formatPrice(this.latestPrice,
							this.preClose);
					String range = PriceFormatter.formatChangePercent(this.latestPrice,
							this.basePrice);
					String rate = PriceFormatter.formatChange(
							this.latestPrice,
							this.basePrice,
							this.preClose);
					currentPriceView.setText(current);
					raiseDownPointView.setText(rate);
					raiseDownPercentView.setText(range);
					// The colour follows the current theme, matching the choice made in
					// changeLookFace.
					if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
						int color = PriceFormatter.getBlackThemeColor(this.latestPrice,
								this.basePrice);
						currentPriceView.setTextColor(color);
						raiseDownPointView.setTextColor(color);
						raiseDownPercentView.setTextColor(color);
					} else {
						int color = PriceFormatter.getWhiteThemeColor(this.latestPrice,
								this.basePrice);
						currentPriceView.setTextColor(color);
						raiseDownPointView.setTextColor(color);
						raiseDownPercentView.setTextColor(color);
					}
				}
			} catch (Exception e) {
				// 容错日志收集代码
				ThrowableExtension.printStackTrace(e);
			}
		}
		// 所有行权价格的请求
		else if (body.type == 3203) {
			// Reply layout: an unsigned-short count, then that many int keys. If the count is 0,
			// the groups are cleared and no page request or timer restart follows.
			byte[] data = body.data;
			if (data != null) {
				PacketReader reader = new PacketReader(data);
				int itemCount = reader.readUnsignedShort();
				if (this.optionTypes == null) {
					this.optionTypes = new ArrayList<Integer>();
				} else {
					this.optionTypes.clear();
				}
				for (int i = 0; i < itemCount; i++) {
					int date = reader.readIntLE();
					this.optionTypes.add(date);
				}
				reader.close();
				optionListView.setGroupKeys(optionTypes);
				// 首次进入列表，加载第一个标签下的数据
				if (this.optionTypes.size() > 0) {
					// One empty list per key keeps childLists index-aligned with optionTypes.
					childLists.clear();
					for (int i = 0; i < this.optionTypes.size(); i++) {
						List<Stock3202Vo> childList = new ArrayList<Stock3202Vo>();
						childLists.add(childList);
					}
					// Only the first group is loaded right away; the other groups load when
					// expanded or on the next timer tick.
					requestOptionPage(this.optionTypes.get(0), sortField, sortDescending, sortByVolume);
					refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
					refreshHandler.sendEmptyMessageDelayed(TIMER_WHAT_REFRESH_DATA, this.refreshInterval);
				}
			}
		}
		// 行权价下的分页merge后的数据
		else if (body.type == 3202) {
			// Reply layout: the group key, the group's total row count, this page's row count,
			// then the rows, each decoded with the key.
			byte[] data = body.data;
			if (data != null) {
				PacketReader reader = new PacketReader(data);
				int date = reader.readIntLE();

				int allCount = reader.readUnsignedShort();
				int itemCount = reader.readUnsignedShort();
				List<Stock3202Vo> tmpStocks = new ArrayList<Stock3202Vo>();
				for (int i = 0; i < itemCount; i++) {
					Stock3202Vo stock = new Stock3202Vo();
					stock.decode(reader, date);
					tmpStocks.add(stock);
				}
				reader.close();

				// The reply is parsed first and then dropped if its request carries no
				// RequestExtra, because without one the target group is unknown.
				if (req.getData() == null || !(req.getData() instanceof RequestExtra)) {
					return;
				}
				RequestExtra extra = (RequestExtra) req.getData();

				// 首次点击标签加载某个行权价格下的所有期权
				if (extra.replaceExisting) {
					// 加载所有的分页
					if (itemCount == PAGE_SIZE && allCount > itemCount) {
						requestOptionPages(extra.date, sortField, sortDescending, sortByVolume, allCount);
					}
				}

				// 设置数据
				for (int i = 0; i < this.optionTypes.size(); i++) {
					// Finds the group whose key matches the request's key; a key no longer in
					// optionTypes stores nothing.
					if (this.optionTypes.get(i) == extra.date) {
						// 假如是首次标签的首页数据到达，则是覆盖界面子项的数据
						if (extra.replaceExisting) {
							childLists.get(i).clear();
						}
						childLists.get(i).addAll(tmpStocks);
						// 当加载完成后批量更新子项的ui
						if (childLists.get(i).size() >= allCount) {
							optionListView.updateChildData(extra.date, childLists.get(i));
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * 3202请求附带的参数：行权日期及是否覆盖已有数据
	 */
	public static final class RequestExtra {
		/**
		 * Group key the 3202 page belongs to; -1 until set.
		 */
		public int date = -1;
		/**
		 * true only for a first page, meaning clear the group's rows and possibly fetch the
		 * remaining pages.
		 */
		public boolean replaceExisting = false;
	}

	// *************************** header的配置项 ***********************//

	@Override
	public final void onHeaderCreated(DzhHeader header) {
		this.header = header;
	}

	@Override
	public final void initHeaderConfig(Context context, DzhHeader.HeaderConfig config) {
		// The "BUNDLE_OPTION_TITLE" extra wins; an empty or missing value falls back to stockName.
		Bundle extras = getIntent().getExtras();
		String title = "";
		if (extras != null) {
			title = extras.getString("BUNDLE_OPTION_TITLE");
		}
		config.title = TextUtils.isEmpty(title) ? stockName : title;
		config.style = 8744;
		config.showSubTitle = false;
	}

	/**
	 * 标题栏按钮的点击事件
	 */
	@Override
	public final boolean onHeaderButtonClick(View v) {
		// The button's Integer tag selects the action: 0 closes, 2 reloads and 3 opens search.
		// Other tags do nothing, and the click is always reported as handled.
		int id = (Integer) v.getTag();
		switch (id) {
		case 0:
			finish();
			break;
		case 2:
			reloadData();
			break;
		case 3:
			startActivity(new Intent(this, SearchStockScreen.class));
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.setting) {
			// 调转到设置二级菜单
			Intent intent = new Intent(this, OptionSetting.class);
			// Request code 111 is matched in onActivityResult.
			startActivityForResult(intent, 111);
		} else if (i == R.id.middle_layout) {
			Bundle extras = new Bundle();
			extras.putString("code", stockCode);
			extras.putString("name", this.stockName);
			// Opens the underlying stock with market type -1.
			StockVo stock = new StockVo(this.stockName, stockCode, -1, false);
			StockNavigator.openStock(this, stock, extras);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code from the settings screen. It rebuilds the columns and restores
		// the default sort, and the reloadData in the following onResume then requests pages with
		// that sort.
		if (requestCode == 111) {
			loadHeaderItems();
			sortField = 1;
			sortDescending = 1;
			sortByVolume = 0;
		}
	}

	/**
	 * 请求列表数据的命令WhatID
	 */
	private static final int TIMER_WHAT_REFRESH_DATA = 222;

	/**
	 * 定时更新Handler
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMER_WHAT_REFRESH_DATA:
				if (optionTypes != null) {
					for (int j = 0; j < optionTypes.size(); j++) {
						requestOptionPage(optionTypes.get(j), sortField, sortDescending, sortByVolume);
					}
				}
				// Removing before sending keeps at most one pending tick, even when a header tap
				// or a group expand also starts one.
				refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
				refreshHandler.sendEmptyMessageDelayed(TIMER_WHAT_REFRESH_DATA, refreshInterval);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Resending both requests restarts the list refresh through the 3203 reply, after onPause
		// cancelled the timer.
		reloadData();
	}

	@Override
	protected void onPause() {
		if (refreshHandler != null) {
			// Stops the list refresh while the activity is not in the foreground; the automatic
			// stock-info request is not touched here.
			refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (refreshHandler != null) {
			refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (refreshHandler != null) {
			refreshHandler.removeMessages(TIMER_WHAT_REFRESH_DATA);
		}
		super.onDestroy();
	}

	// ********************************* 换肤 ************************************//

	@Override
	protected void changeLookFace(LookFace style) {
		// Only BLACK and WHITE restyle views. Text and background colours change only once
		// rootView exists, and the price colours are recomputed from latestPrice and basePrice
		// with the same theme functions the 2940 branch uses.
		super.changeLookFace(style);
		if (style == null) {
			return;
		}
		switch (style) {
		case BLACK:
			if (header != null) {
				header.changeLookFace();
			}
			if (rootView != null) {
				rootView.setBackgroundColor(-14671838);

				stockNameView.setTextColor(-2960685);
				stockCodeView.setTextColor(-2960685);
				headerImageView.setImageResource(R.drawable.hk_queue_more);

				int color = PriceFormatter.getBlackThemeColor(this.latestPrice, this.basePrice);
				currentPriceView.setTextColor(color);
				raiseDownPointView.setTextColor(color);
				raiseDownPercentView.setTextColor(color);
				bottomBsLayout.setBackgroundResource(R.drawable.option_rengou_rengu_ll_black);
				settingView.setImageResource(R.drawable.set);
			}
			if (optionListView != null) {
				optionListView.changeLookFace(style);
			}
			break;

		case WHITE:
			if (header != null) {
				header.changeLookFace();
			}
			if (rootView != null) {
				rootView.setBackgroundColor(-1118482);
				stockNameView.setTextColor(-13421773);
				stockCodeView.setTextColor(-13421773);
				headerImageView.setImageResource(R.drawable.arrow_right_hui);

				int color = PriceFormatter.getWhiteThemeColor(this.latestPrice, this.basePrice);
				currentPriceView.setTextColor(color);
				raiseDownPointView.setTextColor(color);
				raiseDownPercentView.setTextColor(color);
				bottomBsLayout.setBackgroundResource(R.drawable.option_rengou_rengu_ll_white);
				settingView.setImageResource(R.drawable.set_option);
			}
			if (optionListView != null) {
				optionListView.changeLookFace(style);
			}
			break;

		default:
			break;
		}
	}
}

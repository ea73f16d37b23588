/*
 * Shows paged trade query tables. onCreateView inflates a shared layout, loads column titles and
 * keys from a dictionary chosen by the table type, and reorders them by whichever mode flag a
 * subclass sets. It then wires a TableLayoutGroup and a pull-to-refresh list to one
 * InfoQueryAdapter. requestData builds a request carrying the start row, page size and a cursor,
 * and keeps it as pendingRequest. handleResponse drops answers to any other request, turns each
 * row into TableRow2 text, colours and key, and feeds both views. The paging fields requestStart,
 * pageSize, nextStart, recordLimit and mayHaveMore are shared by the two load-more listeners and
 * handleResponse, while empty hooks let subclasses step in at fixed points.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.stockoptions.StockOptionTableConfig;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement initTableView and fetchData; initTableView and the onInit hooks run
 * before the columns are arranged, so the mode flags and key fields they set decide the column
 * layout.
 */
public abstract class TradeTableBaseFragment extends DelegateBaseFragment //委托基类
		implements DialogCallback {
	/**
	 * Raw table type from the arguments; mapTableType turns it into tableType, which picks both
	 * the column dictionary and the table id sent with each request.
	 */
	public int category;
	public int fundTabPosition;
	public String querySdate = "";
	public String queryEdate = "";

	public TableLayoutGroup tableLayout;//委托查询的布局
	protected DzhRefreshListView refreshListView;

	@Override
	public void readArguments() {//解析从上一页传递过来的参数： 表格类型、查询的开始日期、结束日期
		// Missing keys fall back to 0 and the empty string; with no bundle at all, the fields keep
		// their initial values.
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			fundTabPosition = bundle.getInt("fundtabposition",0);
			querySdate = bundle.getString("query_sdate", "");
			queryEdate = bundle.getString("query_edate", "");
		}
	}

	//把Table的XML布局放进容器中
	private FrameLayout topLayout = null;
	private FrameLayout contentLayout = null;
	private FrameLayout bottomLayout = null;
	private FrameLayout parentBottomLayout = null;

	public LayoutInflater layoutInflater = null;//布局填充器

    public View contentView;//委托表格的父容器
	/**
	 * Replaces whatever flContent holds. This works only after onCreateView has looked up
	 * contentLayout, which is null before that. The parameter shadows the contentView field, so
	 * the field itself is not changed here.
	 */
	public final void setContentView(View contentView) {
		if (contentView == null)
			return;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		if (contentView == null) {
			return;
		}
		else {
			contentLayout.removeAllViews();
			contentLayout.addView(contentView, params);
		}

	}

	/**
	 * Same pattern for flTop: a null view is ignored and leaves the old child in place, while a
	 * non-null one replaces all children at full width and wrapped height.
	 */
	public final void setTopView(View topView) {
		if (topView == null) {
			return;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		topLayout.removeAllViews();
		topLayout.addView(topView, params);
	}

	/**
	 * Same as setTopView, for flBottom; needs onCreateView to have run.
	 */
	public final void setBottomView(View bottomView) {
		if (bottomView == null) {
			return;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomLayout.removeAllViews();
		bottomLayout.addView(bottomView, params);
	}

	/**
	 * Same as setTopView, for flParentBottom; needs onCreateView to have run.
	 */
	public final void setParentBottomView(View parentbottomView) {
		if (parentbottomView == null) {
			return;
		}
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		parentBottomLayout.removeAllViews();
		parentBottomLayout.addView(parentbottomView, params);
	}

	protected FrameLayout customTableLayout;

	/**
	 * 设置可定制的frameLayout
	 */
	public final void setCustomTableView(View customTableView) {
		if (customTableView == null) {
			return;
		}
		// customtableLayout is looked up again on each call inside the inflated root, so
		// contentView must already be set by onCreateView.
		customTableLayout = (FrameLayout) contentView
			.findViewById(R.id.customtableLayout);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		customTableLayout.removeAllViews();
		customTableLayout.addView(customTableView, params);
	}


	/**
	 * Empty hooks called from onCreateView right after initTableView, in the order top, bottom,
	 * data, and before the columns are rearranged.
	 */
	public void onInitTop() {
	}

	public void onInitBottom() {
	}

	public void onInitData() {
	}

	/**
	 * 初始化布局,
	 */
	public abstract void initTableView();


	/**
	 * Called after the columns are rearranged but before setHeaderColumn, so an override can still
	 * adjust columnTitles.
	 */
	public void onTableReady(TableLayoutGroup table) {
	}

	/**
	 * Receives the new adapter before setColumns and setAdapter are called on it.
	 */
	public void onAdapterReady(InfoQueryAdapter adapter) {
	}


	/**
	 * Attached to every outgoing request as extraParams; null by default.
	 */
	public Object getExtraParams() {
		return null;
	}

	/**
	 * 表格数据返回
	 */
    boolean mayHaveMore;//是否可能有更多数据
    /**
     * Row offset sent as field 1206. It is also the position where refreshData, saveResult and
     * appendResults place the answered rows.
     */
    int requestStart = 0;//后台请求的数据起始位置
    /**
     * Used only by the bottom pull-to-refresh: each pull requests from here and then advances it
     * by the page size, so 20 becomes 30.
     */
    protected int nextStart = 20;//下一次分页的起始位置
    /**
     * Sent as field 1277. The first page and a reset use 20 and load-more pages use 10. A request
     * whose 1277 value a subclass cleared sets it to 10000.
     */
    public int pageSize = 20;//分页加载时，每页的数据条数
    private ListView listView;
    protected InfoQueryAdapter tableAdapter;

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);

		// The pull indicator is stopped for every answer, including failures and answers to
		// superseded requests.
		refreshListView.finishRefresh(true);

        if (requestHandle instanceof TradeRequest2) {
			// A TradeRequest2 is assumed to come back as a TradeResponse2.
			Packet2 packet2 = ((TradeResponse2) response).packet;
			if (packet2 == null || packet2.payload == null || packet2.payload.length == 0) {
				Toast warning = Toast.makeText(getActivity(),
					"　　连接失败，请重试!",
					Toast.LENGTH_SHORT);
				warning.setGravity(Gravity.CENTER, 0, 0);
				warning.show();
				return;
			}
			if (!Packet2.checkConnected(packet2, getActivity())) {
				return;
			}

			// Only the latest request counts: requestData replaces pendingRequest on each call, so
			// an older answer arriving late is dropped here, after the connection checks above.
			if (requestHandle != pendingRequest) {
				return;
			}
			// onResponseParsed sees the raw parse before preprocessResponse may replace or null
			// it. A null or unsuccessful result ends processing, and the 21009 field is shown when
			// there is a result.
			TradeResult result = TradeResult.parse(packet2.payload);
				onResponseParsed(result, requestHandle);
				result = preprocessResponse(result);
				if (result == null || !result.isSuccess()) {//判断数据是否为空 为空的话 错误代码，提升相应错误语句
					if (result != null) {
						showErrorMessage(result.getValue("21009"));//21009 错误代码
					}
					return;
				}

			dataLoaded = true;
				// Field 1289 becomes recordLimit. When it is -1 the total is treated as unknown
				// and paging falls back to mayHaveMore; otherwise it caps the row index that
				// load-more will ask for.
				recordLimit = result.getInt("1289");
				int num = result.getCount();
            // The no-record picture is shown only when this page is empty and the table holds no
            // earlier rows. The list is stretched to full height so its background fills the area;
            // a later page with rows sets it back to wrapped height.
            if (num == 0 && tableLayout.getDataModel().size() <= 0) {
					tableLayout.setBackgroundResource(R.drawable.norecord);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
					if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						listView.setLayoutParams(lp);
					}
					listView.setBackgroundResource(R.drawable.norecord);
					return;
				}
				// isAdded guards getResources, which needs the fragment to be attached.
				if (isAdded()) {
					tableLayout.setBackgroundColor(getResources().getColor(
						R.color.white));
					listView.setBackgroundColor(getResources().getColor(
						R.color.white));
				}

				//判断是否有更多
            if (recordLimit == -1) {
					// With no known total, a full page hints that more may follow: with pageSize
					// 20, 20 rows sets mayHaveMore and 12 rows clears it. A single-row page never
					// counts as full.
					if (num == pageSize && num != 1) {
						mayHaveMore = true;
					} else {
						mayHaveMore = false;
					}
				}

				List<TableLayoutGroup.TableRow2> dataArray = new ArrayList<>();
				int[][] colorTable;
            if (num > 0) {
					// The cursor for the next request comes from field 1972 of the last row when
					// the trade flag is set, otherwise of the first row. requestData sends it back
					// and resetTable clears it.
					if (AppConfig.getTradeFlag()) {
						nextCursor = result.getValue(num - 1, "1972");
					} else {
						nextCursor = result.getValue(0, "1972");
					}
					if (!TextUtils.isEmpty(sortField)) {
						// Rows are sorted in place before any cell is built, so texts, colours,
						// keys and saved rows all follow the sorted order.
						Arrays.sort(result.rows, sortComparator);
					}

					// onDataLoaded sees the sorted rows and the column keys as they stand after
					// rearrangement.
					onDataLoaded(result, columnKeys, num);
					colorTable = new int[num][];
					ArrayList<Map<String, String>> overrides
						= new ArrayList<>(num);
					for (int i = 0; i < num; i++) {
						TableLayoutGroup.TableRow2 dataRow
							= new TableLayoutGroup.TableRow2();
						String[] texts = new String[columnTitles.length];
						int[] colors = new int[texts.length];
						Map<String, String> map = new HashMap<>();
						// Cells follow columnKeys, which onCreateView may have reordered and
						// shortened, not the header keys.
						for (int j = 0; j < columnTitles.length; j++) {
							try {
								texts[j] = Functions.nullToEmpty(result.getValue(
										i, columnKeys[j])).trim();
							} catch (Exception e) {
								// A failed lookup shows "-" in that cell instead of aborting the
								// whole page.
								texts[j] = "-";
							}
							// formatCell is asked first, and is called twice when it answers. Only
							// its answers are recorded as overrides; other values go through
							// TradeSession.formatValue.
							if (formatCell(columnKeys[j], texts[j]) != null) {
								texts[j] = formatCell(columnKeys[j], texts[j]);
								map.put(columnKeys[j], texts[j]);
							} else
								texts[j] = TradeSession.formatValue(columnKeys[j], texts[j]);
							// Colours are filled only while the fragment is attached; otherwise
							// they stay 0.
							if (isAdded()) {
								// For these four protocols in special mode, every cell takes its
								// colour from the sign of field 1064: 12.5 gives the buy colour,
								// -3 the down colour, and empty, "--" or 0 gives black.
								if (isSpecialMode
										&& (result.protocol.equals("11147") || result.protocol
										.equals("12131")
										|| result.protocol.equals("12351") || result.protocol
										.equals("22033"))) {
									String field1064 = result.getValue(i,
										"1064");

									if (TextUtils.isEmpty(field1064)
											|| field1064.equals("--")) {
										field1064 = "0";
									}
									double f1064 = NumberUtils
										.toDouble(field1064);
									if (f1064 > 0) {
										colors[j] = getResources().getColor(
											R.color.list_item_buy_color);
									} else if (f1064 < 0) {
										colors[j] = getResources().getColor(
											R.color.market_down_color);
									} else {
										colors[j] = Color.BLACK;
									}
								} else {
									colors[j] = getRowColor(result, i, j);
								}
							}
						}
						// overrides holds one entry per row (empty for rows with no formatted
						// cell), so the adapter finds each row's entry by its row index.
						overrides.add(map);
						// The list is handed over once some row has an override. Because the same
						// list object is assigned, rows added afterwards are seen by the adapter
						// too.
						if (map.size() > 0) {
							tableAdapter.overrides = overrides;
						}
						// The row key comes from the first matching case. Special and variety
						// modes use 1036, as do delegate, trade or single-key mode once the name
						// and code were merged. Row-code mode uses 1090, and options mode uses
						// 2285 falling back to 2287. Otherwise primaryKey is used; with none of
						// these, no key is assigned.
						if (isSpecialMode
								|| (isDelegateMode && nameColumnAdded)
								|| (isSingleKeyMode && columnsPaired)
								|| isVarietyMode
								|| (isTradeMode && nameColumnAdded))
								dataRow.key = result.getValue(i, "1036");
							else if (isRowCodeMode){
								dataRow.key = result.getValue(i, "1090");
							} 
							else if (isOptionsMode) {
								String tmp = result.getValue(i, "2285");
								if (TextUtils.isEmpty(tmp)) {
									tmp = result.getValue(i, "2287");
								}
								dataRow.key = tmp;
                            } else if (!TextUtils.isEmpty(primaryKey))
									dataRow.key = Functions.nullToEmpty(result.getValue(i, primaryKey));
                        dataRow.values = texts;
                        dataRow.colors = colors;
                        dataArray.add(dataRow);
                        colorTable[i] = colors;
                    }

					// processRows may add, drop or reorder display rows. saveResult stores the
					// parsed rows, so its positions follow the sorted answer, not the processed
					// list.
					dataArray = processRows(dataArray, result);
                saveResult(result, requestStart);
					tableLayout.refreshData(dataArray, requestStart);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView
						.getLayoutParams();
					// Undoes the full-height stretch used for the no-record background.
					if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						listView.setLayoutParams(lp);
					}
					tableAdapter.colors = colorTable;
					tableAdapter.appendResults(result, requestStart);
					// With a known total, more follows while the rows shown stay below it:
					// requestStart 20 plus 10 rows against a limit of 35 gives 30 < 35, so true.
					onLoadFinished(recordLimit == -1 ? mayHaveMore : requestStart + num < recordLimit);
				}
			}

	}


	/**
	 * Called for every answer to the pending request that parsed, before preprocessResponse runs
	 * and before success is checked.
	 */
	public void onResponseParsed(TradeResult response, RequestHandle requestHandle) {
	}

	/** The fields of each row answered, by table position (kept by saveResult). */
	private final List<Hashtable<String, String>> rowData = new ArrayList<>();

	/** Keeps the rows of result as the table's rows from position start on. */
	public void saveResult(TradeResult result, int start) {
		// Drops saved rows from start onward, then appends, so a page at 0 replaces everything and
		// a page at 20 replaces rows 20 and up. If fewer than start rows are saved, nothing is
		// dropped and the rows land at the current end.
		while (rowData.size() > start) {
			rowData.remove(rowData.size() - 1);
		}
		if (result.rows != null) {
			rowData.addAll(Arrays.asList(result.rows));
		}
	}

	/** The answer's fields of the row at table position index, or null. */
	public Hashtable<String, String> getRowData(int index) {
		return index >= 0 && index < rowData.size() ? rowData.get(index) : null;
	}

	/** Called after each page is shown; more: further rows may follow. */
	public void onLoadFinished(boolean more) {
	}

	public void onDataLoaded(TradeResult result, String[] keys,
							 int lineCount) {
	}

	/**
	 * Default colouring by field 1026: "0" or "109" gives the buy colour, "1" or "110" the sell
	 * colour, and anything else or a missing value gives black. The column is ignored, so the
	 * whole row shares one colour.
	 */
	public int getRowColor(TradeResult result, int rowId, int columnId) {
		int color = Color.BLACK;
		String v1026 = result.getValue(rowId, "1026");
		if (v1026 != null) {
			if (v1026.equals("0") || "109".equals(v1026)) {
				color = getResources().getColor(R.color.list_item_buy_color);
			} else if (v1026.equals("1") || "110".equals(v1026)) {
				color = getResources().getColor(R.color.list_item_sell_color);
			}
		}
		return color;
	}

	//判断加载的网络请求是否有效作用
	private TradeRequest2 pendingRequest;

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		// Loading indicators are stopped only for the current request. The dialog is shown for any
		// timed-out request, but only while this fragment's activity is the current one.
		if (requestHandle == pendingRequest) {
			tableLayout.finishLoading();
			refreshListView.finishRefresh(true);
		}
		if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
			onLoadingTimeout();
		}

	}

	/** A request of this page timed out: the time-out dialog (a page may tell more). */
	public void onLoadingTimeout() {
		// Argument 1 selects the dialog used on timeout; netException passes 9 instead.
		showNetErrorDialog(1);
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception e) {
		super.netException(requestHandle, e);
		// Same handling as handleTimeout: indicators stop only for the pending request, and the
		// dialog appears only while this activity is current.
		if (requestHandle == pendingRequest) {
			tableLayout.finishLoading();
			refreshListView.finishRefresh(true);
		}
		if (getActivity() == AppContext.getInstance().getCurrentActivity()) {
			showNetErrorDialog(9);
		}

	}


	/**
	 * A non-null answer replaces the cell text and is recorded in the adapter's overrides; null
	 * keeps TradeSession's formatting.
	 */
	public String formatCell(String key, String value) {
		return null;
	}

	/**
	 * Called after all rows are built and before they are saved and shown; the returned list is
	 * what the table displays.
	 */
	public List<TableLayoutGroup.TableRow2> processRows(
            List<TableLayoutGroup.TableRow2> rows, TradeResult result) {
		return rows;
	}

	/**
	 * Called by requestData after 1206, 1277 and 1972 are set, so an override may change or clear
	 * them; clearing 1277 switches pageSize to 10000.
	 */
	public TradeResult prepareRequest(TradeResult request) {
		return request;
	}

	/**
	 * Called after the header and styling are applied and before the listeners and adapter are
	 * attached.
	 */
	public void onSetupColumns() {
	}

	/**
	 * Set by arrangeSingleKeyColumn when code and name were merged; handleResponse then keys rows
	 * by 1036 in single-key mode.
	 */
	protected boolean columnsPaired;
	/**
	 * Set when onCreateView merged name and code into a leading 1037 column; delegate and trade
	 * modes then key rows by 1036.
	 */
	protected boolean nameColumnAdded;
	private boolean dataLoaded;

	/**
	 * Mapped table type: loadColumns reads dictionary tableType + 1, while requestData sends
	 * tableType itself.
	 */
	private int tableType;

    /**
     * columnTitles and columnKeys drive the table cells and are replaced by the arrange steps.
     * headerTitles and headerKeys keep dictionary order and are what the adapter and row clicks
     * receive.
     */
    protected String[] columnTitles;
    protected String[] columnKeys;
	protected String[] headerTitles;
	protected String[] headerKeys;
	protected String primaryKey;
	protected String secondaryKey;
	protected String primaryLabel;

	//添加特殊表格标识
	protected boolean isSpecialMode = false;
	/**
	 * Mode flags set by subclasses before arrangement. In onCreateView the first matching branch
	 * wins, in this order: special, delegate, trade or fund; row code; options; primary and
	 * secondary key; single key; variety.
	 */
	protected boolean isDelegateMode = false;
	protected boolean isSingleKeyMode = false;
	protected boolean isRowCodeMode = false;
	protected boolean isTradeMode = false;
	protected boolean isFundMode = false;     //基金模式

	protected boolean isOptionsMode = false;//期权模式
	/**
	 * Column moved to the front in single-key mode when code and name are not both present; empty
	 * means the first column.
	 */
	protected String initialColumnKey = "";
	protected boolean isVarietyMode = false;

	public String cellData[][] = null;
	public int cellColors[][] = null;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
        // Inflated without attaching; container only supplies layout params.
        contentView = inflater.inflate(R.layout.trade_base_table_layout, container, false);
		layoutInflater = inflater;
		// tableType must be set before loadColumns and before any request; loadColumns assigns it
		// again to the same value.
		tableType = mapTableType(category);

		loadColumns(tableType);

		// 取出容器
		contentLayout = (FrameLayout) contentView
				.findViewById(R.id.flContent);
		topLayout = (FrameLayout) contentView.findViewById(R.id.flTop);
		bottomLayout = (FrameLayout) contentView
				.findViewById(R.id.flBottom);
		parentBottomLayout = (FrameLayout) contentView
				.findViewById(R.id.flParentBottom);
        tableLayout = (TableLayoutGroup) contentView.findViewById(R.id.tableLayout);
		refreshListView = (DzhRefreshListView) contentView.findViewById(R.id.cardlist_listview);
		// NEW mode shows the table and hides the pull-to-refresh list; the table has no data yet,
		// so no redraw is posted.
		setViewMode(ViewMode.NEW);

		initTableView();

		onInitTop();
		onInitBottom();
		onInitData();
		// 处理两个字段的情况
		if (isSpecialMode || isDelegateMode || isTradeMode || isFundMode)
		{
            // Code 1036 and name 1037 are merged into one leading column. Special mode needs both,
            // delegate and fund need at least one, and trade mode alone never skips. The larger
            // index is removed first so the smaller stays valid: keys [A, 1036, B, 1037] lose 3
            // then 1, giving [A, B].
            if (columnTitles != null && columnKeys != null) {
				int companyNameIndex = -1;
				int stockCodeIndex = -1;
                for (int i = 0; i < columnKeys.length; i++) {
					final String key = columnKeys[i];
                    if (key.equals("1036")) {
						stockCodeIndex = i;
					}
                    if (key.equals("1037")) {
						companyNameIndex = i;
					}
				}

				boolean pairNotShow = false;
				if (isSpecialMode) {
					if (companyNameIndex == -1 || stockCodeIndex == -1) {
						pairNotShow = true;
					}

				} else if (isDelegateMode || isFundMode) {
					if (companyNameIndex == -1 && stockCodeIndex == -1) {
						pairNotShow = true;
					}
				}

				if (!pairNotShow) {

					List<String> titleList = new ArrayList<>();
                    for (String t : columnTitles) {
						titleList.add(t);
					}

					List<String> keyList = new ArrayList<>();
                for (String k : this.columnKeys) {
						keyList.add(k);
					}

					if (companyNameIndex > stockCodeIndex) {
						titleList.remove(companyNameIndex);
						keyList.remove(companyNameIndex);
						if (stockCodeIndex >= 0) {
							titleList.remove(stockCodeIndex);
							keyList.remove(stockCodeIndex);
						}
					} else {
						if (stockCodeIndex >= 0) {
							titleList.remove(stockCodeIndex);
							keyList.remove(stockCodeIndex);
						}
						if (companyNameIndex >= 0) {
							titleList.remove(companyNameIndex);
							keyList.remove(companyNameIndex);
						}

					}
					// With the name present, the merged column leads with key 1037 under the
					// name/code title. With neither found, the lists are discarded and
					// replaceWithBusinessName works on the unchanged arrays. With only the code,
					// it leads alone under key 1036.
					if (companyNameIndex >= 0) {
						titleList.add(0, "名称/代码");
						keyList.add(0, "1037");
						nameColumnAdded = true;
						columnTitles = titleList.toArray(new String[titleList
							.size()]);
						columnKeys = keyList.toArray(new String[keyList.size()]);
                    } else if (stockCodeIndex < 0) {
						replaceWithBusinessName();
					} else {
						titleList.add(0, "代码");
						keyList.add(0, "1036");
						columnTitles = titleList.toArray(new String[titleList
							.size()]);
						columnKeys = keyList.toArray(new String[keyList.size()]);
					}
				}

			}

		}
		/**需要动态加载模块，加载到这里**/
		else if (isRowCodeMode) {
			arrangeDualColumns();
		} else if (isOptionsMode) {
			// 处理期权
			StockOptionTableConfig.reorderColumns(columnTitles, columnKeys);
		} else if (!TextUtils.isEmpty(primaryKey) && !TextUtils.isEmpty(secondaryKey)
			&& !TextUtils.isEmpty(primaryLabel)) {
			arrangeKeyColumn();
		} else if (isSingleKeyMode) {
			arrangeSingleKeyColumn(initialColumnKey);
		} else if (isVarietyMode) {
			arrangeVarietyColumn();
		}
		// onTableReady runs before setHeaderColumn, so it still sees the columns before they are
		// shown.
		onTableReady(tableLayout);
		/*
		 * 设置需要显示的栏目
		 */
		tableLayout.setHeaderColumn(columnTitles);
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);

		tableLayout.setContinuousLoading(true);

		tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_background_gray));
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(
			R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(
			R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setListDivideDrawable(getResources().getDrawable(
			R.drawable.list_trade_division));
		tableLayout.setRowHighLightBackgroudDrawable(getResources()
				.getDrawable(R.drawable.highlight_pressed_trade));
		tableLayout.setStockNameColor(getResources().getColor(
			R.color.list_header_text_color));
		tableLayout.setFirstColumnColorDifferent(true);

		onSetupColumns();
		tableLayout
				.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
					@Override
					public void onLoadMore(int index) {
                        // Load-more from the table asks for 10 rows at the index it reports. With
                        // no total, it stops unless the last page was full. With a total, an index
                        // at or past it stops: for a limit of 35, index 40 stops and index 30
                        // requests rows 30 to 39.
                        if (recordLimit == -1) {
							if (mayHaveMore) {
								pageSize = 10;
								requestStart = index;
								requestData(false);
							} else {
                                tableLayout.finishLoading();
							}
                        } else if (index >= recordLimit) {
                            tableLayout.finishLoading();
						} else {
							pageSize = 10;
							requestStart = index;
							requestData(false);
						}
					}

					@Override
					public void onRefresh() {
						// Pull-down on the table restarts from row 0 with a 20-row page.
						pageSize = 20;
						requestStart = 0;
						requestData(false);
					}
				});
		tableLayout
				.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
					@Override
					public void onRowClick(TableLayoutGroup.TableRow2 row, int position) {
						// The clicked row is remembered before the bounds check, so
						// clickedRowIndex and clickedRow change even for a position outside the
						// data model.
						clickedRowIndex = position;
						clickedRow = row;
						if (clickedRowIndex >= 0
								&& clickedRowIndex <= tableLayout.getDataModel().size() - 1) {
							// Row clicks pass the header arrays, which keep dictionary order, not
							// the rearranged column arrays.
							onRowSelected(clickedRow, position, headerTitles, headerKeys);
						}
					}

					@Override
					public void onColumnClick(int column) {
					}

					@Override
					public void onRowLongClick(TableLayoutGroup.TableRow2 row, int position) {
					}

					public void onRowPress(TableLayoutGroup.TableRow2 row, int position) {
					}
				});

		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// The list pulls only from its end, so each pull loads the next page rather than
		// refreshing.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same paging rules as onLoadMore, but the start comes from nextStart, which is
				// advanced before the request: nextStart 20 requests rows 20 to 29 and leaves 30.
				if (recordLimit == -1) {
					if (mayHaveMore) {
						pageSize = 10;
						requestStart = nextStart;
						nextStart = nextStart + pageSize;
						requestData(true);
						return;
					}
					// 延迟结束刷新状态
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							refreshListView.finishRefresh(true);
						}
					}, 100L);
					return;
				}
				if (nextStart < recordLimit) {
					pageSize = 10;
					requestStart = nextStart;
					nextStart = nextStart + pageSize;
					requestData(true);
					return;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView.finishRefresh(true);
					}
				}, 100L);
			}
		});

		// The list and the table share one InfoQueryAdapter fed by handleResponse; setColumns gets
		// the header arrays, not the rearranged ones.
		listView = refreshListView.getRefreshableView();
		tableAdapter = new InfoQueryAdapter((BaseActivity) getActivity());
		onAdapterReady(tableAdapter);
		tableAdapter.setColumns(headerTitles, headerKeys);
		listView.setAdapter(tableAdapter);

        // fetchData runs here only when the page is visible to the user at creation.
        if (getUserVisibleHint()) {
			fetchData();
		}
		return contentView;
	}

	protected String sortField = "";
	protected String fallbackSortField = "";

	/**
	 * Sorts by sortField in descending string order, with null rows and empty values first.
	 * Comparison is by text, not number: "3" sorts before "20" because "3" is greater than "2".
	 */
	public Comparator<Hashtable> sortComparator = new Comparator<Hashtable>() {
		@Override
		public int compare(Hashtable o1, Hashtable o2) {
			if (o1 == null || TextUtils.isEmpty((String) o1.get(sortField)))
				return o2 == null || TextUtils.isEmpty((String) o2.get(sortField)) ? 0 : -1;
			return o2 == null || TextUtils.isEmpty((String) o2.get(sortField)) ? 1
					: ((String) o2.get(sortField))
					.compareTo((String) o1.get(sortField));
		}
	};

	/**
	 * Subclasses start their first load here; onCreateView calls it only when the page is visible.
	 */
	public abstract void fetchData();

	/**
	 * The host shows this page (a TradeTabBaseActivity tab chosen): it asks again through refresh,
	 * as TradeQueryFragment did; a page made while hidden did not ask on creation.
	 */
	@Override
	public void startRequests() {
		super.startRequests();
		refresh();
	}

	public void loadColumns(int tableType) {
		this.tableType = tableType;
		// The dictionary id is one more than the table type, so type 5 reads "6". The header
		// arrays share the loaded arrays, and the arrange steps build new column arrays, leaving
		// the headers in dictionary order.
		final String typeId = String.valueOf(tableType + 1);
        String[][] columns = DictionaryLoader.loadDictionary(typeId);
		columnTitles = columns[0];
		columnKeys = columns[1];

		headerTitles = columnTitles;
		headerKeys = columnKeys;
	}

	/**
	 * Merges 1090 and 1091 into one leading column keyed 1091 under the name label. If either is
	 * missing, nothing changes.
	 */
	private void arrangeDualColumns() {
        if (columnTitles == null || columnKeys == null)
			return;

		int companyNameIndex = -1;
		int stockCodeIndex = -1;
        for (int i = 0; i < columnKeys.length; i++) {
			final String key = columnKeys[i];
            if (key.equals("1090")) {
				stockCodeIndex = i;
			}
            if (key.equals("1091")) {
				companyNameIndex = i;
			}
		}

        if (companyNameIndex == -1 || stockCodeIndex == -1)
			return;

		List<String> titleList = new ArrayList<String>();
        for (String t : columnTitles) {
			titleList.add(t);
		}
		List<String> keyList = new ArrayList<String>();
        for (String k : columnKeys) {
			keyList.add(k);
		}

		if (companyNameIndex > stockCodeIndex) {
			titleList.remove(companyNameIndex);
			keyList.remove(companyNameIndex);
			titleList.remove(stockCodeIndex);
			keyList.remove(stockCodeIndex);
		} else {
			titleList.remove(stockCodeIndex);
			keyList.remove(stockCodeIndex);
			titleList.remove(companyNameIndex);
			keyList.remove(companyNameIndex);
		}
		titleList.add(0, "名称");
		keyList.add(0, "1091");

		columnTitles = titleList.toArray(new String[titleList.size()]);
		columnKeys = keyList.toArray(new String[keyList.size()]);
	}

	/**
	 * Moves the 1083 column to the front under the business-name label; without 1083 the arrays
	 * stay as they are. When 1083 appears more than once, the last one moves.
	 */
	private void replaceWithBusinessName() {
        if (columnTitles == null || columnKeys == null)
			return;
		int companyNameIndex = -1;
        for (int i = 0; i < columnKeys.length; i++) {
			final String key = columnKeys[i];
            if (key.equals("1083")) {
				companyNameIndex = i;
			}
		}
        if (companyNameIndex == -1)
			return;
		List<String> titleList = new ArrayList<String>();
        for (String t : columnTitles) {
			titleList.add(t);
		}
		List<String> keyList = new ArrayList<String>();
        for (String k : columnKeys) {
			keyList.add(k);
		}

		titleList.remove(companyNameIndex);
		keyList.remove(companyNameIndex);
		titleList.add(0,  "业务名称");
		keyList.add(0,  "1083");

		columnTitles = titleList.toArray(new String[titleList.size()]);
		columnKeys = keyList.toArray(new String[keyList.size()]);
	}

	/**
	 * Without both 1036 and 1037, mainColumn (or the first key when empty) moves to the front with
	 * its own title, so [A, B, C] with B gives [B, A, C]. With both present, they merge into a
	 * 1037 column and columnsPaired is set.
	 */
	private void arrangeSingleKeyColumn(String mainColumn) {
        if (columnTitles == null || columnKeys == null)
			return;

		int companyNameIndex = -1;
		int stockCodeIndex = -1;
        for (int i = 0; i < columnKeys.length; i++) {
			final String key = columnKeys[i];
            if (key.equals("1036")) {
				stockCodeIndex = i;
			}
            if (key.equals("1037")) {
				companyNameIndex = i;
			}
		}

		List<String> titleList = new ArrayList<String>();
		List<String> keyList = new ArrayList<String>();
        for (String t : columnTitles) {
			titleList.add(t);
		}
        for (String k : columnKeys) {
			keyList.add(k);
		}

        if (companyNameIndex == -1 || stockCodeIndex == -1) {//代码和名称不同时存在
            if (TextUtils.isEmpty(mainColumn)) {//如果不存在的话，取默认第一个为主键
                mainColumn = columnKeys[0];
            }
			int mainColumnIndex = -1;
            for (int i = 0; i < columnKeys.length; i++) {
					if (columnKeys[i].equals(mainColumn)) {
						mainColumnIndex = i;
					}

			}
            // An unknown main column leaves the arrays unchanged.
            if (mainColumnIndex == -1)
				return;
			String keyTitle = columnTitles[mainColumnIndex];

			// 移除主键
			titleList.remove(mainColumnIndex);
			keyList.remove(mainColumnIndex);

			// 添加主键到第一个
			titleList.add(0, keyTitle);
			keyList.add(0, mainColumn);
		} else {
			columnsPaired = true;
            if (companyNameIndex > stockCodeIndex) {
				titleList.remove(companyNameIndex);
				keyList.remove(companyNameIndex);
				titleList.remove(stockCodeIndex);
				keyList.remove(stockCodeIndex);
			} else {
				titleList.remove(stockCodeIndex);
				keyList.remove(stockCodeIndex);
				titleList.remove(companyNameIndex);
				keyList.remove(companyNameIndex);
			}

			titleList.add(0, "名称/代码");
			keyList.add(0, "1037");
		}

		columnTitles = titleList.toArray(new String[titleList.size()]);
		columnKeys = keyList.toArray(new String[keyList.size()]);
	}


	private void arrangeVarietyColumn() {
        // Needs equal-length arrays of at least four columns. Unlike the other steps, it prepends
        // the variety column keyed 1037 even when neither 1036 nor 1037 was found, so the table
        // then gains a column.
        if (columnTitles == null || columnKeys == null
                || columnTitles.length != columnKeys.length
                || columnTitles.length < 4)
			return;

		int companyNameIndex = -1;
		int stockCodeIndex = -1;
        for (int i = 0; i < columnKeys.length; i++) {
			final String key = columnKeys[i];
            if (key.equals("1036")) {
				stockCodeIndex = i;
			}
            if (key.equals("1037")) {
				companyNameIndex = i;
			}
		}

		List<String> titleList = new ArrayList<String>();
		List<String> keyList = new ArrayList<String>();
        for (String t : columnTitles) {
			titleList.add(t);
		}
        for (String k : columnKeys) {
			keyList.add(k);
		}

		// The larger index goes first; a key that is missing (-1) is skipped. When only the name
		// is found, the first branch runs.
		if (companyNameIndex > stockCodeIndex) {
			titleList.remove(companyNameIndex);
			keyList.remove(companyNameIndex);
			if (stockCodeIndex >= 0) {
				titleList.remove(stockCodeIndex);
				keyList.remove(stockCodeIndex);
			}
		} else {
			if (stockCodeIndex >= 0) {
				titleList.remove(stockCodeIndex);
				keyList.remove(stockCodeIndex);
			}
			if (companyNameIndex >= 0) {
				titleList.remove(companyNameIndex);
				keyList.remove(companyNameIndex);
			}
		}
		titleList.add(0, "品种");
		keyList.add(0, "1037");

		columnTitles = titleList.toArray(new String[titleList.size()]);
		columnKeys = keyList.toArray(new String[keyList.size()]);
	}

	private void arrangeKeyColumn() {
        // Applies the same merge to subclass keys: the primaryKey and secondaryKey columns are
        // removed, and one column titled primaryLabel and keyed secondaryKey leads. As in
        // arrangeVarietyColumn, it is added even when neither key is found.
        if (columnTitles == null || columnKeys == null
                || columnTitles.length != columnKeys.length
                || columnTitles.length < 4)
			return;

		int companyNameIndex = -1;
		int stockCodeIndex = -1;
        for (int i = 0; i < columnKeys.length; i++) {
			final String key = columnKeys[i];
            if (key.equals(primaryKey)) {
				stockCodeIndex = i;
			}
            if (key.equals(secondaryKey)) {
				companyNameIndex = i;
			}
		}

		List<String> titleList = new ArrayList<String>();
		List<String> keyList = new ArrayList<String>();
        for (String t : columnTitles) {
			titleList.add(t);
		}
        for (String k : columnKeys) {
			keyList.add(k);
		}

		if (companyNameIndex > stockCodeIndex) {
			titleList.remove(companyNameIndex);
			keyList.remove(companyNameIndex);
			if (stockCodeIndex >= 0) {
				titleList.remove(stockCodeIndex);
				keyList.remove(stockCodeIndex);
			}
		} else {
			if (stockCodeIndex >= 0) {
				titleList.remove(stockCodeIndex);
				keyList.remove(stockCodeIndex);
			}
			if (companyNameIndex >= 0) {
				titleList.remove(companyNameIndex);
				keyList.remove(companyNameIndex);
			}
		}
		titleList.add(0, primaryLabel);
		keyList.add(0, secondaryKey);

		columnTitles = titleList.toArray(new String[titleList.size()]);
		columnKeys = keyList.toArray(new String[keyList.size()]);
	}

	public void onResetStart() {
	}

	/**
	 * Stays -1 until an answer sets it from field 1289; -1 means the total is unknown.
	 */
	protected int recordLimit = -1;

	/**
	 * Paging cursor from field 1972 of the last answer; sent as an empty string when null.
	 */
	private String nextCursor;


    public final void refreshTable() {
        // onResetStart runs before the table is cleared; then a first page is requested with
        // refresh set.
        onResetStart();

        resetTable();

		requestData(true);
	}

    public final void resetTable() {
		// Clears both views and the adapter and restores the first-page paging values. rowData is
		// replaced by saveResult at start 0 when the next answer arrives.
		tableLayout.clearData();
		tableAdapter.clear();

		requestStart = 0;
		pageSize = 20;
		nextStart = 20;
		nextCursor = null;

		tableLayout.resetPosition();
	}

	@Override
	public void onDialog(ViewMode mode) {
		// DialogCallback entry point; it only switches the view mode.
		setViewMode(mode);
	}

	public void setViewMode(ViewMode mode) {
        // ORIGINAL shows the pull-to-refresh list and hides the table; any other mode does the
        // reverse.
        if (mode == ViewMode.ORIGINAL) {
			if (tableLayout != null) {
				tableLayout.setVisibility(View.GONE);
			}
			if (refreshListView != null) {
				refreshListView.setVisibility(View.VISIBLE);
			}
		} else {
			if (tableLayout != null) {
				tableLayout.setVisibility(View.VISIBLE);
            if (tableLayout.getDataModel() != null
						&& !tableLayout.getDataModel().isEmpty()) {
					// The redraw is posted so it runs after the visibility change, re-showing
					// existing rows from position 0.
					tableLayout.post(new Runnable() {
						public void run() {
                        tableLayout.refreshData(tableLayout.getDataModel(), 0);
						}
					});
				}
			}
			if (refreshListView != null) {
				refreshListView.setVisibility(View.GONE);
			}
		}
	}

	public void onRowSelected(TableLayoutGroup.TableRow2 row, int position,
							  String[] titles, String[] keys) {
		// Forwards to onRowClick; an override here can intercept selection before subclasses see
		// the click.
		onRowClick(row, position, titles, keys);
	}

	/** A click on a row, with the header titles and keys: for subclasses. */
	public void onRowClick(TableLayoutGroup.TableRow2 row, int position,
							  String[] titles, String[] keys) {
	}

	protected int clickedRowIndex;
    TableLayoutGroup.TableRow2 clickedRow;


	public int mapTableType(int flowType) {
		// Identity by default; an override changes both the dictionary and the request type.
		return flowType;
	}

	/**
	 * 发起请求
	 *
	 */
	public final void requestData(boolean refresh) {
        // Without a valid trade session, nothing is sent and pendingRequest keeps the previous
        // request.
        if (!TradeSession.isSessionValid()) {
			return;
		}
		dataLoaded = false;
        TradeResult request = TradeSession.createRequest(
				String.valueOf(tableType)).put("1206", requestStart).put("1277", pageSize);
		request.put("1972", nextCursor == null ? "" : nextCursor);
		request = prepareRequest(request);
		// A subclass that removes the page size makes pageSize 10000, so mayHaveMore is set only
		// for a reply of exactly 10000 rows.
		if (TextUtils.isEmpty(request.getRequestValue("1277"))) {
			pageSize = 10000;
		}
        Packet2[] packets = {
                new Packet2(request.toBytes())};
        // Replacing pendingRequest means an earlier request's answer is dropped, and its timeout
        // or error no longer stops the indicators.
        pendingRequest = new TradeRequest2(packets);
		pendingRequest.extraParams = getExtraParams();
        registRequestListener(pendingRequest);
        sendRequest(pendingRequest, refresh);
	}

	/**
	 * May replace the parsed answer, or return null to stop processing without any message.
	 */
	public TradeResult preprocessResponse(TradeResult result) {
		return result;
	}

}

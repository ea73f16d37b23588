/*
 * Lists vote-information rows for a shareholder account, filtered by an optional five-character
 * security code and, on some app flags, a date range. It pages the rows in from the server and
 * lets a row open the vote screen or be returned to the caller. init builds the screen, but the
 * first query waits for the first pre-draw callback, which reads the intent extras and creates the
 * list adapter. Every later trigger calls resetPaging and then requestTrades: a fifth typed
 * character, the search key, a date-range button, the query button or a custom range.
 * handleResponse then fills both the table and the list adapter at startIndex. The paging fields
 * (startIndex, pageSize, nextIndex, totalCount, hasMoreData) and the yyyyMMdd strings startDate
 * and endDate are shared by all of these paths.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.ggtnew.GgtEntrustNew;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.ggtnew.VoteDeclareNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements both header callbacks, so header.setup(this, this) can pass this activity as both the
 * click listener and the header configurer.
 */
public class VoteInfo extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	/**
	 * The most recently sent request. Responses, timeouts and exceptions are handled only when
	 * their handle is this same object, so once a new query is sent, replies to older ones are
	 * ignored.
	 */
	private TradeRequest2 request;
	EditText codeEdit;
	/**
	 * Number of rows asked for per request: 20 for a first page and 10 for each later page.
	 * handleResponse also compares it with the returned row count to set hasMoreData.
	 */
	int pageSize = 20;
	ListView listView;
	DzhRefreshListView refreshListView;
	InfoQueryAdapter adapter;
	/**
	 * Offset of the next page for pull-up loading. resetPaging sets it back to 20, and each pull
	 * advances it by pageSize before sending, so it goes 20, 30, 40 and so on.
	 */
	protected int nextIndex = 20;
	/**
	 * Offset sent as field 1206; handleResponse also uses it as the position where the returned
	 * rows are placed.
	 */
	int startIndex = 0;
	/**
	 * Consulted only while totalCount is -1. It is true when the last reply filled its whole page,
	 * which suggests more rows remain.
	 */
	boolean hasMoreData;
	String accountType;// 账号类型
	String accountCode;// 股东代码
	String code;// 证券代码
	int marketType;
	private DzhHeader header;
	int selectedPosition;
	private ViewMode displayMode = ViewMode.ORIGINAL;// 显示模式
	String[] headerNames;// 字段名
	String[] headerFieldIds;// 字段id
	TableLayoutGroup.TableRow2 selectedRow;// 所选行
	TableLayoutGroup tableLayout;
	private LinearLayout dateLayout;
	private ImageView dateImage;
	private TextView weekButton;
	private TextView oneMonthButton;
	private TextView threeMonthButton;
	private TextView dateShowView;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;
	private Button queryButton;
	private LinearLayout timePickerLayout;
	private TextView startDateView;
	private TextView endDateView;
	private LinearLayout startDateLayout;
	private LinearLayout endDateLayout;
	private int offsetBase = 0;
	private final int zeroOffset = 0;
	private final int weekStartOffset = -6;
	/**
	 * Date bounds as eight-digit yyyyMMdd strings. They are sliced with substring(0,4), (4,6) and
	 * (6,8) and sent as fields 1022 and 1023. requestTrades compares them as strings, which
	 * matches date order because both have the same eight-digit width.
	 */
	private String startDate = "";
	private String endDate = "";
	protected int recordCount = 0; // 每次请求返回的数据条数
	/** 翻页 */
	protected int totalCount = -1; // 总数据条数，用于判断翻页
	public String[][] cachedRows = null;
	public int[][] rowColors = null;
	/**
	 * Makes the pre-draw callback run its setup once, even though that listener fires before every
	 * draw.
	 */
	boolean dataLoaded;
	/**
	 * When non-zero, the value replaces the default day offset for the matching range button
	 * (week, one month or three months).
	 */
	private int customWeekDays;
	private int customOneMonthDays;
	private int customThreeMonthDays;
	/**
	 * 0, 1 and 2 mark the week, one-month and three-month buttons; -1 marks a custom range.
	 * Clicking the button already selected returns early, so it sends no duplicate query.
	 */
	int dateRangeIndex = -1;
	/**
	 * Shared by the query button, the two date layouts and the calendar image; each is told apart
	 * by its view id.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.btn_query) {
				// Clears the current rows so the query starts again from offset 0.
				resetPaging();
				requestTrades();
			} else if (i == R.id.ll_start_date) {
				// DatePickerDialog expects a zero-based month while startMonth is one-based, hence
				// the -1: startMonth 3 opens the picker at index 2.
				Dialog dateDialog = new DatePickerDialog(VoteInfo.this,
						DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
						startYear, startMonth - 1, startDay);
				dateDialog.show();
			} else if (i == R.id.ll_end_date) {
				Dialog dateDialog = new DatePickerDialog(VoteInfo.this,
						DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
						endYear, endMonth - 1, endDay);
				dateDialog.show();
			} else if ( i == R.id.img_date){
				// Passes the current bounds reformatted by NumberUtils.formatDate. The chosen
				// range comes back through onActivityResult, which checks only resultCode.
				Intent intent = new Intent();
				intent.setClass(VoteInfo.this, HistoryDateSelecteActivity.class);
				intent.putExtra("parm_sDate", NumberUtils.formatDate(startDate));
				intent.putExtra("parm_eDate", NumberUtils.formatDate(endDate));
				VoteInfo.this.startActivityForResult(intent, 1);
			}
		}
	};

	/**
	 * Builds the screen in one pass: header, the date controls chosen by app flag, the code field,
	 * the table columns and its paging listener, and the row-click routing. Intent extras, the
	 * list adapter and the first query are deferred to the pre-draw callback.
	 */
	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.hgt_voteinfo_layout);

		header = (DzhHeader) findViewById(R.id.voteinfo_mainmenu_upbar);
		header.setup(this, this);

		codeEdit = (EditText) findViewById(R.id.voteInfo_inputCodeEdt);
		timePickerLayout = (LinearLayout) findViewById(R.id.timePickerLayout);
		// Flag 8661 shows start/end pickers with a query button, and 8615 shows the same pickers
		// without the button. 8677 and 8606 show the week, one-month and three-month buttons. Any
		// other flag leaves timePickerLayout as the layout defines it, and requestTrades checks
		// date order only when that layout is visible.
		if (AppConfig.getFlag() == 8661) {
			timePickerLayout.setVisibility(View.VISIBLE);
			initHistoryPicker();
		} else if (AppConfig.getFlag() == 8615) {
			timePickerLayout.setVisibility(View.VISIBLE);
			initHistoryPicker();
			// queryButton is assigned inside initHistoryPicker, so this line must come after that
			// call.
			queryButton.setVisibility(View.GONE);
		}else if (AppConfig.getFlag() == 8677 || AppConfig.getFlag() == 8606) {
			timePickerLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(this);
		    View view = inflater.inflate(R.layout.fund_trade_search_layout, timePickerLayout);
		    weekButton = (TextView) view.findViewById(R.id.week);
		    oneMonthButton = (TextView) view.findViewById(R.id.one_month);
		    threeMonthButton = (TextView) view.findViewById(R.id.three_month);
		    DateRangeClickListener dateRangeClickListener = new DateRangeClickListener();
		    weekButton.setOnClickListener(dateRangeClickListener);
		    oneMonthButton.setOnClickListener(dateRangeClickListener);
		    threeMonthButton.setOnClickListener(dateRangeClickListener);
		    //Diy Date
		    dateImage = (ImageView)view.findViewById(R.id.img_date);
		    dateImage.setOnClickListener(clickListener);
		   
	        dateLayout = (LinearLayout) view.findViewById(R.id.ll_date);
	        dateShowView = (TextView) view.findViewById(R.id.date_show_tv);
	        // Starts with the one-month button highlighted and dateRangeIndex at 1, so a first tap
	        // on that button does not query again.
	        startDate = TradeSession.getDate(-31);
        	endDate = TradeSession.getDate(0);
        	dateRangeIndex = 1;
        	oneMonthButton.setBackgroundResource(R.drawable.card_item_history_date_selector);
    		oneMonthButton.setTextColor(Color.WHITE);
		    showDateRange();
		}

		// The code field accepts at most five characters; requestTrades sends the code only when
		// it is exactly five long.
		codeEdit.setFilters(new InputFilter[] { new LengthFilter(5) });
		codeEdit.setHint("请输入证券代码");
		codeEdit.setHintTextColor(Color.GRAY);

		refreshListView = (DzhRefreshListView) findViewById(R.id.cardlist_listview);

		tableLayout = (TableLayoutGroup) findViewById(R.id.voteInfo_framelayout);
		// 表头字段名
		String[][] dic = DictionaryLoader.loadDictionary("12989");
		headerNames = dic[0];
		headerFieldIds = dic[1];
		tableLayout.setHeaderColumn(headerNames);
		// 设置数据列表的显示，是否支持上拉加载
		tableLayout.setPullDownLoading(false);
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);
		tableLayout.setHeaderBackgroundColor(getResources()
				.getColor(R.color.white));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
		// 加载更多
		tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
			@Override
			public void onRefresh() {
				pageSize = 20;
				startIndex = 0;
				requestTrades();
			}

			@Override
			public void onLoadMore(int nextIndex) {
				// With a known total of 45, an offset of 40 asks for 10 rows starting at 40, while
				// an offset of 50 just closes the loading bar. Without a total, hasMoreData
				// decides instead.
				if (totalCount == -1) {
					if (hasMoreData) {
						pageSize = 10;
						startIndex = nextIndex;
						requestTrades();
					} else {
						tableLayout.finishLoading();
					}
				} else {
					if (nextIndex >= totalCount) {
						// 隐藏加载栏，不加载
						tableLayout.finishLoading();
					} else {
						pageSize = 10;
						startIndex = nextIndex;
						requestTrades();
					}
				}
			}
		});
		// 监听列表点击,查看投票议案信息
		tableLayout
				.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
					@Override
					public void onColumnClick(int column) {
					}

					@Override
					public void onRowClick(TableLayoutGroup.TableRow2 v, int position) {
						selectedPosition = position;
						selectedRow = v;
						// 自定义跳转
						Hashtable<String, String> data = getRowData(selectedPosition);
						String code = Functions.nullToEmpty(data.get("1036"));
						String proposalCode = Functions.nullToEmpty(data.get("6020"));
						String announceCode = Functions.nullToEmpty(data.get("6021"));
						if (AppConfig.isSupportGgtVersionNew()) {
							Bundle bundle = new Bundle();
							bundle.putString("code", code);
							bundle.putString("proposalCode", proposalCode);
							bundle.putString("announceCode", announceCode);
							bundle.putInt("sh_sz_type",marketType);
							startActivity(VoteDeclareNew.class, bundle);
						} else {
							Intent intent = new Intent();
							intent.putExtra("code", code);
							intent.putExtra("proposalCode", proposalCode);
							intent.putExtra("announceCode", announceCode);
							setResult(100, intent);
							finish();
						}
					}

					public void onRowSelected(TableLayoutGroup.TableRow2 v) {
					}

					@Override
					public void onRowLongClick(TableLayoutGroup.TableRow2 v, int position) {
					}
				});
		// 等待布局完成后自动刷新
		codeEdit.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!dataLoaded) {
							codeEdit.getMeasuredHeight();
							dataLoaded = true;
							// Code, market type and account type and code come from the intent
							// extras; both queries and row routing depend on them.
							Bundle bundle = getIntent().getExtras();
							code = bundle.getString("code");
							marketType = bundle.getInt("sh_sz_type");
							accountType = bundle.getString("AccountType");
							accountCode = bundle.getString("AccountCode");
							refreshListView.setScrollingWhileRefreshingEnabled(true);
							// PULL_FROM_END means pulling up at the bottom of the list fetches the
							// next page.
							refreshListView
									.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							refreshListView
									.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
										@Override
										public void onRefresh(
												PullToRefreshBase<ListView> refreshView) {
											// Example: after a 20-row first page nextIndex is 20.
											// A pull sends startIndex 20 with pageSize 10 and
											// moves nextIndex to 30 before the reply arrives.
											if (totalCount == -1) {
												if (hasMoreData) {
													pageSize = 10;
													startIndex = nextIndex;
													nextIndex = nextIndex
															+ pageSize;
													requestTrades();
												} else {

													// No request is sent here. Handler() binds to this
													// thread's looper, so the indicator is closed 100 ms
													// later on the same thread.
													new Handler()
															.postDelayed(
																	new Runnable() {
																		@Override
																		public void run() {
																			refreshListView
																					.finishRefresh(true);
																		}
																	}, 100);
												}
											} else {
												if (nextIndex < totalCount) {
													pageSize = 10;
													startIndex = nextIndex;
													nextIndex = nextIndex
															+ pageSize;
													requestTrades();
												} else {
													new Handler()
															.postDelayed(
																	new Runnable() {
																		@Override
																		public void run() {
																			refreshListView
																					.finishRefresh(true);
																		}
																	}, 100);
												}
											}
										}
									});
							listView = refreshListView.getRefreshableView();
							adapter = new InfoQueryAdapter(VoteInfo.this);
							adapter.setColumns(VoteInfo.this.headerNames,
									VoteInfo.this.headerFieldIds);
							adapter.queryType = 9;
							adapter.actionIcon = R.drawable.gotovote;
							listView.setAdapter(adapter);
							// The action icon routes the same three fields as a row click, taken
							// from params.fields instead of the table row.
							adapter.iconClickListener = new InfoQueryAdapter.IconClickListener() {
								@Override
								public void onIconClick(QueryParams params,
										String[] names, String[] ids) {

									Hashtable<String, String> data = params.fields;
									String code = Functions.nullToEmpty(data.get("1036"));
									String proposalCode = Functions.nullToEmpty(data.get("6020"));
									String announceCode = Functions.nullToEmpty(data.get("6021"));
									if (AppConfig.isSupportGgtVersionNew()) {
										Bundle bundle = new Bundle();
										bundle.putString("code", code);
										bundle.putString("proposalCode", proposalCode);
										bundle.putString("announceCode", announceCode);
										bundle.putInt("sh_sz_type",marketType);
										startActivity(VoteDeclareNew.class, bundle);
									} else {
										Intent intent = new Intent();
										intent.putExtra("code", code);
										intent.putExtra("proposalCode", proposalCode);
										intent.putExtra("announceCode", announceCode);
										setResult(100, intent);
										finish();
									}
								}
							};

							// ORIGINAL shows the pull-to-refresh list and hides the table.
							switchView(ViewMode.ORIGINAL);

							// Setting exactly five characters fires the TextWatcher below, which
							// resets paging and queries by itself. That is why the next check
							// queries directly only for a missing or shorter code. A longer code
							// triggers neither path.
							if (code != null && code.length() == 5) {
								codeEdit.setText(code);
								codeEdit.setSelection(codeEdit.getText()
										.length());

							}
							if (code == null || code.length() < 5) {
								requestTrades();
							}
						}
						return true;
					}
				});
		codeEdit.setFilters(new InputFilter[] { new LengthFilter(5) });
		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every edit; as soon as the fifth character arrives it hides the
				// keyboard and runs a fresh query.
				if (s.length() == 5) {
					code = s.toString();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeEdit.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
					resetPaging();
					requestTrades();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		codeEdit.setFilters(new InputFilter[] { new LengthFilter(5) });
		codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the editor's default handling go on after the search.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}

				return false;
			}
		});

	}

	/**
	 * Builds request 12988 from the current state: account type and code, the security code,
	 * startIndex, pageSize, both dates and field 2315 set to "3", plus the market parameters from
	 * GgtEntrustNew. Each call replaces request, so only the newest reply is shown.
	 */
	final void requestTrades() {

		/** 请求数据 */
		if (accountType == null || accountCode == null) {
			// Under flag 8653 a missing account becomes an empty string and the query goes ahead;
			// under any other flag it shows a toast and stops.
			if (8653 != AppConfig.getFlag()) {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			} else {
				accountType = accountType == null ? "" : accountType;
				accountCode = accountCode == null ? "" : accountCode;
			}
		}
		// Eight-digit yyyyMMdd strings compare in date order, so a positive compareTo means the
		// start date is later than the end date.
		if (timePickerLayout.getVisibility() == View.VISIBLE
				&& startDate.compareTo(endDate) > 0) {
			promptTrade("\u3000\u3000起始日期不能比结束日期晚。");
			return;
		}

		// The editor's text wins over the code taken from the intent; anything other than exactly
		// five characters is sent as an empty code.
		code = codeEdit.getText().toString();
		if (code == null || code.length() != 5) {
			code = "";
		}
		// put returns a TradeResult, so each call's result is assigned back before the next field
		// is added.
		TradeResult trade = TradeSession.createRequest("12988");
		trade = trade.put("1021", accountType);
		trade = trade.put("1019", accountCode);
		trade = trade.put("1036", code);
		trade = trade.put("1206", startIndex);
		trade = trade.put("1277", pageSize);
		trade = trade.put("1022", startDate);
		trade = trade.put("1023", endDate);
		trade = trade.put("2315", "3");
		GgtEntrustNew.putMarketParam(marketType, trade);
		Packet2 pkg = new Packet2(trade.getData());
		Packet2[] requestList = { pkg };
		request = new TradeRequest2(requestList);
		registRequestListener(request);
		sendRequest(request);
	}
	
	/**
	 * Inflates the start/end picker layout into timePickerLayout. It sets the default range from
	 * getDate(-6) to getDate(0) and splits each bound into year, month and day for the dialogs.
	 * Parsing drops leading zeros, so a month of 03 displays as 3.
	 */
	private void initHistoryPicker(){
        LayoutInflater inflater = LayoutInflater.from(this);
	    View view = inflater.inflate(R.layout.trade_base_history_query_layout, timePickerLayout);
	    startDateLayout = (LinearLayout) view.findViewById(R.id.ll_start_date);
	    endDateLayout = (LinearLayout) view.findViewById(R.id.ll_end_date);
	    startDateView = (TextView) view.findViewById(R.id.tv_start_date);
	    endDateView = (TextView) view.findViewById(R.id.tv_end_date);
	    queryButton = (Button) view.findViewById(R.id.btn_query);
	    
	    startDate = TradeSession.getDate(-6);
        startYear = Integer.parseInt(startDate.substring(0, 4));
        startMonth = Integer.parseInt(startDate.substring(4, 6));
        startDay = Integer.parseInt(startDate.substring(6, 8));
        startDateView.setText(startYear + "-" + startMonth + "-" + startDay);
        
        endDate = TradeSession.getDate(0);
        endYear = Integer.parseInt(endDate.substring(0, 4));
        endMonth = Integer.parseInt(endDate.substring(4, 6));
        endDay = Integer.parseInt(endDate.substring(6, 8));
        endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
        queryButton.setOnClickListener(clickListener);
    	startDateLayout.setOnClickListener(clickListener);
    	endDateLayout.setOnClickListener(clickListener);
	    
    }
	
    /**
     * Turns the picked date into a one-based month and an eight-digit string via year*10000 +
     * month*100 + day; for example month 3 and day 7 end in 0307. No query is sent until the query
     * button is pressed.
     */
    private OnDateSetListener startDateListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear + 1;
            startDay = dayOfMonth;
            startDateView.setText(startYear + "-" + startMonth + "-"
                    + startDay);
            startDate = "" + (startYear * 10000 + startMonth * 100 + startDay);
        }

    };

    /**
     * Same conversion as the start listener, applied to the end bound.
     */
    private OnDateSetListener endDateListener = new OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear + 1;
            endDay = dayOfMonth;
            endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
            endDate = "" + (endYear * 10000 + endMonth * 100 + endDay);
        }
    };

	/**
	 * Each branch skips a repeat click, sets the start from its own offset and the end to today,
	 * and redraws the range text. It then highlights its own button, resets the other two and
	 * records its index before querying again.
	 */
	final class DateRangeClickListener implements OnClickListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.week) {
				if (dateRangeIndex == 0) {
					return;
				}
				if (customWeekDays != 0) {
					startDate = TradeSession.getDate(customWeekDays);
				} else {
					startDate = TradeSession.getDate(weekStartOffset);
				}
				endDate = TradeSession.getDate(zeroOffset);
				showDateRange();
				weekButton
						.setBackgroundResource(R.drawable.card_item_history_date_left);
				weekButton.setTextColor(Color.WHITE);
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.card_item_date_bg));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.card_item_date_bg));
				dateRangeIndex = 0;
				reloadQuery();
			} else if (i == R.id.one_month) {
				if (dateRangeIndex == 1) {
					return;
				}
				if (customOneMonthDays != 0) {
					startDate = TradeSession.getDate(customOneMonthDays);
				} else {
					startDate = TradeSession.getDate(-30);
				}
				endDate = TradeSession.getDate(zeroOffset);
				showDateRange();
				oneMonthButton
						.setBackgroundResource(R.drawable.card_item_history_date_selector);
				oneMonthButton.setTextColor(Color.WHITE);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.card_item_date_bg));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.card_item_date_bg));
				dateRangeIndex = 1;
				reloadQuery();
			} else if (i == R.id.three_month) {
				if (dateRangeIndex == 2) {
					return;
				}
				if (customThreeMonthDays != 0) {
					startDate = TradeSession.getDate(customThreeMonthDays);
				} else {
					startDate = TradeSession.getDate(-90);
				}
				endDate = TradeSession.getDate(zeroOffset);
				showDateRange();
				threeMonthButton
						.setBackgroundResource(R.drawable.card_item_history_date_right);
				threeMonthButton.setTextColor(Color.WHITE);
				weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.card_item_date_bg));
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.card_item_date_bg));
				dateRangeIndex = 2;
				reloadQuery();
			}
		}
	}
	
    /**
     * Parsing each part to int strips leading zeros, so the label shows 3月 rather than 03月. It
     * also makes the range row visible.
     */
    private void showDateRange() {
        dateLayout.setVisibility(View.VISIBLE);
        int startYear = Integer.parseInt(startDate.substring(0, 4));
        int startMonth = Integer.parseInt(startDate.substring(4, 6));
        int startDay = Integer.parseInt(startDate.substring(6, 8));
        int endYear = Integer.parseInt(endDate.substring(0, 4));
        int endMonth = Integer.parseInt(endDate.substring(4, 6));
        int endDay = Integer.parseInt(endDate.substring(6, 8));
        dateShowView.setText(startYear + "年" + startMonth + "月" + startDay
                + "日——" + endYear + "年" + endMonth + "月" + endDay
                + "日");
    }

	/**
	 * Public entry point that just runs search.
	 */
	public final void reloadQuery() {
		search();
	}

	/**
	 * Same account check as requestTrades. For account type 17 or 21 it also requires a non-empty
	 * GgtTradeMenu.items17 or items21 list. It then hides the keyboard and restarts paging from
	 * offset 0.
	 */
	final void search() {

		if (accountType == null || accountCode == null) {
			if (8653 != AppConfig.getFlag()) {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			} else {
				accountType = accountType == null ? "" : accountType;
				accountCode = accountCode == null ? "" : accountCode;
			}
		}
		if (accountType.equals("17")) {
			if (GgtTradeMenu.items17 == null || GgtTradeMenu.items17.length == 0) {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			}
		} else if (accountType.equals("21")) {
			if (GgtTradeMenu.items21 == null || GgtTradeMenu.items21.length == 0) {
				showShortToast("没有股东账号，无法完成搜索。");
				return;
			}
		}

		code = codeEdit.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeEdit.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
		resetPaging();
		requestTrades();
	}

	// 清空表格数据并重置翻页
	final void resetPaging() {
		tableLayout.clearData();
		adapter.clear();
		nextIndex = 20;
		startIndex = 0;
		offsetBase = 0;
		pageSize = 20;
		totalCount = -1;
		hasMoreData = false;
		tableLayout.postInvalidate();
	}

	/**
	 * Closes the pull indicator for any response, then acts only on a connected reply to the
	 * current request. An empty reply with no rows on screen shows the no-record background. An
	 * empty reply after earlier pages keeps the existing rows and appends nothing.
	 */
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 result = ((TradeResponse2) response).packet;
		refreshListView.finishRefresh(true);
		if (Packet2.checkConnected(result, this) && requestHandle == request) {
			TradeResult r = TradeResult.parse(result.payload);
			if (r.isSuccess()) {
				recordCount = r.getRowCount();
				if (recordCount == 0
						&& tableLayout.getDataModel().size() <= 0) {
					tableLayout.setBackgroundResource(R.drawable.norecord);
					listView.setBackgroundResource(R.drawable.norecord);
				} else {
					tableLayout.setBackgroundResource(R.drawable.white_shadow_bg);
					listView.setBackgroundColor(getResources().getColor(
							R.color.white));
					List<TableLayoutGroup.TableRow2> dataModel = new ArrayList<TableLayoutGroup.TableRow2>();
					int nRowColors[][] = new int[recordCount][];

					StringBuilder sb = new StringBuilder();
					if (recordCount > 0) {
						// While field 1289 is -1, a full page means more may follow: 10 rows for a
						// pageSize of 10 sets hasMoreData, while 7 rows clears it.
						totalCount = r.getInt("1289");
						if (totalCount == -1) {
							if (recordCount == pageSize) {
								hasMoreData = true;
							} else {
								hasMoreData = false;
							}
						}
						// 组装TableRow2对象增加至表格中
						for (int i = 0; i < recordCount; i++) {
							TableLayoutGroup.TableRow2 info = new TableLayoutGroup.TableRow2();
							String[] items = new String[headerNames.length];
							int[] colors = new int[headerNames.length];
							// 获取行数据
							for (int j = 0; j < headerNames.length; ++j) {
								// A missing or failing field becomes "-" before
								// TradeSession.formatValue runs, so each cell has a value.
								try {
									items[j] = r.getString(i, headerFieldIds[j]).trim();
								} catch (Exception e) {
									items[j] = "-";
								}

								items[j] = TradeSession.formatValue(
										headerFieldIds[j], items[j]);
								colors[j] = getResources().getColor(
										R.color.list_header_text_color);
							}

							info.values = items;
							info.colors = colors;
							dataModel.add(info);
							nRowColors[i] = colors;
						}
						saveResult(r, startIndex);
						// The table and the adapter both receive startIndex, so each page is
						// placed at its own offset rather than at the top.
						tableLayout.refreshData(dataModel, startIndex);
						adapter.colors = nRowColors;
						adapter.appendResults(r, startIndex);
					}
				}
			} else {
				// When the reply is not a success, the server's message in field 21009 is shown.
				promptTrade(r.getString("21009"));
			}
		}
	}

	private void switchView(ViewMode mode) {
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
			}
			if (refreshListView != null) {
				refreshListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returning true consumes any touch that reached the activity without being handled by a view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		this.header.refreshLookFace();
	}

	@Override
	public final boolean onHeaderClick(View v) {
		// Tag 0 closes the screen. Tag 2 flips the view mode through 1 - displayMode.value, which
		// turns 0 into 1 and 1 into 0. It then reads the stored mode back, swaps the header icon
		// and switches views.
		int i = ((Integer) v.getTag()).intValue();
		if (i == 0) {
			finish();
		} else if (i == 2) {
			AppConfig2.getInstance().setViewMode(1 - displayMode.value);
			displayMode = AppConfig2.getInstance().viewMode;
			if (displayMode == ViewMode.ORIGINAL) {
				header.setMoreImage(getResources().getDrawable(
						R.drawable.card));
			} else {
				header.setMoreImage(getResources().getDrawable(
						R.drawable.list));
			}
			switchView(displayMode);
		}
		return false;
	}

	@Override
	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig header) {

		String title = "投票信息";
		if (AppConfig.getFlag() == 8615){
			title = "投票议案信息";
		}
		// Flag 8615 gets a different title; every other flag uses 投票信息.
		header.flags = 40;
		header.title = title;
		header.clickListener = this;
	}

	@Override
	public void netException(RequestHandle desc, Exception e) {
		super.netException(desc, e);
		// Only a failure of the current request closes the pull indicator; failures of older
		// requests are left alone.
		if (desc == request) {
			refreshListView.finishRefresh(true);
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		// A timeout of an older request leaves the indicator as it is.
		if (requestHandle == request) {
			refreshListView.finishRefresh(true);
		}
	}
	
    @SuppressLint("ResourceAsColor")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode 1 is handled, whatever the requestCode. It clears the range selection to
        // -1, un-highlights all three buttons, stores and shows the returned range, then runs a
        // fresh search.
        if( resultCode == 1 ){
            dateRangeIndex = -1;
            Bundle extra = data.getExtras();
            if( extra != null ){
                String st = extra.getString("startdate");
                String et = extra.getString("enddate");
                String startDate = dateToInt(st);
                String endDate = dateToInt(et);

                this.startDate = startDate;
                this.endDate = endDate;
                
                int startYear = Integer.parseInt(startDate.substring(0, 4));
                int startMonth = Integer.parseInt(startDate.substring(4, 6));
                int startDay = Integer.parseInt(startDate.substring(6, 8));
                int endYear = Integer.parseInt(endDate.substring(0, 4));
                int endMonth = Integer.parseInt(endDate.substring(4, 6));
                int endDay = Integer.parseInt(endDate.substring(6, 8));
                dateShowView.setText(startYear + "年" + startMonth + "月" + startDay
                        + "日——" + endYear + "年" + endMonth + "月" + endDay
                        + "日");
                dateLayout.setVisibility(View.VISIBLE);
                weekButton.setBackgroundResource(0);
				weekButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				oneMonthButton.setBackgroundResource(0);
				oneMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));
				threeMonthButton.setBackgroundResource(0);
				threeMonthButton.setTextColor(getResources().getColor(R.color.fundtxtcolor));

                search();
            }
        }
    }
    /**
     * Splits a dash-separated date and packs it as year*10000 + month*100 + day: parts Y, 3 and 7
     * give Y0307. Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private static String dateToInt(String date){

        String[] split = date.split("-");

        return String.valueOf( Functions.toInt(split[0]) * 10000 + Functions.toInt(split[1]) * 100 + Functions.toInt(split[2]) );
    }

}

/*
 * Shows a paged table of stock-options trade records and handles the replies to a query request
 * and a cancel request. handleResponse turns a successful query reply into rows using columnKeys
 * and columnNames, records the next-page position and whether more pages remain, and stores the
 * raw result with saveResult. A successful cancel reply opens a dialog whose confirm and cancel
 * paths both clear the table, reset paging to the first page and resend the query built for
 * queryType. Two date pickers, made through onCreateDialog ids 0 and 1, write the chosen start and
 * end dates as fixed-width digit text into their edit fields.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.ArrayList;
import java.util.List;

//期权交易--查询
public class StockOptionsQuiry extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private DzhHeader header;

	/**
	 * Rows asked per page, sent as field 1277; when the reply has exactly this many rows and no
	 * next position, more pages are assumed to exist.
	 */
	private int pageSize = 20;
	/**
	 * Offset of the current page's first row, sent as field 1206 and passed to saveResult and
	 * refreshData; the cancel dialog resets it to 0 before reloading.
	 */
	private int startIndex = 0;
	private int pageCount = 0;
	private byte sortOrder = 1;

	protected boolean autoLoad = true;
	protected int curPage = 0;
	protected int curSelection = 0;

	/**
	 * Set from field 1289 of each query reply; -1 means no position was given, so hasMoreData is
	 * then judged from the row count.
	 */
	protected int nextPos = -1;// 返回下一页需要的字段
	
	private String title;// 标题
	private int queryType;// 交易方式
	public String[][] rowData = null;// 交易记录
	public int[][] rowColors = null;// 颜色
	private int sortColumn = 0;
	/**
	 * Sent as fields 1022 and 1023 for the two query types that query by code and value.
	 */
	private String queryCode;
	private String queryValue;

	private TableLayoutGroup table;// 表格
	/**
	 * Sent as field 2287 for query type 12568, with null sent as an empty string; marketType goes
	 * out as field 2288.
	 */
	private String keyword;
	private int marketType = 1;

	public static final String[] currencyNames = { "人民币", "美元", "港币" };

	private EditText startDateEdit;
	private EditText endDateEdit;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;

	/**
	 * Pads a value below 10 with one leading zero so dates build as fixed-width digits, e.g. 5
	 * gives "05" and 12 gives "12"; values of 10 or more pass through unchanged.
	 */
	private static String padZero(int value) {
		if (value >= 10) {
			return String.valueOf(value);
		} else {
			return "0" + String.valueOf(value);
		}
	}

	/**
	 * DatePicker months are zero-based, hence startMonth + 1 in the text: m = 0 and d = 3 append
	 * "01" and "03" after the year. The stored fields keep the zero-based month so the picker
	 * reopens on the same day.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int y, int m, int d) {
			startYear = y;
			startMonth = m;
			startDay = d;
			startDateEdit.setText(new StringBuilder().append(padZero(startYear)).append(padZero(startMonth + 1)).append(padZero(startDay)));
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int y, int m, int d) {
			endYear = y;
			endMonth = m;
			endDay = d;
			endDateEdit.setText(new StringBuilder().append(padZero(endYear)).append(padZero(endMonth + 1)).append(padZero(endDay)));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 makes the start-date picker and id 1 the end-date picker, each seeded with the last
		// chosen values; any other id returns null.
		switch (id) {
		case 0:
			DatePickerDialog dlg1 = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth, startDay);
			dlg1.setTitle("请选择开始日期");
			return dlg1;
		case 1:
			DatePickerDialog dlg2 = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth, endDay);
			dlg2.setTitle("请选择结束日期");
			return dlg2;

		default:
			break;
		}
		return null;
	}

	@Override
	public void handleResponse(RequestHandle br, Response response) {
		super.handleResponse(br, response);
		Packet2 p2 = ((TradeResponse2) response).packet;
		// 处理无返回数据
		if (p2 == null) {
			if (br == cancelRequest) {
				promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
			return;
		}
		if (br == queryRequest) {
			TradeResult res = TradeResult.parse(p2.payload);
			// A failed query shows field 21009 as a centred toast and leaves the table untouched.
			if (!res.isSuccess()) {
				Toast toast = Toast.makeText(this, res.getValue("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			int n = res.getRowCount();

			nextPos = res.getInt("1289");
			// When a next position is given, hasMoreData keeps its earlier value; only -1 triggers
			// the row-count test, e.g. with pageSize 20, a reply of 20 rows gives true and 13 rows
			// gives false.
			if (nextPos == -1) {
				if (n == pageSize) {
					hasMoreData = true;
				} else {
					hasMoreData = false;
				}
			}

			// The no-record background appears only when the reply is empty and the table holds
			// nothing from earlier pages; an empty later page leaves existing rows in place.
			if (n == 0 && table.getDataModel().size() == 0) {
				table.setBackgroundResource(R.drawable.norecord);
				return;
			}

			// Resets the background, which may still show the no-record image from an earlier
			// empty reply.
			table.setBackgroundColor(getResources().getColor(R.color.white));
			List<TableLayoutGroup.TableRow2> rows = new ArrayList<TableLayoutGroup.TableRow2>();
			new StringBuilder();

			// Rows are built only for a non-empty reply. saveResult stores the raw result and
			// refreshData draws the formatted rows at the same startIndex, keeping data and table
			// aligned.
			if (n > 0) {
				for (int i = 0; i < n; i++) {

					TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();

					String[] data = new String[columnNames.length];
					int[] colors = new int[columnNames.length];
					// Each cell reads its column key from row i; a read that throws becomes "-"
					// before formatting, and every cell gets the same header text colour.
					for (int j = 0; j < columnNames.length; j++) {
						try {
							data[j] = res.getString(i, columnKeys[j]).trim();
						} catch (Exception e) {
							data[j] = "-";
						}

						data[j] = TradeSession.formatValue(columnKeys[j], data[j]);

						colors[j] = getResources().getColor(R.color.list_header_text_color);
					}
					row.data = data;
					row.colors = colors;
					rows.add(row);
				}
				// 存入dataModel
				saveResult(res, startIndex);
				// 填充dataModel
				table.refreshData(rows, startIndex);
			}

		} else if (br == cancelRequest) {
			TradeResult res = TradeResult.parse(p2.payload);

			// A successful cancel shows field 1208 of row 0 in a dialog; a failed one prompts with
			// field 21009.
			if (res.isSuccess()) {
				BaseDialog dialog = new BaseDialog();
				dialog.content = res.getString(0, "1208");
				dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {

					@Override
					public void onListener() {
						// Clears the table and sets startIndex and pageCount to 0 before building
						// the request, so the reload starts at the first page and field 1206 goes
						// out as 0.
						table.clearData();
						startIndex = pageCount = 0;
						table.resetPosition();
						table.postInvalidate();
						TradeResult res = null;
						// Each listed queryType rebuilds its own query fields plus the paging
						// fields 1206 and 1277.
						switch (queryType) {
						case 12588:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("1022", queryCode).put("1023", queryValue).put("1206", startIndex).put("1277", pageSize);
							break;
						case 12574:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", startIndex).put("1277", pageSize);
							break;
						case 12572:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("1214", "0").put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", startIndex).put("1277", pageSize);
							break;
						case 12576:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", startIndex).put("1277", pageSize);
							break;
						case 12590:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("1022", queryCode).put("1023", queryValue).put("1206", startIndex).put("1277", pageSize);
							break;
						case 12568:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("2285", "").put("2287", keyword == null ? "" : keyword).put("2288", marketType).put("1206", startIndex).put("1277", pageSize);
							break;
						default:
							break;
						}
						Packet2 p2 = new Packet2(res.getData());
						TradeRequest2 req = new TradeRequest2(new Packet2[] { p2 });
						// Stored before sending so the reply is handled by the query branch above.
						queryRequest = req;
						registRequestListener(req);
						sendRequest(req, true);
						pendingCode = null;
					}
				});
				// The cancel path repeats the confirm path's reload, so the table is refreshed
				// whichever way the dialog closes; dismiss does nothing.
				dialog.onCancel(new DialogInterface() {

					@Override
					public void dismiss() {
					}

					@Override
					public void cancel() {
						table.clearData();
						startIndex = pageCount = 0;
						table.resetPosition();
						table.postInvalidate();
						TradeResult res = null;
						switch (queryType) {
						case 12588:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("1022", queryCode).put("1023", queryValue).put("1206", startIndex).put("1277", pageSize);
							break;
						case 12574:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", startIndex).put("1277", pageSize);
							break;
						case 12572:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("1214", "0").put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", startIndex).put("1277", pageSize);
							break;
						case 12576:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("2285", "").put("2287", "").put("1026", "").put("1042", "").put("1206", startIndex).put("1277", pageSize);
							break;
						case 12590:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("1022", queryCode).put("1023", queryValue).put("1206", startIndex).put("1277", pageSize);
							break;
						case 12568:
							res = TradeSession.createRequest(String.valueOf(queryType));
							res.put("2285", "").put("2287", keyword == null ? "" : keyword).put("2288", marketType).put("1206", startIndex).put("1277", pageSize);
							break;
						default:
							break;
						}
						Packet2 p2 = new Packet2(res.getData());
						TradeRequest2 req = new TradeRequest2(new Packet2[] { p2 });
						queryRequest = req;
						registRequestListener(req);
						sendRequest(req, true);
						pendingCode = null;
					}
				});
				dialog.showIfAttached(this);
			} else {
				promptTrade(res.getValue("21009"));
			}
		}
	}

	/**
	 * Handles of the latest query and cancel requests; handleResponse tells replies apart by
	 * comparing references with these.
	 */
	private TradeRequest2 queryRequest;
	private TradeRequest2 cancelRequest;
	private boolean hasMoreData;// 是否有下一页

	private String pendingCode;

	/**
	 * Column labels, matched index for index with columnKeys; its length sets how many keys are
	 * read per row.
	 */
	private String[] columnNames;

	private String[] columnKeys;

	@Override
	public boolean onKeyUp(int key, KeyEvent event) {
		return super.onKeyUp(key, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events unconsumed by this activity.
		return false;
	}

	/**
	 * 注册header点击事件
	 */
	@Override
	public boolean onHeaderClick(View view) {
		// Header buttons carry an Integer tag; tag 0 closes the activity, other tags do nothing,
		// and false is returned in every case.
		int id = (Integer) view.getTag();
		switch (id) {
		case 0: // 返回键
			this.finish();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 配置header
	 */
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig dc) {
		dc.flags = 40;
		dc.title = title;// 返回当前页面的标题
		dc.clickListener = this;
	}

	/**
	 * 获得header的引用
	 */
	@Override
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	/**
	 * 皮肤变化时调用
	 */
	@Override
	protected void changeLookFace(LookFace inflater) {
		super.changeLookFace(inflater);
		// Passes the skin change to the header after the base class has applied it.
		header.changeLookFace();
	}

}

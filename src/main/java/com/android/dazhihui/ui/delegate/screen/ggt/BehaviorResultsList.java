/*
 * Shows a paged, read-only table of query results for the first shareholder account held in
 * GgtTradeMenu.accounts. initViews loads parallel column-name and field-code arrays and sets up
 * the table. initData picks the account and calls requestData, which sends a "12776" query for the
 * current page. handleResponse turns each returned row into a formatted RowData and appends it to
 * the table as page pageIndex. Scrolling to the end raises pageIndex and requests again, and
 * tapping a row opens TradeText with that row's values as "name: value" text.
 */
package com.android.dazhihui.ui.delegate.screen.ggt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.dazhihui.network.packet.BaseRequest;
import com.android.dazhihui.network.packet.BaseResponse;
import com.android.dazhihui.network.packet.ModelRequest;
import com.android.dazhihui.network.packet.StockResponse;
import com.android.dazhihui.ui.delegate.data.DelegateDataSource;
import com.android.dazhihui.ui.delegate.model.QueryBuilder;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.widget.ClickHandler;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HeaderActionListener;
import com.android.dazhihui.ui.widget.HeaderConfig;
import com.android.dazhihui.ui.widget.RowData;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class BehaviorResultsList extends DelegateBaseActivity implements
		HeaderActionListener, ClickHandler {

	/**
	 * 股东账号
	 */
	private String accountCode;
	/**
	 * 经济帐号
	 */
	private String shareholderCode;
	/**
	 * 股票代码
	 */
	private String filterValue;
	/**
	 * 分页:实际返回的条数
	 */
	protected int recordCount = 0;
	/**
	 * 分页:整个的总记录数
	 */
	protected int totalCount = 0;
	public String dataGrid[][] = null;
	public int colorGrid[][] = null;

	private DzhHeader header;

	TableLayoutGroup tableLayout;

	private int startPosition = 0;
	private String[] headerNames;
	private String[] fieldCodes;
	/**
	 * Sent as field "1277" in every query, so each page asks for up to 20 rows.
	 */
	int pageSize = 20;// 每页显示的数量
	int pageIndex = 0;
	int selectedRow;

	RowData rowData;

	/**
	 * 请求参数对象
	 */
	private ModelRequest request;

	@Override
	public void configHeader(Context activity, HeaderConfig config) {
		String name = this.getResources().getString(
				R.string.SH_AND_HK_BEHAVIOR_RESULT);
		config.flags = 40;
		config.title = name;
		config.clickListener = this;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.hgt_behaviorinfo_layout);
		this.initViews();
		this.initData();
	}

	
	public void setHeader(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean onBackClick(View v) {

		// Only a view tagged 0 closes the screen; the method returns false whether or not it
		// finishes.
		if (((Integer) v.getTag()) == 0) {
			this.finish();
		}
		return false;
	}

	private void initViews() {
		this.header = (DzhHeader) this
				.findViewById(R.id.behaviorInfo_mainmenu_upbar);
		header.setup(this, this);
		tableLayout = (TableLayoutGroup) this
				.findViewById(R.id.behaviorInfo_framelayout);

		// Row 0 holds the column titles and row 1 the matching field codes; handleResponse and
		// showDetail read both arrays by the same index j or i, so they must stay the same length.
		String contentHead[][] = DelegateDataSource.getTableHeaders("12777");
		this.headerNames = contentHead[0];
		this.fieldCodes = contentHead[1];

		tableLayout.setHeaderColumn(headerNames);
		tableLayout.setPullDownLoading(false);
		// 设置可排序的列
		tableLayout.setColumnClickable(null);
		tableLayout.setContinuousLoading(true);
		// 设置表头背景颜色
		tableLayout.setHeaderBackgroundColor(getResources()
				.getColor(R.color.white));
		tableLayout.setDrawHeaderSeparateLine(false);
		tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
		tableLayout.setHeaderFontSize(getResources().getDimension(
				R.dimen.font_smaller));
		tableLayout.setHeaderHeight((int) getResources().getDimension(
				R.dimen.dip30));
		tableLayout.setLeftPadding(25);
		// /设置表头分割线
		tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		tableLayout.setListDivideDrawable(getResources().getDrawable(
				R.drawable.list_trade_division));
		// 名称列的颜色
		tableLayout.setStockNameColor(getResources().getColor(
				R.color.list_header_text_color));
		// The table supplies the page number to load; storing it before requestData lets
		// handleResponse pass the same index to updateData.
		tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
			@Override
			public void onToEnd(int pageIndex) {
				BehaviorResultsList.this.pageIndex = pageIndex;

				requestData();
			}
		});
		tableLayout
				.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {

					@Override
					public void onSelectedChange(int row,
							TableLayoutGroup group, RowData rowData) {
					}

					@Override
					public void onClickListener(int row,
							TableLayoutGroup group, RowData rowData) {
						// With continuous loading the row is already an absolute index across all
						// loaded pages.
						BehaviorResultsList.this.selectedRow = row;
						BehaviorResultsList.this.rowData = rowData;
						showDetail();
					}
				});
	}

	private void initData() {
		// If the local lookup still leaves accounts null, both account fields stay null and
		// requestData shows message 2 instead of querying.
		if (GgtTradeMenu.accounts == null) {
			// 本地查询股东账号
			GgtTradeMenu.classifyItems();
		}
		if (GgtTradeMenu.accounts != null) {
			// Only the first account row is used: column 0 goes into field "1021" and column 1
			// into field "1019".
			accountCode = GgtTradeMenu.accounts[0][0];
			shareholderCode = GgtTradeMenu.accounts[0][1];
		}
		// An empty filter is sent under "1036", so the query is not narrowed to one stock.
		this.filterValue = "";
		requestData();
	}

	/**
	 * 查询请求
	 */
	final void requestData() {
		// 非空检查
		if (accountCode == null || shareholderCode == null) {
			// Shows a toast and returns before building a query, so no request is sent and nothing
			// is loaded.
			showMessage(2);
			return;
		}
		QueryResult behaviorInfo = QueryBuilder.create("12776")
				.put("1021", accountCode).put("1019", shareholderCode)
				.put("1036", this.filterValue)
				.put("1206", this.pageIndex) // 页号
				.put("1277", this.pageSize) // 页特征值
				.put("1022", "").put("1023", "")
				.put("2315", "3");

		ResponsePacket[] packets = new ResponsePacket[1];
		packets[0] = new ResponsePacket(behaviorInfo.getBytes());

		// The request is kept in a field so handleResponse can tell its reply apart; each call
		// replaces it.
		this.request = new ModelRequest(packets);
		this.registRequestListener(this.request);
		this.sendRequest(this.request);
	}

	@Override
	public void showMessage(int tag) {
		switch (tag) {
		case 1:
			Toast.makeText(this, "请输入5位股票代码。", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(this, "没有股东账号，无法完成查询。", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStatusChanged(int arg0) {

	}

	@Override
	public void handleResponse(BaseRequest request, BaseResponse response) {
		super.handleResponse(request, response);
		ResponsePacket responsePacket = ((StockResponse) response).getTradePacket();
		if (ResponsePacket.check(responsePacket, this)) {
			// Identity comparison: replies to any earlier request, already replaced by a newer
			// one, are ignored.
			if (request == this.request) {// 查询请求
				QueryResult rslt = QueryResult
						.parse(responsePacket.getData());
				if (!rslt.isSuccess()) {
					showError(rslt.getMessage());
				} else {
					recordCount = rslt.getRowCount();
					// The no-record background appears only when this page is empty and the table
					// has no rows yet; an empty later page keeps the loaded rows and appends
					// nothing.
					if (recordCount == 0
							&& tableLayout.getDataModel().size() <= 0) {
						tableLayout.setBackgroundResource(R.drawable.norecord);
					} else {
						tableLayout
								.setBackgroundResource(R.drawable.white_shadow_bg);
						List<RowData> dataModel = new ArrayList<RowData>();// 数据类对象
						StringBuilder sb = new StringBuilder();
						if (recordCount > 0) {
							// The server's total from field "1289" is kept for the row bound check
							// in showDetail.
							totalCount = rslt.getInt("1289");
							for (int i = 0; i < recordCount; i++) {
								RowData r = new RowData();
								String c[] = new String[headerNames.length];
								int colorArray[] = new int[headerNames.length];
								for (int j = 0; j < headerNames.length; j++) {
									// A field the reply lacks becomes "-", which is still passed
									// through formatValue like any other value.
									try {
										c[j] = rslt.getString(i, fieldCodes[j]).trim();
									} catch (Exception e) {
										c[j] = "-";
									}
									c[j] = QueryBuilder.formatValue(fieldCodes[j],
											c[j]);
									// Every cell gets the same text color; the values set no
									// color.
									colorArray[j] = getResources().getColor(
											R.color.list_header_text_color);
								}
								r.values = c;
								r.colors = colorArray;
								dataModel.add(r);
							}
							// updatePaging and updateData both receive the pageIndex that was
							// sent, so the new rows land on that page.
							updatePaging(rslt, pageIndex);
							tableLayout.updateData(dataModel,
									pageIndex);
						}
					}
				}
			}
		}
	}

	/**
	 * 弹出详细页面信息
	 */
	public void showDetail() {

		// The row must be from 0 up to totalCount inclusive; for example, with totalCount 20, rows
		// 0 through 20 pass.
		if (selectedRow >= 0 && selectedRow <= totalCount) {
			String[] rowDta = this.rowData.values;
			StringBuffer s = new StringBuffer();
			String temp = null;
			for (int i = 0; i < headerNames.length; i++) {
				temp = rowDta[i];
				// Null cells are shown as "-". With headers {"A","B"} and values {"1", null} the
				// text is "\nA: 1\nB: -", so it always begins with a newline.
				if (temp == null) {
					temp = "-";
				}
				s.append("\n").append(headerNames[i]).append(": ").append(temp);
			}

			// 跳转到详细页面
			Bundle b = new Bundle();
			// The detail text is passed to TradeText under the key "str".
			b.putString("str", s.toString());
			startScreen(TradeText.class, b);
		}
	}
}

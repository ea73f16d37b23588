/*
 * Shows the account's open orders and cancels a chosen one with TradeSession requests.
 * onCreateView picks one of two displays: the TableLayoutGroup when AppConfig's list show mode is
 * 0 or mode is 1, and otherwise a ListView that OrderAdapter fills from rowData, rawRowData and
 * rowColors. In both cases loadOrders sends a query, and handleResponse appends the reply as a
 * page. A row click or a row's cancel button calls showCancelDialog, which records cancelIndex;
 * confirming it calls confirmCancel. The cancel reply opens a result dialog whose confirm clears
 * the rows and queries again, while requestState marks a cancel in flight so that only a failed
 * cancel warns the user.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.TableRow2;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MarginCancel extends DelegateBaseFragment {

	private  View rootView; 
	private  DzhHeader header;
    private  TradeRequest2 queryRequest;
	/**
	 * Replaced on each confirmCancel; handleResponse matches replies to it by identity.
	 */
	TradeRequest2 cancelRequest;
    /**
     * -1 when idle; confirmCancel sets it to 1 just before sending, and a cancel reply, network
     * exception or timeout resets it to -1.
     */
    int	requestState = -1;
	
	private  ListView listView;
	private  ImageView emptyView;
	
	/**
	 * Parallel arrays in which titles[i] labels field code codes[i]. List mode uses these six
	 * defaults as they stand, so row[i] feeds tv_1 to tv_6. Table mode replaces both arrays with
	 * dictionary data.
	 */
	private String[] columnTitles = new String[] {"名称", "委托时间", "价格", "状态", "委托", "成交"};
	private String[] columnCodes = new String[] {"1037", "1039", "1041", "1043", "1040", "1047"};
	private String[] extendedTitles = new String[] {
			"名称", "委托时间", "价格", "状态", "委托", "成交", "合同号", "买卖标志", "代码",
			"股东代码", "交易所代码", "撤单回调参数"};
	/**
	 * Codes for the raw rows kept in list mode. The dialog reads indices 0, 1 and 6, the cancel
	 * request reads 0 and 6 to 11, and index 7 ("1026") picks the buy or sell icon.
	 */
	private String[] extendedCodes = new String[] {
			"1037", "1039", "1041", "", "1040", "1047", "1042", "1026", "1036", "1019", "1003", "1800"};
	private LinearLayout tableLayout;
	
	/**
	 * Header and field arrays given to the old table. They fall back to a single empty column when
	 * the dictionary returns null.
	 */
	private String[] headerColumns;
	private String[] dataFields;
	/**
	 * rowColors, rowData and rawRowData grow together one entry per row in handleResponse and are
	 * cleared together, so the same index refers to the same order. They stay null in table mode,
	 * and the guards rely on that.
	 */
	private Vector<Integer> rowColors;
	private Vector<String[]> rowData;
	Vector<String[]> rawRowData;
	private 	LayoutInflater inflater;
	OrderAdapter adapter;
	final class OrderAdapter extends BaseAdapter {
		
		/**
		 * Set to totalCount on every query reply; the scroll listener stops loading once rowData
		 * reaches it.
		 */
		int total = 0;
		/**
		 * Inflated when the adapter is constructed, so inflater must be assigned first, as
		 * onCreateView does.
		 */
		View footerView = inflater.inflate(R.layout.trade_list_footer, null);
		
		public OrderAdapter() {
		}
		
		@Override
		public int getCount() {
			// Counts only data rows; the footer is attached to the ListView separately.
			return rowData.size();
		}

		@Override
		public Object getItem(int position) {
			return rowData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder = null;
			CancelClickListener listener = null;
			// A new row view gets its holder and a single click listener, both stored as tags for
			// reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.trade_cancel_item, null);
				holder = new RowHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_1);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_2);
				holder.priceView = (TextView) convertView.findViewById(R.id.tv_3);
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_4);
				holder.entrustView = (TextView) convertView.findViewById(R.id.tv_5);
				holder.dealView = (TextView) convertView.findViewById(R.id.tv_6);
				holder.sideIcon = (ImageView) convertView.findViewById(R.id.img_buyorsell);
				holder.cancelButton = (Button) convertView.findViewById(R.id.btn_cancel);
				listener = new CancelClickListener();
				holder.cancelButton.setOnClickListener(listener);
				convertView.setTag(holder);
				// A second tag keyed by the button's id keeps the listener, so a recycled view
				// reuses it and no new listener is created.
				convertView.setTag(holder.cancelButton.getId(), listener);
			} else {
				holder = (RowHolder) convertView.getTag();
				listener = (CancelClickListener) convertView.getTag(holder.cancelButton.getId());
			}
			holder.nameView.setText(rowData.get(position)[0]);
			holder.timeView.setText(rowData.get(position)[1]);
			holder.priceView.setText(rowData.get(position)[2]);
			holder.statusView.setText(rowData.get(position)[3]);
			holder.entrustView.setText(rowData.get(position)[4]);
			holder.dealView.setText(rowData.get(position)[5]);
			
			// Index 7 holds field "1026"; a value of "0" selects the buy drawable, and any other
			// value selects the sell drawable.
			if (rawRowData.get(position)[7].toString().equals("0")) {
				holder.sideIcon.setBackgroundResource(R.drawable.wt_buy_small);
			} else {
				holder.sideIcon.setBackgroundResource(R.drawable.wt_sell_small);
			}
			// Reassigned on every bind, so a recycled row's cancel button acts on the row
			// currently shown.
			listener.position = position;
			holder.nameView.setTextColor(rowColors.get(position));
			holder.timeView.setTextColor(rowColors.get(position));
			holder.priceView.setTextColor(rowColors.get(position));
			holder.statusView.setTextColor(rowColors.get(position));
			holder.entrustView.setTextColor(rowColors.get(position));
			holder.dealView.setTextColor(rowColors.get(position));
			return convertView;
		}
		
	}
	
	private final class RowHolder {
		TextView nameView; // 名称
		TextView timeView; // 委托时间
		TextView priceView; // 价格
		TextView statusView; // 状态
		TextView entrustView; // 委托
		TextView dealView; // 成交
		ImageView sideIcon; // 买卖标志
		Button cancelButton;
	}
	
	/**
	 * One instance per row view; position is updated by getView before each use.
	 */
	final class CancelClickListener implements OnClickListener {
		
		int position;
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				showCancelDialog(position);
				break;
			default:
				break;
			}
		}

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_cancel, container, false);
		header = (DzhHeader) rootView.findViewById(R.id.addTitle);
		
		listView = (ListView) rootView.findViewById(R.id.lv);
		emptyView = (ImageView) rootView.findViewById(R.id.img_nothing); 
		oldTable = (TableLayoutGroup) rootView.findViewById(R.id.ll_old_table);
		tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
		// 判断表格显示方式
		if ( AppConfig.getListShowMode() == 0 || mode == 1) {
			oldTable.setVisibility(View.VISIBLE);
			tableLayout.setVisibility(View.GONE);
			
			if(mode==0){
				// dictionary[0] holds the titles and dictionary[1] the matching field codes. Mode
				// 0 loads "12141", and any other mode loads "12181".
				String[][] dictionary = DictionaryLoader.loadDictionary("12141");
				columnTitles = dictionary[0];
				columnCodes = dictionary[1];
			}else{
				String[][] dictionary = DictionaryLoader.loadDictionary("12181");
				columnTitles = dictionary[0];
				columnCodes = dictionary[1];
			}
		
			// 普通显示方式
			headerColumns = columnTitles;
			dataFields = columnCodes;
			if (headerColumns == null || dataFields == null) {
				headerColumns = new String[] { "" };
				dataFields = new String[] { "" };
			}
			oldTable.setHeaderColumn(headerColumns);
			oldTable.setPullDownLoading(false); // 不支持下拉
			oldTable.setColumnClickable(null); // 不支持排序
			oldTable.setContinuousLoading(true); // 支持连续滚动加载数据
			oldTable.setHeaderBackgroundColor(getResources().getColor(R.color.white)); // 表头背景色
			oldTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division)); // 分隔线
			oldTable.setDrawHeaderSeparateLine(false);
			oldTable.setHeaderTextColor(getResources().getColor(R.color.gray));
			oldTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
			oldTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
			oldTable.setLeftPadding(25);
			oldTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
			oldTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
			oldTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
			oldTable.setFirstColumnColorDifferent(true);
			
			oldTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
				
				@Override
				public void onRefresh() {
					// A pull refresh restarts at row 0 with a page of 20.
					pageStart = 0;
					pageSize = 20;
					loadOrders(false);
				}
				
				@Override
				public void onLoadMore(int startPosition) {
					// Without a server total, paging depends on hasMore, which handleResponse sets
					// from whether the last page came back full.
					if( totalCount == -1 ){ // 未返回总数
						if(hasMore){
							pageSize = 10;
							pageStart = startPosition;
							loadOrders(false);
						} else{
							oldTable.finishLoading();
							return;
						}
					}
					else{ // 已返回总数
						// Example with totalCount 35: after 20 rows, onLoadMore(20) loads 10 more,
						// onLoadMore(30) loads the last 5, and onLoadMore(35) only finishes
						// loading.
						if(startPosition >= totalCount){
							oldTable.finishLoading();
							return;
						}
						pageSize = 10;
						pageStart = startPosition;
						loadOrders(false);
					}
					
				}
			});
			oldTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

				@Override
				public void onRowLongClick(TableRow2 tableRow, int position) {
				}

				@Override
				public void onRowClick(TableRow2 tableRow, int position) {
					// selectedIndex is recorded first because showCancelDialog checks it in list
					// show mode 0.
					selectedIndex = position;
					selectedRow = tableRow;
					showCancelDialog(position);
				}

				
				public void onRowSelected(TableRow2 tableRow) {
				}

				@Override
				public void onColumnClick(int position) {
				}
			});
		} else {
			oldTable.setVisibility(View.GONE);
			tableLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			// 新型表格显示方式
			rowColors = new Vector<Integer>();
			rowData = new Vector<String[]>();
			rawRowData = new Vector<String[]>();
			this.inflater = LayoutInflater.from(getActivity());
			adapter = new OrderAdapter();
			listView.addFooterView(adapter.footerView);
			listView.setAdapter(adapter);
		}
		
		// 判断是否分页查询
		if (AppConfig.getListShowMode() == 1) {
			listView.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						// 判断是否加载
						// totalCount ==-1 未返回总数
						if (totalCount == -1) {
							// getCount includes the footer, so loading starts once the footer
							// becomes the last visible item and hasMore says the previous page was
							// full.
							if ((view.getLastVisiblePosition() == (view.getCount() - 1)) && hasMore ) {
								loadOrders(false);
							}
						} else {
							// Loading continues only while the rows held are below the reported
							// total.
							if ((view.getLastVisiblePosition() == (view.getCount() - 1))
									&& (rowData.size() < adapter.total)) {
								loadOrders(false);
							}
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});
		}
		
		// The first query shows its errors to the user.
		loadOrders(true);
		return rootView;
	}
	
	@Override
	public final void onFragmentShow() {
		super.onFragmentShow();
		// Refreshes only when the storage for the active display exists: the three vectors for the
		// ListView, or the table.
		if ((mode != 1 && AppConfig.getListShowMode() == 1 && rawRowData != null && rowData != null && rowColors != null)
				|| ((AppConfig.getListShowMode() == 0 || mode == 1) && oldTable != null)) {
			refresh();
		}
	}

	/**
	 * Returns without doing anything when no trade session is logged in.
	 */
	private void loadOrders(boolean showError) {
		if (!TradeSession.isLoggedIn())
			return;

		TradeResult req = null;
		
		// These locals shadow the fields, so the paging fields are only read here in the table
		// mode or mode 1.
		int pageStart, pageSize;
		if (AppConfig.getListShowMode() == 0 || mode == 1) {
			pageStart = this.pageStart;
			pageSize = this.pageSize;
		} else {
			// The ListView asks for the page after the rows it already holds, for example start 40
			// and size 20 when 40 rows are loaded.
			pageStart = rowData.size();
			pageSize = 20;
		}
		
		// Only the mode 0 query carries the start and size fields "1206" and "1277". Mode 1 sends
		// none of them, and any other mode sends no request.
		if (this.mode == 0) {
			req = TradeSession.newRequest("12140").put("1206", pageStart).put("1277", pageSize).put("1036", "")
					.put("1026", "");
		} else if (this.mode == 1) {
			req = TradeSession.newRequest("12180").put("1214", "1").put("1036", "").put("1026", "");
		} else {
			return;
		}
		Packet2[] pks = { new Packet2(req.getBytes()) };
		// A new handle each time, so handleResponse handles only the reply to the latest query as
		// a query reply.
		queryRequest = new TradeRequest2(pks);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, showError);
	}
	
	@Override
	public void handleResponse(RequestHandle requestHandler, Response baseResponse) {
		super.handleResponse(requestHandler, baseResponse);
		if (baseResponse == null)
			return;
		
		if (requestHandler == queryRequest) {
			Packet2 pk = ((TradeResponse2) baseResponse).packet;
			// Further parsing happens only when checkConnected accepts the packet.
			if (Packet2.checkConnected(pk, getActivity())) {
				TradeResult res = TradeResult.parse(pk.payload);
				// On failure the message from field "21009" is shown and the rows stay unchanged.
				if (!res.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), res.getMessage("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				
				int count = res.getCount();
				// Field "1289" gives the total row count, and -1 means no total was returned.
				totalCount = res.getInt("1289");
				
				// A full page implies that more may follow. For example, pageSize 10 with 10 rows
				// returned sets hasMore to true, and 7 rows sets it to false.
				if (totalCount == -1) {
					if (AppConfig.getListShowMode() == 0 || mode == 1) {
						if (count == pageSize)
							hasMore = true;
						else
							hasMore = false;
					} else {
						if (count == 20) {
							hasMore = true;
						} else {
							hasMore = false;
						}
					}
				}
				
				if ( AppConfig.getListShowMode() != 0 && mode != 1 ) {
					adapter.total = totalCount;
					// No rows held and none returned: the empty image is shown, the footer is
					// dropped, and the adapter is not notified.
					if (count == 0 && rowData.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						listView.removeFooterView(adapter.footerView);
						return;
					}
					emptyView.setVisibility(View.INVISIBLE);
					// The footer is dropped once this page reaches the total, for example 20 rows
					// held plus 15 returned against a total of 35.
					if ((rowData.size() + count) >= totalCount)
						listView.removeFooterView(adapter.footerView);
					if (count > 0) {
						for (int i = 0; i < count; i++) {
							String[] row = new String[columnCodes.length];
							String[] extendedRow = new String[extendedCodes.length];
							for (int j = 0; j < columnCodes.length; j++)
								row[j] = res.getValue(i, columnCodes[j]) == null ? "" : res.getValue(i, columnCodes[j]);
							int color = 0;
							for (int j = 0; j < extendedCodes.length; j++) {
								extendedRow[j] = res.getValue(i, extendedCodes[j]) == null ? ""
										: res.getValue(i, extendedCodes[j]);
								// Field "1026" sets the whole row's color: red for "0" and blue
								// otherwise.
								if (extendedCodes[j].equals("1026"))
									color = extendedRow[j].equals("0") ? Color.RED : Color.BLUE;
							}
							rawRowData.add(extendedRow);
							rowData.add(row);
							rowColors.add(new Integer(color));
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					int rowCount = res.getCount();
					// The norecord background appears only when the reply and the table are both
					// empty; otherwise the white background is restored.
					if (rowCount == 0 && oldTable.getDataModel().size() == 0) {
						oldTable.setBackgroundResource(R.drawable.norecord);
						return;
					} else {
						oldTable.setBackgroundColor(getResources().getColor(R.color.white));
					}

					if (rowCount > 0) {
						List<TableRow2> data = new ArrayList<TableRow2>();
						for (int n = 0; n < rowCount; ++n) {
							TableRow2 item = new TableRow2();
							String[] coldata = new String[columnTitles.length];
							int[] colcolor = new int[columnTitles.length];
							for (int k = 0; k < columnTitles.length; ++k) {
								try {
									// A missing value makes trim throw, and the catch stores "--"
									// for that cell.
									coldata[k] = res.getValue(n, columnCodes[k]).trim();
									if (coldata[k] == null)
										coldata[k] = "--";
								} catch (Exception e) {
									coldata[k] = "--";
								}
								// The color depends only on the row's "1026" field, so every
								// column of a row shares it: black when the field is missing, red
								// for "0", and bule_color otherwise.
								String value = res.getValue(n, "1026");
								int color = value == null ? Color.BLACK : value.equals("0") ? Color.RED
										: getResources().getColor(R.color.bule_color);
								// Each cell is formatted according to its field code after the
								// "--" fallback.
								coldata[k] = TradeSession.formatValue(columnCodes[k], coldata[k]);
								colcolor[k] = color;
							}
							item.values = coldata;
							item.colors = colcolor;
							data.add(item);
						}
						// The raw result is stored at the page's start offset, so
						// getRowData(position) can later return the fields of the row that was
						// tapped.
						saveResult(res, pageStart);
						oldTable.refreshData(data, pageStart);
					}
				}
			}
		}
		
		// A reply to the latest cancel request.
		if (requestHandler == cancelRequest) {
			Packet2 pk = ((TradeResponse2) baseResponse).packet;
			if (Packet2.checkConnected(pk, getActivity())) {
				// Cleared before parsing, so a later timeout no longer reports an uncertain
				// cancel.
				requestState = -1;
				TradeResult res = TradeResult.parse(pk.payload);
				if (res.isSuccess()) {
					BaseDialog dlg = new BaseDialog();
					// The dialog text comes from field "1208" of the first result row.
					dlg.content = res.getValue(0, "1208");
					dlg.setConfirmButton(getString(R.string.confirm), new DialogListener() {
						
						@Override
						public void onListener() {
							// Confirming resets the paging and storage the same way refresh does,
							// then reloads so the list reflects the cancel.
							if (AppConfig.getListShowMode() == 0 || mode == 1) {
								pageStart = 0;
								pageSize = 20;
								oldTable.clearData();
							} else {
								rawRowData.removeAllElements();
								rowData.removeAllElements();
								rowColors.removeAllElements();
								// Removing and then adding the footer leaves exactly one footer
								// even if an earlier reply already removed it.
								listView.removeFooterView(adapter.footerView);
								listView.addFooterView(adapter.footerView);
							}
							loadOrders(true);
						}
					});
					// Not cancelable, so the dialog can close only through confirm, which always
					// reloads.
					dlg.setCancelable(false);
					dlg.showIfAttached(getActivity());
				} else {
					Toast toast = Toast.makeText(getActivity(), res.getMessage("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	@Override
	public void netException(RequestHandle requestHandler, Exception e) {
		// The loading dialog is always dismissed. The warning appears only while a cancel is in
		// flight, because its outcome is unknown; a failed query stays silent.
		getLoadingDialog().dismiss();
		if (requestState == 1) {
			String msg = "请求超时，请查看委托查询，确认是否成功提交 。";
			showMessage(msg);
		}
		requestState = -1;
	}
	
	@Override
	public void handleTimeout(RequestHandle requestHandler) {
		// Same rule as netException: warn only while requestState is 1, then reset it.
		getLoadingDialog().dismiss();
		if (requestState == 1) {
			String msg = "请求超时，请查看委托查询，确认是否成功提交 。";
			showMessage(msg);
		}
		requestState = -1;
	}
	
	public void showMessage(final String message) {
		// Posts to the UI thread, so callers on other threads can show the message.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MarginCancel.super.showMessage(message);
			}
		});
	}
	
	@Override
	public final void refresh() {
		if (AppConfig.getListShowMode() == 0 || mode == 1) {
			pageStart = 0;
			pageSize = 20;
			oldTable.clearData();
		} else {
			rowColors.removeAllElements();
			rowData.removeAllElements();
			rawRowData.removeAllElements();
			listView.removeFooterView(adapter.footerView);
			listView.addFooterView(adapter.footerView);
		}
		loadOrders(true);
	}
	
	/**
	 * position is the row index in whichever display is active.
	 */
	private void showCancelDialog(int position) {
		// In list mode the vectors must exist before a raw row can be read.
		if (mode != 1 && AppConfig.getListShowMode() == 1 && rawRowData == null)
			return;
		if (AppConfig.getListShowMode() == 0) {
			// In list show mode 0, the row recorded by onRowClick must still be within the table's
			// data.
			if (selectedIndex < 0 || selectedIndex >= oldTable.getDataModel().size()) {
				return;
			}
		}
		// Stored because the confirm listener calls confirmCancel with no argument.
		cancelIndex = position;
		DialogModel model = DialogModel.create();
		if (AppConfig.getListShowMode() == 0 || mode == 1) {
			// getRowData returns the saved fields of the row keyed by field code, as stored in
			// handleResponse. Mode 0 shows time, side and price, and other modes show a business
			// name.
			Hashtable<String, String> map = getRowData(position);
			model.add("证券代码:", map.get("1036"));
			model.add("证券名称:", map.get("1037"));
			model.add("股东代码:", map.get("1019"));
			if (mode == 0) {
				model.add("委托时间:", map.get("1039"));
				model.add("买卖说明:", map.get("1027"));
				model.add("委托价格:", map.get("1041"));
			} else {
				model.add("业务名称:", map.get("1083"));
			}
			model.add("委托数量:", map.get("1040"));
			model.add("合同号:", map.get("1042"));
		} else {
			// List mode reads the raw row by position: name, time and contract number.
			model.add("证券名称:", rawRowData.get(position)[0]);
			model.add("委托时间:", rawRowData.get(position)[1]);
			model.add("合同号:", rawRowData.get(position)[6]);
		}
		BaseDialog dlg = new BaseDialog();
		dlg.setTitle(getString(R.string.ifwantcancel));
		dlg.setListItems(model.getTableList());
		dlg.setConfirmButton(getString(R.string.confirm), new DialogListener() {
			@Override
			public void onListener() {
				confirmCancel();
			}
		});
		dlg.setCancelButton(getString(R.string.cancel), null);
		dlg.showIfAttached(getActivity());
	}

	private void confirmCancel() {
		if (!TradeSession.isLoggedIn())
			return;
		// Mirrors showCancelDialog's null guard; a cancelIndex of -1 means no row has been chosen
		// yet.
		if (mode == 1 || AppConfig.getListShowMode() != 1 || rawRowData != null) {
			if (cancelIndex == -1)
				return;
		} else {
			return;
		}
		if (AppConfig.getListShowMode() == 0) {
			// Checked again because confirmCancel runs later, from the dialog's confirm button.
			if (selectedIndex < 0 || selectedIndex >= oldTable.getDataModel().size()) {
				return;
			}
		}
		
		String hth = "";
		String zqdm = "";
		String mark = "";
		String conNo = "";
		String gddh = "";
		String jgdm = "";
		String yybstr = "";
		String cwdm = "";

		// Only this table branch fills gddh. Mode 1 always takes it, and gddh is used only by the
		// mode 1 request.
		if (AppConfig.getListShowMode() == 0 || mode == 1) {
			Hashtable<String, String> map = getRowData(cancelIndex);
			zqdm = map.get("1036") == null ? "" : map.get("1036");
			hth = map.get("1037") == null ? "" : map.get("1037");
			mark = map.get("1026") == null ? "" : map.get("1026");
			conNo = map.get("1042") == null ? "" : map.get("1042");
			jgdm = map.get("1019") == null ? "" : map.get("1019");
			gddh = map.get("1021") == null ? "" : map.get("1021");
			yybstr = map.get("1003") == null ? "" : map.get("1003");
			cwdm = map.get("1800") == null ? "" : map.get("1800");
		} else {
			// List mode reads fields by their extendedCodes positions.
			hth = rawRowData.get(cancelIndex)[0];
			mark = rawRowData.get(cancelIndex)[7];
			conNo = rawRowData.get(cancelIndex)[6];
			zqdm = rawRowData.get(cancelIndex)[8];
			jgdm = rawRowData.get(cancelIndex)[9];
			yybstr = rawRowData.get(cancelIndex)[10];
			cwdm = rawRowData.get(cancelIndex)[11];
		}
		
		// Set before sending, so a timeout or exception on this request warns that the cancel may
		// have gone through.
		requestState = 1;
		TradeResult req = null;
		
		// Mode 0 sends "12136" and mode 1 sends "12182" with a different set of fields. Any other
		// mode sends nothing, which leaves requestState at 1.
		if (mode == 0) {
			req = TradeSession.newRequest("12136").put("1212", "1").put("1036", zqdm).put("1037", hth)
					.put("1026", mark).put("1042", conNo).put("1019", jgdm).put("1003", yybstr).put("1800", cwdm);
		} else if (mode == 1) {
			req = TradeSession.newRequest("12182").put("1036", zqdm).put("1042", conNo).put("1019", jgdm)
					.put("1021", gddh).put("1800", cwdm);
		} else {
			return;
		}
		
		Packet2[] pks = { new Packet2(req.getBytes()) };
		cancelRequest = new TradeRequest2(pks);
		registRequestListener(cancelRequest);
		sendRequest(cancelRequest, true);
	}
	
	TableLayoutGroup oldTable;
	TableLayoutGroup.TableRow2 selectedRow;
	/**
	 * Table-mode paging, set by onRefresh, onLoadMore, refresh and the cancel dialog, and read by
	 * loadOrders and handleResponse.
	 */
	int pageSize;
	int pageStart;
	/**
	 * The last row clicked in the old table.
	 */
	int selectedIndex;
	/**
	 * 当前是否有更多数据
	 */
	boolean hasMore;
	/**
	 * 撤单撤的是哪个
	 */
	int cancelIndex = -1;
	/**
	 * 查询返回的总条数，-1 时未返回总数。
	 */
	int totalCount = -1;
	/**
	 * 模式 0 或 1，决定查询和撤单所用的功能号
	 */
	int mode = 0;
}

/*
 * Shows the branch offices of a region passed in the intent extras as a numbered, single-column
 * list. init sends one 12056 query under request id 1. handleResponse turns the reply into list
 * text and keeps each row's 1005 and 1006 values in rowData, in the same order as the list items.
 * A timeout is reported when onTimeout sets needRefresh and onUiUpdate then shows a retry toast
 * once. Pressing back clears TradeLogin.choosingDepart before normal key handling.
 */
package com.android.dazhihui.trade.f;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.net.NetworkRequest;
import com.android.dazhihui.net.NetworkResponse;
import com.android.dazhihui.trade.TradeConfig;
import com.android.dazhihui.trade.TradeLogin;
import com.android.dazhihui.trade.data.TradeDataHelper;
import com.android.dazhihui.trade.data.TradePacket;
import com.android.dazhihui.trade.data.TradeRequestItem;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.R;

import java.lang.reflect.Array;

public class DepartTable extends WindowsManager {
	private String region;
	
	private ListView listView;
	private ArrayAdapter listAdapter;
	private String[] itemTexts;
	private CustomTitle titleBar;
	
	protected TradePacket lastResult; // 缓存最后一次刷新的数据
	private boolean pendingFlag = false;
	protected int startIndex = 0;
	protected int totalCount = 0;
	
	/**
	 * Single displayed column; headers and keys are index-aligned, and handleResponse sizes its
	 * arrays by headers.length.
	 */
	String[] headers = new String[] { "名称" };
	String[] keys = new String[] { "1006" };
	
	/**
	 * queryPending is true while the init query is outstanding. onTimeout moves it into
	 * needRefresh so that onUiUpdate reports the timeout once.
	 */
	private boolean needRefresh = false;
	private boolean queryPending = false;
	
	/**
	 * Per row, [0] holds field 1005 and [1] holds field 1006, the displayed name, indexed like the
	 * list items.
	 */
	String[][] rowData;
	
	@Override
	public final void init() {
		Bundle b = this.getIntent().getExtras();
		region = b.getString("region");
		screenId = 3004;
		
		setContentView(R.layout.trade_departtable);
		listView = (ListView) findViewById(R.id.DepartTable_ListView);
		titleBar = (CustomTitle)findViewById(R.id.mainmenu_upbar);
		titleBar.setTitleText("营业部列表");
		
		// A one-item placeholder gives the ListView an adapter before the reply arrives.
		itemTexts = new String[1];
		itemTexts[0] = "";
		
		// 构建ListView的适配器
		listAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, itemTexts);
		listView.setAdapter(listAdapter);
		listView	// 设置列表项监听器
				.setOnItemClickListener(new DepartItemClickListener(this));
		// Queries 12056 for the region in field 1295, with empty paging fields 1206 and 1277.
		TradePacket tp = new TradePacket("12056")
				.set("1203", TradeConfig.requestParams[0])
				.set("1295", region)
				.set("1206", "")
				.set("1277", "")
				.set("1205", "13");
		if (tp != null) {
			TradeRequestItem[] items = new TradeRequestItem[1];
			items[0] = new TradeRequestItem(tp.toData());
			NetworkRequest request = new NetworkRequest(items, 21000, screenId);
			sendRequest(request, 1);
			queryPending = true;
		}
	}

	@Override
	public final void handleResponse(NetworkResponse response) {
		TradeRequestItem[] items = response.getItems();
		// Id -1369 responses are ignored; a null item array is reported as a connection failure.
		if (response.getRequestId() != -1369) {
			if (items == null) {
				Toast toast = Toast.makeText(DepartTable.this, "　　连接失败，请重试!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				if (response.getRequestId() == 1) {
					if (items == null) {
						Toast toast = Toast.makeText(DepartTable.this,
								"　　读取失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					TradePacket tp = TradePacket.parse(items[0].getData());
					if (!tp.isSuccess()) {
						Toast toast = Toast.makeText(DepartTable.this, tp
								.getMessage()
								+ "　　读取失败", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// 获取数据
					String[][] datas = null;
					// A count of 0 skips all filling and leaves texts empty, which leads to the
					// placeholder row below.
					int count = tp.getRowCount();
					int[][] types = (int[][]) Array.newInstance(int.class,
							new int[]{count, headers.length});
					String[] texts = new String[count];
					
					if (count > 0) {
						totalCount = tp.getInt("1289");
						datas = (String[][]) Array.newInstance(String.class,
								new int[]{count, headers.length});
						for (int i = 0; i < count; i++) {
							for (int k = 0; k < headers.length; k++) {
								// Missing names show as "--".
								datas[i][k] = tp.getString(i, keys[k]);
								if (datas[i][k] == null) {
									datas[i][k] = "--";
								}
							}
						}

						rowData = (String[][]) Array.newInstance(String.class,
								new int[]{count, 2});
						for (int i = 0; i < count; i++) {
							rowData[i][0] = tp.getString(i,"1005");
							rowData[i][1] = tp.getString(i,"1006");
						}

						lastResult = tp;
						System.out.println("count" + count);
						System.out.println("headers.length" + headers.length);
						for (int i = 0; i < count; i++) {
							types[i][0] = TradeDataHelper.getColumnType(0);
							for (int c = 1; c < headers.length; c++) {
								types[i][c] = TradeDataHelper.getColumnType(c);
							}
							// Prefixes a 1-based number offset by startIndex; startIndex 0 and i 2
							// put "3、" before the name.
							datas[i][0] = (startIndex + i + 1) + "、" + datas[i][0];
							texts[i] = datas[i][0];
						}

					}
					// A new adapter is built each time, because itemTexts is replaced by a new
					// array rather than updated in place.
					itemTexts = texts;
					if (itemTexts.length != 0) {
						listAdapter = new ArrayAdapter(this,
								android.R.layout.simple_expandable_list_item_1,
								itemTexts);

					} else {
						itemTexts = new String[1];
						itemTexts[0] = "- 无记录 -";
						listAdapter = new ArrayAdapter(this,
								android.R.layout.simple_expandable_list_item_1,
								itemTexts);
					}
					listView.setAdapter(listAdapter);
				}
				// Any handled non-null reply ends the pending state, so a later timeout no longer
				// triggers the retry toast.
				queryPending = false;
			}
		}
	}
	
	@Override
	public final void onUiUpdate() {
		if (this.needRefresh) {
			// Style 1 is the timeout message; needRefresh is reset so it shows once per timeout.
			showRetryToast(1);
			needRefresh = false;
		}
	}

	@Override
	public final void onRefresh() {

	}

	@Override
	public final void onTimeout() {
		if (queryPending) {
			needRefresh = true;
			queryPending = false;
		}
	}

	@Override
	public final void handleMenuItem(int menuID) {

	}

	@Override
	public final void setupMenu(Menu menu) {

	}
	
	/**
	 * Style 0 reports that no data came back and style 1 reports a timeout; other values show
	 * nothing.
	 */
	public final void showRetryToast(int style) {
		if (style == 0) {
			Toast toast = Toast.makeText(this, "未从服务器上取到数据请重试！",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (style == 1) {
			Toast toast = Toast.makeText(this, "  网络连接超时请重试......",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears the branch-choosing flag on back before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TradeLogin.choosingDepart = false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

/*
 * Builds a stock-options record query screen on top of TradeNormalQueryFragment, varying the
 * request by the integer category passed in the fragment arguments. readArguments reads category
 * and the "filter" string first. createConfig and decorateRequest then pick the query type, date
 * window and extra request fields for that category, and processRows can narrow the returned rows.
 * For one category a row click opens a confirm dialog that sends a follow-up request.
 * handleResponse recognises that request's reply by matching queryRequest, shows the server
 * message and reloads the table.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class StockOptionsQueryFragment extends TradeNormalQueryFragment {

	/**
	 * Holds the follow-up request sent from the row-click dialog; handleResponse compares the
	 * incoming handle to it by reference, so replies to other requests pass through only the base
	 * handling.
	 */
	TradeRequest2 queryRequest;

	@Override
	public void readArguments() {
		Bundle bundle = getArguments();
		// With no arguments, category and fallbackSortField keep whatever values they already had.
		if (bundle != null){
			category = bundle.getInt("category", 0);
			fallbackSortField = bundle.getString("filter");
		}
	}

	@Override
	public void startRequests() {
		super.startRequests();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public QueryConfig createConfig(QueryConfig config) {
		switch (category) {
		case 12572:
			config.type = 2;
			break;
		case 12588:
		// Only these two categories set a relative range, from offset -6 up to 0.
		case 12590:
			config.type = 16;
			config.startOffset = -6;
			config.endOffset = 0;
			break;
		case 12574:
			config.type = 3;
			break;
		case 12576:
			config.type = 2;
			break;
		}

		// Under this flag the period buttons are relabelled to last week, last half month and last
		// month.
		if (AppConfig.getFlag() == 8661) {
			setQueryLabels("近一周", "近半月", "近一月");
		}

		return config;
	}

	@Override
	public TradeResult decorateRequest(TradeResult res) {
		// Chained puts add to the same TradeResult; categories not listed here pass it back
		// unchanged.
		switch (category) {
		case 12572:
			res.put("1214", "0").put("2285", "").put("2287", "").put("1026", "").put("1042", "");
			break;
		case 12574:
		case 12576:
			res.put("2285", "").put("2287", "").put("1026", "").put("1042", "");
			break;
		}
		return res;
	}

	@Override
	public void handleResponse(RequestHandle br, Response response) {
		super.handleResponse(br, response);
		Packet2 packet = ((TradeResponse2) response).packet;

		if (br == queryRequest) {
			TradeResult res = TradeResult.parse(packet.payload);
			// On success, field 1208 of row 0 is shown and the table reloaded so the change
			// appears; on failure only the 21009 message is shown.
			if (res.isSuccess()) {
				showMessage(res.getString(0, "1208"));
				refreshTable();
			} else {
				showMessage(res.getValue("21009"));
			}
		}
	}

	@Override
	public void onInitData() {
	}

	@Override
	public void onInitBottom() {
		isOptionsMode = true;
	}

	/**
	 * Set from the clicked row and read later by the confirm listener, which sends nothing while
	 * it is null.
	 */
	String code;

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int rowIdx, String[] fields, String[] values) {
		super.onRowClick(row, rowIdx, fields, values);
		// Only this category reacts beyond the base click handling.
		if (category == 12574) {
			Hashtable<String, String> map = this.getRowData(rowIdx);
			DialogModel dlg = DialogModel.create();
			// values holds column keys and fields their labels, index for index; each key is
			// looked up in the row map and formatted, and a missing key is shown as an empty
			// string.
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals("1800")) {
					code = map.get("1800");
				}
				String value = map.get(values[i]) == null ? "" : TradeSession.formatValue(values[i], map.get(values[i]));
				dlg.add(fields[i] + ":", value);
			}
			ArrayList<String[]> content = dlg.getTableList();
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle(getString(R.string.ifwantcancel));
			dialog.setListItems(content);
			dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					// Sends nothing unless a trade session is logged in and a code was captured.
					if (TradeSession.isLoggedIn() && code != null) {
						TradeResult t = TradeSession.createRequest("12564");
						t.put("1800", code);
						Packet2 p = new Packet2(t.getData());
						TradeRequest2 re = new TradeRequest2(new Packet2[] { p });
						// Stored before sending so handleResponse can recognise the reply.
						queryRequest = re;
						registRequestListener(re);
						sendRequestWithLoading(re, true);
					}
				}
			});
			dialog.setCancelButton(getString(R.string.cancel), null);
			dialog.showIfAttached(getActivity());
		}
	}

	@Override
	public List<TableLayoutGroup.TableRow2> processRows(List<TableLayoutGroup.TableRow2> rows, TradeResult res) {
		// Rows are filtered only under the special flag and this category. A row is kept when its
		// 6013 value in res equals fallbackSortField, matched by position between res and rows.
		// Example: if rows 0 and 2 match, list holds rows.get(0) and rows.get(2) in that order. If
		// none match, the table shows the no-record background and an empty list is returned.
		if (AppConfig.isSpecialFlag() && category == 12692) {
			List<TableLayoutGroup.TableRow2> list = new ArrayList<TableLayoutGroup.TableRow2>();
			boolean flag = false;
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			for (int i = 0; i < res.getRowCount(); i++) {
				if (fallbackSortField.equals(res.getString(i, "6013"))) {
					indexList.add(i);
					flag = true;
				}
			}
			if (flag) {
				for (int i = 0; i < rows.size(); i++) {
					for (int j = 0; j < indexList.size(); j++) {
						if (indexList.get(j) == i) {
							list.add(rows.get(i));
						}
					}
				}
			} else {
				this.tableLayout.setBackgroundResource(R.drawable.norecord);
			}
			return list;
		}
		return rows;
	}

}

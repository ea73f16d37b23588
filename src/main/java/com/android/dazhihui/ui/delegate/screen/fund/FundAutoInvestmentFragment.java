/*
 * Shows the auto-investment plans returned by trade query 12086 in a list, lets the user close a
 * plan through a confirm dialog that sends trade request 12084, and opens
 * FundAddInvestmentActivity from the bottom bar. onResume issues the query every time the fragment
 * resumes. handleResponse tells replies apart by comparing the handle with queryRequest or
 * cancelRequest. A successful close re-runs the query so the list shows the change.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.domain.FundModel;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.Hashtable;

/**
 * 基金定投
 */

public class FundAutoInvestmentFragment extends DelegateBaseFragment {
	private LinearLayout bottomLayout;
	private ListView listView;
	private InfoQueryAdapter adapter;
	private ImageView noRecordView;
	private View rootView;
	/**
	 * codes and names are parallel arrays loaded from dictionary 12087: codes[i] is the result
	 * field shown in column i and names[i] is its label.
	 */
	private String[] codes;
	private String[] names;
	/**
	 * Kept so handleResponse can tell which reply belongs to the list query by comparing
	 * references.
	 */
	private TradeRequest2 queryRequest;
	/**
	 * Package-private because the static sendCancelRequest assigns it on the fragment instance.
	 */
	TradeRequest2 cancelRequest;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fund_auto_investment_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.listView);
		noRecordView = (ImageView) rootView.findViewById(R.id.norecord);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.linear_bottom);
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FundAddInvestmentActivity.class);
				startActivity(intent);
			}
		});
		// Row 0 of the dictionary supplies the field codes and row 1 supplies the matching labels.
		final String[][] temp12087 = DictionaryLoader.loadDictionary("12087");
		this.codes = temp12087[0];
		this.names = temp12087[1];
		adapter = new InfoQueryAdapter((BaseActivity) getActivity());
		adapter.setColumns(this.codes, this.names);
		adapter.queryType = 4;
		adapter.actionIcon = R.drawable.btn_selector_closeinvestment;
		adapter.iconClickListener = new InfoQueryAdapter.IconClickListener() {
			@Override
			public void onIconClick(QueryParams item, String[] names, String[] codes) {
				FundModel model = new FundModel();
				Hashtable<String, String> map = item.fields;
				// These five fields are the ones sendCancelRequest later puts into the 12084 close
				// request.
				model.setFundCode(Functions.nonNull(map.get("1090")));
				model.setFundName(Functions.nonNull(map.get("1091")));
				model.setFundCompanyCode(Functions.nonNull(map.get("1115")));
				model.setTradeCode(Functions.nonNull(map.get("1042")));
				model.setTradeDate(Functions.nonNull(map.get("1038")));
				// child gets one "label:  value" line per column, so a label "A" with a value "
				// 100 " becomes "A:  100".
				model.setChild(new String[codes.length]);
				for (int i = 0; i < codes.length; i++) {
					model.getChild()[i] = names[i] + ":  " + Functions.nonNull(map.get(codes[i])).trim();
				}
				showCancelDialog(FundAutoInvestmentFragment.this, model, item, names, codes);
			}
		};
		listView.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because this runs on every resume, the list reloads after returning from
		// FundAddInvestmentActivity.
		requestAutoInvestList();
	}
	private void requestAutoInvestList() {
		// Each call builds a new handle and replaces queryRequest, so only the reply to the latest
		// query matches the list branch.
		TradeResult tempPayload = TradeSession.create("12086").put("1022", "19800101").put("1023", "20991230").put("1010", "1");
		Packet2[] packets = new Packet2[]{new Packet2(tempPayload.toBytes())};
		queryRequest = new TradeRequest2(packets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 packet = ((TradeResponse2) response).packet;
		// Stops before parsing when checkConnected returns false.
		if(!Packet2.checkConnected(packet, getActivity())) return;
		TradeResult tradeResult = TradeResult.fromPayload(packet.payload);
		// Matching is by reference, so a reply to an earlier, replaced handle matches neither
		// branch and is ignored.
		if(requestHandle == queryRequest) {
			if(tradeResult.isSuccess()) {
				int rows = tradeResult.getRowCount();
				// The adapter is cleared before appending, so repeated resumes do not stack
				// duplicate rows; an empty result clears the list and shows noRecordView.
				if(rows > 0) {
					noRecordView.setVisibility(View.GONE);
					adapter.clear();
					adapter.appendResults(tradeResult, 0);
				} else {
					noRecordView.setVisibility(View.VISIBLE);
					adapter.clear();
				}
			} else {
				// A failed query shows the error text carried in field 21009.
				showMessage(tradeResult.getString("21009"));
			}
		} else if(requestHandle == cancelRequest) {
			if(tradeResult.isSuccess()) {
				// On success, the row 0 field 1208 message is shown only when non-empty, and the
				// list is queried again either way.
				String message = tradeResult.getString(0, "1208");
				if(!TextUtils.isEmpty(message)) showMessage(message);
				requestAutoInvestList();
			} else {
				showMessage(tradeResult.getString("21009"));
			}
		}
	}
	/**
	 * Static, so it takes the fragment explicitly. It builds the confirm table from the same
	 * labels and codes as the list columns, formatting values with formatValue instead of the
	 * nonNull used for the model's child lines.
	 */
	static void showCancelDialog(final FundAutoInvestmentFragment fragment, final FundModel model, QueryParams item, String[] names, String[] codes) {
		Hashtable<String, String> map = item.fields;
		DialogModel dm = DialogModel.create();
		for (int i = 0; i < names.length; i++) {
			dm.add(names[i], Functions.formatValue(map.get(codes[i])).trim());
		}
		BaseDialog dlg = new BaseDialog();
		dlg.content = "是否确认关闭定投计划？";
		dlg.setListItems(dm.getTableList());
		dlg.setConfirmButton("确定", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				// The close request is sent only from the confirm button; the cancel button has a
				// null listener and sends nothing.
				sendCancelRequest(fragment, model);
			}
		});
		dlg.setCancelButton("取消", null);
		dlg.showIfAttached(fragment.getActivity());
	}

	static void sendCancelRequest(FundAutoInvestmentFragment fragment, FundModel model) {
		TradeResult tempPayload = TradeSession.create("12084")
				.put("1115", model.getFundCompanyCode())
				.put("1090", model.getFundCode())
				.put("1038", model.getTradeDate())
				.put("1042", model.getTradeCode());
		Packet2[] packets = new Packet2[]{new Packet2(tempPayload.toBytes())};
		// Stored on the fragment before sending so handleResponse can recognise this reply.
		fragment.cancelRequest = new TradeRequest2(packets);
		fragment.registRequestListener(fragment.cancelRequest);
		fragment.sendRequest(fragment.cancelRequest, true);
	}
}

/*
 * Fragment that shows rows from a paged 18006 query and lets the user cancel a row. onLazyLoad
 * resets the state and calls loadRecords. handleResponse appends each page to cancelItems and
 * keeps requesting pages until the server's count is reached. Each row's button opens a
 * confirmation dialog whose confirm sends an 18008 request with the row's order id. A successful
 * cancel clears the list and reloads from the first page. One handleResponse serves both requests
 * and tells them apart by comparing the handle with queryRequest and cancelRequest.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NewRobotCancel extends TradeTabViewBaseFragment{
	private ListView listView;
	/**
	 * Rows the adapter reads directly. They are filled in page order and cleared before each fresh
	 * load.
	 */
	private List<CancelItem> cancelItems;
	private TradeRequest2 queryRequest;
	private CancelAdapter adapter;
	/**
	 * Handle of the latest cancel request, replaced on each confirm and compared against in
	 * handleResponse.
	 */
	TradeRequest2 cancelRequest;
	/**
	 * recordCount is the number of rows in the latest page; totalCount is the value of field 1289
	 * in the same reply.
	 */
	protected int recordCount = 0;
	protected int totalCount = 0;
	/**
	 * Rows received so far, sent as the start offset 1206 of the next page, so it must be reset to
	 * 0 before any reload.
	 */
	private int loadedCount = 0;
	/**
	 * Rows requested per call: 30 for a first page, and 10 for every later page.
	 */
	private int pageSize;
	
    private View rootView;

	public NewRobotCancel() {
		super();
		AppState.getInstance();
		pageSize=30;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments();
		rootView = inflater.inflate(R.layout.trade_new_robot_cancel, null);

		// onLazyLoad and handleResponse both use cancelItems and listView, so they work only after
		// this method has set them.
		cancelItems = new Vector<CancelItem>();
		listView = (ListView) rootView.findViewById(R.id.listview);
		super.notifyViewCreated();
		return rootView;
	}

	
	@Override
	public final void onLazyLoad() {
		// Clearing the list, offset and page size makes each lazy load start again from a first
		// page of 30.
		cancelItems.clear();
		loadedCount = 0;
		AppState.getInstance();
		pageSize=30;
		loadRecords();
	}
	private void loadRecords() {
		// Each call asks for pageSize rows starting at loadedCount. For example, after a first
		// page of 30 rows, the next request carries 1206=30 and 1277=10.
		TradeResult req = TradeSession.newRequest("18006")
				.put("1022", TradeSession.dateOffset(-30))
				.put("1023", TradeSession.dateOffset(0))
				.put("1214", "1")
				.put("1206",""+loadedCount)
				.put("1277",""+pageSize)
				.put("1972", "");

		Packet2[] packets = { new Packet2(req.toBytes()) };
		queryRequest = new TradeRequest2(packets);
		queryRequest.setListener(this);
		sendRequest(queryRequest, true);
	}
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        
        // The base class handles the response first; a reply without a packet then ends processing
        // here.
        super.handleResponse(requestHandle, response);
		Packet2 p = ((TradeResponse2) response).packet;
        if (p == null) {
            return;
        }
	        TradeResult res = TradeResult.fromPayload(p.payload);
		if (requestHandle == queryRequest) {
			if (res.isSuccess()) {				
				recordCount = res.getCount();
				totalCount = res.getIntValue("1289");
				// The no-record background appears only when this is the first page and both
				// counts are zero or less. Any stale rows are cleared first.
				if (loadedCount == 0 && recordCount <= 0 && totalCount <= 0) {
						if (adapter != null) {
							cancelItems.clear();
							adapter.notifyDataSetChanged();
							listView.scrollTo(0, 0);
						}
					listView.setBackgroundResource(R.drawable.norecord);
					return;
				}
				listView.setBackgroundResource(R.drawable.white_shadow_bg);
				Hashtable[] result = res.rows;

				// index is the row's position within its own page, not within the whole list.
				// Name, code and order time are trimmed and fall back to "". applyTime joins
				// fields 6106 and 6107 with a space.
				for (int i = 0; i < recordCount; i++) {
					CancelItem item = new CancelItem();
					item.index = i;
					item.stockName = res.getValue(i, "1037") == null ? "" : res.getValue(i, "1037").trim();
					item.stockCode = res.getValue(i, "1036") == null ? "" : res.getValue(i, "1036").trim();
					item.orderTime = res.getValue(i, "1038") == null ? "" : res.getValue(i, "1038").trim();
					item.applyTime = Functions.safeString(res.getValue(i, "6106"))+" "+ Functions.safeString(res.getValue(i, "6107"));
					item.status=Functions.safeString(res.getValue(i, "1043"));
					Hashtable r = result[i];
					String orderId = "";
					// The order id comes straight from row field 1800 and stays "" when the field
					// is absent or null. The cancel request sends this value.
					if (r.containsKey("1800")) {
						Object value = r.get("1800");
						if (value != null)
							orderId = (String) value;
					}
					item.orderId = orderId;

					cancelItems.add(item);
				}
				
				loadedCount += recordCount;
				// The adapter is created on the first successful page; later pages only notify it
				// and scroll back to the top.
				if (adapter == null) {
					adapter = new CancelAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
					listView.scrollTo(0, 0);
				}
				
				// A total of -1 means unknown: keep paging while pages come back full
				if (totalCount == -1) {
					// The check compares against the size just requested. A first page of 30 full
					// rows leads to a request for 10, and the chain stops at the first page that
					// comes back short.
					if (recordCount == pageSize) {
						pageSize = 10;
						loadRecords();
					}
				} else if (loadedCount < totalCount) {
					pageSize = 10;
					loadRecords();
				}
			}else{
				// The error text shown is field 21009 of the result.
				Toast toast = Toast.makeText(getActivity(), res.getValue("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// This is a separate if, not an else-if, so the handle is tested against both requests and
		// only the branch that matches acts.
		if (requestHandle == cancelRequest) {
			if (res.isSuccess()) {
				// A successful cancel that returns no rows is ignored, and the list stays as it
				// is.
				if (res.getCount() == 0)
					return;
				// After field 1208 of the reply is shown, the list is reset and reloaded from a
				// first page of 30 so it reflects the server's rows after the cancel.
				showMessage(res.getValue(0, "1208"));
				loadedCount=0;
				AppState.getInstance();
				pageSize=30;
				cancelItems.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				loadRecords();
			}else{
				Toast toast = Toast.makeText(getActivity(), res.getValue("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
    }
	
	/**
	 * One displayed row. orderId starts as "" and is only ever set to a non-null value, so it is
	 * never null.
	 */
	public final class CancelItem {
		String applyTime;
		String stockCode;
		String stockName;
		int index;
		String orderTime;
		String orderId="";
		String status;
	}
	/**
	 * Reads cancelItems directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	final class CancelAdapter extends BaseAdapter {
		@Override
		public int getCount() 
		{
			return cancelItems.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return cancelItems.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CancelClickListener cancelListener;
			// A new row view stores its holder as the plain tag and its click listener as a tag
			// keyed by the button's id. A recycled view recovers both, and only the listener's
			// position is updated.
			if (convertView == null) {
				ViewGroup viewGroup = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.trade_new_robot_cancel_item, null);
				holder = new ViewHolder();
				holder.codeView  = (TextView) viewGroup.findViewById(R.id.code);
				holder.nameView  = (TextView) viewGroup.findViewById(R.id.name);
				holder.orderTimeView   = (TextView) viewGroup.findViewById(R.id.bill_date);
				holder.applyTimeView   = (TextView) viewGroup.findViewById(R.id.apply_date);
				holder.cancelButton = (Button) viewGroup.findViewById(R.id.cancel);
				holder.statusView=(TextView) viewGroup.findViewById(R.id.status);
				
				cancelListener = new CancelClickListener();
				holder.cancelButton.setOnClickListener(cancelListener);
				
				viewGroup.setTag(holder);
				viewGroup.setTag(holder.cancelButton.getId(), cancelListener);
				convertView = viewGroup;
			}else{
				holder = (ViewHolder) convertView.getTag();
				cancelListener = (CancelClickListener) convertView.getTag(holder.cancelButton.getId());
			}
			// Text and the listener's position are set only when position lies inside the current
			// list.
			if (null != cancelItems && cancelItems.size() > position) {
				holder.nameView.setText(cancelItems.get(position).stockName);
				holder.codeView.setText(cancelItems.get(position).stockCode);
				holder.orderTimeView.setText(cancelItems.get(position).orderTime);
				holder.applyTimeView.setText(cancelItems.get(position).applyTime);
				holder.statusView.setText(cancelItems.get(position).status);
				cancelListener.position = position;
			}
			return convertView;
		}
		private final class ViewHolder {
			TextView nameView;
			TextView codeView;
			TextView orderTimeView;
			TextView applyTimeView;
			TextView statusView;
			Button cancelButton;
		}
	}
	/**
	 * One instance per row view. getView rewrites position on each bind so a click refers to the
	 * row currently shown.
	 */
	final class CancelClickListener implements View.OnClickListener 
	{
		int position;
		@Override
		public void onClick(View v) {
			// An empty list makes the click do nothing; otherwise the row at the stored position
			// is shown for confirmation.
			if (null == cancelItems || cancelItems.size() == 0) {
				return;
			}
			final CancelItem item = cancelItems.get(position);
			DialogModel dialogModel = DialogModel.create();
			dialogModel.add("股票代码:", item.stockCode);
			dialogModel.add("股票名称:", item.stockName);
			dialogModel.add("埋单时间:", item.orderTime);
			dialogModel.add("申购时间:", item.applyTime);
			dialogModel.add("状态:", item.status);
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle("撤销");
			dialog.setListItems(dialogModel.getTableList());
			dialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					// Only the confirm button sends the 18008 cancel with the row's order id. The
					// new request replaces cancelRequest so that handleResponse recognises its
					// reply.
					TradeResult req = TradeSession.newRequest("18008").put("1800", item.orderId);
					Packet2[] packets = { new Packet2(req.toBytes()) };
					cancelRequest = new TradeRequest2(packets);
					cancelRequest.setListener(NewRobotCancel.this);
					sendRequest(cancelRequest, true);
				}
			});
			dialog.setCancelButton(getString(R.string.cancel), null);
			dialog.showIfAttached(getActivity());
		}
	}
}

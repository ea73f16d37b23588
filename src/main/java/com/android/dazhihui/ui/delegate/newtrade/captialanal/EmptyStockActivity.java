/*
 * Lists cleared stock positions and opens a detail screen for a tapped row. init builds the list,
 * the header and the item-click handler, then sends the list request; the header's refresh tap
 * sends it again. handleResponse accepts only the reply to the latest request and turns each row
 * into an EmptyAccountData. It sorts the rows newest clearing date first with emptyDateComparator
 * and swaps them into StockAdapter, whose getView formats the date and colours profit by its sign.
 * The tapped item goes to EmptyStockMsgActivity as the parcelable extra "emptydata".
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.delegate.model.DataBuffer;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmptyStockActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	private ListView listView;
	private ImageView emptyImage;
	
	/**
	 * 排序比较
	 */
	public static final Comparator<EmptyAccountData> emptyDateComparator = new Comparator<EmptyAccountData>() {

		@Override
		public int compare(EmptyAccountData lhs, EmptyAccountData rhs) {
			// A null item or null or empty date sorts first. Dates are parsed as numbers, so a non-numeric
			// date throws while sorting.
			if(lhs == null || TextUtils.isEmpty(lhs.getEmptyPosDate())){
				return -1;
			}else if(rhs == null || TextUtils.isEmpty(rhs.getEmptyPosDate())){
				return 1;
			}
			return (int) (Double.valueOf(rhs.getEmptyPosDate()) - Double.valueOf(lhs.getEmptyPosDate()));
		}
	};

    @Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.empty_stock_activity);
		listView = (ListView) findViewById(R.id.listView);
		emptyImage = (ImageView) findViewById(R.id.norecord);
		header = (DzhHeader) findViewById(R.id.header);
		header.setup(this, this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view asks the adapter, so this is the sorted item shown in the tapped
				// row.
				EmptyAccountData data = (EmptyAccountData) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putParcelable("emptydata", data);
				intent.putExtras(bundle);
				intent.setClass(EmptyStockActivity.this, EmptyStockMsgActivity.class);
				startActivity(intent);
			}
		});
		// The adapter exists before the first reply arrives, so handleResponse only has to replace
		// its items.
		adapter = new StockAdapter();
		listView.setAdapter(adapter);
		requestEmptyStocks();
 	}

	/**
	 * 请求清仓股票列表
	 */
	private TradeRequest2 pendingRequest = null;
	private StockAdapter adapter = null;
	private void requestEmptyStocks(){
		TradeResult request = TradeSession.createRequest("18840");
		// The four extra fields are sent empty.
		request.put("1022", "").put("1023","").put("1277","").put("1206", "");
		pendingRequest = new TradeRequest2(new Packet2[]{new Packet2(request.build())});
		// The listener is registered before sending so that the reply reaches handleResponse.
		registRequestListener(pendingRequest);
		sendRequest(pendingRequest, true);
	}
	
	@Override
	public void handleResponse(RequestHandle requestt, Response response) {
		super.handleResponse(requestt, response);
		if(response instanceof TradeResponse2){
			Packet2 pack = ((TradeResponse2) response).packet;
			if(Packet2.checkConnected(pack, this)){
				DataBuffer.decodeGbk(pack.payload);
				TradeResult result = TradeResult.parse(pack.payload);
				if(requestt == pendingRequest){
					// On failure, field 21009 of the reply is toasted and the list keeps its
					// previous rows.
					if(!result.isSuccess()){
						showShortToast(result.getValue("21009"));
						return;
					}
					int count = result.getRowCount();
					// With no rows the list contents are cleared and the empty image is shown.
					if(count == 0){
						adapter.items = new ArrayList<EmptyAccountData>();
						adapter.notifyDataSetChanged();
						emptyImage.setVisibility(View.VISIBLE);
						return;
					}else{
						emptyImage.setVisibility(View.GONE);
					}
					List<EmptyAccountData> items = new ArrayList<EmptyAccountData>();
					for(int i = 0; i < count; i++){
						EmptyAccountData data = new EmptyAccountData();
						data.setStockCode(Functions.nonNull(result.getRowValue(i, "1036")));
						data.setStockName(Functions.nonNull(result.getRowValue(i, "1037")));
						data.setBeginBuyDate(Functions.nonNull(result.getRowValue(i, "9030")));
						data.setEmptyPosDate(Functions.nonNull(result.getRowValue(i, "9031")));
						data.setHoldPosDays(Functions.nonNull(result.getRowValue(i, "9032")));
						data.setProfitAndLoss(Functions.nonNull(result.getRowValue(i, "3104")));
						data.setProfitAndLossScale(Functions.nonNull(result.getRowValue(i, "1320")));
						data.setTradeCost(Functions.nonNull(result.getRowValue(i, "1894")));
						data.setCumInput(Functions.nonNull(result.getRowValue(i, "9033")));
						data.setCumIncome(Functions.nonNull(result.getRowValue(i, "9034")));
						items.add(data);
					}
					// 根据清仓日期倒序排序
					Collections.sort(items, emptyDateComparator);
					// The whole list is replaced, not merged, so a refresh shows only the newest
					// reply.
					adapter.items = items;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	

	@Override
	public void handleTimeout(RequestHandle requestt) {
		// Timeouts get only the base handling; the list stays as it was.
		super.handleTimeout(requestt);
	}


	/**
	 * Row views are cached in each row's tag, so getView looks them up only when it inflates a new
	 * row.
	 */
	private final class ItemHolder {
		TextView nameView;
		TextView dateView;
		TextView daysView;
		TextView profitView;
		TextView scaleView;
	}
	
	final class StockAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by handleResponse rather than edited in place.
		 */
		List<EmptyAccountData> items;
		
		public StockAdapter(){
			this.items = new ArrayList<EmptyAccountData>();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			ItemHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.empty_stock_item, null);
				holder = new ItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_emptyDate);
				holder.daysView = (TextView) convertView.findViewById(R.id.tv_holdPosDays);
				holder.profitView = (TextView) convertView.findViewById(R.id.tv_profitAndLoss);
				holder.scaleView = (TextView) convertView.findViewById(R.id.tv_profitAndLossScale);
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder) convertView.getTag();
			}
			
			// A position past the end returns the recycled row unchanged, which may still show an
			// earlier item.
			if(items == null || items.size() <= position){
				return convertView;
			}
			
			EmptyAccountData data =  items.get(position);
			holder.nameView.setText(data.getStockName());
			String temp = data.getEmptyPosDate();
			// Dates of eight or more characters show as the first four, next two and next two
			// characters joined by dashes, e.g. 12345678 becomes 1234-56-78; shorter or empty
			// values show as they are.
			holder.dateView.setText(TextUtils.isEmpty(temp) || temp.length() < 8 ? temp : temp.substring(0, 4) + "-" + temp.substring(4, 6) + "-" + temp.substring(6, 8));
			holder.daysView.setText(data.getHoldPosDays());
			// Profit and its ratio share one colour, chosen by the sign of the parsed profit: one
			// for positive, another for negative, and a third for zero.
			float p = Functions.parseFloat(data.getProfitAndLoss());
			if(p > 0){
				holder.profitView.setTextColor(0xFFF62828);
				holder.scaleView.setTextColor(0xFFF62828);
			}else if(p < 0){
				holder.profitView.setTextColor(0xFF07AA1A);
				holder.scaleView.setTextColor(0xFF07AA1A);
			}else{
				holder.profitView.setTextColor(0xFF333333);
				holder.scaleView.setTextColor(0xFF333333);
			}
			holder.profitView.setText(data.getProfitAndLoss());
			holder.scaleView.setText(data.getProfitAndLossScale());
			return convertView;
		}
		
	}
	
	@Override
	public final boolean onHeaderClick(View v){
		// The tag is cast and unboxed, so a header view without an Integer tag fails here.
		int i = (Integer) v.getTag();
		// 0: back, 3: refresh
		switch(i){
		case 0:
			finish();
			break;
		case 3:
			requestEmptyStocks();
			break;
		}
		// Every click is reported as handled, including tags other than 0 and 3.
		return true;
	}

	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config){
		config.flags = 8232;
		config.clickListener = this;
		config.title = "已清仓股票";
		Drawable dr = getResources().getDrawable(R.drawable.icon_refresh);
		config.rightImage = dr;
	}

	@Override
	public final void setHeader(DzhHeader header){
		// Replaces the header found in init with the one passed in.
		this.header = header;
	}
	
}

/*
 * Screen that sends a 12882 trade request when it opens, built from the "num" intent extra, and
 * lists the distinct non-empty codes found in field 1036 of the reply. Tapping a row opens
 * VoteMainScreen with the chosen code and the same num. An empty result shows a no-record
 * background, and a failed result shows the text of field 21009. The header button tagged 0 closes
 * the screen.
 */
package com.android.dazhihui.ui.delegate.screen.trade.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Vector;

/** 投票选择代码 */
public class VoteCodeChoice extends DelegateBaseActivity implements DzhHeader.HeaderClickListener,
DzhHeader.HeaderConfigListener {
	private LayoutInflater inflater;
	private ListView listView;
	private TradeRequest2 request;
	private String num;
	/**
	 * Stays null until a successful reply with rows arrives; the adapter is created only after
	 * this array is filled.
	 */
	private String[] codes;// 所有代码
	private LinearLayout container;
	private DzhHeader header;
	
	private final class ViewHolder {
		TextView tv;
	}

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.votecodechoice);
		header = (DzhHeader)findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listview);
		container = (LinearLayout) findViewById(R.id.ll);
		header.setup(this, this);
		inflater = LayoutInflater.from(this);
		// The starting intent must carry extras, or getExtras() returns null and this line throws.
		// The value is sent in the request and forwarded on every item click.
		num = this.getIntent().getExtras().getString("num");
		
		// Field 6075 carries the num extra; the other fields are fixed values.
		TradeResult result = TradeSession.create("12882")
				.put("6075", num).put("6077", 0).put("1026", "1")
				.put("2315","0");
		Packet2[] packets = {new Packet2(result.getBytes())};
		request = new TradeRequest2(packets);
		registRequestListener(request);
		sendRequest(request, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// Only the reply to the request sent in init is handled here; super has already processed
		// every response.
		if (requestHandle == request) {
			Packet2 packet2 = ((TradeResponse2) response).packet;
			if (Packet2.checkConnected(packet2, this)) {
				TradeResult result = TradeResult.from(packet2.payload);
				if (result.isSuccess()) {
					int count = result.getCount();
					// With zero rows no adapter or click listener is set, so the list stays empty
					// over the no-record background.
					if (count == 0) {
						container.setBackgroundResource(R.drawable.norecord);
					} else {
						// 去除空代码和重复代码
						Vector<String> codeList = new Vector<String>();
						for (int i = 0; i < count; i++) {
							String scode = result.getValue(i, "1036");
							// Codes are trimmed before comparison; for example rows " A ", "A" and
							// "" give a single code "A".
							if (scode != null && !scode.trim().equals("")
									&& !codeList.contains(scode.trim())) {
								codeList.add(scode.trim());
							}
						}
						// Copies into an array in order of first appearance, which is the order
						// the adapter shows.
						codes = new String[codeList.size()];
						
						for (int i = 0; i < codeList.size(); i++) {
							codes[i] = codeList.get(i).toString();
						}
						CodeListAdapter adapter = new CodeListAdapter();
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Bundle bundle = new Bundle();
								// The position indexes codes directly because the adapter serves
								// codes in that same order.
								bundle.putString("votecode", codes[position]);
								bundle.putString("num", num);
								startActivity(com.android.dazhihui.ui.delegate.screen.vote.VoteMainScreen.class,bundle);
							}
						});
					}
				} else {
					this.promptTrade(result.getValue("21009"));
				}
			}
		}
	}
	
	@Override
	protected void changeLookFace(LookFace mLookFace) {
		super.changeLookFace(mLookFace);
		header.refreshLookFace();
	}

	/** 自定义BaseAdapter */
	final class CodeListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return codes.length;
		}

		@Override
		public Object getItem(int position) {
			return codes[position];
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; a recycled row keeps its
			// holder in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vote3_item, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(codes[position]);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	public boolean onHeaderClick(View v) {
		// Only the header view tagged 0 finishes the screen; every click returns false.
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}
	
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig hc) {
		hc.flags = 40;
		hc.title = "投票代码选择";
		hc.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader header) {
		// Replaces the header that changeLookFace refreshes.
		this.header = header;
	}

	@Override
	public void onOptionMenuSelect(int indexInRootMenu) {
		
	}
}

/*
 * Shows a table of credit-trading limits. init loads a field dictionary for "12353" and falls back
 * to twelve built-in labels and field codes, then sends one "12352" trade request. When the reply
 * to that request succeeds and has rows, handleResponse copies each code's value from row 0 into
 * values. CreditLimitAdapter then lists each label beside the value at the same position. labels,
 * codes and values are parallel arrays, so labels must be at least as long as codes or getView
 * runs past its end.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 信用交易授信额度查询
 *
 */
public class CreditLimitQuiry extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader mHeader;
	
	/**
	 * Captions for the rows: labels[i] names the field whose code is codes[i].
	 */
	private String labels[] = null;
	private String codes[] = null;
	
	private ListView listView = null;
	private String [] values = null;
	
	private CreditLimitAdapter adapter = null;
	
	private LayoutInflater inflater = null;
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_credit_limit_inquiry);
		mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		mHeader.setup(this, this);
		listView = (ListView)findViewById(R.id.lv_credit_limit);
		
		String [][]dictionary = DictionaryLoader.loadDictionary("12353");
		labels = dictionary[0];
		codes = dictionary[1];
		
		// The built-in lists are used when the dictionary gives no labels, no codes, or an empty
		// first code.
		if(labels == null || codes == null || codes[0].isEmpty()) {
			labels = new String [] {"融资金额"," 融券金额","融资额度","融券额度","融资授信额度","融券授信额度"," 融资已用信用额度",
					"融券已用信用额度","可用信用额度","授信额度","已用信用额度","币种"};
			
			 codes = new String []{"1730","1652","1776","1781","1475","1485",
					"1836","1835","1532","1705","1533","1028"};
		}
		// One slot per field code; the slots stay null until a successful reply fills them, and
		// getCount uses this length.
		values = new String[codes.length];
		inflater = LayoutInflater.from(this);
		
		TradeResult result = TradeSession.createRequest("12352");
		
		Packet2[] ps = new Packet2[1];

		ps[0] = new Packet2(result.getData());
		request = new TradeRequest2(ps);
		registRequestListener(request);
		sendRequestWithLoading(request, true);
	}

	
	/**
	 * Kept so handleResponse can recognise this screen's own reply by identity.
	 */
	private TradeRequest2 request;
	
	
	@Override
	public void handleResponse(RequestHandle requestHandler,
			Response baseResponse) {
		super.handleResponse(requestHandler, baseResponse);
		TradeResponse2 response = (TradeResponse2) baseResponse;
		Packet2 SPacket = response.packet;
		if (SPacket == null) {
			return;
		}
		// Only the reply to this screen's request is parsed; other replies get only the base class
		// handling.
		if (requestHandler == request) {
			TradeResult result = TradeResult.parse(SPacket.payload);
			if (!result.isSuccess()) {
				super.promptTrade(result.getField("21009"));
				return;
			}
			
			int count = result.getRowCount();
			// With zero rows a toast is shown and no adapter is set, so the list stays empty.
			if (count == 0) {
				showShortToast("无记录");
				return;
			} else if (count > 0) {
				// Only row 0 is read. For example, with the built-in list codes[2] is "1776", so
				// values[2] holds that field and is shown next to labels[2].
				for (int i = 0; i < codes.length; i++) {
					values[i] = result.getString(0, codes[i]);
				}
				
				if(values == null || labels == null) {
					return;
				}
				// A new adapter is set on every successful reply, after values is filled, so the
				// list shows the latest values.
				adapter = new CreditLimitAdapter();
				listView.setAdapter(adapter);
			} 
			
		} 
		
	}


	@Override
	public final boolean onHeaderClick(View btn) {
		// Tag 0 marks the header's back button, which closes the screen; every click returns
		// false.
		int id = (Integer) btn.getTag();
		if (id == 0) {
			finish();
		}
		return false;
	}


	@Override
	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.MarginCommonQueryMenu_XYSXCX);
		config.flags = 40;
		config.clickListener = this;
	}


	@Override
	public final void setHeader(DzhHeader header) {
		mHeader = header;
	}
	
	
	
	
	//设置背景色
		@Override
		protected void changeLookFace(LookFace mode) {
			super.changeLookFace(mode);
			mHeader.changeLookFace();
		}
		
	
	/**
	 * Holds a row's two text views so a recycled row does not repeat its findViewById lookups.
	 */
	final class ViewHolder {
		CustomTextView nameView = null;
		TextView dataView = null;

		public ViewHolder(View view) {
			nameView = (CustomTextView) view.findViewById(R.id.tv_name);
			dataView = (TextView) view.findViewById(R.id.tv_data);
		}

	}
	
	final class CreditLimitAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// One row per field code, because values was sized by codes.length.
			return values.length;
		}

		@Override
		public final Object getItem(int position) {
			return values[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				// A new row is tagged with its holder; a recycled convertView keeps the tag it got
				// here.
				view = inflater.inflate(R.layout.credit_adapter_layout, null);
				view.setTag(new ViewHolder(view));
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			String namestr = labels[position];
			holder.nameView.setText(namestr);

			String data = values[position];
			
			holder.dataView.setText(data);
			return view;
		}
	}

}

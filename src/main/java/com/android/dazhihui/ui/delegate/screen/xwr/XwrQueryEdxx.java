/*
 * Queries credit-limit information for one account and lists it as name/value pairs. onCreateView
 * loads column names and field keys from the "12729" dictionary, sizes the value array to match,
 * and sends a request built from the category command number. refresh resends the request once the
 * view exists. handleResponse copies the first result row into values in key order and binds
 * CreditAdapter, which pairs columnNames[i] with values[i].
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.CustomTextView;

public class XwrQueryEdxx extends DelegateBaseFragment {
	/** 根节点 */
	private View rootView;
	/**
	 * columnNames and columnKeys are parallel arrays. Index i gives both the label and the
	 * response field key for list row i.
	 */
	private String[] columnNames = null;
	private String[] columnKeys = null;
	/** 列表 */
	private ListView listView = null;
	/** 数据 */
	private String[] values = null;
	/** 列表的适配对象 */
	private CreditAdapter adapter = null;
	/** xml解析类 */
	private LayoutInflater inflater = null;
	/**
	 * 额度信息查询请求
	 */
	private TradeRequest2 queryRequest;
	/**
	 * 委托或查询的命令号
	 */
	private int category;

	@Override
	public final void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// category stays 0 when the argument is absent, and it becomes the request's command
			// number in loadCreditData.
			category = bundle.getInt("category", 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_xwr_inquiry, container, false);
		listView = (ListView) rootView.findViewById(R.id.lv_credit_limit);
		// strings[0] holds display names and strings[1] holds field keys. values gets one slot per
		// key, so adapter positions line up with both arrays.
		String[][] strings = DictionaryLoader.loadDictionary("12729");
		columnNames = strings[0];
		columnKeys = strings[1];
		values = new String[columnKeys.length];
		// 用来解析xml文件
		this.inflater = LayoutInflater.from(getActivity());
		loadCreditData();
		return rootView;
	}

	// 发送请求
	private void loadCreditData() {
		TradeResult request = TradeSession.createRequest(category + "");
		request.put("2315", "0");
		Packet2[] packets = { new Packet2(request.getData())};
		queryRequest = new TradeRequest2(packets);
		// Registering before sending routes the reply to handleResponse. Because handleResponse
		// compares against queryRequest, a resend replaces the handle, and replies to an older
		// request are then ignored.
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void stopRequests() {
		super.stopRequests();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void refresh() {
		super.refresh();
		// rootView is null until onCreateView runs. Before that, refresh only does the base work,
		// and the first request comes from onCreateView.
		if (rootView != null) {
			loadCreditData();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 数据的获取
	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		if (response == null) {
			return;
		}
		// The payload is parsed before the handle check, so every response reaching this method is
		// treated as a TradeResponse2.
		TradeResponse2 wrapperResponse = (TradeResponse2) response;
		TradeResult result = TradeResult.parse(wrapperResponse.packet.payload);
		if (requestHandle == queryRequest) {
			if (result.isSuccess()) {
				int count = result.getRowCount();
				// With zero rows, a no-record message appears and any earlier list stays.
				// Otherwise only row 0 is read: for keys {a, b}, values becomes {row0.a, row0.b}.
				if (count == 0) {

					showMessage("无记录");
				} else if (count > 0) {
					for (int i = 0; i < columnKeys.length; i++) {
						values[i] = result.getValue(0, columnKeys[i]);
					}
					if (values != null && columnNames != null) {
						// 加载适配器
						adapter = new CreditAdapter();
						listView.setAdapter(adapter);
					}
				}
			} else {
				// On failure, the text under field "21009" of the result is shown as the error.
				showErrorMessage(result.getString("21009"));
			}
		}
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception exception) {
		super.netException(requestHandle, exception);
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
	}

	/**
	 * listView的适配器
	 */
	final class CreditAdapter extends BaseAdapter {
		/**Listview Item中的项*/
		@Override
		public final int getCount() {
			// The row count equals the number of dictionary keys, not the number of result rows.
			return values.length;
		}
		/**Listview Item中的项*/
		@Override
		public final Object getItem(int position) {
			return values[position];
		}
		/**Listview Item中的id*/
		@Override
		public final long getItemId(int position) {
			return position;
		}
		/**Listview显示样式*/
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			CreditViewHolder viewHolder = null;
			// 若没有布局，则调用布局文件来设置布局
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.credit_adapter_layout, null);
				viewHolder = new CreditViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			viewHolder = (CreditViewHolder) convertView.getTag();
			// 名称数据的获取
			String name = columnNames[position];
			viewHolder.nameView.setText(name);
			// 详细数据的获取
			String data = values[position];
			viewHolder.dataView.setText(data);

			return convertView;
		}
	}

	/**
	 * 信用额度Adapter优化
	 */
	final class CreditViewHolder {
		CustomTextView nameView = null;
		TextView dataView = null;

		public CreditViewHolder(View view) {
			nameView = (CustomTextView) view.findViewById(R.id.tv_name);
			dataView = (TextView) view.findViewById(R.id.tv_data);
		}
	}
}

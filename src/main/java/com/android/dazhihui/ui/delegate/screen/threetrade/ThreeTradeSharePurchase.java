/*
 * Screen for new share purchases: a tabbed activity whose header shows available funds and has
 * rows for one-key purchase, manual purchase and a reading page. initViews builds the header, and
 * on each resume with a logged-in trade session a request is sent whose reply handleResponse turns
 * into the funds text, shortening large amounts with formatAmount1. initFragments maps each tab
 * name to a fragment carrying a type argument, and onClick routes the three header rows to their
 * activities.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 新股申购
 */
public class ThreeTradeSharePurchase extends TradeTabBaseActivity implements View.OnClickListener{

	private TextView fundsView;
	private TradeRequest2 purchaseRequest;
	private LinearLayout oneKeyPurchaseLayout;
	private LinearLayout manualPurchaseLayout;
	private LinearLayout mustReadLayout;

	@Override
	public final void initViews() {
		super.initViews();
		View view = LayoutInflater.from(this).inflate(R.layout.three_trade_share_purchase_top_layout, null);
		setCustomView(view);
		findViewById(R.id.divide_line1).setVisibility(View.GONE);
		fundsView = (TextView) view.findViewById(R.id.tvFunds);
		// "--" stays until a reply supplies an amount, and is shown again when the amount is
		// empty.
		fundsView.setText("--");
		oneKeyPurchaseLayout = (LinearLayout) view.findViewById(R.id.llOneKeyPurchase);
		manualPurchaseLayout = (LinearLayout) view.findViewById(R.id.llManualPurchase);
		mustReadLayout = (LinearLayout) view.findViewById(R.id.llMustRead);
		oneKeyPurchaseLayout.setOnClickListener(this);
		manualPurchaseLayout.setOnClickListener(this);
		mustReadLayout.setOnClickListener(this);
		// The one-key row is only ever made visible here; when the flag is false it keeps the
		// visibility the layout gives it.
		boolean entrustBtachFlag = getResources().getBoolean(R.bool.SUPPORT_THREEMARKET_NEWSTOCK_BATCH_ENTRUST);
		if (entrustBtachFlag) {
			oneKeyPurchaseLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sending on every resume refreshes the funds after returning from the purchase screens;
		// without a login nothing is sent and the text keeps its last value.
		if (TradeSession.isLoggedIn()) {
			TradeResult result = TradeSession.createRequest("11104").put("1028", "0");

			// 发到到网络
			Packet2 packet = new Packet2(result.toBytes());

			// Kept in a field so handleResponse can recognise this reply by comparing handles.
			purchaseRequest = new TradeRequest2(new Packet2[]{packet});

			registRequestListener(purchaseRequest);
			sendRequestWithLoading(purchaseRequest, true);
		}
	}

	@Override
	public final String getHeaderTitle() {
		return this.getString(R.string.ThreeTradeMenu_XGSGXJ);
	}

	@Override
	public final int getTabArrayResId() {
		return R.array.ThreeTradeSharePurchaseMenu;
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		TradeResponse2 tResponse = (TradeResponse2) response;

		// 先检查是不是连接错误或协议数据错误
		Packet2 resp = tResponse.packet;
		// Replies that fail this check are left to checkConnected and change nothing on screen.
		if (Packet2.checkConnected(resp, this)) {
			// 协议正确就从Packet中取出交易返回的数据
			TradeResult result = TradeResult.fromPayload(resp.payload);

			if (requestHandle == purchaseRequest) {
				int count = result.getCount();
				// With zero records the funds text is left as it was.
				if (count > 0) {
					int index = 0;

					// 取1415字段为"1"的记录，没有则取第一条
					for (int i = 0; i < count; i++) {
						String field = result.getField(i, "1415");
						if (field != null && field.equals("1")) {
							index = i;
							break;
						}
					}

					String amount = result.getField(index, "1078");

					fundsView.setText(TextUtils.isEmpty(amount) ? "--" : formatAmount1(amount));
					return;
				}
			}
		}
	}

	/**
	 * Returns "" for empty input, the input unchanged when it does not parse or its absolute value
	 * is below 1,000,000, and otherwise the value in units of 10,000 with a 万 suffix. Example:
	 * "-2500000" becomes -250.00, which the #.## pattern prints as "-250万" because trailing zeros
	 * are dropped.
	 */
	private static String formatAmount1(String source) {
		if (TextUtils.isEmpty(source))
			return "";
		BigDecimal number;

		try {
			number = new BigDecimal(source);
		} catch (NumberFormatException e) {
			return source;
		}

		if (number.abs().compareTo(new BigDecimal("1000000")) >= 0) {
			// ROUND_DOWN truncates toward zero, so 1234567 gives 123.45 rather than 123.46.
			BigDecimal converted = number.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
			DecimalFormat format = new DecimalFormat();
			format.applyPattern("#.##");

			return format.format(converted.doubleValue()) + "万";
		} else {
			return source;
		}
	}

	@Override
	public final void initFragments(ArrayList<Fragment> fragments) {
		String[] tabNames = getTabNames();
		Resources resources = getResources();
		// A tab name matching none of the three strings adds no fragment, so the list can be
		// shorter than the tab array.
		for (String nameMark : tabNames) {
			if (nameMark.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_SG))) {
				Fragment fragment = new ThreeTradeStockTransferFragment();
				Bundle arguments = new Bundle();
				// 4097 and 4098 become the type that ThreeTradeStockTransferFragment hands to its
				// loader and adapter.
				arguments.putInt("type",4097);
				fragment.setArguments(arguments);
				fragments.add(fragment);
			}else if (nameMark.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_XJ))) {
				Fragment fragment = new ThreeTradeStockTransferFragment();
				Bundle arguments = new Bundle();
				arguments.putInt("type",4098);
				fragment.setArguments(arguments);
				fragments.add(fragment);
			}else if (nameMark.equals(resources.getString(R.string.ThreeTradeSharePurchaseMenu_CX))) {
				Fragment fragment = new ThreeTradeQueryMenu();
				Bundle arguments = new Bundle();
				// Type 0 makes ThreeTradeQueryMenu load the purchase query menu.
				arguments.putInt("type", 0);
				fragment.setArguments(arguments);
				fragments.add(fragment);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.llOneKeyPurchase) {
			startActivity(ThreeTradeIPOBatchPurchase.class);
		} else if (v.getId() == R.id.llManualPurchase) {
			startActivity(ThreeTradeIPOPurchase.class);
		} else if (v.getId() == R.id.llMustRead) {
			Bundle bundle = new Bundle();
			bundle.putString("nexturl", "http://static.example/news/20200318/13.shtml");
			startActivity(BrowserActivity.class, bundle);
		}
	}
}

/*
 * Shows the sign items of an ElecSignInfo passed in the intent and handles each one by its type.
 * Type "0" sends a signing request ("12384" for sign type 1, "12378" for sign type 2), type "1"
 * opens a TradeBrowser page, and type "5" goes through TradeSession.openUrl. Handled item names
 * build up in completedItems, which starts from a static per-type list. On pause the list is
 * written back and CashBaoOneKeySignActivity's step field is set to 0, 2 or 1 for all, some or
 * none done. A lone item is handled at once with isFinish true.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.otc.TradeBrowser;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金宝电子签署子界面
 */
public class CashBaoElecSignActivity extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	private DzhHeader header;
	/**
	 * Static and shared across instances, one list per sign type, holding the item names handled
	 * so far. Each onPause replaces the list's contents.
	 */
	public static List<String> typeTwoSigned = new ArrayList<String>();
	public static List<String> typeOneSigned = new ArrayList<String>();

	private TradeRequest2 request1;
	private TradeRequest2 request2;

	private ElecSignInfo signInfo = null;
	ArrayList<SignDomin> signDomins = null;
	private LinearLayout container = null;

	/**
	 * Read from the "SignType" extra; only 1 and 2 change behaviour, and it stays 0 when absent.
	 */
	private int signType = 0;

	private int signCount;
	/**
	 * Holds no duplicates, because handleSignItem checks contains before adding.
	 */
	private List<String> completedItems = new ArrayList<String>();

	@Override
	protected void init(Bundle icicle) {
		super.init(icicle);
		setContentView(R.layout.trade_cashbao_elec_sign_layout);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				signInfo = bundle.getParcelable("ElecSignInfo");
				signDomins = signInfo.domins;
				signType = bundle.getInt("SignType");
			}
		}

		// Seeding from the static list lets items handled on an earlier visit show grey and count
		// toward the total.
		switch (signType) {
		case 1:
			completedItems.addAll(typeOneSigned);
			break;
		case 2:
			completedItems.addAll(typeTwoSigned);
			break;
		}

		container = (LinearLayout) findViewById(R.id.ll_main);
		if (signDomins != null) {
			signCount = signDomins.size();

			// With a single item no list is drawn. The step is reset and the item is handled at
			// once with isFinish true.
			if (signCount == 1) {
				switch (signType) {
				case 1:
					CashBaoOneKeySignActivity.elecContractStep = 0;
					break;
				case 2:
					CashBaoOneKeySignActivity.elecSignStep = 0;
					break;
				}

				handleSignItem(null, signDomins.get(0), true);

			} else {
				// Each item becomes an underlined, clickable TextView, grey if already handled and
				// blue otherwise; index is copied to a final local for the listener.
				for (int i = 0; i < signCount; i++) {
					final int index = i;
					final TextView tv = new TextView(this);
					tv.setTextSize(22);
					if (completedItems.contains(signDomins.get(i).name))
						tv.setTextColor(Color.LTGRAY);
					else
						tv.setTextColor(Color.BLUE);
					// 下划线
					tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tv.setClickable(true);
					tv.setText(signDomins.get(i).name);

					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleSignItem(tv, signDomins.get(index), false);
						}
					});
					container.addView(tv);
				}
			}
		}

	}

	/**
	 * The item is marked handled before any request is sent, so it counts as completed whatever
	 * the server replies.
	 */
	private void handleSignItem(TextView tv, SignDomin domin, boolean isFinish) {
		if (tv != null)
			tv.setTextColor(Color.LTGRAY);
		if (!completedItems.contains(domin.name))
			completedItems.add(domin.name);

		// Types other than "0", "1" and "5" are only marked as handled.
		if (domin.type.equals("0")) {
			TradeResult request;
			switch (signType) {
			case 1:
				request = TradeSession.createRequest("12384")

						.put("1090", signInfo.fundCode)

						.put("1115", signInfo.fundCompany)

						.put("1868", domin.code)

						.put("1800", signInfo.callArg);
				Packet2[] requestPackets = { new Packet2(request.build()) };
				request1 = new TradeRequest2(requestPackets);
				// isFinish travels on the request's data so handleResponse can pass it to
				// showMessage.
				request1.data = isFinish;
				registRequestListener(request1);
				sendRequest(request1, true);
				break;
			case 2:
				request = TradeSession.createRequest("12378")
						.put("1864", signInfo.protocol)
						.put("1868", domin.code)
						.put("1800", signInfo.callArg);
				Packet2[] requestPackets2 = { new Packet2(request.build()) };
				request2 = new TradeRequest2(requestPackets2);
				request2.data = isFinish;
				registRequestListener(request2);
				sendRequest(request2, true);
				break;
			}
		} else if (domin.type.equals("1")) {
			TradeBrowser.open(this, domin.url);
			// For a lone type "1" item the screen closes right after opening the browser.
			if (isFinish)
				finish();
		} else if (domin.type.equals("5")) {
			TradeSession.openUrl((Activity) this, domin.url);
		}
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);

		TradeResponse2 tradeResponse = (TradeResponse2) response;
		Packet2 packet = tradeResponse.packet;
		if (Packet2.checkConnected(packet, this)) {

			// Both signing requests share one reply path.
			if (requestHandle == request2 || requestHandle == request1) {
				String msg;

				boolean isFinish = false;
				// Missing or non-Boolean data leaves isFinish false.
				if (requestHandle.getData() != null
						&& requestHandle.getData() instanceof Boolean)
					isFinish = (Boolean) requestHandle.getData();

				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					int total = result.getRowCount();
					// On success, an empty result gives an empty message, otherwise row 0's
					// "1208". A failure shows the header's "21009" text.
					if (total <= 0) {
						msg = "";
					} else {
						msg = result.getValue(0, "1208");
					}
				} else {
					msg = result.getHeaderValue("21009");
				}
				showMessage(msg, isFinish);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		super.onPause();
		// Example with signCount 3: size 3 gives step 0, size 2 gives 2, size 0 gives 1.
		int size = completedItems.size();
		switch (signType) {
		case 1:

			if (size == signCount)
				CashBaoOneKeySignActivity.elecContractStep = 0;// 全部完成
			else if ((size < signCount && size > 0))
				CashBaoOneKeySignActivity.elecContractStep = 2;// 部分完成
			else if (size == 0)
				CashBaoOneKeySignActivity.elecContractStep = 1;// 没有完成一个

			// Saving the list lets the next visit for this type start with the same grey items.
			typeOneSigned.clear();
			typeOneSigned.addAll(completedItems);
			break;
		case 2:
			if (size == signCount)
				CashBaoOneKeySignActivity.elecSignStep = 0;// 全部完成
			else if ((size < signCount && size > 0))
				CashBaoOneKeySignActivity.elecSignStep = 2;// 部分完成
			else if (size == 0)
				CashBaoOneKeySignActivity.elecSignStep = 1;// 没有完成一个

			typeTwoSigned.clear();
			typeTwoSigned.addAll(completedItems);
			break;
		}

	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.title = getResources().getString(R.string.CashBao_HTXZ);
		config.flags = 40;
		config.clickListener = this;
	}

	@Override
	public void setHeader(DzhHeader head) {
		header = head;
	}

	@Override
	public boolean onHeaderClick(View v) {
		int id = (Integer) v.getTag();
		// Tag 0 closes the screen.
		if (id == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.changeLookFace();
	}
}

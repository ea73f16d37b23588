/*
 * An Android screen that sets up automatic commissioning with a reserved balance for each investor
 * account. On start it fills the account dropdown and queries the selected account's current
 * setting. When logged in, it also fetches a product list. handleResponse routes each reply by
 * comparing its handle with the stored request fields. An account with an existing record gets a
 * close/change panel; one without gets an open panel. Confirm then submits operation 1, 2 or 3
 * along with the serial number the last account query left in serialNo, so a reply for the current
 * account must arrive before a submit.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;

public class OfferRepurchaseAutoBalanceSetting extends DelegateBaseActivity implements View.OnClickListener,
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	private DzhHeader header;

	private DropDownEditTextView accountSpinner;
	private Button cancelButton, confirmButton;
	private LinearLayout productLayout;
	private TextView noticeText, balanceText;
	private View openAutoLayout, closeAutoLayout, buttonLayout;
	private RadioButton openAutoRadio;
	RadioButton closeAutoRadio, changeAutoRadio;
	private EditText balanceInput, changeBalanceInput;
	View balanceLayout, balanceLine;

	/**
	 * Taken from row 0 of the account query reply and cleared on every account reload. It is sent
	 * back with every submit, so opening an account with no record sends an empty value.
	 */
	private String serialNo = "";

	/**
	 * Ordered to match the dropdown positions; elements [0] and [1] of each entry are sent as the
	 * "1021" and "1019" fields.
	 */
	ArrayList<String[]> accounts;

	/**
	 * Compared by identity in handleResponse. Each new request overwrites its field, so a late
	 * reply to a replaced request matches none of the branches.
	 */
	private RequestHandle settingRequest, accountRequest;
	private TradeRequest2 productRequest = null;

	@Override protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.offerrepurchase_auto_balance_setting_layout);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		accountSpinner = (DropDownEditTextView) findViewById(R.id.spAccount);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(this);
		productLayout = (LinearLayout) findViewById(R.id.llProduct);
		noticeText = (TextView) findViewById(R.id.tvNotice);
		balanceText = (TextView) findViewById(R.id.tvBalance);
		openAutoLayout = findViewById(R.id.llOpenAuto);
		closeAutoLayout = findViewById(R.id.llCloseAuto);
		buttonLayout = findViewById(R.id.llButton);
		openAutoRadio = (RadioButton) findViewById(R.id.rbOpenAuto);
		closeAutoRadio = (RadioButton) findViewById(R.id.rbCloseAuto);
		changeAutoRadio = (RadioButton) findViewById(R.id.rbChangeAuto);
		balanceInput = (EditText) findViewById(R.id.etBalance);
		changeBalanceInput = (EditText) findViewById(R.id.etBalance1);
		balanceLayout = findViewById(R.id.llBalance);
		balanceLine = findViewById(R.id.vBalanceLine);

		accountSpinner.setEditable(false);
		accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);

		// The two radios are kept exclusive by hand: each listener sets the other to the opposite
		// state. setChecked only notifies on an actual change, so the cross-calls stop after one
		// round instead of looping.
		closeAutoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					changeAutoRadio.setChecked(false);

				} else {
					changeAutoRadio.setChecked(true);
				}
			}
		});

		// Checking "change" also reveals the balance row it needs. Checking "close" hides that row
		// through this same listener.
		changeAutoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					balanceLayout.setVisibility(View.VISIBLE);
					balanceLine.setVisibility(View.VISIBLE);
					closeAutoRadio.setChecked(false);

				} else {
					balanceLayout.setVisibility(View.GONE);
					balanceLine.setVisibility(View.GONE);
					closeAutoRadio.setChecked(true);
				}
			}
		});

		// The returned list is in dropdown order, so the position passed to onItemChange indexes
		// it directly.
		accounts = OfferRepurchaseListBuilder.fillAccounts(accountSpinner);
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {

			@Override public void onItemChange(String selection, int position) {
				loadAccountSetting(accounts.get(position));
			}
		});
		// With no accounts, no query is sent and the panels keep their layout state.
		if (accounts.size() > 0) {
			loadAccountSetting(accounts.get(accountSpinner.getSelectedItemPosition()));
		}

		SpannableStringBuilder span = new SpannableStringBuilder();
		String spanedText = noticeText.getText().toString();
		span.append(spanedText);
		// The clickable range runs from the first "《" in the notice text to its end. Tapping it
		// opens the agreement page in BrowserActivity.
		span.setSpan(new ClickableSpan() {
			@Override public void onClick(View widget) {
				Intent intent = new Intent(OfferRepurchaseAutoBalanceSetting.this, BrowserActivity.class);
				Bundle bData = new Bundle();
				bData.putString("names", "示例公司质押式报价回购业务客户协议");
				bData.putString("nexturl", "http://news.example/wap/data/news/xmt/2019/11/321340.html");
				intent.putExtras(bData);
				startActivity(intent);
			}

			@Override public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#ff266be4"));
			}
		}, spanedText.indexOf("《"), spanedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
		noticeText.setMovementMethod(LinkMovementMethod.getInstance());
		noticeText.setText(span);

		// Only the product request waits for login; the account query above has already been sent.
		if (!TradeSession.isLoggedIn()) {
			return;
		}

		TradeResult result = TradeSession.newRequest("22074");
		Packet2[] pk = new Packet2[1];
		pk[0] = new Packet2(result.getData());
		productRequest = new TradeRequest2(pk);
		registRequestListener(productRequest);
		sendRequest(productRequest, true);
	}

	@Override public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			finish();
		} else if (v.getId() == R.id.btnConfirm) {
			// The visible panel decides the operation. The open panel gives 1 with balanceInput.
			// Otherwise "close" gives 3 with an empty balance, and "change" gives 2 with
			// changeBalanceInput.
			if (openAutoLayout.getVisibility() == View.VISIBLE) {
				if (TextUtils.isEmpty(balanceInput.getText())) {
					showShortToast("请输入预留金额");
					return;
				}

				submitSetting(1, balanceInput.getText().toString());// 开通
			} else {
				// An empty amount only blocks the change operation, because closing sends no
				// balance.
				if (changeAutoRadio.isChecked() && TextUtils.isEmpty(changeBalanceInput.getText())) {
					showShortToast("请输入预留金额");
					return;
				}

				if (closeAutoRadio.isChecked()) {
					submitSetting(3, "");// 关闭

				} else {
					submitSetting(2, changeBalanceInput.getText().toString());// 修改
				}
			}
		}
	}

	/**
	 * Every reply is parsed the same way. For each request type, a failed result shows the "21009"
	 * message and stops there.
	 */
	@Override public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 packet = ((TradeResponse2) response).packet;
		if (!Packet2.checkConnected(packet, this)) {
			return;
		}

		TradeResult result = TradeResult.parse(packet.payload);
		if (requestHandle == accountRequest) {
			if (!result.isSuccess()) {
				promptTrade(result.getString("21009"));
				return;
			}

			buttonLayout.setVisibility(View.VISIBLE);
			// Any row means the account already has a setting. Row 0 supplies the serial number
			// and the current balance, and the panel opens with "change" selected. No rows shows
			// the open panel with a cleared amount field.
			if (result.getRowCount() > 0) {
				serialNo = Functions.safeString(result.getString(0, "1800"));
				closeAutoLayout.setVisibility(View.VISIBLE);
				// Unchecking "close" first, then checking "change", leaves the pair in a
				// consistent state. The change listener also makes the balance row visible.
				closeAutoRadio.setChecked(false);
				changeAutoRadio.setChecked(true);
				balanceText.setText(Functions.safeString(result.getString(0, "1737")));

			} else {
				openAutoLayout.setVisibility(View.VISIBLE);
				openAutoRadio.setChecked(true);
				balanceInput.setText("");
			}
		} else if (requestHandle == settingRequest) {
			if (!result.isSuccess()) {
				promptTrade(result.getString("21009"));
				return;
			}

			// On success, row 0's "1208" text is shown through showMessage.
			showMessage(Functions.safeString(result.getString(0, "1208")), true);

		} else if (requestHandle == productRequest) {
			if (!result.isSuccess()) {
				promptTrade(result.getString("21009"));
				return;
			}

			LayoutInflater inflater = LayoutInflater.from(this);

			// Clearing first keeps a repeated reply from duplicating rows. The layout is only made
			// visible when there is at least one row; with zero rows it keeps its prior
			// visibility.
			productLayout.removeAllViews();
			int len = result.getRowCount();
			if (len > 0) {
				productLayout.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < len; i++) {
				View itemView = inflater.inflate(R.layout.offerrepurchase_auto_balance_item_layout, null);
				TextView itemContentText = (TextView) itemView.findViewById(R.id.tvProductName);
				itemContentText.setText(Functions.safeString(result.getString(i, "1037")));
				TextView itemIncomeText = (TextView) itemView.findViewById(R.id.tvIncome);
				// The "1695" value is normalized before formatting for display.
				itemIncomeText.setText(NumberUtils.formatNumber(NumberUtils.normalizeNumber(result.getString(i, "1695"))));
				productLayout.addView(itemView);

				// Separators go only between items. For example, 3 products add 3 item views plus
				// 2 half-dip gray lines, 5 children in total.
				if (i < len - 1) {
					View line = new View(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							getResources().getDimensionPixelOffset(R.dimen.dipHalf));
					line.setLayoutParams(params);
					line.setBackgroundResource(R.color.background_gray_light);
					productLayout.addView(line);
				}
			}
		}
	}

	/**
	 * 提交设置
	 *
	 * @param operation
	 * 		1=开通\2=修改\3=关闭
	 * @param balance
	 * 		预留金额
	 */
	private void submitSetting(int operation, String balance) {
		// Uses the account selected at the moment of confirm together with the serialNo from the
		// latest account reply.
		String[] account = accounts.get(accountSpinner.getSelectedItemPosition());
		TradeResult result = TradeSession.newRequest("22070").put("1021", account[0]).put("1019", account[1])
				.put("1026", operation).put("1737", balance).put("1800", serialNo);
		Packet2[] pk = new Packet2[1];
		pk[0] = new Packet2(result.getData());
		settingRequest = new TradeRequest2(pk);
		registRequestListener(settingRequest);
		sendRequest(settingRequest, true);
	}

	/**
	 * 刷新账户设置
	 *
	 * @param account
	 *            投资者账号
	 */
	private void loadAccountSetting(String[] account) {
		// All panels are hidden and serialNo is cleared before the query. This keeps the confirm
		// button unavailable until handleResponse shows the panel that fits this account.
		openAutoLayout.setVisibility(View.GONE);
		closeAutoLayout.setVisibility(View.GONE);
		buttonLayout.setVisibility(View.GONE);
		serialNo = "";

		TradeResult result = TradeSession.newRequest("22072").put("1021", account[0]).put("1019", account[1]);
		Packet2[] pk = new Packet2[1];
		pk[0] = new Packet2(result.getData());
		accountRequest = new TradeRequest2(pk);
		registRequestListener(accountRequest);
		sendRequest(accountRequest, true);
	}

	/**
	 * Only the item tagged 0 closes the screen. Returning false in every case leaves further
	 * handling to the caller.
	 */
	@Override public final boolean onHeaderClick(View v) {
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override public final void configureHeader(Context context, DzhHeader.HeaderConfig hdConfig) {
		hdConfig.title = "自动委托设置";
		hdConfig.flags = 40;
		// Registering this activity here is what routes header taps to onHeaderClick.
		hdConfig.clickListener = this;
	}

	@Override public final void setHeader(DzhHeader hv) {
		// changeLookFace restyles whichever header instance was last stored here.
		header = hv;
	}

	@Override protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.changeLookFace();
	}

}

/*
 * An Android trade screen that gathers funds from a customer's other capital accounts into one
 * target account. init builds the form and sends a 12092 query, and handleResponse turns the
 * returned rows into BankAccountInfo entries. It then picks the target account and sums the other
 * same-currency accounts' withdrawable or available funds, depending on
 * TransferConfig.defaultType. The confirm button opens a summary dialog, and confirming that
 * dialog sends a 12100 request with the target account, currency and password. functionId records
 * which request is in flight, and onKeyDown uses it to warn on back while a 12100 request is
 * pending.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferConfig.BankAccountInfo;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BankCapitalMerge extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

	Button confirmButton;
	Button detailButton;
	EditText accountEdit;
	EditText validAmountEdit;
	EditText passwordEdit;
	DropDownEditTextView moneyTypeSpinner;
	private DzhHeader header;
	private ArrayList<BankAccountInfo> accounts;
	private ArrayList<String> moneyTypes;
	/**
	 * Running sum shown as the transferable amount; after each addition it is rounded to two
	 * decimals by formatting and reparsing.
	 */
	private double totalAmount;
	/**
	 * Set once any collected row reports isEnabled(), and chooses which branch of the query
	 * handling picks the target account.
	 */
	private boolean hasMainAccount = false;
	String accountNo;
	private String accountName;
	private String moneyTypeName;
	String moneyTypeCode;
	private TradeRequest2 queryRequest;
	TradeRequest2 mergeRequest;
	/**
	 * -1 when idle, otherwise the function number of the request just sent; handleResponse clears
	 * it and onKeyDown reads it.
	 */
	int functionId = -1;

	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.changeLookFace();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onOptionMenuSelect(int optionId) {

	}

	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_capital_merge);
		header = ((DzhHeader) findViewById(R.id.mainmenu_upbar));
		header.setup(this, this);
		accountEdit = ((EditText) findViewById(R.id.et_account));
		validAmountEdit = ((EditText) findViewById(R.id.et_valid_amount));
		confirmButton = ((Button) findViewById(R.id.btn_confirm));
		detailButton = ((Button) findViewById(R.id.btn_detail));
		moneyTypeSpinner = ((DropDownEditTextView) findViewById(R.id.spinner_money_type));
		moneyTypeSpinner.setEditable(false);
		// built by its constructor: moneyTypeSpinner.initView();
		passwordEdit = ((EditText) findViewById(R.id.et_valid_pass));

		confirmButton.setOnClickListener(new ButtonClickListener());
		detailButton.setOnClickListener(new ButtonClickListener());

		// With transfer passwords disabled, the password box is read-only, and the confirm handler
		// also skips its empty-password check.
		if (!TransferConfig.enabled) {
			passwordEdit.setHint("无需填写");
			passwordEdit.setFocusable(false);
		}

		moneyTypes = new ArrayList<String>();
		accounts = new ArrayList<BankAccountInfo>();

		functionId = 12092;
		TradeResult tr = TradeSession
				.newRequest("12092");
		Packet2[] ps = { new Packet2(tr.getData()) };
		queryRequest = new TradeRequest2(ps);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	public void handleResponse(RequestHandle handle, Response response) {
		super.handleResponse(handle, response);
		// Cleared before the packet is checked, so any response, even one with no packet, ends the
		// pending state that the back key looks at.
		functionId = -1;
		Packet2 p2 = ((TradeResponse2) response).packet;

		if (p2 == null) {
			return;
		}

		if (handle == queryRequest) {
			TradeResult tradeResult = TradeResult.parse(p2.payload);
			// On a failed query, the server's text from field "21009" is shown and no accounts are
			// collected.
			if (!tradeResult.isOk()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			int len = tradeResult.getRowCount();
			if (len == 0) {
				showMessage("未取到资金账号", true);
			} else {
				for (int i = 0; i < len; i++) {
					// Only rows whose "1028" value is "0" are kept; since that same field becomes
					// currency, every collected account has currency "0".
					if (tradeResult.getString(i, "1028").equals("0")) {
						BankAccountInfo account = new BankAccountInfo();
						account.capitalAccount = tradeResult.getString(i,
								"1017");
						account.capitalBalance = tradeResult.getString(i,
								"1077");
						account.bankCode = tradeResult.getString(i,
								"1186");
						account.bankName = tradeResult.getString(i,
								"1187");
						if (!TextUtils.isEmpty(account.bankName)) {
							account.bankName = account.bankName.trim();
						}
						account.bankTransferPassword = tradeResult.getString(i,
								"1303");
						account.withdrawableFunds = tradeResult.getString(i,
								"1079");
						account.availableFunds = tradeResult.getString(i,
								"1078");
						account.currency = tradeResult.getString(i,
								"1028");
						account.level = tradeResult.getString(i,
								"1413");
						account.enabledFlag = tradeResult.getString(i,
								"1415");
						account.queryPassword = tradeResult.getString(i,
								"1340");
						account.stockTransferPassword = tradeResult
								.getString(i, "1339");
						accounts.add(account);

						// If several rows are enabled, each overwrites the target fields, so the
						// last enabled row becomes the target.
						if (account.isEnabled()) {
							hasMainAccount = true;
							accountNo = account.capitalAccount;
							accountName = account.bankName;
							moneyTypeCode = account.currency;
							moneyTypeName = TradeSession
									.getCurrencyName(account.currency);
						}
					}
				}

				if (hasMainAccount) {
					accountEdit.setText(accountNo + "(" + accountName + ")");
					moneyTypes.add(moneyTypeName);
					moneyTypeSpinner.setDataList(moneyTypes, 0, true);
					moneyTypeSpinner.setClickable(false);
					// "###0.00" gives two decimals and no grouping, so 1234.5 becomes "1234.50",
					// which Double.parseDouble can read back.
					DecimalFormat df = new DecimalFormat("###0.00");
					// sum the funds of the other accounts in the same currency
					for (int i = 0, sz = accounts.size(); i < sz; i++) {
						BankAccountInfo a = accounts.get(i);
						// Only non-target accounts are added. Example with defaultType 0 and
						// withdrawable funds "100.5" and "20.25": the total goes 100.5, then
						// 120.75, and is shown as "120.75".
						if (!a.isEnabled() && a.currency.equals(moneyTypeCode)) {
							if (TransferConfig.defaultType == 0) {
								double ttt = Double
										.parseDouble(a.withdrawableFunds);
								totalAmount += ttt;
								totalAmount = Double.parseDouble(df
										.format(totalAmount));
							} else if (TransferConfig.defaultType == 1) {
								double ttt = Double
										.parseDouble(a.availableFunds);
								totalAmount += ttt;
								totalAmount = Double.parseDouble(df
										.format(totalAmount));
							}
						}
					}
					String tot = df.format(totalAmount);
					validAmountEdit.setText(tot.toString());
				} else {
					// Reset here because this branch relies on starting from zero before summing.
					totalAmount = 0;
					// With no enabled account, the first collected row becomes the target.
					// accounts can still be empty here if every returned row failed the "1028"
					// check, and then the same message as for an empty result is shown.
					if (accounts.isEmpty()) {
						showMessage("未取到资金账号", true);
						return;
					}
					BankAccountInfo b = accounts.get(0);
					accountNo = b.capitalAccount;
					accountName = b.bankName;
					accountEdit.setText(accountNo + "(" + accountName + ")");
					moneyTypeCode = b.currency;
					moneyTypeName = TradeSession.getCurrencyName(b.currency);
					moneyTypes.add(moneyTypeName);
					moneyTypeSpinner.setDataList(moneyTypes, 0, true);
					moneyTypeSpinner.setClickable(false);

					DecimalFormat df = new DecimalFormat("###0.00");
					// Starts at 1 so the row chosen as target at index 0 is not counted in its own
					// total.
					for (int i = 1, sz = accounts.size(); i < sz; i++) {
						BankAccountInfo a = accounts.get(i);
						if (!a.isEnabled() && a.currency.equals(moneyTypeCode)) {
							if (TransferConfig.defaultType == 0) {
								double ttt = Double
										.parseDouble(a.withdrawableFunds);
								totalAmount += ttt;
								totalAmount = Double.parseDouble(df
										.format(totalAmount));
							} else if (TransferConfig.defaultType == 1) {
								double ttt = Double
										.parseDouble(a.availableFunds);
								totalAmount += ttt;
								totalAmount = Double.parseDouble(df
										.format(totalAmount));
							}
						}
					}
					String tot = df.format(totalAmount);
					validAmountEdit.setText(tot.toString());
				}
			}
		}

		// Checked separately from the query case; a handle matches at most one of the two
		// requests.
		if (handle == mergeRequest) {
			TradeResult tradeResult = TradeResult.parse(p2.payload);
			if (!tradeResult.isOk()) {
				promptTrade(tradeResult.getValue("21009"));
				return;
			}
			// On success, the message in field "1208" of the first result row is shown.
			showMessage(tradeResult.getString(0, "1208"), true);
		}
	}

	/**
	 * One instance is created for each button; it dispatches on the clicked view's id.
	 */
	final class ButtonClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_detail) {
				startActivity(CapitalAccountDetail.class);
				return;
			} else if (id == R.id.btn_confirm) {
				String prompt;
				final String password = passwordEdit.getText().toString();

				// The empty-password check applies only when TransferConfig.enabled is set;
				// otherwise an empty password is sent.
				if (TransferConfig.enabled && password.length() == 0) {
					prompt = "　　请输入资金密码。";
					promptTrade(prompt);
					return;
				}

				// The dialog repeats what the form shows, so the user confirms the target account,
				// currency and summed amount before anything is sent.
				DialogModel dialogModel = DialogModel.create();
				dialogModel.add("归集账号:", accountEdit.getText().toString());
				dialogModel.add("币种:", moneyTypeName);
				dialogModel.add("可转资金:", validAmountEdit.getText().toString());

				BaseDialog dialog = new BaseDialog();
				dialog.setTitle("资金归集");
				dialog.setListItems(dialogModel.getTableList());
				dialog.setConfirmButton(getString(R.string.confirm),
						new BaseDialog.DialogListener() {
							public final void onListener() {
								// accountNo stays null when no target was chosen, for example
								// after a failed or empty query; then no request is sent, but the
								// password is still cleared.
								if (accountNo != null) {
									// Set before sending so that onKeyDown can warn about the
									// pending request until handleResponse resets it.
									functionId = 12100;
									TradeResult tr = TradeSession
											.newRequest("12100")
											.put("1406",
													accountNo)
											.put("1028",
													moneyTypeCode)
											.put("1031",
													passwordEdit.getText()
															.toString());
									Packet2[] ps = { new Packet2(tr.getData()) };
									mergeRequest = new TradeRequest2(ps);
									registRequestListener(mergeRequest);
									sendRequest(mergeRequest, true);
								}
								// Runs whether or not a request was sent, so the password does not
								// stay in the box after confirming.
								passwordEdit.setText("");
							}
						});
				dialog.setCancelButton(getResources().getString(R.string.cancel), null);
				dialog.showIfAttached(BankCapitalMerge.this);
			}
		}
	}

	// 后退键
	public final boolean onHeaderClick(View v) {
		// Each header button carries an Integer tag; index 0 closes the screen and other indexes
		// do nothing here.
		int index = ((Integer) v.getTag()).intValue();
		if (index == 0) {
			finish();
		}
		return false;
	}

	public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = "资金归集";
		config.clickListener = this;
	}

	public final void setHeader(DzhHeader header) {
		this.header = header;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& functionId == 12100) {
			showMessage("委托请求已发送，请查看转账查询，确认是否成功提交", true);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Drives a structured-fund subscription screen whose mode, "shengou" or "rengou", comes from the
 * "tag" argument and sets the labels, the operation code and the appropriateness path. When a fund
 * code is entered or picked, sendCheckRequest sends 11102; its reply chains an 18010 account query
 * and an 11104 balance query, selects the matching shareholder account, and fills the fund name
 * and the available amount. The submit button checks the inputs and shows a confirm dialog.
 * Confirming may first send a 22028 recheck, then runs checkAppropriateness, which ends in
 * sendOrderRequest (12906). A risk-prompt reply can resend the order with a raised retryCount.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 分级基金基金交易:申购/认购
 * */
public class StructuredFundShengouOrRengou extends TradeTabViewBaseFragment
		implements AppropriatenessManager.AppropriatenessListener, TradeStockFuzzyQueryView.StockQueryListener {
	// 控件
	private DropDownEditTextView accountView;
	/**
	 * Fund code input with fuzzy lookup; its current text is read as the fund code by every
	 * request this screen builds.
	 */
	TradeStockFuzzyQueryView stockView;
	private TextView amountLabel;
	EditText amountEdit;
	private Button submitButton;
	/**
	 * Shows the available amount from the balance reply and is copied into the confirm dialog
	 * as-is.
	 */
	TextView canBuyBackView;

	private TradeRequest2 checkRequest;
	private TradeRequest2 balanceRequest;
	private TradeRequest2 limitRequest;
	private TradeRequest2 accountRequest;
	private TradeRequest2 submitRequest;
	/**
	 * Sent as field 1396 with each order. checkAppropriateness resets it to "1", and each
	 * confirmed risk prompt raises it by one before resending.
	 */
	private String retryCount = "1";
	protected int flag = 0;

	String tag;
	private String stockName;
	/**
	 * Row of TradeSession.accountList used by every request. It is set by the dropdown listener
	 * and defaults to 0, matching the dropdown's initial selection.
	 */
	int selectedIndex;
	private String stockCode;
	/**
	 * First two characters of a selected record's code; the check request sends "0" while it is
	 * null.
	 */
	private String marketCode;
	private int operationCode;
	private String initialCode;
	/**
	 * Taken from the account reply and sent as field 1041; it stays empty until a matching reply
	 * arrives.
	 */
	private String shareholderCode = "";

	/**
	 * Created on first use and reused by later rechecks.
	 */
	private LofFundDialog lofFundDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments, tag and initialCode stay null.
		Bundle args = getArguments();
		if (args != null) {
			tag = args.getString("tag");
			initialCode = args.getString("scode");
		}
		View contentView = inflater
				.inflate(R.layout.trade_ifundentrust, null);
		accountView = (DropDownEditTextView) contentView
				.findViewById(R.id.sp_account);
		canBuyBackView = (TextView) contentView
				.findViewById(R.id.tv_canBuyBack);
		amountLabel = (TextView) contentView.findViewById(R.id.if_name3);
		stockView = (TradeStockFuzzyQueryView) contentView.findViewById(R.id.if_tx2);
		amountEdit = (EditText) contentView.findViewById(R.id.if_tx3);
		submitButton = (Button) contentView.findViewById(R.id.if_btn);
		// Only the two known tags change the texts; any other value keeps the layout defaults.
		if (tag.equals("shengou")) {
			amountLabel.setText("申购金额");
			submitButton.setText("申购");
			amountEdit.setHint("请输入申购金额");
		} else if (tag.equals("rengou")) {
			amountLabel.setText("认购金额");
			submitButton.setText("认购");
			amountEdit.setHint("请输入认购金额");
		}
		stockView.getmEtCode().setBackground(null);
		stockView.setTradeStockFuzzyQueryListener(this);
		// 初始化股东账号下拉框
		ArrayList<String> list = new ArrayList<String>();
		// Each entry is the account type name, a space and the account number, from columns 0 and
		// 1. Dropdown positions therefore equal accountList rows, so selectedIndex can index
		// accountList directly.
		if (TradeSession.accountList != null) {
			for (int i = 0; i < TradeSession.accountList.length; i++) {
				list.add(TradeSession
						.getAccountTypeName(TradeSession.accountList[i][0])
						+ " " + TradeSession.accountList[i][1]);
			}
		}
		accountView.setEditable(false);

		accountView
				.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
					@Override
					public void onItemChange(String code, int position) {
						// A null code is ignored and keeps the previous selectedIndex.
						if (code == null) {
							return;
						}
						selectedIndex = position;
					}
				});
		accountView.setDataList(list, 0, true);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stockCode = stockView.getmEtCode().getText().toString();
				String amountEntrust = amountEdit.getText().toString();

				// Checks run in order (both fields filled, a 6-character code, at least one
				// account), and the first failure prompts and stops.
				if (stockCode.length() == 0 || amountEntrust.length() == 0) {
					promptTrade("　　基金代码和"
							+ (tag.equals("shengou") ? "申购金额" : "认购金额")
							+ "都必须填写。");
					return;
				}
				if (stockCode.length() != 6) {
					promptTrade("　　基金代码必须为完整的6位。");
					return;
				}
				if (TradeSession.accountList == null
						|| TradeSession.accountList.length == 0) {
					promptTrade("　　没有匹配的股东账号，无法交易。");
					return;
				}
				// Becomes the dialog title; an unknown tag gives an empty title and empty content.
				final String showMessage;
				final DialogModel dialogModel = DialogModel.create();
				dialogModel.add("基金代码:", stockCode);
				dialogModel.add("基金名称:", stockView.getStockName());
				if (tag.equals("shengou")) {
					showMessage = "分级基金申购";
					dialogModel.add("申购金额:", amountEntrust);
					dialogModel.add("可用金额:", canBuyBackView.getText().toString());
				} else if (tag.equals("rengou")) {
					showMessage = "分级基金认购";
					dialogModel.add("认购金额:", amountEntrust);
					dialogModel.add("可用金额:", canBuyBackView.getText().toString());
				} else {
					showMessage = "";
				}

				final BaseDialog openAccountDialog = new BaseDialog();
				openAccountDialog.setTitle(showMessage);
				openAccountDialog.setListItems(dialogModel.getTableList());
				openAccountDialog.content = (tag.equals("shengou")) ? "是否确定申购？"
						: (tag.equals("rengou")) ? "是否确定认购？" : "";
				openAccountDialog.setConfirmButton("确定",
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								// With LOF details enabled, confirming sends the 22028 recheck
								// first, and its reply, timeout or network error continues to
								// checkAppropriateness. Otherwise the check starts at once.
								if(AppConfig.isSupportLofFundDetails()){
									if (TradeSession.accountList == null
											|| TradeSession.accountList.length == 0) {
										return;
									}
									if (!TradeSession.isLoggedIn()) {
										return;
									}

									// Built from the selected row's account type and the current
									// fund code. recheckRequest is replaced on each confirm, so
									// handleResponse matches only the latest one.
									TradeResult entrust = TradeSession.newRequest("22028")
											.put("1021",
													Functions.nonNull(TradeSession.accountList[selectedIndex][0]))
											.put("1036", stockView.getmEtCode().getText().toString())
											.put("1026", "1")
											.put("2315", "");
									Packet2[] packet2 = {new Packet2(entrust.toBytes())};
									recheckRequest = new TradeRequest2(packet2);
									registRequestListener(recheckRequest);
									sendRequest(recheckRequest, false);
								}else{
									checkAppropriateness(null);
								}
							}
						});
				openAccountDialog.setCancelButton("取消", null);
				openAccountDialog.showIfAttached(getActivity());
			}
		});
		// Called after all views and listeners are wired.
		super.notifyViewCreated();
		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hides the fuzzy-lookup popup when the tab stops being visible.
		if (!getUserVisibleHint() && stockView != null) {
			// 如果当前不可见
			stockView.dismissPopup();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes an appropriateness flow that left this screen. This happens only when the
		// manager is bound to this fragment and is waiting for a return.
		if (AppConfig.isNewAppropriateness()
				&& AppropriatenessManager.getInstance().isBoundTo(this)
				&& AppropriatenessManager.getInstance().waitingForReturn)
			AppropriatenessManager.getInstance().proceed();
	}

	/**
	 * Resets retryCount so each new submission starts at "1". Only shengou with the new
	 * appropriateness flag goes through the manager, with the code, the selected account and fixed
	 * "10", "3", "0". The outcome returns through onSuccess, onFailure or showMessage. Every other
	 * case sends the order at once without field 6225.
	 */
	private void checkAppropriateness(String value) {
		retryCount = "1";
		if (tag.equals("shengou") && AppConfig.isNewAppropriateness()) {
			AppropriatenessManager.getInstance().reset();
			AppropriatenessManager.getInstance().begin(getActivity(), this,
					stockView.getmEtCode().getText().toString(),
					Functions.nonNull(TradeSession.accountList[selectedIndex][0]),
					TradeSession.accountList[selectedIndex][1], "10", "3", "0");
			// Set after begin; the manager holds the value as extraValue.
			AppropriatenessManager.getInstance().extraValue = value;
		} else {
			sendOrderRequest(null);
		}
	}

	/**
	 * Sends 11102 with the market code and the current text, and does nothing when logged out. Its
	 * reply, handled in handleResponse, starts the account and balance queries.
	 */
	public void sendCheckRequest() {
		// 这里用来验证交易代码
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		TradeResult checkM = TradeSession
				.newRequest("11102")
				.put("1003", marketCode == null ? "0" : marketCode)
				.put("1036", stockView.getmEtCode().getText().toString());

		Packet2[] packet2 = { new Packet2(checkM.toBytes()) };
		checkRequest = new TradeRequest2(packet2);
		registRequestListener(checkRequest);
		sendRequest(checkRequest, true);
	}

	/**
	 * Rereads the fund code and amount at send time, so a resend after a risk prompt uses the
	 * current inputs. operationCode is 2 for shengou and 1 for rengou; another tag keeps the
	 * previous value, which starts at 0.
	 */
	private void sendOrderRequest(String value) {
		if (!TradeSession.isLoggedIn()) {
			return;
		}

		stockCode = stockView.getmEtCode().getText().toString();
		if (tag.equals("shengou")) {
			operationCode = 2;
		} else if (tag.equals("rengou")) {
			operationCode = 1;
		}

		TradeResult order = TradeSession
				.newRequest("12906")
				// 操作码
				.put("1026", String.valueOf(operationCode))
				// 账号类型
				.put("1021",
						Functions.nonNull(TradeSession.accountList[selectedIndex][0]))
				// 股东账号
				.put("1019", TradeSession.accountList[selectedIndex][1])
				// 基金代码
				.put("1090", stockCode)
				.put("1041", shareholderCode == null ? "" : shareholderCode)
				// 申购金额
				.put("1040", amountEdit.getText().toString())
				// 重试标记
				.put("1396", retryCount)
				.put("2315", "0");
		// Field 6225 is added only for a non-null value, such as the one passed to onSuccess.
		if (value != null)
			order.put("6225", value);

		Packet2[] packet2 = { new Packet2(order.toBytes()) };
		submitRequest = new TradeRequest2(packet2);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	/**
	 * Sends the code check once the text reaches 6 characters and clears the amounts when it
	 * becomes empty.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 6) {
				sendCheckRequest();
			} else if (s.length() == 0) {
				clearInputs();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 清空组件
	public void clearInputs() {
		// Clears only the amount and the available amount; the fund code and name stay.
		amountEdit.setText("");
		canBuyBackView.setText("");
	}

	@Override
	public void handleResponse(RequestHandle requester, Response response) {
		super.handleResponse(requester, response);
		// Every response is cast to TradeResponse2, and one without a packet is ignored.
		TradeResponse2 ctResponse = (TradeResponse2) response;
		Packet2 packet2 = ctResponse.packet;
		if (packet2 == null) {
			return;
		}

		// 股东账户代码
		if(requester == accountRequest){
			// Compares the current code with three codes in row 0 (6111, 6112, 6113). The first
			// match takes shareholderCode and the name from its paired fields (6119/1091,
			// 6120/6122, 6121/6123). For example, a code equal to field 6112 takes field 6120.
			// With no match both keep earlier values.
			if (!Packet2.checkConnected(packet2, getActivity())) {
				return;
			}
			TradeResult result = TradeResult.parse(packet2.payload);
			if (!result.isSuccess()) {
				// A failed account reply shows field 21009 in a centered toast and leaves
				// shareholderCode unchanged.
				Toast toast = Toast.makeText(getActivity(), result.getMessage("21009"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (result.getRowCount() > 0) {
				String SZZQDM = (result.getValue(0,
						"6111") == null) ? "" : result.getValue(
						0, "6111");
				String HQZQDM = (result.getValue(0,
						"6112") == null) ? "" : result.getValue(
						0, "6112");
				String JJZQDM = (result.getValue(0,
						"6113") == null) ? "" : result.getValue(
						0, "6113");
				String stockCodeTemp = stockView.getmEtCode().getText()
						.toString();
				if (SZZQDM.equals(stockCodeTemp)) {
					shareholderCode = (result.getValue(0,
							"6119") == null) ? "" : result.getValue(
							0, "6119");
					stockName = (result.getValue(0,
							"1091") == null) ? "" : result.getValue(
							0, "1091");
				} else if (HQZQDM.equals(stockCodeTemp)) {
					shareholderCode = (result.getValue(0,
							"6120") == null) ? "" : result.getValue(
							0, "6120");
					stockName = (result.getValue(0,
							"6122") == null) ? "" : result.getValue(
							0, "6122");
				} else if (JJZQDM.equals(stockCodeTemp)) {
					shareholderCode = (result.getValue(0,
							"6121") == null) ? "" : result.getValue(
							0, "6121");
					stockName = (result.getValue(0,
							"6123") == null) ? "" : result.getValue(
							0, "6123");
				}
				stockView.setStockName(stockName);
			}
		}
		
		if (requester == checkRequest)// 代码校验
		{
			// The 18010 account query is sent before this reply is parsed, so it goes out even
			// when the check failed.
			if (TradeSession.isLoggedIn()) {
				TradeResult balance = TradeSession
						.newRequest("18010")
						.put("1090",stockView.getmEtCode().getText().toString())
						.put("1972", "").put("1206", "").put("1277", "0");

				Packet2[] packet = { new Packet2(balance.toBytes()) };
				accountRequest = new TradeRequest2(packet);
				registRequestListener(accountRequest);
				sendRequest(accountRequest, true);
			}

			TradeResult result = TradeResult.parse(packet2.payload);
			if (result.isSuccess() && result.getRowCount() > 0) {
				// 同步股东账号多选
				String accountType = result.getValue(0,"1021");
				// Scans the accounts from last to first and selects each row whose type equals
				// field 1021. A row whose column 2 is "1" stops the scan. Example: matches at rows
				// 0 and 2, with only row 0 marked "1": row 2 is selected, then row 0 is selected
				// and the scan stops. With no marked row, the lowest matching row wins.
				for (int i = TradeSession.accountList == null ? -1 : TradeSession.accountList.length - 1; i >= 0; i--) {
					if (TradeSession.accountList[i][0].equals(accountType)) {
						String OR = TradeSession.accountList[i][2];
						if (OR != null && OR.equals("1")) {
							accountView.setDataList(accountView.getDataList(), i, true);
							break;
						} else {
							accountView.setDataList(accountView.getDataList(), i, true);
						}
					}
				}
				// The fund name comes from field 1037, and an empty string is shown when it is
				// null.
				stockView.setStockName(Functions.nonNull(result.getValue(0, "1037")));
			}
			// The balance query is sent whatever the check result was, as long as the session is
			// logged in.
			if (TradeSession.isLoggedIn()) {

				TradeResult balance = TradeSession.newRequest("11104")
						.put("1028", "0")
						.put("1234", "1");

				Packet2[] packet = { new Packet2(balance.toBytes()) };
				balanceRequest = new TradeRequest2(packet);
				registRequestListener(balanceRequest);
				sendRequest(balanceRequest, false);
			}
		} // 委托，可用金额请求
		else if (requester == balanceRequest) {
			TradeResult result = TradeResult.parse(packet2.payload);
			// Prompts field 21009 and leaves the previous available amount.
			if (!result.isSuccess()) {
				promptTrade(result.getMessage("21009"));
				return;
			}

			if (result.isSuccess() && result.getRowCount() > 0) {
				// 可用金额1078
				canBuyBackView.setText(result.getValue(0, "1078"));
			}
		}
		else if (requester == limitRequest) {
			// Fills the available amount from field 1061, or "0" when a successful reply has no
			// rows.
			TradeResult result = TradeResult.parse(packet2.payload);
			if (!result.isSuccess()) {
				promptTrade(result.getMessage("21009"));
				return;
			}

			if (result.isSuccess()) {
				if (result.getRowCount() > 0) {
					canBuyBackView.setText(result.getValue(0, "1061"));
				} else {
					canBuyBackView.setText("0");
				}
			}
		}

		// 委托回执
		if (requester == submitRequest) {
			// On success, field 1208 in row 0 means a risk prompt; otherwise contract field 1042
			// is shown. A failure prompts field 21009 and clears the code input.
			if (!Packet2.checkConnected(packet2, getActivity())) {
				return;
			}
			TradeResult result = TradeResult.parse(packet2.payload);
			if (result.isSuccess()) {
				// 如果是风险提示+1弹出
				String value = result.getValue(0, "1208");
				if (value != null) {
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle("提示信息");
					dialog.content = value;
					// The prompt cannot be dismissed by cancelling outside it, only by its
					// buttons.
					dialog.setCancelable(false);
					dialog.setConfirmButton(getString(R.string.confirm),
							new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									// Example: "1" becomes 2, and the resend carries "2".
									int i = Integer.parseInt(retryCount) + 1;
									retryCount = String.valueOf(i);
									sendOrderRequest(null);
								}
							});
					dialog.setCancelButton(getString(R.string.cancel), null);
					dialog.showIfAttached(getActivity());
				} else {
					// 提示合同号
					String contract = result.getValue(0, "1042");
					BaseDialog dialog = new BaseDialog();
					dialog.content = "委托请求提交成功。合同号为：" + contract;
					dialog.setConfirmButton(getString(R.string.confirm),
							new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									// Clearing the code input after success prepares the form for
									// a new order.
									stockView.clearInput();
								}
							});
					dialog.setCancelable(false);
					dialog.showIfAttached(getActivity());
				}
			} else {
				promptTrade(result.getMessage("21009"));
				stockView.clearInput();
			}
		} else if (requester == recheckRequest) {
			// Field 6001 decides whether the LOF dialog opens. When AppConfig.getFlag() returns
			// 8635, any value other than "5" opens it; otherwise only "2" does. A failed reply
			// leaves open false and goes straight to checkAppropriateness.
			boolean open = false;
			TradeResult result = TradeResult.parse(packet2.payload);
			if (result.isSuccess()) {
				String fundActivity = Functions.nonNull(result.getValue(0, "6001"));
				if (AppConfig.getFlag() == 8635) {
					if (!"5".equals(fundActivity))
						open = true;
				} else
					open = "2".equals(fundActivity);
			}
			if (AppConfig.isSupportLofFundDetails() && open) {
				if (lofFundDialog == null) {
					lofFundDialog = new LofFundDialog(getActivity());
				}
				lofFundDialog.show(stockView.getStockName(),
						stockView.getmEtCode().getText().toString(),
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								// Confirming the LOF dialog submits an evaluation ("3" for
								// shengou, "4" otherwise), then continues with value "1". Only the
								// manager path keeps that value.
								AppropriatenessManager
										.getInstance()
										.submitEvaluation(
												stockView.getmEtCode()
														.getText().toString(),
												stockView.getStockName(),
												"10",
												"shengou".equals(tag) ? "3" : "4",
												Functions
														.nonNull(TradeSession.accountList[selectedIndex][0]),
												TradeConstants.value1,
												TradeConstants.clientName);
								checkAppropriateness("1");
							}
						});
			} else {
				checkAppropriateness(null);
			}
		}
	}

	@Override
	public void netException(RequestHandle requester, Exception e) {
		super.netException(requester, e);
		// A failed recheck still continues to checkAppropriateness, so submission goes on without
		// the LOF dialog.
		if (requester == recheckRequest) {
			checkAppropriateness(null);
		}
	}

	@Override
	public void handleTimeout(RequestHandle requester) {
		super.handleTimeout(requester);
		if (requester == recheckRequest) {
			checkAppropriateness(null);
		}
	}

	/**
	 * Identifies the 22028 reply among the screen's requests.
	 */
	TradeRequest2 recheckRequest = null;

	@Override
	public void onInputChanged(CharSequence s) {
	}

	@Override
	public void onStockSelected(RecordItem recordItem, boolean clearKeyboard) {
		// Stores the formatted code. When the raw code is longer than 2 characters, its first two
		// are kept as marketCode: "ab123456" gives "ab". Shorter codes keep the previous
		// marketCode.
		stockCode = Functions.formatCode(recordItem.code);
		if (recordItem.code.length() > 2) {
			marketCode = recordItem.code.substring(0, 2);
		}
		sendCheckRequest();
	}

	@Override
	public void onCodeEntered(String code) {
		// The entered code is stored unformatted, and marketCode keeps its previous value.
		this.stockCode = code;
		sendCheckRequest();
	}

	@Override
	public void onCodeIncomplete() {
		// Clears the amounts only when the code is empty, but always resets the appropriateness
		// manager.
		if (stockView.getmEtCode().getText().toString().length() == 0) {
			clearInputs();
		}
		AppropriatenessManager.getInstance().reset();
	}

	@Override
	public void showMessage(String message) {
		// Prompts only non-null messages and clears the amounts in both cases; no order is sent.
		if (message != null) {
			promptTrade(message);
		}
		clearInputs();
	}

	@Override
	public void onFailure() {
		// The appropriateness check failed, so the order is not sent.
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public void onSuccess(String value) {
		// The value from the appropriateness flow is sent as field 6225.
		sendOrderRequest(value);
	}
}

/*
 * Runs a fund split or merge order screen, with merge when the "mark" argument is 71 and split
 * otherwise. Typing a six-character code starts a chain of requests: a code lookup (11102), then
 * an available-share query (12922), then a holding query (18010), each sent from handleResponse
 * when the previous reply arrives. The confirm button opens a summary dialog, and confirming calls
 * submit, which sends a 12908 order and clears the form. Shared fields such as branchCode,
 * branchName, mode and currentRequestType carry state between these steps, and handleResponse
 * tells replies apart by comparing the handle with the stored request objects.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.BaseDialog.DialogListener;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;

public class FundMSNew extends DelegateBaseFragment {

	private View rootView;
	private TextView scaleText;
	private TextView aFundCodeText, aFundNameText, aNumText;
	private TextView bFundCodeText, bFundNameText, bNumText;
	/**
	 * Request handles kept so that handleResponse can tell which reply it received, by reference
	 * equality.
	 */
	private TradeRequest2 availableRequest;
	private TradeRequest2 holdingRequest;
	/**
	 * Read from the "mark" argument: 71 selects merge and 70 selects split. Without arguments it
	 * stays 0, which gets split labels but matches no case in submit.
	 */
	private int mode;
	private Button actionButton;
	private TextView amountLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_fundms_new, null, false);
		accountSpinner = (DropDownEditTextView) rootView
				.findViewById(R.id.sp_account);
		amountInput = (EditText) rootView.findViewById(R.id.if_tx2);
		amountEdit = (EditText) rootView.findViewById(R.id.if_tx3); // 操作份额
		fundNameView = (TextView) rootView.findViewById(R.id.tv_fundName);
		availableView = (TextView) rootView.findViewById(R.id.tv_canBuyBack);
		amountLabel = (TextView) rootView.findViewById(R.id.if_name3);
		// Takes the field's initial text; it is replaced each time a six-character code is
		// entered.
		inputFundCode = amountInput.getText().toString();
		actionButton = (Button) rootView.findViewById(R.id.if_btn);
		inputFundCode = amountInput.getText().toString();
		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a six-character entry starts a lookup. The code text is sent as field
				// "1036" of request 11102, and its reply drives the rest of the chain in
				// handleResponse.
				if (s.length() == 6) {
					inputFundCode = s.toString();
					// Recorded so that a timeout on this lookup shows the network-interrupted
					// message.
					currentRequestType = 11102;
					String amount = amountInput.getText().toString();
					TradeResult tradeResult = TradeSession
							.createRequest("11102")
							.put("1003", "0")
							.put("1036", amount);
					Packet2 packet2 = new Packet2(tradeResult.getBytes());
					fundCodeRequest = new TradeRequest2(new Packet2[] { packet2 });
					registRequestListener(fundCodeRequest);
					sendRequest(fundCodeRequest, true);
				} else {
					// Any other length, including the empty text set by reset(), clears the fund
					// name, the available shares and the amount field. The A/B holding labels are
					// left as they are.
					fundCode = null;
					availableView.setText(""); // 可赎回份额
					amountEdit.setText("");
					fundNameView.setText("\t\t\t\t");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// This is the same view as actionButton, whose label is set from mode further down.
		Button next = (Button) rootView.findViewById(R.id.if_btn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The summary shows the current field values; nothing is checked before the dialog
				// opens.
				DialogModel dialog = DialogModel.create();
				dialog.add("基金名称:", fundNameView.getText().toString());
				dialog.add("基金代码:", inputFundCode);
				dialog.add("可用份额:", availableView.getText().toString());
				dialog.add("操作份额:", amountEdit.getText().toString());
				BaseDialog baseDialog = new BaseDialog();
				baseDialog.setTitle("确认信息");
				baseDialog.setListItems(dialog.getTableList());
				baseDialog.content = "是否交易？";
				baseDialog.setConfirmButton(getString(R.string.confirm),
						new DialogListener() {
							@Override
							public void onListener() {
								// Passing null makes submit build a fresh 12908 request instead of
								// resending a stored one.
								submit(null);
							}
						});
				baseDialog.setCancelButton(getString(R.string.back),
						new DialogListener() {
							@Override
							public void onListener() {

							}
						});
				baseDialog.showIfAttached(getActivity());
			}
		});
		aFundCodeText = (TextView) rootView.findViewById(R.id.aFundCode);
		aFundNameText = (TextView) rootView.findViewById(R.id.aFundName);
		aNumText = (TextView) rootView.findViewById(R.id.aNumText);
		bFundCodeText = (TextView) rootView.findViewById(R.id.bFundCode);
		bFundNameText = (TextView) rootView.findViewById(R.id.bFundName);
		bNumText = (TextView) rootView.findViewById(R.id.bNumText);
		scaleText = (TextView) rootView.findViewById(R.id.scaleText);
		Bundle data = getArguments();
		if (data != null) {
			mode = data.getInt("mark");
		}
		// Any mode other than 71, including the default 0, gets the split wording.
		if (mode == 71) {
			actionButton.setText("合并");
			amountLabel.setText("合并份额");
			amountEdit.setHint("请输入合并份额");
		} else {
			actionButton.setText("拆分");
			amountLabel.setText("拆分份额");
			amountEdit.setHint("请输入拆分份额");
		}
		// Labels are built in accountList order, so a spinner position maps straight back to the
		// same accountList row.
		ArrayList<String> list = new ArrayList<String>();
		if (TradeSession.accountList != null) {
			for (int i = 0; i < TradeSession.accountList.length; i++) {
				String accountLabel = TradeSession
						.getMarketName(TradeSession.accountList[i][0])
						+ " " + TradeSession.accountList[i][1];
				list.add(accountLabel);
			}
		}
		accountSpinner.setEditable(false);
		accountSpinner.setDataList(
				list, 0, true);
		// Selecting an account is the only place branchCode is set; branchName is also set by the
		// lookup reply.
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			@Override
			public void onItemChange(String item,
					int position) {
				if (item == null) {
					return;
				}
				branchCode = TradeSession.accountList[position][0];
				branchName = TradeSession.accountList[position][1];
			}
		});
		return rootView;
	}

	/**
	 * Builds and sends the split/merge order. A null argument builds a new request from the
	 * fields, with "1026" set to 1 for split (70) or 2 for merge (71). A non-null argument resends
	 * a stored request, changing only "1396".
	 */
	public final void submit(TradeResult data) {
		currentRequestType = 11116;
		String code = amountInput.getText().toString();
		String number = amountEdit.getText().toString();
		TradeResult result = data;
		switch (mode) {
		case 70:
			if (data == null) {
				result = TradeSession
						.createRequest("12908")
						.putInt("1026", 1)
						.put("1021", branchCode)
						.put("1019", branchName)
						.put("1090",
								amountInput.getText().toString())
						.put("2315", "")
						.put("1036", code)
						.put("1040", number);
				// Under flag 8647 a fresh order carries "1396" = "1"; with any other flag it is
				// sent empty.
				if (AppConfig.getFlag() == 8647) {
					result.put(
							"1396", "1");
				} else {
					result.put(
							"1396", "");
				}
			} else {
				// On a resend under flag 8647 the stored counter goes up by one, so "1" becomes
				// "2", then "3" on a further resend.
				if (AppConfig.getFlag() == 8647) {
					result.put(
							"1396",
							String.valueOf(Integer.parseInt(result
									.getValue("1396")) + 1));
				} else {
					result.put(
							"1396", "");
				}
			}
			break;
		case 71:
			if (data == null) {
				result = TradeSession
						.createRequest("12908")
						.putInt("1026", 2)
						.put("1021", branchCode)
						.put("1019", branchName)
						.put("1090",
								amountInput.getText().toString())
						.put("2315", "")
						.put("1036", code)
						.put("1040", number);
				if (AppConfig.getFlag() == 8647) {
					result.put(
							"1396", "1");
				} else {
					result.put(
							"1396", "");
				}
			} else {
				if (AppConfig.getFlag() == 8647) {
					result.put(
							"1396",
							String.valueOf(Integer.parseInt(result
									.getValue("1396")) + 1));
				} else {
					result.put(
							"1396", "");
				}
			}
			break;
		default:
			result = null;
			break;
		}

		Packet2 packet2 = new Packet2(result.getBytes());
		submitRequest = new TradeRequest2(new Packet2[] { packet2 });
		registRequestListener(submitRequest);
		// The request is stored on the handle so that the notice dialog in handleResponse can pass
		// it back to submit.
		submitRequest.requestData = result;
		sendRequest(submitRequest, true);
		// The form is cleared as soon as the order is sent. Clearing the code field fires the text
		// watcher's non-six-character branch.
		reset();
	}

	TextView fundNameView;
	TextView availableView;
	EditText amountEdit;
	private DropDownEditTextView accountSpinner;
	EditText amountInput;

	/**
	 * Empties the inputs and sets every A/B holding label and the ratio back to "--".
	 */
	private void reset() {
		fundCode = null;
		amountInput.setText("");
		availableView.setText(""); // 可赎回份额
		amountEdit.setText("");
		fundNameView.setText("\t\t\t\t");
		aFundCodeText.setText("--");
		aFundNameText.setText("--");
		aNumText.setText("--");
		bFundCodeText.setText("--");
		bFundNameText.setText("--");
		bNumText.setText("--");
		scaleText.setText("--");
	}

	TradeRequest2 fundCodeRequest;
	private TradeRequest2 submitRequest;
	String fundCode;
	String inputFundCode;
	private boolean queried = false;

	String branchCode;
	String branchName;

	/**
	 * Records which kind of request is waiting, so that handleTimeout can choose its message; -1
	 * means none.
	 */
	int currentRequestType = -1;

	/**
	 * Steps the lookup chain forward. A code lookup reply sends the share query, the share reply
	 * sends the holding query, and the holding reply fills the A/B labels. A submit reply shows
	 * the outcome.
	 */
	@Override
	public void handleResponse(RequestHandle requestID, Response baseResponse) {
		super.handleResponse(requestID, baseResponse);
		// Cleared first; the branches below set it again when they send the next request.
		currentRequestType = -1;
		TradeResponse2 response = (TradeResponse2) baseResponse;
		Packet2 packet = response.packet;
		if (packet == null) {
			return;
		}
		if (requestID == fundCodeRequest) {
			TradeResult result = TradeResult.parse(packet.payload);
			result.isSuccess();
			// With no rows the chain stops here, so the share and holding queries are never sent.
			if (result.getRowCount() == 0) {
				return;
			}
			String account = result.getString(0, "1021");
			if (TradeSession.accountList != null && TradeSession.accountList.length > 0) {
				// Walks accountList from last to first over rows whose market matches "1021" in
				// the reply. Each match overwrites branchName, so the result is the first such
				// row, unless a matching row whose third column is "1" is reached first, which
				// stops the walk.
				for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
					if (TradeSession.accountList[i][0].equals(account)) {
						String name = TradeSession.accountList[i][2];
						if (name != null && name.equals("1")) {
							branchName = TradeSession.accountList[i][1];
							break;
						}
						branchName = TradeSession.accountList[i][1];
					}
				}
				// 设定默认帐号选择
				ArrayList<String> list = accountSpinner.getDataList();
				// Selects the first spinner label that contains the chosen branchName.
				for (int i = 0; i < list.size(); i++) {
					if (branchName != null && list.get(i).contains(branchName)) {
						accountSpinner.setDataList(
								accountSpinner.getDataList(), i, true);
						break;
					}
				}
			}
			fundNameView.setText(result.getString(0, "1037"));
			fundCode = result.getString(0, "1021");
			queried = true;

			// The share query is recorded under the same type as the lookup, so it gets the same
			// timeout message.
			currentRequestType = 11102;
			TradeResult request = TradeSession.createRequest("12922")
					.put("1021", branchCode)
					.put("1019", branchName)
					.put("1041", "").put("6125", "")
					.put("2315", "")
					.put("1090", amountInput.getText().toString());
			// The split/merge indicator matches the one submit sends in "1026".
			if (mode == 71) {
				request.putInt("1026", 2);
			} else if (mode == 70) {
				request.putInt("1026", 1);
			}
			Packet2 packet2 = new Packet2(request.getBytes());
			availableRequest = new TradeRequest2(new Packet2[] { packet2 });
			registRequestListener(availableRequest);
			sendRequest(availableRequest, true);
		} else if (requestID == availableRequest) {
			// 查询份额
			TradeResult result = TradeResult.parse(packet.payload);
			// An empty reply shows "0" shares; this text is later parsed for the split estimate.
			if (result.getRowCount() == 0) {
				availableView.setText("0");
			} else {
				availableView.setText(result.getString(0, "1462"));
			}

			// 18010 is not handled in handleTimeout, so a timeout on the holding query shows no
			// message.
			currentRequestType = 18010;
			String number = amountInput.getText().toString();
			TradeResult holdingResult = TradeSession
					.createRequest("18010")
					.put("1090", number)
					.put("1972", "")
					.put("1206", "0")
					.put("1277", "20");
			Packet2 packet2 = new Packet2(holdingResult.getBytes());
			holdingRequest = new TradeRequest2(new Packet2[] { packet2 });
			registRequestListener(holdingRequest);
			sendRequest(holdingRequest, true);
		} else if (requestID == submitRequest) {
			// The form is cleared on every submit reply; the order is kept in the handle's
			// requestData.
			reset();
			TradeResult result = TradeResult.parse(packet.payload);
			// Under flag 8647 a successful reply with a "1208" notice asks the user to confirm.
			// Confirming resends the stored order with its "1396" counter raised.
			if (AppConfig.getFlag() == 8647) {
				if (result.isSuccess()) {
					try {
						String notice = result.getString(0,
								"1208");
						String contract = result.getString(0,
								"1042");
						if (!TextUtils.isEmpty(notice)) {
							BaseDialog dialog = new BaseDialog();
							dialog.setTitle("提示信息");
							dialog.content = notice;
							dialog.setConfirmButton(getString(R.string.confirm),
									new DialogListener() {

										@Override
										public void onListener() {
											// The stored request still holds the "1396" value it
											// was sent with, so submit raises it from there.
											submit((TradeResult) ((TradeRequest2) requestID)
													.requestData);
										}
									});
							dialog.setCancelButton(getString(R.string.cancel),
									new DialogListener() {
										@Override
										public void onListener() {
										}
									});
							dialog.dismissListener = (new DialogListener() {
								@Override
								public void onListener() {
								}
							});
							dialog.showIfAttached(getActivity());
						} else if (!TextUtils.isEmpty(contract)) {
							showMessage("委托请求提交成功。合同号为："
											+ contract,
									true);
						} else {
							showMessage("　　委托请求提交成功。", true);
						}
					} catch (Exception e) {
					}
					return;
				} else {
					reset();
					showErrorMessage(result.getValue("21009"));
				}
				return;
			} else if (result.isSuccess()) {
				showMessage("委托请求提交成功。合同号为：" + result.getString(0, "1042"));
			} else {
			 	showMessage(result.getValue("21009"));
			}
		} else if (requestID == holdingRequest) {
			TradeResult result = TradeResult.parse(packet.payload);
			// A failed or empty holding reply puts every A/B label and the ratio back to "--".
			if (!result.isSuccess() || result.getRowCount() == 0) {
				aFundCodeText.setText("--");
				aFundNameText.setText("--");
				aNumText.setText("--");
				bFundCodeText.setText("--");
				bFundNameText.setText("--");
				bNumText.setText("--");
				scaleText.setText("--");
				return;
			}
			String bNumStr = result.getString(0, "6114");
			String aNumStr = result.getString(0, "6115");
			String aFundCodeStr = result.getString(0, "6112");
			String aFundNameStr = result.getString(0, "6122");
			String bFundCodeStr = result.getString(0, "6113");
			String bFundNameStr = result.getString(0, "6123");
			String aAmountStr = result.getString(0, "6172");
			String bAmountStr = result.getString(0, "6173");
			// Both stay 0 unless the reply has both ratio fields, and 0 makes the split branch
			// below show "--".
			int scale = 0;
			int bNum = 0;
			if (!TextUtils.isEmpty(bNumStr) && !TextUtils.isEmpty(aNumStr)) {
				// scale takes the value of "6114" and bNum the value of "6115"; the ratio is shown
				// as scale:bNum.
				int aNum = Integer.valueOf(result.getString(0, "6114"));
				bNum = Integer.valueOf(result.getString(0, "6115"));
				scale = aNum ;
				scaleText.setText(aNum + ":" + bNum);
			} else {
				scaleText.setText("--");
			}
			if (!TextUtils.isEmpty(aFundCodeStr)) {
				aFundCodeText.setText(aFundCodeStr);
			} else {
				aFundCodeText.setText("--");
			}
			if (!TextUtils.isEmpty(aFundNameStr)) {
				aFundNameText.setText(aFundNameStr);
			} else {
				aFundNameText.setText("--");
			}
			if (!TextUtils.isEmpty(bFundCodeStr)) {
				bFundCodeText.setText(bFundCodeStr);
			} else {
				bFundCodeText.setText("--");
			}
			if (!TextUtils.isEmpty(bFundNameStr)) {
				bFundNameText.setText(bFundNameStr);
			} else {
				bFundNameText.setText("--");
			}
			// Parses the share count shown by the previous step. The share reply fills this with
			// "0" or a row value, but reset() or a code edit clears it to empty; an empty or
			// non-numeric value counts as 0, and a decimal value keeps its whole part.
			int count = 0;
			try {
				count = (int) Double.parseDouble(availableView.getText().toString());
			} catch (NumberFormatException e) {
			}

			// Merge shows the A and B amounts from the reply ("6172", "6173") as they are.
			if (mode == 71) {// 合并
				if (!TextUtils.isEmpty(aAmountStr)) {
					aNumText.setText(aAmountStr + "份");
				} else {
					aNumText.setText("--");
				}
				if (!TextUtils.isEmpty(bAmountStr)) {
					bNumText.setText(bAmountStr + "份");
				} else {
					bNumText.setText("--");
				}
			} else if (mode == 70) {// 拆分
				// Split estimates each part from the available shares and the ratio.
				if (scale == 0 || bNum == 0) {
					aNumText.setText("--");
					bNumText.setText("--");
				} else {
					// Integer division rounds the A part down and B gets the remainder. For
					// example, 1000 shares at 7:3 gives 7000/10 = 700 and 300, and 101 shares at
					// 1:1 gives 50 and 51.
					int aAmount = (count * scale) / (scale + bNum);
					String aAmountStr1 = String.valueOf(aAmount);
					String bAmountStr2 = String.valueOf(count - aAmount);
					aNumText.setText(aAmountStr1 + "份");
					bNumText.setText(bAmountStr2 + "份");
				}
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestId) {
		// Picks the message from the last recorded request type; other types show nothing, and the
		// type is always reset to -1.
		switch (currentRequestType) {
		case 11102:
		case 11110:
			showMessageOnUiThread("网络中断，请设置网络连接");
			break;
		case 11116:
			showMessageOnUiThread("请求超时，请查看委托查询，确认是否成功提交  ");
			break;
		}
		currentRequestType = -1;

	}

	/**
	 * Moves the message onto the UI thread, since the timeout callback is not assumed to run
	 * there. It depends on getActivity() being non-null at that moment.
	 */
	private void showMessageOnUiThread(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(message);
			}
		});
	}
}

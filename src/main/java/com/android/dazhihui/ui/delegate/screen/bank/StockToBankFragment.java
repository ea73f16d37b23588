/*
 * Moves money from the trading fund account to a bank account through a form, a confirmation
 * dialog and a trade request. Bank data (displayNames, accountCodes, accountExtras,
 * currencyIndexes, accountIds, bankListData) is read from the hosting TransferMenuNew activity, so
 * the fragment works only inside that activity. queryBankList asks the server for the bank and
 * balance rows, and handleResponse parses them into accountRows or bankRows. It also picks the
 * drop-down entry, which fires ItemChangeListener, and the listener shows that bank's balance and
 * enables only the password fields the bank needs. A successful transfer clears the inputs and
 * queries the list again with the same selection, and much of the behaviour branches on
 * AppConfig.getFlag().
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.ParamRequest;
import com.android.dazhihui.network.request.RawResponse;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PermissionRequester;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.AppConfig;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 资金转银行 */
public class StockToBankFragment extends DelegateBaseFragment implements View.OnClickListener {
	public DropDownEditTextView bankDropDown;
	/**
	 * Last parsed transfer reply; it is overwritten on every transfer response.
	 */
	private TradeResult queryResult;
	/**
	 * Row count of the last successful list reply, which sizes accountRows or bankRows and guards
	 * the recommended-row lookups.
	 */
	private int rowCount;
	EditText amountEdit, fundPasswordEdit, bankPasswordEdit;// 金额 资金密码 银行密码
	EditText accountNameEdit;
	/**
	 * Request handles are compared by identity in handleResponse to route replies, so each new
	 * send replaces the field and only the latest request of each kind is recognised.
	 */
	TradeRequest2 transferRequest;
	private TradeRequest2 bankQueryRequest, bankListRequest;
	ParamRequest phoneRequest;
	KeyboardHelper2 keyboardHelper;
	private LinearLayout accountLayout, tipLayout;
	private TextView totalSumView, transferAllView, tipView, tipTitleView;
	private Button transferButton;
	private View rootView, dividerLine;
	/**
	 * Filled only for the second flag group in handleResponse, one row per reply row holding the
	 * values of 1017, 1028, 1415 and 1079 in that order; ItemChangeListener shows column 3 as the
	 * balance.
	 */
	private String[][] bankRows;
	/**
	 * Filled for the first flag group, each row holding the 1017 and 1079 values;
	 * ItemChangeListener matches column 0 against the activity's account code and shows column 1.
	 */
	private String[][] accountRows;
	private TextView phoneView;
	private String[] currencyNames = new String[] { "人民币", "美元", "港币" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.transfer_layout_two, container, false);
		accountLayout = (LinearLayout) rootView.findViewById(R.id.page_two_ll_accout);
		bankDropDown = (DropDownEditTextView) rootView.findViewById(R.id.page_two_bankname);
		dividerLine = rootView.findViewById(R.id.divide_line1);
		amountEdit = (EditText) rootView.findViewById(R.id.page_two_money);
		fundPasswordEdit = (EditText) rootView.findViewById(R.id.page_two_pw);
		bankPasswordEdit = (EditText) rootView.findViewById(R.id.page_two_pw2);
		totalSumView = (TextView) rootView.findViewById(R.id.total_sum_id);
		transferAllView = (TextView) rootView.findViewById(R.id.tv_transferAll);
		transferButton = (Button) rootView.findViewById(R.id.tf_btn_two);
		tipView = (TextView) rootView.findViewById(R.id.tv_tip);
		tipTitleView = (TextView) rootView.findViewById(R.id.tv_tip_title);
		tipLayout = (LinearLayout) rootView.findViewById(R.id.linear_tip);
		phoneView = (TextView) rootView.findViewById(R.id.tv_phone);
		// Only flag 8650 shows the tip block, and the same flag later fetches the hotline number
		// into phoneView.
		if (AppConfig.getFlag() == 8650) {
			tipView.setVisibility(View.VISIBLE);
			tipTitleView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.VISIBLE);
		}
		transferAllView.setOnClickListener(this);
		transferButton.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		ItemChangeListener itemChangeListener = new ItemChangeListener();
		bankDropDown.setOnItemChangeListener(itemChangeListener);
		// Flag 8678 trims the amount to two decimals as it is typed.
		if(AppConfig.getFlag() == 8678) {
			// 限定金额最多两位小数
			amountEdit.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
				}  
				public void onTextChanged(CharSequence s, int start, int before, int count) {  
				    // Example: "12.345" has its dot at index 2, and 6 - 1 - 2 = 3 > 2, so it is
				    // cut to subSequence(0, 5) = "12.34" and the caret moves to the end; setText
				    // calls this watcher again, but then 2 decimals pass unchanged, so it does not
				    // loop.
				    int digits = 2; 
				    if(s.toString().trim().substring(0).equals(".")){  // 仅输入了"."
				    	amountEdit.setText("");						
				       	return;  
				    }  
				    if(s.toString().contains(".")){  
				         if(s.length()-1-s.toString().indexOf(".") > digits){  
				             s = s.toString().subSequence(0,s.toString().indexOf(".")+digits+1);
				             amountEdit.setText(s);  
				             amountEdit.setSelection(s.length());  
				         }  
				    }
				}  
				public void afterTextChanged(Editable s) {  
				} 	
			});
			
		}
		// The bank can only be chosen from the list, and each choice goes through
		// ItemChangeListener.
		bankDropDown.setEditable(false);		//设置不可编辑
		// built by its constructor: bankDropDown.initView();
		if (AppConfig.getFlag() == 8647) {
			accountLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			accountNameEdit = (EditText) rootView.findViewById(R.id.page_two_accoutname);
			accountNameEdit.setText("资金账号");
			accountNameEdit.setEnabled(false);
		} else {
			accountLayout.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		}
		// With flag 8680 both password fields use one shared KeyboardHelper2 instead of the system
		// keyboard; setEditText switches which field it types into.
		if (AppConfig.getFlag() == 8680) {
			disableSoftInput(fundPasswordEdit);
			keyboardHelper = new KeyboardHelper2(getActivity(), getActivity(), fundPasswordEdit, null);
			keyboardHelper.hideKeyboard();
			// Returning true consumes the touch, so the field's own touch handling is skipped and
			// focus is requested here by hand.
			fundPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboardHelper.showKeyboard();
					keyboardHelper.setEditText(fundPasswordEdit);
					fundPasswordEdit.requestFocus();
					keyboardHelper.selectKeyAtX(event.getX());
					return true;
				}
			});
			fundPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						keyboardHelper.setEditText(fundPasswordEdit);
						keyboardHelper.showKeyboard();
						keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener() {
							@Override
							public void onDone() {
								keyboardHelper.hideKeyboard();
							}
						};
					} else {
						keyboardHelper.hideKeyboard();
					}
				}
			});
			disableSoftInput(bankPasswordEdit);
			bankPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					keyboardHelper.showKeyboard();
					keyboardHelper.setEditText(bankPasswordEdit);
					bankPasswordEdit.requestFocus();
					keyboardHelper.selectKeyAtX(event.getX());
					return true;
				}
			});
			bankPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						keyboardHelper.setEditText(bankPasswordEdit);
						keyboardHelper.showKeyboard();
						keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener() {
							@Override
							public void onDone() {
								keyboardHelper.hideKeyboard();
							}
						};
					} else {
						keyboardHelper.hideKeyboard();
					}
				}
			});
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bankDropDown != null) {
			// The delay gives the view time to be laid out before the drop-down list is reapplied
			// through refreshHandler.
			refreshHandler.sendEmptyMessageDelayed(0, 500);
		}
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refreshHandler.sendEmptyMessageDelayed(0, 500);
			// Passing -1 means no position to restore, so the reply selects the recommended bank
			// instead.
			queryBankList(-1);
		}
	}

	/**
	 * Reapplies the drop-down's current list and selection, redrawing it without choosing a
	 * different bank.
	 */
	final Handler refreshHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (bankDropDown != null) {
				bankDropDown.setDataList(bankDropDown.getDataList(), bankDropDown.getSelectedItemPosition(), false);
			}
		}
	};

	/** Prompt of the transfer form by code: 10, a password to send is empty. */
	void showPromptDialog(int code) {
		if (code == 10) {
			promptTrade("\u3000\u3000请输入密码。");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tf_btn_two) {
			// displayNames is null until the activity has loaded the bank list, so no transfer
			// form is offered before then.
			boolean isBankAvailable = ((TransferMenuNew) getActivity()).displayNames == null ? false : true;
			if (!isBankAvailable) {
				Toast toast = Toast.makeText(getActivity(), "　　没能获取可用的银行列表信息，请重试。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if((AppConfig.getFlag() == 8678 && amountEdit.getText().length() == 0) || amountEdit.getText().toString().equals(".") 
					|| NumberUtils.toDouble(amountEdit.getText().toString()) == 0) {
				Toast toast = Toast.makeText(getActivity(), "　　您输入的金额错误，必须大于0", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();			
				return;
			}
			final Dialog transferDialog = new Dialog(getActivity());
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			final View textEntryView = inflater.inflate(R.layout.transfer_dialog, null);
			transferDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
			transferDialog.getWindow().setContentView(textEntryView);
			transferDialog.setTitle("提示信息");
			TextView bankNameView = (TextView) textEntryView.findViewById(R.id.transfer_banker_name);
			TextView bankNumberView = (TextView) textEntryView.findViewById(R.id.transfer_banker_number);
			textEntryView.findViewById(R.id.transfer_banker_tips);
			String password = bankPasswordEdit.getText().toString();
			final String fundPassword = fundPasswordEdit.getText().toString();
			final String money = "转账金额：" + amountEdit.getText().toString();
			final String mode = bankDropDown.getCurrentItem().toString();
			if (amountEdit.getText().toString().length() == 0) {
				promptTrade("   请输入转账金额");
				return;
			}
			// Only enabled fields must be filled: ItemChangeListener disables a password field
			// when the selected bank row does not need it.
			if ((fundPasswordEdit.isEnabled() && fundPassword.equals(""))
					|| (bankPasswordEdit.isEnabled() && password.equals(""))) {
				showPromptDialog(10);
				return;
			}
			bankNumberView.setText(money);
			bankNameView.setText("银行名称：" + mode);
			Button negativeButton = (Button) textEntryView.findViewById(R.id.transfer_negativeButton);
			Button positiveButton = (Button) textEntryView.findViewById(R.id.transfer_positiveButton);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					transferDialog.dismiss();
				}
			});
			// On confirm the fields are read again, so edits made while the dialog is open are
			// what gets sent.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (((TransferMenuNew) getActivity()).bankListData == null) {
						showMessage("此功能已经关闭.");
					} else if (TradeSession.isLoggedIn()) {
						String bankDrewPassword = bankPasswordEdit.getText().toString();
						String fundPassword = fundPasswordEdit.getText().toString();
						String money = amountEdit.getText().toString();
						// Without currency indexes or account ids the activity is asked to reload
						// the bank list and no transfer is sent, but the dialog still closes.
						if (((TransferMenuNew) getActivity()).currencyIndexes == null
								|| ((TransferMenuNew) getActivity()).accountIds == null) {
							((TransferMenuNew) getActivity()).requestBankList();
						} else {
							// Currency and account are taken at the drop-down position, so these
							// activity arrays must line up with displayNames.
							int currency = ((TransferMenuNew) getActivity()).currencyIndexes[bankDropDown.getSelectedItemPosition()];
							String account = ((TransferMenuNew) getActivity()).accountIds[bankDropDown
									.getSelectedItemPosition()];
							// Request 11122 carries the account (1186), bank password (1189), fund
							// password (1031), amount (1192) and currency (1028).
							TradeResult tradeResult = TradeSession.createRequest("11122").put("1193", 1).put("1186", account)
									.put("1189", bankDrewPassword).put("1031", fundPassword).put("1192", money)
									.put("1028", currency);
							if (AppConfig.getFlag() == 8647) {
								tradeResult.put("1017", accountNameEdit.getText().toString());
							}
							Packet2[] packets = { new Packet2(tradeResult.build()) };
							transferRequest = new TradeRequest2(packets);
							// The listener is registered before sending so that the reply reaches
							// handleResponse and matches transferRequest.
							registRequestListener(transferRequest);
							sendRequest(transferRequest, true);
						}
					}
					transferDialog.dismiss();
				}
			});
			transferDialog.show();
		} else if (id == R.id.tv_transferAll) {
			// Copies the shown balance text into the amount; after a failed list query that text
			// is "--".
			String all = totalSumView.getText().toString();
			amountEdit.setText(all);
			if (!TextUtils.isEmpty(all)) {
				amountEdit.setSelection(all.length());
			}
		} else if (id == R.id.tv_phone) {
			BaseDialog dialog = new BaseDialog();
			dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
			dialog.content = "欢迎拨打" + AppConfig.getTradeName() + "客服热线 电话:" + phoneView.getText().toString();
			dialog.setConfirmButton("拨打电话", new BaseDialog.DialogListener() {
				@Override
				public void onListener() {
					final String lPhone = phoneView.getText().toString();
					// The number is captured when confirm is pressed; the call starts only once
					// CALL_PHONE is granted, otherwise the rationale dialog is built.
					permissionHelper = new PermissionRequester(StockToBankFragment.this,
							new String[]{ Manifest.permission.CALL_PHONE },
							new PermissionRequester.PermissionCallback() {
						@Override
						public void onGranted(boolean isFirstRequest, int requestCode) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + lPhone));
							startActivity(intent);
						}

						@Override
						public void onDenied(List<String> deniedPermissions) {
							permissionHelper.buildRationaleDialog(deniedPermissions, true);
						}
					});
					permissionHelper.requestPermissions();
				}
			});
			dialog.setCancelButton("取消", null);
			dialog.showIfAttached(getActivity());
		}
	}
	
	/**
	 * Runs when a bank is picked, by the user or through setDataList in handleResponse, and
	 * updates the password fields and the balance for that position.
	 */
	final class ItemChangeListener implements DropDownEditTextView.OnItemChangeListener {

		@Override
		public final void onItemChange(String title, int position) {
			bankDropDown.setCurrentPositon(position);
			if (((TransferMenuNew) getActivity()).bankListData != null
					&& ((TransferMenuNew) getActivity()).bankListData.getRowCount() != 0) {
				// The bankListData row at the same position as the drop-down describes the chosen
				// bank.
				String nomoney = ((TransferMenuNew) getActivity()).bankListData.getString(position, "1303");
				String copy = ((TransferMenuNew) getActivity()).bankListData.getString(position, "1339");
				String huihe = ((TransferMenuNew) getActivity()).bankListData.getString(position, "1340");
				if (nomoney != null) {
					nomoney.equals("");
				}
				// A missing or empty value is treated as "2", meaning only the fund password is
				// needed.
				if (copy == null || copy.equals("")) {
					// 默认只需资金密码
					copy = "2";
				}
				if (huihe != null) {
					huihe.equals("");
				}
				// Mapping of copy: "0" needs neither password, "1" only the bank password, "2"
				// only the fund password, "3" both; any other value leaves both fields as they
				// were. Each change clears the field text.
				if (copy.equals("0") || copy.equals("2")) {
					bankPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
					bankPasswordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					bankPasswordEdit.setText("");
					bankPasswordEdit.setHint("无需填写");
					bankPasswordEdit.setEnabled(false);
				}
				if (copy.equals("1") || copy.equals("3")) {
					bankPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
					bankPasswordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					bankPasswordEdit.setText("");
					bankPasswordEdit.setHint("输入银行密码");
					bankPasswordEdit.setEnabled(true);
				}
				if (copy.equals("0") || copy.equals("1")) {
					fundPasswordEdit.setTransformationMethod(new HideReturnsTransformationMethod());
					fundPasswordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					fundPasswordEdit.setText("");
					fundPasswordEdit.setHint("无需填写");
					fundPasswordEdit.setEnabled(false);
				}
				if (copy.equals("2") || copy.equals("3")) {
					fundPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
					fundPasswordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
					fundPasswordEdit.setText("");
					fundPasswordEdit.setHint("输入资金密码");
					fundPasswordEdit.setEnabled(true);
				}
			}
			// Flag 8647 shows the account code and the balance of the first accountRows row with
			// that code.
			if (AppConfig.getFlag() == 8647) {
				accountNameEdit.setText(((TransferMenuNew) getActivity()).accountCodes.get(position));
				if (accountRows != null) {
					for (int i = 0; i < accountRows.length; i++) {
						if (((TransferMenuNew) getActivity()).accountCodes.get(position)
								.equals(accountRows[i][0])) {
							totalSumView.setText(accountRows[i][1]);
							break;
						}
					}
				}
			} else if (AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8661
					|| AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8678
					|| AppConfig.getFlag() == 8650) {
				// 显示资金账号余额
				if (accountRows != null) {
					for (int i = 0; i < accountRows.length; i++) {
						if (((TransferMenuNew) getActivity()).accountCodes.get(position) != null
								&& ((TransferMenuNew) getActivity()).accountCodes.get(position)
										.equals(accountRows[i][0])) {
							totalSumView.setText(accountRows[i][1]);
							break;
						}
					}
				}
			} else if (AppConfig.getFlag() == 8682 || AppConfig.getFlag() == 8704
					|| AppConfig.getFlag() == 8617 || AppConfig.getFlag() == 8621
					|| AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8627
					|| AppConfig.getFlag() == 8702) {
				if (bankRows != null) {
					for (int i = 0; i < bankRows.length; i++) {
						if (((TransferMenuNew) getActivity()).accountCodes.get(position)
								.equals(bankRows[i][0])
								&& ((TransferMenuNew) getActivity()).accountExtras.get(position).equals(
										bankRows[i][2])
								&& (((TransferMenuNew) getActivity()).currencyIndexes[position] + "")
										.equals(bankRows[i][1])) {
							totalSumView.setText(bankRows[i][3]);
							return;
						}
					}
				}
			} else if (AppConfig.getFlag() == 8671 || AppConfig.getFlag() == 8677
					|| AppConfig.getFlag() == 8663 || AppConfig.getFlag() == 8606) {
				if (bankRows != null) {
					for (int i = 0; i < bankRows.length; i++) {
						if ((((TransferMenuNew) getActivity()).currencyIndexes[position] + "")
								.equals(bankRows[i][1])) {
							totalSumView.setText(bankRows[i][3]);
							break;
						}
					}
				}
			}
		}
	}



	private void clearInputs() {
		fundPasswordEdit.setText("");
		amountEdit.setText("");
	}

	/**
	 * get is the drop-down position to restore once the reply arrives, with -1 meaning select the
	 * recommended bank; it travels in bankListRequest.data and returns through
	 * requestHandle.getData().
	 */
	public final void queryBankList(int get) {
		if (!TradeSession.isLoggedIn()) {
			return;
		}
		// Request code 12132 is used when TradeSession.accountType is 1, and 11104 otherwise.
		TradeResult tradeResult = TradeSession
				.createRequest(TradeSession.accountType == 1 ? "12132" : "11104").put("1028", "0")
				.put("1026", "0").put("1234", "1");
		// Flags 8647, 8677, 8606 and 8663 are in both lists, so they get 1026 set to "1" and 1028
		// set to "".
		if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8661
				|| AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8677 || AppConfig.getFlag() == 8606
				|| AppConfig.getFlag() == 8663 || AppConfig.getFlag() == 8650) {
			tradeResult.put("1026", "1");
		}
		if (AppConfig.getFlag() == 8682 || AppConfig.getFlag() == 8704 || AppConfig.getFlag() == 8617
				|| AppConfig.getFlag() == 8621 || AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8677
				|| AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8663 || AppConfig.getFlag() == 8671
				|| AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8627 || AppConfig.getFlag() == 8702) {
			tradeResult.put("1028", "");
		}
		Packet2[] packets = { new Packet2(tradeResult.build()) };
		bankListRequest = new TradeRequest2(packets);
		bankListRequest.data = get;
		registRequestListener(bankListRequest);
		sendRequest(bankListRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// The hotline reply is a JSON array whose first object holds a "phone" array, and its
		// first entry is shown; a parse failure is logged and phoneView keeps its old state.
		if (requestHandle == phoneRequest) {
			RawResponse raw = (RawResponse) response;
			if (raw == null) {
				return;
			}
			try {
				String body = new String(raw.data, "UTF-8");
				JSONArray array = new JSONArray(body);
				JSONObject object = array.getJSONObject(0);
				JSONArray phoneNum = object.getJSONArray("phone");
				String phone = phoneNum.getString(0);
				if (!TextUtils.isEmpty(phone)) {
					phoneView.setVisibility(View.VISIBLE);
					phoneView.setText(phone);
				}
			} catch (UnsupportedEncodingException e) {
				Functions.logException();
			} catch (JSONException e) {
				Functions.logException();
			}
			return;
		}
		// Every reply other than the hotline one is handled as a TradeResponse2.
		Packet2 packet = ((TradeResponse2) response).packet;
		if (packet == null) {
			if (requestHandle == bankListRequest) {
				showMessage("获取可转账银行列表失败，请返回重试。");
			} else if (requestHandle == transferRequest) {
				showMessage("　　网络连接异常，未收到转账请求的返回信息。");
			}
		}
		if (Packet2.checkConnected(packet, getActivity())) {
			if (requestHandle == transferRequest) {
				// On success the 1208 text is shown, with an extra hint line for flag 8704, and
				// the list is reloaded keeping the current bank so its balance refreshes.
				queryResult = TradeResult.parse(packet.payload);
				if (queryResult.isSuccess()) {
					showMessage(queryResult.getString(0, "1208")
							+ (AppConfig.getFlag() == 8704 ? "\n请在转账流水查询菜单查询结果。" : ""));
					clearInputs();
					queryBankList(bankDropDown.getSelectedItemPosition());
				} else {
					// For flags 8678 and 8661 a failed transfer also clears the inputs and reloads
					// the list.
					if (AppConfig.getFlag() == 8678 || AppConfig.getFlag() == 8661) {
						clearInputs();
					}
					promptTrade(queryResult.getString("21009"));
					if (AppConfig.getFlag() == 8678 || AppConfig.getFlag() == 8661) {
						queryBankList(bankDropDown.getSelectedItemPosition());
					}
				}
			}
			if (requestHandle == bankListRequest) {
				// With flag 8650 every bank list reply also triggers the hotline request.
				if (AppConfig.getFlag() == 8650) {
					phoneRequest = new ParamRequest();
					phoneRequest.path = AppConfig.getFunctionalKfrxUrl();
					registRequestListener(phoneRequest);
					sendRequest(phoneRequest);
				}
				TradeResult tradeResult = TradeResult.parse(packet.payload);
				if (!tradeResult.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), tradeResult.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// A failed list query shows the 21009 message and sets the balance to "--",
					// without touching the drop-down.
					totalSumView.setText("--");
					return;
				}
				rowCount = tradeResult.getRowCount();
				if (AppConfig.getFlag() == 8647 || AppConfig.getFlag() == 8624
						|| AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8662
						|| AppConfig.getFlag() == 8678 || AppConfig.getFlag() == 8650) {
					accountRows = new String[rowCount][2];
					int recommendIndex = 0;// 推荐银行所在行
					for (int i = 0; i < rowCount; i++) {
						accountRows[i] = new String[] {
								tradeResult.getString(i, "1017"),
								tradeResult.getString(i, "1079")
						};
						// Flag 8678 skips the recommendation scan, so recommendIndex stays 0 and
						// the first row counts as recommended.
						if (AppConfig.getFlag() == 8678) {
							continue;
						}
						// The last row marked "1" wins here, while the other branches take the
						// first one. With rowCount 0 the accountRows[recommendIndex] lookup below
						// is skipped.
						String recommend = tradeResult.getString(i, "1415");
						if (recommend != null && recommend.equals("1")) {
							recommendIndex = i;
						}
					}
					// A saved position other than -1 is restored as is.
					if (requestHandle.getData() != null && requestHandle.getData() instanceof Integer
							&& ((Integer) requestHandle.getData()).intValue() != -1) {
						int get = (Integer) requestHandle.getData();
						bankDropDown.setDataList(((TransferMenuNew) getActivity()).displayNames, get, true);
					} else {
						// 设置默认银行为推荐的银行
						for (int j = 0; j < ((TransferMenuNew) getActivity()).accountCodes.size(); j++) {
							String account = ((TransferMenuNew) getActivity()).accountCodes.get(j);
							if (account != null && rowCount > 0 && account.equals(accountRows[recommendIndex][0])) {
								bankDropDown.setDataList(((TransferMenuNew) getActivity()).displayNames, j, true);
								break;
							}
						}
					}
				} else if (AppConfig.getFlag() == 8682 || AppConfig.getFlag() == 8704
						|| AppConfig.getFlag() == 8617 || AppConfig.getFlag() == 8621
						|| AppConfig.getFlag() == 8677 || AppConfig.getFlag() == 8606
						|| AppConfig.getFlag() == 8663 || AppConfig.getFlag() == 8671
						|| AppConfig.getFlag() == 8657 || AppConfig.getFlag() == 8627
						|| AppConfig.getFlag() == 8702) {
					bankRows = new String[rowCount][4];
					int recommendId = -1;
					for (int i = 0; i < rowCount; i++) {
						bankRows[i] = new String[] { tradeResult.getString(i, "1017"), tradeResult.getString(i, "1028"),
								tradeResult.getString(i, "1415"), tradeResult.getString(i, "1079"), };
						// After the first row marked "1" is found, the later rows are still copied
						// but no longer scanned.
						if (recommendId != -1) {
							continue;
						}
						String recommend = tradeResult.getString(i, "1415");
						if (recommend != null && recommend.equals("1")) {
							recommendId = i;
						}
					}
					// If no row is marked "1", row 0 is used.
					if (recommendId == -1) {
						recommendId = 0;
					}
					// Only flag 8704 restores the saved position; the other flags in this group
					// always reselect by currency.
					if (AppConfig.getFlag() == 8704 && requestHandle.getData() != null
							&& requestHandle.getData() instanceof Integer
							&& ((Integer) requestHandle.getData()).intValue() != -1) {
						int get = (Integer) requestHandle.getData();
						bankDropDown.setDataList(((TransferMenuNew) getActivity()).displayNames, get, true);
					} else {
						// 选中与推荐账户币种相同的项
						for (int k = 0; k < ((TransferMenuNew) getActivity()).currencyIndexes.length; k++) {
							if (rowCount > 0 && (((TransferMenuNew) getActivity()).currencyIndexes[k] + "")
									.equals(bankRows[recommendId][1])) {
								bankDropDown.setDataList(((TransferMenuNew) getActivity()).displayNames, k, true);
								break;
							}
						}
					}
				} else {
					// The remaining flags show the balance from the first row marked "1", or from
					// row 0, and "--" when there are no rows; the drop-down is not set here.
					String balance;
					if (rowCount > 0) {
						int recommendedBankIndex = 0;// 推荐银行所在行
						for (int i = 0; i < rowCount; i++) {
							String recommend = tradeResult.getString(i, "1415");
							if (recommend != null && recommend.equals("1")) {
								recommendedBankIndex = i;
								break;
							}
						}
						balance = tradeResult.getString(recommendedBankIndex, "1079");
						totalSumView.setText(balance);
					} else {
						balance = "--";
						totalSumView.setText(balance);
					}
				}
			}
		}
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		// The same toast is shown for a timeout of any request this fragment sent.
		Toast.makeText(getActivity(), "请求超时......", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 禁用EditText的InputMethod，隐藏输入法键盘
	 */
	private void disableSoftInput(EditText editText) {
		String methodName = null;
		// The method name is chosen by SDK level and called by reflection; below level 14 the
		// field gets TYPE_NULL instead. A failed reflective call is only logged.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (android.os.Build.VERSION.SDK_INT >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
				Functions.logException();
			}
		}
	}

}

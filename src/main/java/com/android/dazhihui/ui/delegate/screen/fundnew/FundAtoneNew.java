/*
 * Runs the fund redemption screen: the user types a 6-digit fund code on an in-app keyboard,
 * lookups fill in the fund name and redeemable limit, and a confirm dialog submits the redemption.
 * AppConfig.isSupportFundNewInterface picks one of two request chains throughout: 12692 then 12124
 * then 12694 for the new interface, and 11916 then 11906 then 11900 for the old one. Every reply
 * comes back through handleResponse, which tells them apart by comparing the handle with the
 * request fields. The shared requestCode holds the type of the last request sent, so timeouts and
 * network errors can pick their message. A non-empty presetCodes holds back the table load until
 * the lookup for that code has finished.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.ChargeTypeDialog;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.MenuItem;
import com.android.dazhihui.ui.delegate.screen.fundnew.menu.MenuItemClickListener;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 基金赎回
 * 
 */
public class FundAtoneNew extends TradeTableBaseFragment {

	public KeyboardHelper2 keyboard;
	private TradeRequest2 limitRequest;
	TradeRequest2 submitRequest;
	TradeRequest2 fundNameRequest;
	private TradeRequest2 fundDetailRequest;
	private TradeRequest2 redeemRequest;
	private TextView limitView;
	private EditText fundNameView;
	private TextView allButton;
	private Button submitButton;
	private EditText fundCodeInput;
	private EditText amountInput;
	String fundCode;
	String amount;
	/**
	 * Last complete 6-digit code typed, kept so the follow-up limit requests (11906, 12124) query
	 * the same fund as the name lookup.
	 */
	String code = "";
	private TextView atoneTypeView;
	/**
	 * Code passed in the "codes" argument; while non-empty, fetchData does nothing, and each place
	 * that ends the lookup chain clears it and calls fetchData.
	 */
	private String presetCodes = "";

	private int selectedIndex = 0;
	/**
	 * Labels and values are paired by index; the default atoneType "0" matches the first label.
	 */
	private String[] atoneLabels = new String[]{"巨额取消", "巨额顺延"};
	private String[] atoneValues = new String[]{"0", "1"};
	private List<MenuItem> atoneTypes = new ArrayList<MenuItem>();
	public String atoneType = "0";

	@Override
	public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
		// 先调用父类方法
		super.handleResponse(requestHandle, baseResponse);

		TradeResponse2 response = (TradeResponse2) baseResponse;
		// Any reply clears the pending request type, so a later timeout is not reported as being
		// for this request.
		requestCode = -1;
		Packet2 data = response.packet;
		if (data == null) {
			// With no packet the outcome of an order is unknown, so the user is sent to check
			// today's orders instead of being told it failed.
			if (requestHandle == submitRequest || requestHandle == redeemRequest) {
				showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
			}
			if (!TextUtils.isEmpty(presetCodes)) {
				presetCodes = "";
				fetchData();
			}
			return;
		}
		// Old-interface chain, step one: fill the name, then ask 11906 for the limit of the same
		// code.
		if (requestHandle == fundNameRequest) {
			TradeResult result = TradeResult.parse(data.payload);
			if (result.isSuccess() && result.getRowCount() > 0) {
				fundNameView.setText(result.getString(0, "1091"));
			}

			// 请求限额信息
			if (!TradeSession.isLoggedIn()) {
				return;
			}
			requestCode = 11906;
			TradeResult request = TradeSession.createRequest("11906");
			request.set("1090", code);
			request.set("1206", "0");
			request.set("1277", "1");
			Packet2[] dataList = new Packet2[]{new Packet2(request.getData())};
			fundDetailRequest = new TradeRequest2(dataList);
			registRequestListener(fundDetailRequest);
			sendRequest(fundDetailRequest, false);

		} else if (requestHandle == fundDetailRequest) {
			TradeResult result = TradeResult.parse(data.payload);
			// 限额
			if (result.isSuccess() && result.getRowCount() > 0) {
				limitView.setText(result.getString(0, "1078"));
			}
			// On success this second write is what stays shown; with zero rows the limit reads
			// "0".
			if (result.isSuccess()) {
				limitView.setText(result.getRowCount() > 0 ? result.getString(0, "1098") : "0");
			}
			// End of the old chain: release a deferred table load.
			if (!TextUtils.isEmpty(presetCodes)) {
				presetCodes = "";
				fetchData();
			}
		} else if (requestHandle == submitRequest) {
			TradeResult result = TradeResult.parse(data.payload);
			if (result.isSuccess()) {
				arrangeKeyColumn();
				showResultDialog("委托请求提交成功。合同号为："
						+ Functions.safeString(result.getString(0, "1042")), true);
			} else {
				// On failure the inputs are cleared before the server's 21009 text is shown.
				arrangeDualColumns();
				arrangeKeyColumn();
				showMessage(result.getString("21009"));
			}

		} 
		else if(requestHandle == atoneInfoRequest)
		{
			// New-interface chain: the account from column 1250 is kept in stockAccount, and
			// arrangeVarietyColumn later sends it with the redemption.
			TradeResult result = TradeResult.parse(data.payload);
			if (result.isSuccess() && result.getRowCount() > 0) { 
				fundNameView.setText(Functions.safeString(result.getString(0, "2363")));
				stockAccount = Functions.safeString(result.getString(0, "1250"));
			}
			
			// The limit is requested whether or not the name lookup succeeded.
			requestLimitInfo();
		}
		else if(requestHandle == limitRequest)
		{
			TradeResult result = TradeResult.parse(data.payload);
			if (result.isSuccess() && result.getRowCount() > 0) {
				limitView.setText(Functions.safeString(result.getString(0, "1462")));
			}
			// End of the new chain: release a deferred table load.
			if (!TextUtils.isEmpty(presetCodes)) {
				presetCodes = "";
				fetchData();
			}
		}
		else if(requestHandle == redeemRequest)
		{
			TradeResult result = TradeResult.parse(data.payload);
			if (result.isSuccess()) {
				arrangeKeyColumn();	
				try {
					// A 1208 value in a successful reply means the server wants the order
					// confirmed again; the user is asked through retry instead of being shown the
					// contract number.
					String message1208 = result.getString(0, "1208");
					String contractNo = Functions.safeString(result.getString(0, "1042"));
					if (message1208 != null) {
						retry(message1208);
					} else {
						arrangeKeyColumn();
						showResultDialog("委托请求提交成功。合同号为：" + contractNo, true);
					}
				} catch (Exception e) {
				}
			} else {
				arrangeDualColumns();
				arrangeKeyColumn();
				showMessage(result.getString("21009"));
			}
		}
	}

	/**
	 * 清空输入框
	 */
	final void arrangeDualColumns() {
		// Clearing fundCodeInput fires its TextWatcher with length 0, which also resets retryCount
		// and stockAccount.
		fundCodeInput.setText("");
		amountInput.setText("");
		limitView.setText("");
		fundNameView.setText("");
	}

	private void arrangeKeyColumn() {
		// Called after each reply to an order, so values from an earlier old-interface order do
		// not carry over.
		fundCode = "";
		amount = "";
	}

	@Override
	public void initTableView() {
		presetCodes = "";
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing "codes" key gives null here; TextUtils.isEmpty treats that the same as "".
			presetCodes = bundle.getString("codes");
		}
		View view = layoutInflater.inflate(R.layout.trade_fundatone_new, null);
		setContentView(view);
		fundCodeInput = (EditText) view.findViewById(R.id.fe_tx1);
		amountInput = (EditText) view.findViewById(R.id.fe_tx2);
		atoneTypeView = (TextView) view.findViewById(R.id.atone_type);
		atoneTypeView.setVisibility(View.VISIBLE);
		
		// Builds the menu entries once for each initTableView call; the click handler below reuses
		// this list.
		for (int i = 0; i < atoneLabels.length; i++) {
            MenuItem menu = new MenuItem();
            menu.title = atoneLabels[i];
            menu.code = atoneValues[i];
            atoneTypes.add(menu);
        }
		atoneTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeTypeDialog menuFragment = new ChargeTypeDialog();
                // Each click opens a new dialog, so each item's listener is rebuilt to point at
                // it; the chosen item sets both the shown label and the value sent as 1583.
                for (final MenuItem menu : atoneTypes) {
                	menu.listener = new MenuItemClickListener(menuFragment, menu) {
						
						@Override
						public void onSelect(MenuItem menu) {
							atoneTypeView.setText(menu.title);
							atoneType = menu.code;
							
						}
					};
                }
                menuFragment.items = atoneTypes;
                menuFragment.show(getActivity().getFragmentManager(), "BottomMenuFragment");
            }
        });
        
		limitView = (TextView) view.findViewById(R.id.fe_tx4);
		fundNameView = (EditText) view.findViewById(R.id.fe_tx5);
		allButton = (TextView) view.findViewById(R.id.tv_all);
		
		allButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 全部赎回
				String allValue = limitView.getText().toString();
				amountInput.requestFocus();
				// The limit text is copied into the amount as is; when it is empty or "--" the
				// amount becomes "0". The cursor goes to the end either way, e.g. "1500.00" puts
				// it at position 7.
				if (allValue.isEmpty() || "--".equals(allValue)) {
					amountInput.setText("0");
					amountInput.setSelection(1);
				} else {
					amountInput.setText(allValue);
					amountInput.setSelection(allValue.length());
				}
			}
		});
		// Caps input at 6 characters, so the watcher sees exactly 6 only for a full code.
		fundCodeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		limitView.setFocusable(false);
		fundNameView.setFocusable(false);
		fundCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any length but 6, including while typing or after clearing, wipes the name,
				// limit and amount and resets the retry state, so stale data never sits next to a
				// partial code.
				if (s.length() != 6) {
					limitView.setText("");
					fundNameView.setText("");
					amountInput.setText("");
					retryCount = 1;
					stockAccount = "";
				} else {
					code = s.toString();
					// Exactly 6 characters starts the lookup chain for the chosen interface; it is
					// skipped silently when not logged in.
					if(AppConfig.isSupportFundNewInterface()) { 
						// 发送基金名称查询请求
						if (!TradeSession.isLoggedIn()) {
							return;
						}
						
						requestCode = 12692;
						TradeResult request = TradeSession.createRequest("12692");
						request.set("1206", 0);
						request.set("1277", 1);
						request.set("6002", code);
						request.set("1395", "2");
						request.set("2315", "2");
						Packet2[] dataList = new Packet2[] { new Packet2(request.getData()) };
						atoneInfoRequest = new TradeRequest2(dataList);
						registRequestListener(atoneInfoRequest);
						sendRequest(atoneInfoRequest, false);
					} else {
						// 发送基金名称查询请求
						if (!TradeSession.isLoggedIn()) {
							return;
						}
						
						requestCode = 11916;
						TradeResult request = TradeSession.createRequest("11916");
						request.set("1090", code);
						request.set("1206", "0");
						request.set("1277", "1");
						Packet2[] dataList = new Packet2[] { new Packet2(request.getData()) };
						fundNameRequest = new TradeRequest2(dataList);
						registRequestListener(fundNameRequest);
						sendRequest(fundNameRequest, false);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		if (presetCodes != "") {
			fundCodeInput.setText(presetCodes);
		}
		submitButton = (Button) view.findViewById(R.id.fe_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String inputCode = fundCodeInput.getText().toString();
				final String inputAmount = amountInput.getText().toString();
				// Emptiness is checked first, so a blank code gets the "both required" tip; e.g.
				// code "12345" with an amount gets the 6-digit tip instead.
				if (inputCode.length() == 0 || inputAmount.length() == 0) {
					showTip("　　基金代码和赎回份额都必须填写。");
				} else if (inputCode.length() != 6) {
					showTip("　　基金代码必须为完整的6位。");
				} else {
					DialogModel dialogModel = DialogModel.create();
					dialogModel.add("基金名称:", fundNameView.getText().toString());
					dialogModel.add("基金代码:", fundCodeInput.getText().toString());
					dialogModel.add("赎回份额:", amountInput.getText().toString());
					dialogModel.add("巨额赎回:", atoneTypeView.getText().toString());
					BaseDialog confirmDialog = new BaseDialog();
					confirmDialog.setTitle("赎回提示");
					confirmDialog.setListItems(dialogModel.getTableList());
					confirmDialog.content = "是否确定赎回？";
					confirmDialog.setConfirmButton("赎回", new BaseDialog.DialogListener() {
						@Override
						public void onListener() {
							// The new interface reads the inputs inside arrangeVarietyColumn; the
							// old one builds an 11900 request here.
							if (AppConfig.isSupportFundNewInterface()) { 
								arrangeVarietyColumn();
							} else {
								if (!TradeSession.isLoggedIn()) {
									return;
								}
								requestCode = 11900;
								TradeResult request;
								// In the non-"0" mode the request uses fundCode and amount as last
								// stored in the fields, not the current inputs.
								if (!"0".equals(redeemMode)) {
									TradeResult request1 = TradeSession.createRequest("11900");
									request = request1.set("1088", 2);
									request = request.set("1090", fundCode).set("1092", amount).set("1097", "");
									request = request.set("1093", "");
									request = request.set("1515", "1");
									request = request.set("1583", atoneType);
								} else {
									// The inputs are copied into fields before arrangeDualColumns
									// clears them after sending.
									fundCode = fundCodeInput.getText().toString();
									amount = amountInput.getText().toString();
									request = TradeSession.createRequest("11900");
									request = request.set("1088", 2);
									request = request.set("1090", fundCode).set("1093", "").set("1092", amount).set("1097", "");
									request = request.set("1583", atoneType);
								}
								Packet2[] dataList = new Packet2[] { new Packet2(request.getData()) };
								submitRequest = new TradeRequest2(dataList);
								registRequestListener(submitRequest);
								sendRequest(submitRequest, false);
								arrangeDualColumns();
							}
						}
					});
					confirmDialog.setCancelButton(getString(R.string.cancel), null);
					confirmDialog.showIfAttached(getActivity());
				}
			}
		});
		EditText editText = fundCodeInput;
		// This will disable the soft keyboards for different API Levels
		if (Build.VERSION.SDK_INT <= 10) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				// The method is looked up by name because it is called setShowSoftInputOnFocus
				// from API 16 and setSoftInputShownOnFocus before that; if the lookup fails the
				// exception is only logged.
				Method method = EditText.class.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", new Class[] { boolean.class });
				method.setAccessible(true);
				method.invoke(editText, new Object[] { Boolean.valueOf(false) });
			} catch (Exception ignored) {
				Functions.logException();
			}
		}
		// 键盘帮助类
		keyboard = new KeyboardHelper2(getActivity(), getActivity(), fundCodeInput, null);
		keyboard.hideKeyboard();
		fundCodeInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboard.showKeyboard();
				keyboard.setEditText(fundCodeInput);
				fundCodeInput.requestFocus();
				keyboard.selectKeyAtX(event.getX());
				// Returning true consumes the touch, so the EditText's own touch handling does not
				// run; focus is requested by hand instead.
				return true;
			}
		});
		// Gaining focus attaches the keyboard to this field and lets its done key hide it; losing
		// focus hides it.
		fundCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocus) {
				if (isFocus) {
					keyboard.setEditText(fundCodeInput);
					keyboard.showKeyboard();
					keyboard.doneListener = new KeyboardHelper2.InputHelperListener() {
						@Override
						public void onDone() {
							keyboard.hideKeyboard();
						}
					};
				} else {
					keyboard.hideKeyboard();
				}
			}
		});
	}
	
	
	 /**
	  * Second step of the new chain; it uses the saved code, not the live field.
	  */
	 private void requestLimitInfo() {
	        if (!TradeSession.isLoggedIn()) {
	            return;
	        }
	        requestCode = 12124;
	        TradeResult request = TradeSession.createRequest("12124");
	        request.set("1026", "67");
	        request.set("1021", "");
	        request.set("1019", "");
	        request.set("1036", "");
	        request.set("1041", "");
	        request.set("6002", code);
	        request.set("2315", "2");
	        Packet2[] dataList = new Packet2[]{new Packet2(request.getData())};
	        limitRequest = new TradeRequest2(dataList);
	        registRequestListener(limitRequest);
	        sendRequest(limitRequest, false);
	    }
	
	    public void arrangeVarietyColumn() {
			if (!TradeSession.isLoggedIn()) {
				return;
			}
			requestCode = 12694;
			// A retry resends the saved order with the count raised by one; a fresh order
			// snapshots the inputs and the account from the lookup. Example: retryCount starts at
			// 1, so the first send carries 1396=1 and the first retry 2.
			if (retrying) {
				redeemRetryCount++;
			} else {
				redeemCode = fundCodeInput.getText().toString();
				redeemAmount = amountInput.getText().toString();
				redeemAccount = stockAccount;
				redeemRetryCount = retryCount;
			}
			// Reset so that only a confirm in retry marks the next send as a retry.
			retrying = false;
			TradeResult request = TradeSession.createRequest("12694");
			request.set("6002", redeemCode);
			request.set("1040", redeemAmount);
			request.set("1026", "102");
			request.set("1021", "");
			request.set("1019", "");
			request.set("1041", redeemAccount);
			request.set("1396", redeemRetryCount);
			request.set("1583", atoneType);
			request.set("2315", "2");
			Packet2[] dataList = new Packet2[] { new Packet2(request.getData()) };
			redeemRequest = new TradeRequest2(dataList);
			registRequestListener(redeemRequest);
			sendRequest(redeemRequest, false);
			// Clearing the inputs is safe after sending, because the request was built from the
			// redeem snapshot fields, which the TextWatcher does not touch.
			arrangeDualColumns();
		}
	 
	 @Override
	    public void fetchData() {
	        // Blocked while a preset code is pending; the end of its lookup chain calls this
	        // again.
	        if (TextUtils.isEmpty(presetCodes)) {
	            requestData(true);
	        }
	    }
	 TradeRequest2 atoneInfoRequest;
	 int requestCode = -1;

	@Override
	public void onRowClick(TableLayoutGroup.TableRow2 row, int rowIndex, String[] columnKeys, String[] columnNames) {
		Hashtable<String, String> data = getRowData(rowIndex);
		String code = "";
		// The column key for the fund code depends on the interface; setting the text fires the
		// TextWatcher, so a 6-character code starts a lookup.
		if(AppConfig.isSupportFundNewInterface()){
			code = data.get("6002");
		} else {
			code = data.get("1090");
		}
		if (!TextUtils.isEmpty(code)) {
			fundCodeInput.setText(code);
		}
	}
	 
	 @Override
	 public void netException(RequestHandle requestHandle, Exception e) {
			// 先调用父类方法
			super.netException(requestHandle, e); 
			getLoadingDialog().dismiss();
			// Only old-interface codes get a message here: 11900 points the user at order queries,
			// and 11916 and 11906 report a network break; the new-interface codes fall through
			// silently.
			switch (requestCode) {
			case 11900:
				onSuccess("请求超时，请查看委托查询，确认是否成功提交 ");
				break;
			case 11916:
			case 11906:
				onSuccess("网络中断，请设置网络连接");
				break;
			default:
				break;
			}
			requestCode = -1;
			// A failed lookup still releases the deferred table load, so the table is not held
			// back for good.
			if (!TextUtils.isEmpty(presetCodes)) {
				presetCodes = "";
				fetchData();
			}
		}
	 
	 /**
	  * Starting retry count for a fresh redemption; the TextWatcher sets it back to 1 whenever the
	  * code is not 6 characters.
	  */
	 private int retryCount = 1;
	 private String stockAccount = "";
	 private String redeemCode = "";
	 private String redeemAmount = "";
	 private String redeemAccount = "";
	 private int redeemRetryCount = 1;
	 /**
	  * Set only by the retry confirm and read once by arrangeVarietyColumn.
	  */
	 private boolean retrying = false;
	 
	    /**
	     * 交易重试
	     *
	     * @param message 重试提示
	     */
	    protected void retry(String message) {
	        BaseDialog baseDialog = new BaseDialog();
	        baseDialog.setTitle(getString(R.string.tishixinxi));
	        baseDialog.content = message;
	        baseDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
	            @Override
	            public void onListener() {
	                // The order is resent from the values last sent, with the count raised so the
	                // server sees it as a retry. The amount field is then cleared.
	                retrying = true;
	                arrangeVarietyColumn();
	                amountInput.setText("");
	            }
	        });
	        baseDialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
	            @Override
	            public void onListener() {

	            }
	        });
	        baseDialog.showIfAttached(getActivity());
	    }
	    
	    private void onSuccess(final String defaultMessage) {
			// Posts to the main thread so the dialog is shown from there, whatever thread the
			// callback runs on.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					showMessage(defaultMessage);
				}
			});
		}

		@Override
		public void handleTimeout(RequestHandle requestHandle) {
			getLoadingDialog().dismiss();
			// Same handling as netException, without calling the parent class.
			switch (requestCode) {
			case 11900:
				onSuccess("请求超时，请查看委托查询，确认是否成功提交 ");
				break;
			case 11916:
			case 11906:
				onSuccess("网络中断，请设置网络连接");
				break;
			default:
				break;
			}
			requestCode = -1;
			if (!TextUtils.isEmpty(presetCodes)) {
				presetCodes = "";
				fetchData();
			}
		}
	    
		 @Override
		    public void onInitTop() {
		        isRowCodeMode = true;
		    }
		 
		@Override
	    public void onAdapterReady(InfoQueryAdapter infoQueryAdapter) {
	        infoQueryAdapter.queryType = 4;
	    }

	    @Override
	    public void onTableReady(TableLayoutGroup tableLayoutGroup) {
	        // Integer division runs before the multiply: a content height of 503 gives 100 * 4 =
	        // 400.
	        tableLayoutGroup.setContentRowHeight(tableLayoutGroup.getContentHeight() / 5 * 4);
	    }

		@Override
		public void onLoadingTimeout() {
			// A timed-out old-interface order may still have gone through, so a refreshing result
			// dialog is shown instead of the parent's handling.
			if(requestCode == 11900){
				showResultDialog("委托请求已发送，请查看委托查询，确认是否成功提交", true);
			} else {
				super.onLoadingTimeout();
			}
		}

		/**
		 * Selects the branch in the old-interface submit; in this class it is only ever compared,
		 * never assigned.
		 */
		String redeemMode = "0";
		
		 @Override
		    public TradeResult prepareRequest(TradeResult request) {
		        if (AppConfig.isSupportFundNewInterface()) {
		            // Adds the same 2315=2 flag that this class sets by hand on its own
		            // new-interface requests.
		            request.set("2315", "2");
		        }
		        return request;
		    }
		 
		 public boolean replaceWithBusinessName() {
		        // True only while the in-app keyboard exists and is showing.
		        if (keyboard != null && keyboard.isShowing()) {
		            return true;
		        }
		        return false;
		    }

	/** A refused input, told in a dialog before anything is sent. */
	private void showTip(String msg) {
		showMessage(msg);
	}

	/** The server's answer in a dialog; with refresh the table is loaded again once it is confirmed. */
	private void showResultDialog(String msg, boolean refresh) {
		BaseDialog dialog = new BaseDialog();
		dialog.content = msg;
		// Without refresh the confirm button gets a null listener, so the table is left as is.
		dialog.setConfirmButton("确定", refresh ? new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				refreshTable();
			}
		} : null);
		dialog.showIfAttached(getActivity());
	}
}

/*
 * Runs a form that locks or unlocks shares of a stock for options trading, in the mode set by the
 * "type" argument, and takes its stock codes from typed input or from table row clicks. A
 * six-character code sends a lookup request. Its reply fills in the stock name and then sends a
 * second query for the available count. Confirming the dialog submits the order. handleResponse
 * tells the replies apart by comparing the handle against the three request fields, so each field
 * must hold the most recently sent request. prepareRequest fills in the table request and picks
 * the seat and shareholder account that the later requests reuse.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

public class StockOptionsLockFragment extends TradeTableBaseFragment {
    
	/**
	 * 0 selects lock labels and entrust type "1", 1 selects unlock labels and "2"; it also picks
	 * "8" or "9" in the available-count query.
	 */
	private int lockType;
	/**
	 * Holds the typed code only while the field has exactly six characters and is null otherwise,
	 * so the confirm check can reject partial codes.
	 */
	String stockCode;
	/**
	 * seatNo and shareholderAccount are set by prepareRequest and sent with later requests only
	 * when both are non-null.
	 */
	String seatNo;
	String shareholderAccount;
	/**
	 * These handles are matched by identity in handleResponse, so a reassigned field makes replies
	 * to its older request unrecognised.
	 */
	TradeRequest2 submitRequest;
	private TradeRequest2 queryRequest;
	TradeRequest2 maxCountRequest;
	EditText etCode;
	EditText etName;
	EditText etAvaCount;
	EditText etCount;
	private TextView tvAvaNum;
	private TextView tvLockLabel;
	private ImageView countSubtractImg;
	private ImageView countAddImg;
	private Button btnConfirm;
	String entrustType;
	/**
	 * Skipped while no full code is entered or no account list exists; its reply fills the name
	 * and chains queryRequest.
	 */
	private void requestLockMaxCount() {
		if (stockCode != null && TradeSession.accountList != null) {
			TradeResult request = TradeSession.newRequest("11102")
					.put("1003", "0")
					.put("1036", stockCode)
					.put("2315", "");
			Packet2[] ps = { new Packet2(request.getData()) };
			maxCountRequest = new TradeRequest2(ps);
			registRequestListener(maxCountRequest);
			sendRequestWithLoading(maxCountRequest, true);
		}
	}
	
	@Override
	public final void initTableView() {
		// Without arguments lockType keeps its default of 0, the lock mode.
		Bundle bd = getArguments();
		if (bd != null) {
			lockType = bd.getInt("type", 0);
		}

		LinearLayout root = (LinearLayout) layoutInflater.inflate(R.layout.stockoptions_lock, null);
		setContentView(root);
		etCode = (EditText) root.findViewById(R.id.et_code);
		etName = (EditText) root.findViewById(R.id.et_name);
		tvAvaNum = (TextView) root.findViewById(R.id.tv_ava_num);
		etAvaCount = (EditText) root.findViewById(R.id.et_ava_count);
		tvLockLabel = (TextView) root.findViewById(R.id.tv_num);
		etCount = (EditText) root.findViewById(R.id.et_count);
		countSubtractImg = (ImageView) root.findViewById(R.id.count_subtract_img);
		countAddImg = (ImageView) root.findViewById(R.id.count_add_img);
		btnConfirm = (Button) root.findViewById(R.id.btn_confirm);
		etCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		
		etCode.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly six characters start the lookup and hide the keyboard; any other length
				// clears name, available and count so stale values cannot be confirmed against a
				// partial code.
				if (s.length() == 6) {
					stockCode = s.toString();
					requestLockMaxCount();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
				} else {
					stockCode = null;
					etName.setText("");
					etAvaCount.setText("");
					etCount.setText("");
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
		
		countSubtractImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The stepper acts only once a name has been filled in, meaning the lookup
				// succeeded; it steps by 100 and never goes negative: 250 becomes 150, then 50,
				// and 50 stays.
				if (!etName.getText().toString().equals("")) {
					if (!etCount.getText().toString().equals("")) {
						int countValue = DrawUtils.parseIntSafe(etCount.getText().toString());
						if (countValue >= 100) {
							etCount.setText(countValue - 100 + "");
						}
					}
				}
			}
		});
		
		countAddImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty count starts at 100; otherwise 100 is added, so 150 becomes 250.
				if (!etName.getText().toString().equals("")) {
					if (!etCount.getText().toString().equals("")) {
						int countValue = DrawUtils.parseIntSafe(etCount.getText().toString());
						etCount.setText(countValue + 100 + "");
					} else {
						etCount.setText("100");
					}
				}
			}
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: incomplete code, then a code whose lookup gave no name,
				// then an empty count.
				if (stockCode == null) {
					showToast("  股票代码必须为完整的6位。");
					return;
				} else if (stockCode != null && etName.getText().toString().equals("")) {
					showToast("  请输入正确的股票代码。");
					return;
				} else if (etCode.getText().toString().equals("") || etCount.getText().toString().equals("")) {
					showToast("  股票代码、数量必须填写。");
					return;
				}
				
				DialogModel dm = DialogModel.create();
				dm.add("证券标的:", stockCode);
				dm.add("证券名称:", etName.getText().toString());
				dm.add("委托数量:", etCount.getText().toString());
				String content = "";
				// Only warns and does not block: a count of 500 against 300 available adds the
				// warning line; an empty available field skips the check.
				if (!etAvaCount.getText().toString().equals("") && Functions.parseNumber(etCount.getText().toString()) > Functions.parseNumber(etAvaCount.getText().toString())) {
					content += "\t\t委托数量大于最大委托，交易可能不成功。";
				}
				content += "\t\t是否交易?";
				BaseDialog bd = new BaseDialog();
				bd.setTitle("交易确认");
				bd.setListItems(dm.getTableList());
				bd.content = content;
				bd.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
					public void onListener() {
						showToast("  委托请求提交中，请稍等……");
						// Nothing is sent when no account list exists; the first account row's two
						// values identify the account.
						if (TradeSession.accountList != null) {
							TradeResult rt = TradeSession.newRequest("12582")
									.put("1026", entrustType)
									.put("1021", TradeSession.accountList[0][0])
									.put("1019", TradeSession.accountList[0][1])
									.put("2287", stockCode)
									.put("1040", etCount.getText().toString());
							if (seatNo != null && shareholderAccount != null) {
								rt.put("1755", seatNo).put("2321", shareholderAccount);
							}
							Packet2[] packets = { new Packet2(rt.getData()) };
							submitRequest = new TradeRequest2(packets);
							registRequestListener(submitRequest);
							sendRequestWithLoading(submitRequest, true);
						}
					}
				});
				bd.setCancelButton(getString(R.string.cancel), null);
				bd.showIfAttached(getActivity());
			}
		});
		
		// The mode must be set before the first data request, because prepareRequest sends
		// entrustType.
		if (lockType == 0) {
			entrustType = "1";
			tvAvaNum.setText("可锁定数");
			tvLockLabel.setText("锁定数量");
		} else if (lockType == 1) {
			entrustType = "2";
			tvAvaNum.setText("可解锁数");
			tvLockLabel.setText("解锁数量");
		} else {
			// Any other type closes the hosting activity.
			getActivity().finish();
		}
		
		// Replaces the six-character filter set above, so up to eight characters can be typed, yet
		// the watcher still looks up only exactly six.
		etCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		requestData(false);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		TradeResponse2 bt = (TradeResponse2) response;
		Packet2 jyPacket = bt.packet;
		if (Packet2.checkConnected(jyPacket, getActivity())) {
			String etCodeVal;
			TradeResult result;
			// A successful reply with rows puts column "1037" of row 0 into the name; zero rows
			// leave the name empty, which the confirm check rejects.
			if (requestHandle == maxCountRequest) {
				result = TradeResult.parse(jyPacket.payload);
				if (result.isSuccess()) {
					if (result.getRowCount() != 0) {
						etName.setText(result.getString(0, "1037"));
						etCodeVal = etCode.getText().toString();
						// The code is re-read because the user may have edited it while the lookup
						// was in flight.
						if (etCodeVal.length() != 6) {
							return;
						}
						if (TradeSession.accountList == null) {
							return;
						}
						TradeResult request = TradeSession.newRequest("12570")
								.put("1026", lockType == 0 ? "8" : "9")
								.put("1021", TradeSession.accountList[0][0])
								.put("1019", TradeSession.accountList[0][1])
								.put("2285", "")
								.put("1041", "").put("1213", "")
								.put("2287", etCodeVal);
						if (seatNo != null && shareholderAccount != null) {
							request.put("1755", seatNo).put("2321", shareholderAccount);
						}
						Packet2[] ps = { new Packet2(request.getData()) };
						queryRequest = new TradeRequest2(ps);
						registRequestListener(queryRequest);
						sendRequestWithLoading(queryRequest, true);
					}
				}
			} else if (requestHandle == queryRequest) {
				result = TradeResult.parse(jyPacket.payload);
				if (result.isSuccess()) {
					// A successful query with no rows is shown as an available count of 0.
					if (result.getRowCount() == 0) {
						etAvaCount.setText("0");
					} else {
						etAvaCount.setText(result.getString(0, "1462"));
					}
				} else {
					// On failure the server message from field "21009" is shown.
					showDialogMessage(result.getValue("21009"));
				}
			} else if (requestHandle == submitRequest) {
				result = TradeResult.parse(jyPacket.payload);
				// The form is cleared whatever the outcome; clearing the code also fires the
				// watcher, which resets stockCode to null.
				etCode.setText("");
				etName.setText("");
				etAvaCount.setText("");
				etCount.setText("");
				if (result.isSuccess()) {
					// On success the order number from field "1042" is shown and the table is
					// reloaded.
					showToast("  委托请求提交成功，委托号为：" + result.getString(0, "1042"));
					refreshTable();
				} else {
					showDialogMessage(result.getValue("21009"));
				}
			}
		}
	}

	@Override
	public final int mapTableType(int category) {
		// Returns the same table type for every category.
		return 12586;
	}
	
	/**
	 * 组装请求的报文
	 */
	@Override
	public final TradeResult prepareRequest(TradeResult r) {
		r.put("1021", TradeSession.accountList[0][0])
				.put("1019", TradeSession.accountList[0][1])
				.put("2287", "").put("1026", entrustType);
		// 设置席位
		if ("1".equals(StockOptionTableConfig.titleU) && StockOptionTableConfig.optionRows != null) {
			String accountType = TradeSession.accountList[0][0];
			int userPos = -1;
			int firstPos = -1;
			for (int i = 0, size = StockOptionTableConfig.optionRows.size(); i < size; i++) {
				StockOptionTableConfig.StockOptionRow row = StockOptionTableConfig.optionRows.get(i);
				if (accountType.equals(row.lastPrice)) {
					// 优先取该账户类型下标志为"1"的席位，否则取第一个
					if (row.volume != null && row.volume.equals("1")) {
						userPos = i;
						break;
					} else {
						if (firstPos == -1) {
							firstPos = i;
						}
					}
				}
			}
			if (userPos == -1) {
				if (firstPos != -1) {
					userPos = firstPos;
				} else {
					userPos = 0;
				}
			}
			// The seat comes from the chosen row's changeRate.
			seatNo = StockOptionTableConfig.optionRows.get(userPos).changeRate;
			// The shareholder account comes from the same row that supplied the seat.
			shareholderAccount = StockOptionTableConfig.optionRows.get(userPos).contractName;
			r.put("1755", seatNo);
			r.put("2321", shareholderAccount);
		}
		return r;
	}
	
    @Override
    public final void onInitBottom() {
        // Flags the base fragment to run in options mode.
        isOptionsMode = true;
    }
    
    @Override
    public final void fetchData() {
    	requestData(false);
    }
    
    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int column, String[] values, String[] ids) {
    	// Clicking a row copies its stock code into the field with the caret at the end; a
    	// six-character code then starts the lookup through the watcher.
    	if (column >= 0 && column < tableLayout.getDataModel().size()) {
    		String codeVal = row.stockCode;
    		if (!TextUtils.isEmpty(codeVal)) {
	    		etCode.setText(codeVal);
	    		etCode.setSelection(codeVal.length());
    		}
    	}
    }
    
}

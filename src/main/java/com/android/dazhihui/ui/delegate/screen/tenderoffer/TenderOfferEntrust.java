/*
 * Drives a tender offer form for declaring or releasing shares. Typing a six-character stock code
 * sends query 12338. Its reply sets the market code, picks the matching shareholder account, and
 * fills the name and receiver field. For declarations it then chains query 11146 for the available
 * count. The quick buttons derive the quantity from that count or step it by 100. The confirm
 * button checks the inputs, shows a summary dialog and sends 12336 only after confirmation. All
 * three replies arrive in one handler that tells them apart by request handle, while marketCode
 * and selectedCode carry the state between steps.
 */
package com.android.dazhihui.ui.delegate.screen.tenderoffer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Tender offer entrust tab:
 * <ul>
 *   <li>Stock code query fills market, account and stock name</li>
 *   <li>Receiver (user_code) with label switching based on market kind</li>
 *   <li>Purchase code for kind two markets</li>
 *   <li>Quick buttons: 全部 / 1/2 / 1/3 – halves and thirds rounded down to multiples of 100</li>
 *   <li>+/− 100 buttons</li>
 *   <li>Confirm button with detail dialog</li>
 * </ul>
 */
public class TenderOfferEntrust extends DelegateBaseFragment implements View.OnClickListener {
	private DropDownEditTextView accountSpinner;
	private EditText codeEdit;
	private EditText userCodeEdit;
	private EditText numberEdit;
	private EditText purchaseCodeEdit;

	private TextView nameText;
	private TextView numberLabel;
	private TextView availableCountText;
	private TextView userCodeLabel;
	private View rootView;
	/**
	 * 4097 means declare and any other value means release. It picks the labels, the dialog title
	 * and the 1026 value, and decides whether the available count is queried.
	 */
	private int entrustType = 4097;
	/**
	 * Each row holds the market code at [0], the account at [1] and a hold flag at [2]. Spinner
	 * entries are built in row order, so a spinner index is also a row index here.
	 */
	String[][] optionsArray = TradeSession.accountList;
	/**
	 * Account sent as 1019 in both 11146 and 12336. It is set by a spinner change or by the stock
	 * query reply.
	 */
	String selectedCode = "";
	/**
	 * Market code sent as 1021. It stays empty until a spinner change or a query reply, and the
	 * confirm check's prompt for the receiver field depends on it.
	 */
	String marketCode = "";

	// Quick buttons
	private Button minusButton;
	private Button plusButton;
	private Button allButton;
	private Button halfButton;
	private Button thirdButton;
	private Button confirmButton;

	// Purchase code
	private LinearLayout purchaseCodeLayout;
	private View purchaseCodeDivider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.trade_tender_offer_entrust, container, false);

		Bundle arguments = getArguments();
		if (arguments != null) {
			// Falls back to declare when the argument is absent.
			entrustType = arguments.getInt("type", 4097);
		}

		accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
		codeEdit = (EditText) rootView.findViewById(R.id.et_code);
		userCodeEdit = (EditText) rootView.findViewById(R.id.et_user_code);
		numberEdit = (EditText) rootView.findViewById(R.id.et_number);
		numberEdit.setFocusable(true);
		numberEdit.setFocusableInTouchMode(true);
		purchaseCodeEdit = (EditText) rootView.findViewById(R.id.et_purchase_code);

		nameText = (TextView) rootView.findViewById(R.id.tv_name);
		availableCountText = (TextView) rootView.findViewById(R.id.tv_ava_count);
		numberLabel = (TextView) rootView.findViewById(R.id.tv_number);
		userCodeLabel = (TextView) rootView.findViewById(R.id.tv_user_code);

		minusButton = (Button) rootView.findViewById(R.id.btn_minus);
		plusButton = (Button) rootView.findViewById(R.id.btn_plus);
		allButton = (Button) rootView.findViewById(R.id.btn_all);
		halfButton = (Button) rootView.findViewById(R.id.btn_half);
		thirdButton = (Button) rootView.findViewById(R.id.btn_third);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);

		purchaseCodeLayout = (LinearLayout) rootView.findViewById(R.id.ll_purchase_code);
		purchaseCodeDivider = rootView.findViewById(R.id.v_purchase_code);

		if (entrustType == 4098) {
			// Release entrustment: hide bottom bar, change number label
			rootView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			numberLabel.setText("解除数量");
		}

		// Starts with "--" as the available count, which the quick buttons treat as unknown and
		// turn into 0.
		clearFields();

		// Type 3 limits accounts to markets "2" and "4" and starts in the layout for "2". Type 2
		// limits them to "3" and "5". Any other type keeps the full session list and the layout as
		// inflated.
		if (AppConfig.getTenderOfferType().intValue() == 3) {
			applyMarketLayout("2");
			optionsArray = TradeSession.buildOptions(new String[] { "2", "4" });
		} else if (AppConfig.getTenderOfferType().intValue() == 2) {
			applyMarketLayout("3");
			optionsArray = TradeSession.buildOptions(new String[] { "3", "5" });
		}

		accountSpinner.setEditable(false);
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
			@Override
			public final void onItemChange(String text, int index) {
				// Reads optionsArray by the spinner index, which holds only because the data list
				// below is built in the same row order.
				String marketCodeTmp = optionsArray[index][0];
				marketCode = marketCodeTmp;
				selectedCode = optionsArray[index][1];
				applyMarketLayout(marketCodeTmp);
			}
		});

		ArrayList<String> data = new ArrayList<String>();
		if (optionsArray != null) {
			int i = 0;
			while (i < optionsArray.length) {
				// Each entry reads "market name + space + account". handleResponse later finds an
				// entry by checking that it contains both parts.
				data.add(TradeSession.getMarketName(optionsArray[i][0]) + " " + optionsArray[i][1]);
				i++;
			}
		}
		accountSpinner.setDataList(data, 0, true);

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
				// Only exactly six characters sends the query. Any other length clears the
				// dependent fields but keeps the code. clearCode also ends up here, because its
				// setText("") fires this watcher with length 0.
				if (sequence.length() == 6) {
					String code = sequence.toString();
					if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(code)) {
						TradeResult result = TradeSession.newRequest("12338")
								.put("1036", code);
						Packet2[] packets = { new Packet2(result.toBytes()) };
						// The handle is kept in a field so handleResponse can recognise this
						// reply.
						stockInfoRequest = new TradeRequest2(packets);
						stockInfoRequest.tradeResult = result;
						registRequestListener(stockInfoRequest);
						sendRequestWithLoading(stockInfoRequest, true);
					}

				} else {
					clearFields();
				}
			}

			@Override
			public final void afterTextChanged(Editable s) {
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});

		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		halfButton.setOnClickListener(this);
		thirdButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		return rootView;
	}

	/**
	 * Through the code watcher, emptying the code also runs clearFields.
	 */
	private void clearCode() {
		codeEdit.setText("");
	}

	/**
	 * Resets everything that depends on the current stock, but leaves the code field and account
	 * selection untouched.
	 */
	final void clearFields() {
		userCodeEdit.setText("");
		numberEdit.setText("");
		availableCountText.setText("--");
		nameText.setText("");
		purchaseCodeEdit.setText("");
	}

	/**
	 * Apply market-specific UI layout:
	 * kind two (SSE): purchase code shown, user code field takes the tender offer price
	 * kind one (SZE): purchase code hidden, user code field takes the acquirer code
	 */
	private void applyMarketLayout(String market) {
		// A market that is neither kind leaves the layout unchanged.
		if (OfferTypeChecks.isKindTwo(market)) {
			// Kind two: show purchase code (hidden when flag is 8661)
			if (AppConfig.getFlag() == 8661) {
				purchaseCodeDivider.setVisibility(View.GONE);
				purchaseCodeLayout.setVisibility(View.GONE);
			} else {
				purchaseCodeDivider.setVisibility(View.VISIBLE);
				purchaseCodeLayout.setVisibility(View.VISIBLE);
			}
			// User code field takes "要约申购价格"
			userCodeLabel.setText("要约申购价格");
			userCodeEdit.setHint("请输入要约申购价格");
			userCodeEdit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
			if (entrustType == 4097) {
				numberEdit.setHint("请输入预售数量");
			} else {
				numberEdit.setHint("请输入解除数量");
			}
		} else if (OfferTypeChecks.isKindOne(market)) {
			// Kind one: hide purchase code, show "收购人代码"
			purchaseCodeDivider.setVisibility(View.GONE);
			purchaseCodeLayout.setVisibility(View.GONE);
			userCodeLabel.setText("收购人代码");
			userCodeEdit.setHint("请输入收购人代码");
			userCodeEdit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
			if (entrustType == 4097) {
				numberEdit.setHint("请输入预售数量");
			} else {
				numberEdit.setHint("请输入解除数量");
			}
		}
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// The super handler runs first, even for a null response.
		if (response == null) {
			return;
		}
		Packet2 resPacket = ((TradeResponse2) response).packet;

		// The payload is parsed before the connection check, but it is only used when connected.
		boolean connected = Packet2.checkConnected(resPacket, getActivity());
		TradeResult result = TradeResult.fromBytes(resPacket.payload);
		if (connected) {
			// Replies are matched by identity against the stored handles. A reply to a request
			// that a newer one has since replaced in the field matches none of them.
			if (requestHandle == stockInfoRequest) {
				if (result.isSuccess()) {
					if (result.getRowCount() > 0) {
						// Market code comes from column 1021 of the first row.
						marketCode = Functions.nonNull(result.getValue(0, "1021"));
						// Type 3 rejects kind-two codes and type 2 rejects kind-one codes.
						// clearCode then empties the code and, through the watcher, the other
						// fields. The return also skips the count query.
						if (AppConfig.getTenderOfferType().intValue() == 3
								&& OfferTypeChecks.isKindTwo(marketCode)) {
							showToast("暂不支持上海交易所的证券");
							clearCode();
							return;
						}

						if (AppConfig.getTenderOfferType().intValue() == 2
								&& OfferTypeChecks.isKindOne(marketCode)) {
							showToast("暂不支持深圳交易所的证券");
							clearCode();
							return;
						}

						int index;
						// Scans rows from last to first. Every row for this market overwrites
						// selectedCode, but a row flagged "1" wins and stops the scan. For rows
						// (m,A,0),(m,B,1),(m,C,0): C is taken, then B, then the scan breaks,
						// giving B. With no flag, A, the first match, remains.
						if ((optionsArray != null) && (optionsArray.length > 0)) {
							index = optionsArray.length - 1;
							while (true) {
								if (index < 0) {
									break;
								}

								if (optionsArray[index][0].equals(marketCode)) {
									String hold_flag = optionsArray[index][2];
									if ((hold_flag != null) && hold_flag.equals("1")) {
										selectedCode = optionsArray[index][1];
										break;
									}
									selectedCode = optionsArray[index][1];
								}
								index -= 1;
							}
						}

						// Re-selects the first spinner entry containing both the account and the
						// market name. If none matches, the selection is left as it was.
						ArrayList<String> data = accountSpinner.getDataList();
						for (int r = 0; r < data.size(); r++) {
							if (data.get(r).contains(selectedCode) && data.get(r).contains(TradeSession.getMarketName(marketCode))) {
								accountSpinner.setDataList(accountSpinner.getDataList(), r, true);
								break;
							}
						}

						nameText.setText(Functions.nonNull(result.getValue(0, "1037")));
						// Prefill user code from query response (1821 for kind one with flag 8661, 1823 for kind two)
						if (AppConfig.getFlag() == 8661 && OfferTypeChecks.isKindOne(marketCode)) {
							userCodeEdit.setText(Functions.nonNull(result.getValue(0, "1821")));
						} else if (OfferTypeChecks.isKindTwo(marketCode)) {
							userCodeEdit.setText(Functions.nonNull(result.getValue(0, "1823")));
						}
					}

					// Query available count after stock info returns (so selectedCode is filled)
					if (entrustType == 4097) {
						String holdAcc = selectedCode;
						String stkCode = codeEdit.getText().toString();
						if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(stkCode) && !TextUtils.isEmpty(holdAcc)) {
							TradeResult infoResult = TradeSession.newRequest("11146")
									.put("1019", holdAcc)
									.put("1036", stkCode)
									.put("1206", "0")
									.put("1277", "1");
							Packet2[] infoPackets = { new Packet2(infoResult.toBytes()) };
							availableCountRequest = new TradeRequest2(infoPackets);
							availableCountRequest.tradeResult = infoResult;
							registRequestListener(availableCountRequest);
							sendRequestWithLoading(availableCountRequest, true);
						}
					}
				} else {
					// Error text comes from field 21009, as in every failure branch here.
					showToast(result.getValue("21009"));
				}
				return;
			} else if (requestHandle == availableCountRequest) {
				if (result.isSuccess()) {
					if (result.getRowCount() > 0) {
						// Drops any fraction, so "1500.00" becomes "1500". An empty value shows
						// "--", which the quick buttons read as unknown.
						String value = Functions.nonNull(result.getValue(0, "1060"));
						if (TextUtils.isEmpty(value)) {
							value = "--";
						} else if (value.contains(".")) {
							value = value.substring(0, value.indexOf("."));
						}
						availableCountText.setText(value);
					}
				} else {
					showToast(result.getValue("21009"));
				}
				return;
			} else if (requestHandle == entrustRequest) {
				if (result.isSuccess()) {
					// The contract number is read from field 1042 of the first row.
					showMessage("委托请求提交成功。合同号为：" + result.getValue(0, "1042"));
				} else {
					showMessage(result.getValue("21009"));
				}
			}
		}
	}

	@Override
	public void netException(RequestHandle requestHandle, Exception exception) {
		super.netException(requestHandle, exception);
		showToast("网络请求异常，请稍候再试。");
	}

	@Override
	public void handleTimeout(RequestHandle requestHandle) {
		super.handleTimeout(requestHandle);
		showToast("网络请求超时，请稍候再试。");
	}

	private TradeRequest2 entrustRequest = null;
	private TradeRequest2 availableCountRequest = null;
	/**
	 * Step 1: query stock info (12338) to get market code, stock name.
	 * After that, availableCountRequest queries available count (11146).
	 * Step 2: entrust (12336) after the confirm dialog.
	 */
	TradeRequest2 stockInfoRequest = null;

	@Override
	public void onClick(View v) {
		// An empty field does nothing. The result is floored at zero, so 50 becomes 0, not -50.
		if (v.getId() == R.id.btn_minus) {
			String countStr = numberEdit.getText().toString();
			if (TextUtils.isEmpty(countStr)) {
				return;
			}
			long count = Long.parseLong(countStr) - 100L;
			if (count < 0L) {
				count = 0L;
			}
			numberEdit.setText(String.valueOf(count));
			// Keeps focus on the quantity and puts the cursor after the new digits.
			numberEdit.requestFocus();
			numberEdit.setSelection(String.valueOf(count).length());
		} else if (v.getId() == R.id.btn_plus) {
			String countStr = numberEdit.getText().toString();
			if (TextUtils.isEmpty(countStr)) {
				// An empty field counts as 0, so the first press gives 100.
				countStr = "0";
			}
			long count = Long.parseLong(countStr) + 100L;
			numberEdit.setText(String.valueOf(count));
			numberEdit.requestFocus();
			numberEdit.setSelection(String.valueOf(count).length());
		} else if (v.getId() == R.id.btn_all) {
			// Copies the displayed available count as it stands, without rounding to 100.
			String countStr = availableCountText.getText().toString();
			numberEdit.requestFocus();
			// An unknown count fills "0" rather than leaving the field empty.
			if (countStr.isEmpty() || "--".equals(countStr)) {
				numberEdit.setText("0");
				numberEdit.setSelection(1);
				return;
			}
			numberEdit.setText(countStr);
			numberEdit.setSelection(countStr.length());
		} else if (v.getId() == R.id.btn_half) {
			String countStr = availableCountText.getText().toString();
			numberEdit.requestFocus();
			if (countStr.isEmpty() || "--".equals(countStr)) {
				numberEdit.setText("0");
				numberEdit.setSelection(1);
				return;
			}
			// Halves, then rounds down to a multiple of 100. For example 1250 / 2 = 625, which
			// becomes 600.
			long half = Long.parseLong(countStr) / 2L;
			half = half / 100L * 100L;
			numberEdit.setText(String.valueOf(half));
			numberEdit.setSelection(String.valueOf(half).length());
		} else if (v.getId() == R.id.btn_third) {
			String countStr = availableCountText.getText().toString();
			numberEdit.requestFocus();
			if (countStr.isEmpty() || "--".equals(countStr)) {
				numberEdit.setText("0");
				numberEdit.setSelection(1);
				return;
			}
			// Thirds, then rounds down to a multiple of 100. For example 1250 / 3 = 416, which
			// becomes 400.
			long third = Long.parseLong(countStr) / 3L;
			third = third / 100L * 100L;
			numberEdit.setText(String.valueOf(third));
			numberEdit.setSelection(String.valueOf(third).length());
		} else if (v.getId() == R.id.btn_confirm) {
			String code = codeEdit.getText().toString();
			if (TextUtils.isEmpty(code)) {
				showToast("请输入证券代码。");
				return;
			}

			String userCode = userCodeEdit.getText().toString();
			// Returns even when marketCode is neither kind; in that case no prompt is shown at
			// all.
			if (TextUtils.isEmpty(userCode)) {
				if (OfferTypeChecks.isKindTwo(marketCode)) {
					showToast("请输入要约申购价格。");
				} else if (OfferTypeChecks.isKindOne(marketCode)) {
					showToast("请输入收购人代码。");
				}
				return;
			}

			String count = numberEdit.getText().toString();
			if (TextUtils.isEmpty(count)) {
				if (entrustType == 4097) {
					showToast("请输入预售数量");
				} else {
					showToast("请输入解除数量");
				}
				return;
			}

			String purchaseCode = purchaseCodeEdit.getText().toString();
			// A purchase code is required only while its row is visible, which means a kind-two
			// market without flag 8661.
			if ((purchaseCodeLayout.getVisibility() == View.VISIBLE) && TextUtils.isEmpty(purchaseCode)) {
				showToast("请输入申购编码。");
				return;
			}

			// The summary uses the labels currently shown, so the rows match the layout chosen for
			// the market.
			DialogModel model = DialogModel.create();
			model.add("股东账号:", accountSpinner.getCurrentItem());
			model.add("证券代码:", code);
			model.add(userCodeLabel.getText().toString() + ":", userCode);
			if (purchaseCodeLayout.getVisibility() == View.VISIBLE) {
				model.add("申购编码:", purchaseCode);
			}
			model.add(numberLabel.getText().toString() + ":", count);

			BaseDialog dialog = new BaseDialog();
			// The title reads 申报 for declare and 解除 for any other type.
			dialog.setTitle("确认" + (entrustType == 4097 ? "申报" : "解除"));
			dialog.setListItems(model.getTableList());
			dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
				@Override
				public final void onListener() {
					// Reads the fields again at confirmation time. When not logged in, nothing is
					// sent and no message is shown.
					if (TradeSession.isLoggedIn()) {
						TradeResult result = TradeSession.newRequest("12336")
								.put("1021", marketCode)
								.put("1019", selectedCode)
								.put("1036", codeEdit.getText().toString())
								.put("1040", numberEdit.getText().toString())
								.put("1821", userCodeEdit.getText().toString());

						// 1026: 0 = 申报, 1 = 解除
						if (entrustType == 4097) {
							result.put("1026", "0");
						} else {
							result.put("1026", "1");
						}

						if (purchaseCodeLayout.getVisibility() == View.VISIBLE) {
							result.put("1036", purchaseCodeEdit.getText().toString());
						}

						Packet2[] packets = { new Packet2(result.toBytes()) };
						entrustRequest = new TradeRequest2(packets);
						entrustRequest.tradeResult = result;
						registRequestListener(entrustRequest);
						sendRequestWithLoading(entrustRequest, true);
						// Clearing the code after sending also clears the other inputs through the
						// watcher. The account and marketCode are kept.
						clearCode();
					}
				}
			});
			dialog.setCancelButton(getResources().getString(R.string.cancel), null);
			dialog.showIfAttached(getActivity());
		}
	}
}

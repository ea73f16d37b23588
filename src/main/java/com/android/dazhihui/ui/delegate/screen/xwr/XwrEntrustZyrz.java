/*
 * Runs a pledge financing entrust form: the user picks an account, types a six-digit stock code,
 * enters an amount and a quantity, and submits. A complete code sends a code check (11102). Its
 * response picks the account and sends a contract query (12750, 1026=3), whose response sends a
 * funds query (12732). fetchData separately loads product details (12730) into a six-row info
 * table and keeps contractId and repayDate. Amount edits are debounced by CountdownThread, and
 * QueryPollThread then fetches the minimum quantity. Every response comes back through
 * handleResponse, which tells them apart by comparing the handle with the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

/**
 * Pledge financing entrust screen.
 */
public class XwrEntrustZyrz extends TradeTableBaseFragment {
	/** Action to run on resume: 1 submits again, 2 clears the code input. */
	public static int resumeAction = 0;
	/**
	 * Filled from field 2444 of the funds query response.
	 */
	private EditText maxAmountEdit;
	/**
	 * Filled from field 1730 of the contract query response.
	 */
	private EditText borrowableEdit;
	/**
	 * Each edit arms or disarms the countdown; the text is sent as field 1730 in the poll query
	 * and the submit.
	 */
	EditText amountEdit;
	/**
	 * Set to the minimum pledge quantity from the poll response; the button checks it against
	 * minPledgeQuantity and the submit sends it as 2431.
	 */
	EditText quantityEdit;
	private TextView nameView;
	private Button operateButton;
	private Button rzxxButton;
	private Button gfxxButton;

	private ScrollView rzxxScroll;
	private TableLayout rzxxTable;
	/**
	 * Six row labels; handleResponse fills rightValues by index 0 to 5 and onSuccess reads index
	 * 4, so the order must stay in step with those uses.
	 */
	private String[] fundLabels = { "\u878d\u8d44\u65b9\u5f0f", "\u4ea7\u54c1\u5929\u6570", "\u878d\u8d44\u5229\u7387",
			"\u521d\u59cb\u4ea4\u6613\u65e5", "\u8d2d\u56de\u4ea4\u6613\u65e5", "\u6388\u4fe1\u7cfb\u6570" };
	TextView leftLabels[];
	TextView rightValues[];

	Spinner fundSpinner;
	EditText codeEdit;
	/**
	 * Taken from the "code" argument and sent as 1878; while it is null fetchData sends no detail
	 * query.
	 */
	String fundCode;
	/**
	 * Set only when the code input reaches six characters and not cleared when it gets shorter, so
	 * the button also checks the input length.
	 */
	String stockCode;
	/**
	 * Field 2427 of the detail response; it is sent in the contract and funds queries and used as
	 * the control flag when onResume resubmits.
	 */
	private String contractId;
	private String holdingDays;
	private String interestRate;
	private String repayDate;
	private String contractStatus;
	/**
	 * Comes from field 1040 of the poll response; it stays 0 until one arrives, so until then any
	 * quantity passes the button's check.
	 */
	private int minPledgeQuantity = 0;
	private String marginRatio;
	/**
	 * Set in onDestroy to end the countdown loop.
	 */
	private boolean destroyed = false;

	@Override
	public final void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
			fundCode = bundle.getString("code");
		}
	}

	@Override
	public final void initTableView() {
		View contentView = layoutInflater.inflate(R.layout.trade_xwr_zyrz, null);
		View rzxxRoot = layoutInflater.inflate(R.layout.rzxx_table, null);

		fundSpinner = (Spinner) contentView.findViewById(R.id.sp_coount);
		codeEdit = (EditText) contentView.findViewById(R.id.et_code);
		nameView = (TextView) contentView.findViewById(R.id.tv_name);
		maxAmountEdit = (EditText) contentView.findViewById(R.id.et_zsj);
		borrowableEdit = (EditText) contentView.findViewById(R.id.et_krje);
		amountEdit = (EditText) contentView.findViewById(R.id.et_rzje);
		quantityEdit = (EditText) contentView.findViewById(R.id.et_zysl);
		operateButton = (Button) contentView.findViewById(R.id.btn_oprate);

		rzxxButton = (Button) contentView.findViewById(R.id.btn_rzxx);
		gfxxButton = (Button) contentView.findViewById(R.id.btn_gfxx);

		rzxxTable = (TableLayout) rzxxRoot.findViewById(R.id.tl_rzxx);
		rzxxScroll = (ScrollView) rzxxRoot.findViewById(R.id.sv);

		codeEdit.setText("");
		arrangeDualColumns();

		// Account choices shown as "<account name> <account number>"
		String[] showArray = new String[TradeSession.accountList.length];
		// Spinner positions match accountList rows one to one; the queries and the submit rely on
		// this and read accountList at the selected position.
		for (int i = 0; i < showArray.length; i++) {
			showArray[i] = TradeSession.getMarketName(TradeSession.accountList[i][0]) + " "
					+ TradeSession.accountList[i][1];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
				showArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fundSpinner.setAdapter(adapter);
		rzxxButton.setBackgroundResource(R.drawable.button_middle_pressed);
		gfxxButton.setBackgroundResource(R.drawable.button_middle_normal);
		rzxxScroll.setVisibility(View.VISIBLE);
		rzxxTable.setVisibility(View.VISIBLE);
		// The info rows are built before the threads start, so detail responses always find
		// rightValues filled.
		replaceWithBusinessName();
		// Runs until onDestroy clears its running flag.
		pollThread = new QueryPollThread();
		pollThread.running = true;
		pollThread.start();
		
		ButtonClickListener listener = new ButtonClickListener();
		operateButton.setOnClickListener(listener);
		rzxxButton.setOnClickListener(listener);
		gfxxButton.setOnClickListener(listener);
		// The length cap lets onTextChanged treat length 6 as a finished code.
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A complete code starts the query chain, hides the keyboard and clears amount and
				// quantity; any other length clears every dependent field.
				if (s.length() == 6) {
					stockCode = s.toString();
					if (stockCode != null && stockCode.length() == 6) {

						TradeResult result = TradeSession.newRequest("11102").put("1003", "0").put("1036", stockCode);
						Packet2[] array = { new Packet2(result.toBytes()) };
						codeCheckRequest = new TradeRequest2(array);
						registRequestListener(codeCheckRequest);
						sendRequestWithLoading(codeCheckRequest, false);
					}
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
					// Clearing the amount fires its watcher with empty text, which disarms the
					// countdown.
					amountEdit.setText("");
					quantityEdit.setText("");
				} else {
					arrangeDualColumns();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Every edit of the amount restarts the countdown before the quantity query
		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Locks the same monitor CountdownThread uses. Either branch resets the counter,
				// so the amount is only ready after a quiet spell: an edit resets the counter to
				// 0, four 500 ms increments bring it to 4, and the next check sets ready, about
				// two seconds after the last keystroke.
				synchronized (countdownThread) {
					if (amountEdit.getText().toString().length() == 0) {
						countdownThread.counter = 0;
						countdownThread.dirty = false;
					} else {
						countdownThread.counter = 0;
						countdownThread.dirty = true;
					}
				}
			}
		});
		// Created here, once, and it runs until destroyed is set.
		countdownThread = new CountdownThread();
		if (!countdownThread.dirty) {
			countdownThread.start();
		}

		setContentView(contentView);
		// The form becomes the content and the info table the custom table view, shown at first to
		// match the pressed info button.
		setCustomTableView(rzxxRoot);
		customTableLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the name, amount and quantity inputs.
	 */
	final void arrangeDualColumns() {
		nameView.setText("");
		// Besides the name, amount and quantity, this also clears the borrowable and maximum
		// amounts; clearing amountEdit also disarms the countdown through its watcher.
		borrowableEdit.setText("");
		amountEdit.setText("");
		quantityEdit.setText("");
		maxAmountEdit.setText("");
	}

	// Builds the label/value rows of the financing info table
	private void replaceWithBusinessName() {
		int count = fundLabels.length;
		rightValues = new TextView[count];
		leftLabels = new TextView[count];
		// Each row gets a right-aligned label view and a left-aligned value view with matching
		// text style and padding.
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(getActivity());
			tv.setTextColor(getActivity().getResources().getColor(R.color.black));
			tv.setTextSize(18.0F);
			tv.setGravity(Gravity.RIGHT);
			tv.setPadding(10, 5, 10, 5);
			leftLabels[i] = tv;
			tv = new TextView(getActivity());
			tv.setTextColor(getActivity().getResources().getColor(R.color.black));
			tv.setTextSize(18.0F);
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(10, 5, 10, 5);
			rightValues[i] = tv;
		}

		TableRow[] fundRows = new TableRow[count];
		TableRow row;
		TextView labelView;
		TextView valueView;
		for (int i = 0; i < count; i++) {
			row = new TableRow(getActivity());
			row.setGravity(Gravity.LEFT);
			fundRows[i] = row;
			labelView = leftLabels[i];
			valueView = rightValues[i];

			if (labelView != null) {
				fundRows[i].addView(labelView);
				labelView.setText(fundLabels[i] + ":");
			}
			if (valueView != null) {
				fundRows[i].addView(valueView);
				// Values show "--" until a detail response fills them.
				valueView.setText("--");
			}
		}
		for (int i = 0; i < count; i++) {
			rzxxTable.addView(fundRows[i]);
		}
	}

	/**
	 * handleResponse matches responses by identity against these fields, and each new send
	 * overwrites its field, so only a reply to the latest request of each kind is handled.
	 */
	private TradeRequest2 detailRequest;
	private TradeRequest2 submitRequest;
	TradeRequest2 codeCheckRequest;
	private TradeRequest2 fundsRequest;
	private TradeRequest2 contractRequest;

	// Submits the pledge financing entrust with the given control flag
	private void onSuccess(String vcControlFlag) {
		// The account at the spinner position is sent as 1021 and 1019, repayDate as 2432, and the
		// text of info row 4 as 2434. The button passes the control flag "4"; onResume passes
		// contractId.
		TradeResult result = TradeSession.newRequest("12748")
				.put("1021", TradeSession.accountList[fundSpinner.getSelectedItemPosition()][0])
				.put("1019", TradeSession.accountList[fundSpinner.getSelectedItemPosition()][1]).put("1036", stockCode)
				.put("1878", fundCode)
				.put("1730", amountEdit.getText().toString())
				.put("2431", quantityEdit.getText().toString())
				.put("2432", repayDate)
				.put("2434", rightValues[4].getText().toString())
				.put("2435", "")
				.put("2436", vcControlFlag)
				.put("1552", 0).put("2315", "0");

		Packet2[] array = { new Packet2(result.toBytes()) };
		submitRequest = new TradeRequest2(array);
		registRequestListener(submitRequest);
		sendRequestWithLoading(submitRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		Packet2 packet2 = ((TradeResponse2) response).packet;
		// Stops early when the packet shows the connection is down.
		if (!Packet2.checkConnected(packet2, getActivity())) {
			return;
		}
		if (requestHandle == codeCheckRequest) {
			TradeResult result = TradeResult.parseResult(packet2.payload);
			if (!result.isSuccess()) {
				return;
			}

			// Field 1037 becomes the displayed name, or an empty string when absent.
			String accout652 = ((result.getValue(0, "1037")) == null) ? "" : result.getValue(0, "1037");
			nameView.setText(accout652);

			String account76 = result.getValue(0, "1021");
			// Scans from the last row to the first and selects every row whose first entry matches
			// field 1021, stopping at the first match whose reserve entry is "1". Example: if rows
			// 0 and 2 match and only row 0 has "1", row 2 is selected, then row 0 is selected and
			// the loop stops.
			for (int index = TradeSession.accountList.length - 1; index >= 0; index--) {
				if (TradeSession.accountList[index][0].equals(account76)) {
					String vcReserve = TradeSession.accountList[index][2];
					if (vcReserve != null && vcReserve.equals("1")) {
						fundSpinner.setSelection(index);
						break;
					} else {
						fundSpinner.setSelection(index);
					}
				}
			}
			if (stockCode != null || stockCode.length() == 6) {
				// Contract query with 1026=3, sent with contractId as last set by a detail
				// response.
				TradeResult result23 = TradeSession.newRequest("12750").put("1026", 3)
						.put("1021", TradeSession.accountList[fundSpinner.getSelectedItemPosition()][0])
						.put("1036", stockCode)
						.put("1878", fundCode)
						.put("1730", "")
						.put("1887", "")
						.put("2427", contractId)
						.put("1800", "")
						.put("1552", 0).put("2315", "0");
				Packet2[] array23 = { new Packet2(result23.toBytes()) };
				contractRequest = new TradeRequest2(array23);
				registRequestListener(contractRequest);
				sendRequestWithLoading(contractRequest, false);
			}
		} else if (requestHandle == contractRequest) {
			TradeResult result = TradeResult.parseResult(packet2.payload);
			if (!result.isSuccess()) {
				return;
			}
			// Field 1730 becomes the borrowable amount, and the funds query follows.
			String altrate = result.getValue(0, "1730");
			if (altrate != null) {
				
				borrowableEdit.setText(altrate);
			}
			if (stockCode != null || stockCode.length() == 6 || contractId == null) {
				TradeResult result16 = TradeSession.newRequest("12732")
						.put("1021", TradeSession.accountList[fundSpinner.getSelectedItemPosition()][0])
						.put("1036", stockCode).put("2427", contractId)
						.put("2428", "").put("1552", 0).put("2315", "0");

				Packet2[] array16 = { new Packet2(result16.toBytes()) };
				fundsRequest = new TradeRequest2(array16);
				registRequestListener(fundsRequest);
				sendRequestWithLoading(fundsRequest, false);
			}
		} else if (requestHandle == pollRequest) {
			TradeResult result = TradeResult.parseResult(packet2.payload);
			if (!result.isSuccess()) {
				return;
			}
			// Field 1040 is formatted and parsed to an int, which also becomes the quantity input
			// text.
			minPledgeQuantity = NumberUtils.toInt(Functions.formatNumber(result.getValue(0, "1040")));
			quantityEdit.setText("" + minPledgeQuantity);
		} else if (requestHandle == fundsRequest) {
			TradeResult result = TradeResult.parseResult(packet2.payload);
			if (!result.isSuccess()) {
				return;
			}
			String availableAmount = result.getValue(0, "2444") == null ? "" : result.getValue(0, "2444");
			maxAmountEdit.setText(availableAmount);
		} else if (requestHandle == detailRequest) {
			TradeResult result = TradeResult.parseResult(packet2.payload);
			if (!result.isSuccess()) {
				// On failure the message in field 21009 is shown and every value row goes back to
				// "--".
				showMessage(result.getMessage("21009"));
				for (TextView tv : rightValues)
					tv.setText("--");
				return;
			}
			if (result.getRowCount() > 0) {
				// Only the first row is read; absent fields become empty strings.
				contractId = ((result.getValue(0, "2427")) == null) ? "" : result.getValue(0, "2427");
				contractStatus = ((result.getValue(0, "1879")) == null) ? "" : result.getValue(0, "1879");
				interestRate = ((result.getValue(0, "1880")) == null) ? "" : result.getValue(0, "1880");
				// The margin ratio gets a "%" suffix for display.
				marginRatio = (result.getValue(0, "1683") == null) ? "" : (result.getValue(0, "1683") + "%");
				holdingDays = (result.getValue(0, "1684") == null) ? "" : result.getValue(0, "1684");
				repayDate = (result.getValue(0, "2432") == null) ? "" : result.getValue(0, "2432");
				String mortgageMode = (result.getValue(0, "2440") == null) ? "" : result.getValue(0, "2440");

				rightValues[0].setText(XwrAuthHelper.getCreditTypeName(contractId));
				rightValues[1].setText(interestRate);
				rightValues[2].setText(marginRatio);
				rightValues[3].setText(repayDate);
				// Row 4 is worked out by XwrAuthHelper.shiftDate from repayDate and interestRate;
				// onSuccess submits this text.
				rightValues[4].setText(XwrAuthHelper.shiftDate(repayDate, interestRate));
				rightValues[5].setText(mortgageMode);
			} else {
				for (TextView tv : rightValues)
					tv.setText("--");
			}
		} else if (requestHandle == submitRequest) {
			TradeResult result = TradeResult.parseResult(packet2.payload);
			if (!result.isSuccess()) {
				showMessage(result.getMessage("21009"));
				// Clearing the code also clears the dependent fields through the code watcher.
				codeEdit.setText("");
				return;
			}
			String vcRedirectUrl = ((result.getValue(0, "1208")) == null) ? "" : result.getValue(0, "1208");
			// Without field 1042 the agreement screen has to be shown first
			if (result.getValue(0, "1042") != null) {
				showMessage("\u3000\u3000\u8d28\u62bc\u878d\u8d44\u59d4\u6258\u6210\u529f");
				codeEdit.setText("");
				// The holdings table is reloaded only while it is the visible tab.
				if (tableLayout.getVisibility() == View.VISIBLE) {
					tableLayout.clearData();
					requestData(true);
				}
			}else {
				// Fields 1208 and 1867 go to XwrJyxys; when this screen resumes, onResume acts on
				// resumeAction.
				String fileContent = ((result.getValue(0, "1867")) == null) ? "" : result.getValue(0, "1867");
				Bundle _bundleNext = new Bundle();
				_bundleNext.putString("str1208", vcRedirectUrl);
				_bundleNext.putString("str1867", fileContent);
				startActivity(XwrJyxys.class, _bundleNext);
			}
		}
	}

	XwrEntrustZyrz.CountdownThread countdownThread;
	private QueryPollThread pollThread;
	TradeRequest2 pollRequest;

	@Override
	public final void onRowSelected(TableLayoutGroup.TableRow2 clickedRow, int rowNo, String[] selectedRowValues,
			String[] fields) {
		// Copying the row's 1036 value into the code input starts the code check once it is six
		// characters.
		String selectFundCode = getRowData(rowNo).get("1036");
		if (!TextUtils.isEmpty(selectFundCode)) {
			codeEdit.setText(selectFundCode);
		}
	}

	@Override
	public final void fetchData() {
		if (fundCode != null) {
			TradeResult result = TradeSession.newRequest("12730")
					.put("1878", fundCode).put("1552", 0).put("2315", "0");

			Packet2[] array41 = { new Packet2(result.toBytes()) };
			detailRequest = new TradeRequest2(array41);
			registRequestListener(detailRequest);
			sendRequestWithLoading(detailRequest, true);
		}

		// Hides the holdings table so the info table stays the visible tab.
		tableLayout.setVisibility(View.GONE);
	}

	final class ButtonClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			// Submits only with a complete code, both amount and quantity filled, and a quantity
			// at least minPledgeQuantity. Example: a minimum of 1000 and a quantity of 900 show a
			// toast and send nothing.
			case R.id.btn_oprate: {
				boolean judge = true;
				if (stockCode == null || codeEdit.getText().length() != 6) {
					showToast("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u987b\u4e3a\u5b8c\u6574 6 \u4f4d\u3002");
					judge = false;
				} else if (!amountEdit.getText().toString().equals("")
						&& !quantityEdit.getText().toString().equals("")) {

					int quantity = NumberUtils.toInt(quantityEdit.getText().toString());
					if (quantity < minPledgeQuantity) {
						showToast("\u3000\u3000\u8d28\u62bc\u6570\u91cf\u4e0d\u5f97\u5c0f\u4e8e\u6700\u5c0f\u8d28\u62bc\u6570\u91cf\u3002");
						judge = false;
					}
				} else {
					showToast("\u3000\u3000\u80a1\u7968\u4ee3\u7801\u3001\u878d\u8d44\u91d1\u989d\u3001\u8d28\u62bc\u6570\u91cf\u90fd\u5fc5\u987b\u586b\u5199\u3002");
					judge = false;
				}
				if (judge) {
					onSuccess("4");
				}
			}
				break;
			// Shows the info table and hides the holdings table.
			case R.id.btn_rzxx: {
				rzxxButton.setBackgroundResource(R.drawable.button_middle_pressed);
				gfxxButton.setBackgroundResource(R.drawable.button_middle_normal);
				customTableLayout.setVisibility(View.VISIBLE);
				tableLayout.setVisibility(View.GONE);
			}
				break;
			// Shows the holdings table and reloads it from scratch.
			case R.id.btn_gfxx: {
				rzxxButton.setBackgroundResource(R.drawable.button_middle_normal);
				gfxxButton.setBackgroundResource(R.drawable.button_middle_pressed);
				customTableLayout.setVisibility(View.GONE);
				tableLayout.setVisibility(View.VISIBLE);
				tableLayout.clearData();
				requestData(true);

			}
				break;
			}
		}
	}

	/**
	 * Sends the minimum pledge quantity query once the countdown marks the amount as ready.
	 */
	final class QueryPollThread extends Thread {
		public boolean running = true;

		@Override
		public final void run() {
			// Checks every 100 ms until running is cleared.
			while (running) {
				// Reading the field once into a local keeps one thread object for the whole pass
				// even if onDestroy nulls the field meanwhile.
				XwrEntrustZyrz.CountdownThread ct = countdownThread;
				if (ct != null && ct.ready) {
					// Poll query with 1026=1 and the current amount; its response sets the minimum
					// quantity.
					if (stockCode != null && stockCode.length() == 6) {
						TradeResult result = TradeSession.newRequest("12750").put("1026", 1)
								.put("1021", TradeSession.accountList[fundSpinner.getSelectedItemPosition()][0])
								.put("1036", stockCode).put("1878", fundCode)
								.put("1730", amountEdit.getText().toString())
								.put("1887", "")
								.put("2427", "")
								.put("1800", "").put("1552", 0).put("2315", "0");

						Packet2[] array2 = { new Packet2(result.toBytes()) };
						pollRequest = new TradeRequest2(array2);
						registRequestListener(pollRequest);
						sendRequestWithLoading(pollRequest, false);
					}
					// Resets all three flags under the thread's lock, so no new query is sent
					// until the amount is edited again.
					synchronized (ct) {
						ct.counter = 0;
						ct.dirty = false;
						ct.ready = false;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			super.run();
		}

	}

	/**
	 * counter goes up every 500 ms, dirty is set by amount edits, and ready is set here and
	 * cleared by QueryPollThread.
	 */
	final class CountdownThread extends Thread {
		public volatile int counter = 0;
		public volatile boolean dirty = false;
		public volatile boolean ready = false;

		@Override
		public final void run() {
			while (true) {
				// Exits once onDestroy sets destroyed.
				if (destroyed) {
					break;
				}
				// Ready after four 500 ms ticks without a new edit
				synchronized (this) {
					if (dirty && counter == 4) {
						ready = true;
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.toString();
					Functions.logException();
				}
				synchronized (this) {
					// The counter keeps climbing while not dirty; ready is set only when it is
					// exactly 4, and each edit resets it to 0 first.
					counter++;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a view the input fields cannot be used, so nothing runs.
		if (getView() == null) {
			return;
		}
		// resumeAction is static, so it is shared by all instances; it is reset to 0 so each
		// action runs once. 1 resubmits with contractId as the control flag, and 2 clears the code
		// input.
		if (resumeAction == 1) {
			onSuccess(contractId);
			resumeAction = 0;
		} else if (resumeAction == 2) {
			codeEdit.setText("");
			resumeAction = 0;
		}
	}

	@Override
	public void onDestroy() {
		// destroyed ends the countdown loop, and clearing running ends the poll loop after its
		// current sleep.
		destroyed = true;
		countdownThread = null;
		pollThread.running = false;
		pollThread = null;
		System.gc();
		super.onDestroy();
	}
}

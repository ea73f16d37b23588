/*
 * Books a cash transfer-out for a chosen date from one of the user's banks. When the screen opens,
 * init sends a "12092" query, and handleResponse fills the spinner's name list and the parallel
 * bankCodes array from its rows. A successful non-empty reply also stores `result`, which the
 * submit button needs before it will act. Submit checks the amount and date, shows a confirmation
 * dialog, and on confirm sends "12312" with the amount, date and selected bank code. The
 * year/month/day fields are shared by init, the date listener and onCreateDialog so the picker
 * opens on the date shown.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 现金宝预约转出界面
 */
public class CashBaoAppointment extends DelegateBaseActivity implements
		DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
	/**
	 * Assigned in init and replaceable through setHeader; changeLookFace relies on it being
	 * non-null.
	 */
	private DzhHeader header;

	Spinner bankSpinner;
	EditText amountEdit;
	EditText dateEdit;
	private Button submitButton;

	/**
	 * Backing list of bankAdapter, filled in place by handleResponse, so the adapter must be
	 * notified after changes.
	 */
	private ArrayList<String> bankNames;
	private ArrayAdapter<String> bankAdapter;

	/**
	 * Seed for the date picker, in Calendar terms: month is zero-based, which is why the display
	 * adds 1.
	 */
	private int year;
	private int month;
	private int day;

	private TradeRequest2 queryRequest;
	TradeRequest2 transferRequest;
	/**
	 * Non-null only after a successful bank query with at least one row, and the submit handler
	 * treats null as still loading.
	 */
	protected TradeResult result;
	protected int requestCode = 0;
	protected int lastRequestCode = 0;
	public String[][] displayRows = null;
	public int[][] displayColors = null;

	/**
	 * Indexed in step with bankNames, so spinner position i selects bankCodes[i].
	 */
	String[] bankCodes;

	/**
	 * Stores the picked date and writes it as yyyyMMdd, e.g. month 2 (zero-based) and day 5 become
	 * "03" and "05".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int y, int m, int d) {
			year = y;
			month = m;
			day = d;
			dateEdit.setText(padTwoDigits(y) + padTwoDigits(m + 1)
					+ padTwoDigits(d));
		}
	};

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.trade_cash_appointment);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);

		bankSpinner = (Spinner) findViewById(R.id.cash_xzyh_sp);
		bankNames = new ArrayList<String>();
		bankAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, bankNames);
		bankAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(bankAdapter);
		bankSpinner.setPrompt("选择银行");
		bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		amountEdit = (EditText) findViewById(R.id.cash_zzje_et);
		dateEdit = (EditText) findViewById(R.id.cash_blrq_et);

		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// For these two flag values the text shows TradeSession.getDate(1), and the calendar is
		// moved one day so the picker seed matches that text.
		if (AppConfig.getFlag() == 8647
				|| AppConfig.getFlag() == 8654) {
			dateEdit.setText(TradeSession.getDate(1));
			// these builds default to the next day
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		} else {
			dateEdit.setText(TradeSession.getTodayDate());
		}
		// Read after the optional shift so the first picker opens on the same day as the text
		// field.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		dateEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Managed dialogs are built once per id by onCreateDialog and then reused, so the
				// fields seed only the first picker.
				showDialog(1);
			}
		});

		submitButton = (Button) findViewById(R.id.cash_sq_bt);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null result covers loading, a failed query and an empty bank list, and all of
				// them only show the loading prompt.
				if (result != null) {
					String amount = amountEdit.getText().toString();
					if (amount == null || amount.length() == 0) {
						promptInvalidInput(1);
						return;
					}

					String date = dateEdit.getText().toString();
					if (date == null || date.length() == 0) {
						promptInvalidInput(2);
						return;
					}

					if (AppConfig.getFlag() == 8654) {
						// A string compare, so it matches date order only while both sides share
						// the same fixed-width digit form.
						if (date.compareTo(TradeSession.getDate(1)) < 0) {
							promptInvalidInput(4);
							return;
						}
					} else if (date.compareTo(TradeSession.getTodayDate()) < 0) {
						promptInvalidInput(3);
						return;
					}

					DialogModel dialogModel = DialogModel.create();
					// getSelectedItem is non-null here because result is set only after at least
					// one name was added.
					dialogModel.add("银行名称:", bankSpinner.getSelectedItem()
							.toString());
					dialogModel.add("转账金额:", amountEdit.getText().toString());
					dialogModel.add("预约转出日期:", dateEdit.getText().toString());
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle(getResources().getString(
							R.string.CashBaoMenu_YYQK));
					dialog.setListItems(dialogModel.getTableList());
					dialog.content = "是否确认转账";
					dialog.setConfirmButton(getString(R.string.confirm),
							new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									// The amount goes under two keys. ArrayAdapter item ids equal
									// positions, so the selected id indexes bankCodes.
									TradeResult request = TradeSession
											.createRequest("12312")
											.put("1192",
													amountEdit.getText()
															.toString())
											.put("1287",
													dateEdit.getText()
															.toString())
											.put("1737",
													amountEdit.getText()
															.toString())
											.put("1186",
													bankCodes[(byte) bankSpinner
															.getSelectedItemId()]);
									Packet2[] requestPackets = { new Packet2(
											request.build()) };
									// Kept in a field so handleResponse can tell this reply from
									// the bank query by reference.
									transferRequest = new TradeRequest2(
											requestPackets);
									registRequestListener(transferRequest);
									sendRequest(transferRequest, true);
								}
							});
					dialog.setCancelButton(getString(R.string.cancel), null);
					dialog.showIfAttached(CashBaoAppointment.this);
				} else {
					promptTrade("　　数据请求中……");
				}

			}
		});

		// The bank query runs last, after every view and listener exists, because its reply fills
		// the spinner.
		TradeResult request = TradeSession.createRequest("12092");
		Packet2[] requestPackets = { new Packet2(request.build()) };
		queryRequest = new TradeRequest2(requestPackets);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/**
	 * Codes 1 to 4 match the submit checks; any other code shows nothing.
	 */
	public final void promptInvalidInput(int errCode) {
		if (errCode == 1)
			promptTrade("　　请输入转账金额！");
		else if (errCode == 2)
			promptTrade("　　请选择预约转出日期！");
		else if (errCode == 3)
			promptTrade("　　预约转出日期大于等于当日！");
		else if (errCode == 4)
			promptTrade("　　请选择下一交易日的交易时间进行下单，否则为无效委托！");
	}

	private boolean isLoading = false;
	private boolean isSubmitting = false;

	/**
	 * Pads single digits with a leading zero: 7 gives "07", 12 gives "12".
	 */
	private static String padTwoDigits(int number) {
		if (number >= 10) {
			return String.valueOf(number);
		}
		return "0" + String.valueOf(number);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dialog = new DatePickerDialog(CashBaoAppointment.this,
				AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year, month, day);
		dialog.setTitle("请选择保留日期");
		if (AppConfig.getFlag() == 8647) {
			// earliest selectable date is one day ahead
			Date d = new Date();
			// Converts to seconds, adds 86400, and returns to milliseconds, so the minimum is 24
			// hours ahead with milliseconds dropped.
			d.setTime((d.getTime() / 1000 + 24 * 3600) * 1000);
			DatePicker picker = dialog.getDatePicker();
			picker.setMinDate(d.getTime());
		}
		return dialog;
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);

		TradeResponse2 tradeResponse = (TradeResponse2) response;
		Packet2 packet = tradeResponse.packet;
		if (Packet2.checkConnected(packet, this)) {
			// Replies are routed by comparing the handle with the stored request objects.
			if (requestHandle == queryRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					int total = result.getRowCount();
					// With zero rows, this.result stays null, so submit keeps prompting that data
					// is loading.
					if (total > 0) {
						this.result = result;
						String[] banks = new String[total];
						String[] defaults = new String[total];
						bankCodes = new String[total];
						// Missing fields become safe defaults: name "", code "", default flag "0".
						for (int i = 0; i < banks.length; ++i) {
							banks[i] = result.getValue(i, "1187");
							if (banks[i] == null)
								banks[i] = "";
							bankCodes[i] = result.getValue(i, "1186");
							if (bankCodes[i] == null)
								bankCodes[i] = "";
							defaults[i] = result.getValue(i,
									"1415");
							if (defaults[i] == null)
								defaults[i] = "0";
							bankNames.add(banks[i]);
						}
						bankAdapter.notifyDataSetChanged();
						// Only with two or more banks does it select the first row flagged "1".
						// Otherwise the spinner stays at position 0.
						if (defaults.length > 1) {
							for (int index = 0; index < defaults.length; ++index) {
								if (defaults[index].equals("1")) {
									bankSpinner.setSelection(index);
									return;
								}
							}
						}
					}
				} else {
					// A failed query shows the header's "21009" text and leaves the spinner empty.
					String msg = result.getHeaderValue("21009");
					promptTrade(msg);
					return;
				}
			} else if (requestHandle == transferRequest) {
				TradeResult result = TradeResult.parse(packet.payload);
				if (result.isSuccess()) {
					// Shows row 0's "1208" text, or an empty string if it is absent.
					String msg = result.getValue(0, "1208");
					if (msg == null)
						msg = "";
					showMessage(msg, true);
				} else {
					final String info = result.getHeaderValue("21009");
					promptTrade(info);
					return;
				}
			}
		}
	}

	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		config.flags = 40;
		config.title = getResources().getString(R.string.CashBaoMenu_YYQK);
		config.clickListener = this;

	}

	@Override
	public void setHeader(DzhHeader head) {
		header = head;

	}

	@Override
	public boolean onHeaderClick(View v) {
		// Tag 0 closes the screen; every click is reported as handled.
		int id = (Integer) v.getTag();
		if (id == 0) {
			finish();
		}
		return true;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.changeLookFace();
	}

}

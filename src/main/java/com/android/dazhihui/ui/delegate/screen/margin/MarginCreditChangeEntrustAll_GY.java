/*
 * Lets a margin customer apply to adjust both credit limits together, based on the funds deposited
 * today. When the tab lazily loads, a query is sent and its response sets enableFlag; when that
 * flag is "1", the response also supplies the ratio and current limits that fill the read-only
 * fields. Typing a deposit computes the total (deposit × ratio) and splits it evenly into the
 * financing and short amounts. Confirm validates the fields, checks that the two amounts add up to
 * the total, asks for confirmation, then submits. The stored queryRequest and submitRequest
 * handles let handleResponse tell the two replies apart, and every submit reply triggers a fresh
 * query.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;

/**
 * 融资融券额度合并调整
 */
public class MarginCreditChangeEntrustAll_GY extends TradeTabViewBaseFragment {
	/**
	 * queryRequest and submitRequest hold the latest handle of each kind, so handleResponse can
	 * match a reply to its request by identity.
	 */
	private Button confirmButton;
	private TradeRequest2 queryRequest = null;
	TradeRequest2 submitRequest = null;
	/**
	 * 当日存入资金
	 */
	EditText depositInput;
	/**
	 * 调整总额度
	 */
	EditText adjustTotalInput;
	/**
	 * 额度系数
	 */
	EditText ratioInput;
	/**
	 * 新融资额度
	 */
	EditText newFinancingInput;
	/**
	 * 新融券额度
	 */
	EditText newShortInput;
	/**
	 * 融资额度
	 */
	EditText financingAmountInput;
	/**
	 * 融券额度
	 */
	EditText shortAmountInput;

	/**
	 * quotaRatio and enableFlag stay null until the first successful query response sets them.
	 */
	String quotaRatio;
	private String financingLimit, shortLimit;

	/**
	 * Branch code taken from the hosting activity's intent extra "sdxjym"; it is added to the
	 * submit packet only when present.
	 */
	String branchCode;

	String enableFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.margin_credit_change_entrust_guoyuan, null);
		depositInput = (EditText) view.findViewById(R.id.et_drcrzj);
		adjustTotalInput = (EditText) view.findViewById(R.id.et_tzzed);
		ratioInput = (EditText) view.findViewById(R.id.et_edxs);
		newFinancingInput = (EditText) view.findViewById(R.id.et_xrzed);
		newShortInput = (EditText) view.findViewById(R.id.et_xrqed);
		financingAmountInput = (EditText) view.findViewById(R.id.et_xzrzed);
		shortAmountInput = (EditText) view.findViewById(R.id.et_xzrqed);
		confirmButton = (Button) view.findViewById(R.id.btn);
		// Read from the activity's intent, not from fragment arguments, so the host activity must
		// have been started with this extra for the code to be sent.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			branchCode = extras.getString("sdxjym");
		}
		depositInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes from the whole field on each edit rather than from the Editable
				// delta, so pasted and deleted text behave the same.
				String deposit = depositInput.getText().toString();
				// An empty field or a lone "." cannot be parsed by BigDecimal, and without a ratio
				// there is nothing to multiply, so the derived fields keep their previous values.
				if (deposit.length() == 0 || deposit.equals(".") || Functions.safeString(quotaRatio).length() == 0) {
					return;
				}
				BigDecimal depositAmount = new BigDecimal(deposit);
				BigDecimal ratio = new BigDecimal(quotaRatio);
				// Example: deposit "1000" and ratio "1.5" give 1500.0, so the total shows 1500.0
				// and each half shows 750.0; deposit 1001 gives 1501.5 and halves of 750.75.
				BigDecimal result = depositAmount.multiply(ratio);
				adjustTotalInput.setText(result.toString());
				// Dividing by 2 always gives a terminating decimal, so the exact divide() cannot
				// throw here. Both amounts get the same half and can be edited afterwards.
				financingAmountInput.setText(result.divide(new BigDecimal(2)).toString());
				shortAmountInput.setText(result.divide(new BigDecimal(2)).toString());
			}

		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Taps do nothing until a query response has set enableFlag to "1"; customers
				// without that flag never reach submission.
				if (Functions.safeString(enableFlag).equals("1")) {
					// Deposit, the total and the two split amounts must all be filled before the
					// total is parsed below.
					if (depositInput.getText().length() == 0 || depositInput.getText().toString().equals(".")
							|| adjustTotalInput.getText().length() == 0
							|| adjustTotalInput.getText().toString().equals(".")
							|| financingAmountInput.getText().length() == 0
							|| financingAmountInput.getText().toString().equals(".")
							|| shortAmountInput.getText().length() == 0
							|| shortAmountInput.getText().toString().equals(".")) {
						// Centred toast, after which the method returns before any field is
						// parsed.
						Toast toast = Toast.makeText(getActivity(), "\u3000\u3000\u5f53\u65e5\u5b58\u5165\u8d44\u91d1\u3001\u65b0\u589e\u878d\u8d44\u989d\u5ea6\u3001\u65b0\u589e\u878d\u5238\u989d\u5ea6\u90fd\u5fc5\u987b\u586b\u5199\u3002",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// Both sides are rounded half-up to 2 places and compared as floats. Example:
					// total 1500.0 with amounts 750.0 and 750.0 gives 1500.00 on each side and
					// passes; 750.0 and 749.0 fail and show the warning dialog.
					float adjustTotal = new BigDecimal(adjustTotalInput.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					BigDecimal splitSum=Functions.add(financingAmountInput.getText().toString(), shortAmountInput.getText().toString());
					float splitTotal = splitSum.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					if (splitTotal != adjustTotal) {
						BaseDialog dialog = new BaseDialog();
						dialog.setTitle(getResources().getString(R.string.warn));
						dialog.content = "  \u60a8\u7533\u8bf7\u7684\u878d\u8d44\u989d\u5ea6+\u878d\u5238\u989d\u5ea6\u2260\u878d\u8d44\u878d\u5238\u8c03\u6574\u603b\u989d\u5ea6\uff0c\u8bf7\u91cd\u65b0\u8c03\u6574\uff01";
						dialog.setConfirmButton(getResources().getString(R.string.confirm),
								null);
						dialog.showIfAttached(
								getActivity());
						return;
					}
					// These four values appear only in the confirmation text; the listener reads
					// the fields again when the user confirms.
					final String drcr = depositInput.getText().toString();
					String adj = adjustTotalInput.getText().toString();
					String financing = financingAmountInput.getText().toString();
					String shorts = shortAmountInput.getText().toString();
					StringBuilder sb = new StringBuilder();
					sb.append("\n");
					sb.append("\u3000\u3000\u5f53\u65e5\u5b58\u5165\u8d44\u91d1: ").append(drcr);
					sb.append("\n");
					sb.append("\u3000\u3000\u3000\u8c03\u6574\u603b\u989d\u5ea6: ").append(adj);
					sb.append("\n");
					sb.append("\u672c\u6b21\u7533\u8bf7\u878d\u8d44\u989d\u5ea6: ").append(financing);
					sb.append("\n");
					sb.append("\u672c\u6b21\u7533\u8bf7\u878d\u5238\u989d\u5ea6: ").append(shorts);
					sb.append("\n");
					// Confirm sends the request; cancel has no listener and leaves the fields as
					// they are.
					BaseDialog dialog = new BaseDialog();
					dialog.setTitle("\u989d\u5ea6\u8c03\u6574\u7533\u8bf7\u786e\u8ba4");
					dialog.content = sb.toString();
					dialog.setConfirmButton(getResources().getString(R.string.confirm),
							new BaseDialog.DialogListener() {

								@Override
								public void onListener() {
									// The values are read when the user taps confirm, so they
									// reflect any edits made while the dialog was open.
									String branch = branchCode;
									String financingAmount = financingAmountInput.getText().toString();// 融资额度
									String shortAmount = shortAmountInput.getText().toString();// 融券额度
									String adjustAmount = adjustTotalInput.getText().toString();// 总额度
									final TradeResult result = TradeSession.create("12420").put("1026", "").put("1475", financingAmount)
											.put("1485", shortAmount).put("1876", adjustAmount);
									if (branch != null) {
										result.put("6225", branch);
									}
									Packet2[] packets = { new Packet2(result.getData()) };
									// Stored in the field before sending, so handleResponse can
									// match the reply to this request.
									submitRequest = new TradeRequest2(packets);
									submitRequest.setListener(MarginCreditChangeEntrustAll_GY.this);
									sendRequest(submitRequest, true);
									// All seven fields are cleared as soon as the request is sent,
									// before the reply arrives; the ratio and limit fields are
									// filled again by the query that follows the submit reply.
									depositInput.setText("");
									adjustTotalInput.setText("");
									ratioInput.setText("");
									newFinancingInput.setText("");
									newShortInput.setText("");
									financingAmountInput.setText("");
									shortAmountInput.setText("");
								}
							});
					dialog.setCancelButton(getResources().getString(R.string.cancel), null);
					dialog.showIfAttached(
							getActivity());
				}
			}
		});
		// The base class is told the view exists only after every field and listener has been
		// wired.
		super.notifyViewCreated();
		return view;
	}

	/**
	 * Each lazy load sends a fresh query, so the ratio and limits are fetched again every time.
	 */
	@Override
	public final void onLazyLoad() {
		dispatchLoadIfReady();
	}

	/**
	 * Has no condition: it always builds a new query packet, replaces queryRequest and sends it,
	 * so replies to any earlier query no longer match.
	 */
	private void dispatchLoadIfReady() {
		final TradeResult result = TradeSession.create("12352");
		Packet2[] packets = { new Packet2(result.getData()) };
		queryRequest = new TradeRequest2(packets);
		queryRequest.setListener(MarginCreditChangeEntrustAll_GY.this);
		sendRequest(queryRequest, true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		super.handleResponse(requestHandle, response);
		// A reply without a packet is ignored for both request kinds, so for a submit reply no
		// re-query follows.
		Packet2 packet2 = ((TradeResponse2) response).packet;
		if (packet2 == null) {
			return;
		}
		TradeResult result = TradeResult.parse(packet2.payload);
		if (requestHandle == queryRequest) {
			// Only row 0 of the result is read.
			int count = 0;
			if (!result.isSuccess()) {
				showErrorMessage(result.getValue("21009"));
				return;
			}
			// Defaults to "", so a reply without this field counts as not enabled and shows the
			// message below.
			enableFlag = result.getString(count, "1026", "");
			if (enableFlag.equals("1")) {
				quotaRatio = result.getString(count, "2440", "");
				financingLimit = result.getString(count, "1475", "");
				shortLimit = result.getString(count, "1485", "");
				ratioInput.setText(quotaRatio);
				newFinancingInput.setText(financingLimit);
				newShortInput.setText(shortLimit);
			} else {
				// Uses the server text in field "1208" when present, otherwise the built-in
				// message.
				showMessage(result.getString(count, "1208", "\u60a8\u662f\u56fa\u5b9a\u989d\u5ea6\u5ba2\u6237\uff0c\u4e0d\u80fd\u4f7f\u7528\u8be5\u529f\u80fd\uff0c\u5982\u9700\u8c03\u589e\u989d\u5ea6\uff0c\u8bf7\u8054\u7cfb\u8425\u4e1a\u90e8\u3002"),
						true);
			}
		} else if (requestHandle == submitRequest) {
			int count = 0;
			if (!result.isSuccess()) {
				showErrorMessage(result.getValue("21009"));
			} else {
				String num = result.getString(count, "1042");
				if (!TextUtils.isEmpty(num)) {
					showMessage(num, true);
				}
			}
			// Runs after both failure and success, so the ratio and limit fields are refreshed
			// after every submit reply.
			dispatchLoadIfReady();
		}
	}
}

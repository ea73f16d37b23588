/*
 * A fragment that lets the user repurchase a product early, picked from a table of rows. Selecting
 * a row (onRowSelected) fills read-only fields and decides from the row's "1021" value whether a
 * partial amount may be typed or only the whole amount is allowed (wholeOnly). The confirm button
 * validates the input, lists the selected row's labelled values plus the amount in a confirmation
 * dialog, and on confirm sends a "12200" trade request built from that row. handleResponse shows
 * the failure text, or on success shows the entrust number and reloads the table. A row must be
 * selected before confirming, because selectedIndex, labels, keys and wholeOnly are only set
 * there.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * 委托/提前赎回
 */
public class OfferRepurchaseAdvance extends TradeTableBaseFragment {

	/**
	 * Key of the selected table row, shown in codeEdit.
	 */
	private String currentCode;
	/**
	 * Row position passed to getRowData, both when a row is selected and again when confirming.
	 */
	int selectedIndex;
	private TableLayoutGroup.TableRow2 selectedRow;
	EditText codeEdit,nameEdit,priceEdit,quantityEdit,advanceAmountEdit;
	private Button confirmButton;
	/**
	 * Column labels and keys from the last selected row; the dialog pairs them by index over
	 * keys.length, so labels must be at least as long as keys.
	 */
	String [] labels,keys;
	/**
	 * The row's "1044" value; it only triggers a warning and never blocks submission.
	 */
	String maxQuantity;
	/**
	 * True when the row's "1021" equals "3". The amount field is then disabled, the dialog shows
	 * the "1044" value and the request sends "0" for "1040".
	 */
	boolean wholeOnly = false;
	/**
	 * Kept so handleResponse can tell the repurchase reply from table-data replies.
	 */
	TradeRequest2 repurchaseRequest;
	@Override
	public void initTableView() {

		LinearLayout v;

		// initialize view
		v=(LinearLayout) layoutInflater.inflate(R.layout.trade_advance_repurchases,null);
		setContentView(v);

		if(v!=null){
			codeEdit=(EditText) v.findViewById(R.id.et_text2);
			nameEdit=(EditText) v.findViewById(R.id.et_text3);
			priceEdit=(EditText) v.findViewById(R.id.et_text4);
			quantityEdit=(EditText) v.findViewById(R.id.et_text5);
			advanceAmountEdit=(EditText) v.findViewById(R.id.et_text6);
			// Only the amount field is editable; the others are filled from the selected row.
			codeEdit.setEnabled(false);
			nameEdit.setEnabled(false);
			priceEdit.setEnabled(false);
			quantityEdit.setEnabled(false);
			advanceAmountEdit.setEnabled(true);


			confirmButton=(Button) v.findViewById(R.id.btn);

		}

		confirmButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// codeEdit is only filled by onRowSelected and is cleared after each submission,
				// so an empty code means no row is currently chosen.
				if(codeEdit.getText().toString().equals("") ){
					Toast toast=Toast.makeText(getActivity(), "请选择下方购回产品", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}else if(!wholeOnly&&(advanceAmountEdit.getText().toString()==null||advanceAmountEdit.getText().toString().equals("")  )){
					Toast toast=Toast.makeText(getActivity(), "提前购回金额不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;

				}else if(advanceAmountEdit.getText().toString().contains(".")){
					Toast toast=Toast.makeText(getActivity(), "提前购回金额必须为整数", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				String extraTips="";
				// Exceeding the maximum only adds a warning: with amount "1500" and maxQuantity
				// "1000" the dialog still opens, prefixed by the warning.
				if (!wholeOnly&&maxQuantity!=null&&!maxQuantity.equals("")&&Double.parseDouble(advanceAmountEdit.getText().toString()) > Double.parseDouble(maxQuantity)){
					if(Double.parseDouble(advanceAmountEdit.getText().toString()) > Double.parseDouble(maxQuantity)){
						extraTips="划转数量大于最大可划转数量，划转可能不成功。\n";
					}
				}


				// Hides the keyboard so it does not cover the confirmation dialog.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(advanceAmountEdit.getWindowToken(), 0);

				int len = keys.length;
				// Row data is re-read at click time and kept final so the confirm listener submits
				// the same snapshot the dialog displays.
				final Hashtable<String, String>	hs = getRowData(selectedIndex);
				DialogModel model = DialogModel.create();
				for(int i=0;i<len;i++){
					model.add(labels[i]+":", hs.get(keys[i]));
				}
				if(wholeOnly){
					model.add("提前购回金额:", hs.get("1044"));
				}else{
					model.add("提前购回金额:", advanceAmountEdit.getText().toString());
				}

				extraTips=extraTips+"\n"+"是否赎回？";
				BaseDialog baseDialog = new BaseDialog();
				baseDialog.setTitle("提前赎回");
				baseDialog.setListItems(model.getTableList());
				baseDialog.content=extraTips;

				baseDialog.setConfirmButton("赎回", new BaseDialog.DialogListener() {
					@Override
					public void onListener() {

						// Each row value is passed through Functions.sanitize and copied into the
						// session under the same key it had in the row.
						String uid = Functions.sanitize(hs.get("1038"));
						String password = Functions.sanitize(hs.get("1221"));
						String exCode = Functions.sanitize(hs.get("1036"));
						String stockCode = Functions.sanitize(hs.get("1019"));
						String price = Functions.sanitize(hs.get("1684"));
						String entrustNum = Functions.sanitize(hs.get("1042"));
						String batchNum = Functions.sanitize(hs.get("1046"));
						String auditCode = Functions.sanitize(hs.get("1050"));
						Functions.sanitize(hs.get("1040"));
						String customerType = Functions.sanitize(hs.get("1800"));

						TradeResult session = TradeSession.create("12200");
						session.put("1038", uid);
						session.put("1221", password);
						session.put("1036", exCode);
						session.put("1019", stockCode);

						session.put("1684", price);
						session.put("1042", entrustNum);
						session.put("1046", batchNum);
						session.put("1050", auditCode);
						session.put("1800", customerType);
						// "1040" carries the amount: "0" in whole-only mode, otherwise the typed
						// text.
						if(wholeOnly){
							session.put("1040","0");
						}else{
							session.put("1040", advanceAmountEdit.getText().toString());
						}
						// The request is registered before sending so its reply reaches
						// handleResponse.
						Packet2[] packets = {new Packet2(session.toBytes())};
						repurchaseRequest = new TradeRequest2(packets);
						registRequestListener(repurchaseRequest);
						sendRequestWithLoading(repurchaseRequest, true);


						// Clearing the fields, codeEdit included, makes the next click require a
						// new row selection.
						codeEdit.setText("");
						nameEdit.setText("");
						priceEdit.setText("");
						quantityEdit.setText("");
						advanceAmountEdit.setText("");

					}
				});
				baseDialog.setCancelButton(getString(R.string.cancel),new BaseDialog.DialogListener()
				{
					@Override
					public void onListener()
					{
					}
				});
				baseDialog.showIfAttached(getActivity());

			}
		});


	}


	@Override
	public void onTableReady(TableLayoutGroup tableLayoutGroup) {

		// Integer division runs first: a content height of 503 gives 503/5 = 100, times 4 = 400.
		tableLayoutGroup.setContentRowHeight(tableLayoutGroup.getContentHeight() / 5 * 4 );// 行高

	}

	@Override
	public void onInitTop() {
		isSpecialMode = true;
	}
	@Override
	public void onRowSelected(TableLayoutGroup.TableRow2 tableRow2, int i, String[] labels, String[] keys) {
		selectedIndex=i;
		currentCode=tableRow2.key;
		codeEdit.setText(currentCode);
		Hashtable<String, String> hs = getRowData(selectedIndex);
		selectedRow=tableRow2;
		// Fills the read-only fields from the row; the "1044" value is both shown as quantity and
		// kept as the warning bound.
		nameEdit.setText(hs.get("1045"));
		priceEdit.setText(hs.get("1684"));
		maxQuantity=hs.get("1044");
		quantityEdit.setText(maxQuantity);

		// A "1021" value other than "3", or a missing one, enables the amount field and clears
		// wholeOnly.
		if(!"3".equals(hs.get("1021"))){
			advanceAmountEdit.setEnabled(true);
			advanceAmountEdit.setHint("");
			advanceAmountEdit.setSingleLine(true);
			wholeOnly = false;
		}else{
			advanceAmountEdit.setEnabled(false);
			advanceAmountEdit.setHint("仅深圳品种支持部分提前购回");
			// Removes any partial amount typed for a previous row, since it cannot be edited in
			// this mode.
			if (advanceAmountEdit.getText()!=null&&!advanceAmountEdit.getText().toString().equals("")){
				advanceAmountEdit.setText("");
			}
			advanceAmountEdit.setSingleLine(false);
			wholeOnly = true;
		}

		// Stored for the confirmation dialog built in the button listener.
		this.labels = labels;
		this.keys = keys;

	}

	@Override
	public void fetchData() {
		// Loads the table rows through the base class.
		requestData(true);
	}

	@Override
	public void handleResponse(RequestHandle requestHandle, Response response) {
		// The base class processes every response first, including table loads.
		super.handleResponse(requestHandle, response);
		Packet2 packet=((TradeResponse2)response).packet;

		if (Packet2.checkConnected(packet, this.getActivity())) {
			TradeResult result=TradeResult.parse(packet.payload);
			// Any failed response, table or repurchase, shows its "21009" message and stops.
			if(!result.isSuccess())
			{
				showMessage(result.getString("21009"));
				return;
			}else if(requestHandle==repurchaseRequest){
				if(!result.isSuccess())
				{
					showMessage(result.getString("21009"));
				}else if(!result.isSuccess())
				{
					showMessage(result.getString("21009"));
				}else{
					showMessage("赎回成功,委托编号为:"+result.getString(0, "1042"));
					refreshTable();

				}
			}

		}
	}



}

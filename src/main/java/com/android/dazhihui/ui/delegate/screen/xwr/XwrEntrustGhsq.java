/*
 * Runs a trade screen for repurchase applications on agreements listed in the inherited table.
 * Clicking a row fills the protocol number, contract code and agreed repurchase date, and seeds
 * the date picker. Picking an application date writes it to a field whose watcher sets the
 * application type and sends the 12750 query; its reply fills the repurchase amount. The submit
 * button shows a confirmation, then sends the 12744 request, and a successful reply clears the
 * inputs and refreshes the table. handleResponse tells the two replies apart only by comparing the
 * response handle with the two stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class XwrEntrustGhsq extends TradeTableBaseFragment {
    private CustomTextView protocolNoView;
    EditText repurchaseDateEdit, applyDateEdit, applyTypeEdit;
    private EditText refundAmountEdit;
    private Button submitButton;
    /**
     * Date picker state with a zero-based month, seeded from the row's repurchase date in
     * onRowClick and overwritten on each pick.
     */
    private int pickedYear, pickedMonth, pickedDay;
    /**
     * Taken from row field "1800" and sent in both requests, as an empty string while still null.
     */
    String contractCode;
    /**
     * Replaced on every query, so a reply matches only the latest query; onRowClick nulls it so
     * replies to queries made for an earlier row are ignored.
     */
    TradeRequest2 queryRequest;
    private TradeRequest2 repurchaseRequest;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            XwrEntrustGhsq.this.pickedYear = year;
            XwrEntrustGhsq.this.pickedMonth = month;
            XwrEntrustGhsq.this.pickedDay = dayOfMonth;
            // Adds one back to the picker's zero-based month; setting this text fires the watcher
            // registered in initTableView, which sends the amount query.
            XwrEntrustGhsq.this.applyDateEdit.setText(new StringBuilder().append(TradeSession.pad(XwrEntrustGhsq.this.pickedYear)).append(TradeSession.pad(XwrEntrustGhsq.this.pickedMonth + 1)).append(TradeSession.pad(XwrEntrustGhsq.this.pickedDay)));
        }
    };

    @Override
    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves category at 0.
            category = bundle.getInt("category", 0);
        }
    }

    @Override
    public final void initTableView() {
        View content = layoutInflater.inflate(R.layout.trade_xwr_ghsq, null);
        setContentView(content);
        protocolNoView = ((CustomTextView) content.findViewById(R.id.et_xybh));
        repurchaseDateEdit = ((EditText) content.findViewById(R.id.et_ghrq));
        applyDateEdit = ((EditText) content.findViewById(R.id.et_sqghrq));
        refundAmountEdit = ((EditText) content.findViewById(R.id.et_ghje));
        applyTypeEdit = ((EditText) content.findViewById(R.id.sp_sqlb));
        submitButton = ((Button) content.findViewById(R.id.btn_oprate));
        applyTypeEdit.setText("提前购回");
        ButtonClickListener a_ = new ButtonClickListener();
        submitButton.setOnClickListener(a_);
        // One listener serves both views and branches on the clicked view's id.
        applyDateEdit.setOnClickListener(a_);

        applyDateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }
            @Override
            public final void onTextChanged(CharSequence sequence, int start, int before, int count) { }
            @Override
            public final void afterTextChanged(Editable editable) {
                // Clearing this field in onRowClick or arrangeDualColumns lands here with empty
                // text, so a reset sends no query.
                if (editable.toString().length() == 0)
                    return;
                // a later requested date than the agreed one means a deferred repurchase
                if (Double.parseDouble(editable.toString()) - Double.parseDouble(repurchaseDateEdit.getText().toString()) > 0.0D)
                    applyTypeEdit.setText("延期购回");
                else
                    applyTypeEdit.setText("提前购回");
                if (repurchaseDateEdit.getText().toString().length() == 0)
                    return;
                // Carries the application date and contract code; the reply's first-row field
                // "2397" becomes the repurchase amount.
                TradeResult tradeResult = TradeSession.newRequest("12750").put("1026", 4).put("1021", "").put("1036", "").put("1878", "").put("1730", "").put("1887", applyDateEdit.getText().toString()).put("2427", "").put("1800", XwrEntrustGhsq.this.contractCode == null ? "" : XwrEntrustGhsq.this.contractCode).put("1552", 0).put("2315", "0");
                Packet2 packet = new Packet2(tradeResult.build());
                Packet2[] packetArray = new Packet2[1];
                packetArray[0] = packet;
                queryRequest = new TradeRequest2(packetArray);
                registRequestListener(queryRequest);
                sendRequest(queryRequest, false);
            }
        });

    }

    /**
     * Resets the visible inputs only; contractCode and the picked date keep their values until the
     * next row click.
     */
    private void arrangeDualColumns() {
        protocolNoView.setText("");
        repurchaseDateEdit.setText("");
        applyDateEdit.setText("");
        refundAmountEdit.setText("");
        applyTypeEdit.setText("提前购回");
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 tRow, int pos, String[] title, String[] value) {
        // The row supplies "1771" as protocol number, "1800" as contract code and "2434" as the
        // repurchase date.
        Hashtable hashtable = getRowData(pos);
        queryRequest = null;
        applyDateEdit.setText("");
        refundAmountEdit.setText("");
        applyTypeEdit.setText("提前购回");
        protocolNoView.setText(Functions.safeString((String)hashtable.get("1771")));
        contractCode = Functions.safeString((String)hashtable.get("1800"));
        repurchaseDateEdit.setText(Functions.safeString((String)hashtable.get("2434")));
        // repurchase date is yyyyMMdd; the date picker uses zero-based months
        pickedYear = Integer.valueOf(repurchaseDateEdit.getText().toString().substring(0, 4));
        // For "20240315" this gives year 2024, month 2, day 15; the value must have at least eight
        // characters or substring throws.
        pickedMonth = Integer.valueOf(repurchaseDateEdit.getText().toString().substring(4, 6)) - 1;
        pickedDay = Integer.valueOf(repurchaseDateEdit.getText().toString().substring(6, 8));

    }

    @Override
    public final void fetchData() {
        requestData(true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 corePacket = ((TradeResponse2) response).packet;
        // Any reply that fails the connection check is dropped before dispatch.
        if (!Packet2.checkConnected(corePacket, getActivity())) return;
        // Identity comparison, so only the live query or submit handle is handled here.
        if (requestHandle == queryRequest) {
            TradeResult result = TradeResult.parse(corePacket.payload);
            if (!result.isSuccess()) {
                // Error text comes from field "21009" of the reply.
                showToast(result.getValue("21009"));
                return;
            } else {
                // An absent first-row amount shows as an empty field rather than "null".
                refundAmountEdit.setText(result.getValue(0, "2397") == null ? "" : result.getValue(0, "2397"));
                return;
            }
        }
        if (requestHandle == repurchaseRequest) {
            TradeResult result = TradeResult.parse(corePacket.payload);
            if (!result.isSuccess()) {
                showToast(result.getValue("21009"));
                return;
            } else {
                showToast("购回申请提交成功");
                // Success resets the form and reloads the table so the new application state
                // shows.
                arrangeDualColumns();
                refreshTable();
            }
        }
    }

    /**
     * Handles taps on the application date field and the submit button.
     */
    final class ButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            int id = view.getId();
            if (id == R.id.et_sqghrq) {
                // Without a selected row there is no repurchase date to seed the picker, so the
                // tap is ignored.
                if (repurchaseDateEdit.getText().toString().length() == 0) return;
                // Opens on the row's repurchase date, or on the last picked date if one was chosen
                // since the row click.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, dateSetListener, pickedYear, pickedMonth, pickedDay);
                dialog.setTitle("请选择申请购回日期");
                dialog.show();
                return;
            }
            if (id == R.id.btn_oprate) {
                // An empty protocol number means no row has been chosen yet.
                if (protocolNoView.getText().toString().length() == 0) {
                    promptTrade("　　请先选择协议。");
                    return;
                }
                if (applyDateEdit.getText().toString().length() == 0) {
                    promptTrade("　　请选择购回日期");
                    return;
                } else {
                    // Summarises every field so the user can check them before the request is
                    // sent.
                    String tip = "协议编号：" + protocolNoView.getText().toString() + "\n";
                    tip += "购回日期：" + repurchaseDateEdit.getText().toString() + "\n";
                    tip += "申请购回日期：" + applyDateEdit.getText().toString() + "\n";
                    tip += "购回金额：" + refundAmountEdit.getText().toString() + "\n";
                    // applyTypeEdit.getText() is an Editable, and string concatenation calls its
                    // toString.
                    tip += "申请类别：" + applyTypeEdit.getText() + "\n";
                    tip += "\t\t是否确认购回？";
                    showConfirmDialog("委托确认", tip, "确认", "取消", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // Checked again because the form may have been cleared between showing
                            // the dialog and confirming.
                            if (protocolNoView.getText().toString().length() != 0) {
                                // Application type is coded "1" for an early repurchase and "2"
                                // for any other text; the amount is whatever the query filled in.
                                TradeResult tradeResult = TradeSession.newRequest("12744").put("1800", contractCode == null ? "" : contractCode).put("1887", applyDateEdit.getText().toString()).put("2429", applyTypeEdit.getText().toString().equals("提前购回") ? "1" : "2").put("2430", "").put("1014", refundAmountEdit.getText().toString()).put("1552", 0).put("2315", "0");
                                Packet2 packet = new Packet2(tradeResult.build());
                                Packet2[] packetArray = new Packet2[1];
                                packetArray[0] = packet;
                                repurchaseRequest = new TradeRequest2(packetArray);
                                registRequestListener(repurchaseRequest);
                                sendRequest(repurchaseRequest, true);
                            }
                            // Clears the form right after sending, before the reply arrives, and
                            // also when nothing was sent.
                            arrangeDualColumns();
                        }
                    }, null);
                    return;
                }
            }
        }

    }
}

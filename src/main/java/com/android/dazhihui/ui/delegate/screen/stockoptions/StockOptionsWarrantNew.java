/*
 * Runs an option exercise entry form above a trade table whose rows can fill in the contract code.
 * Typing a full 8-character code sends request 12566; its reply fills the contract name and price.
 * That price change sends 12570, and its reply shows the available count. Confirm checks the
 * fields, shows a confirmation dialog and sends 12562. handleResponse tells replies apart by
 * comparing the handle with the three request fields. The contractCode and autoFilled fields and a
 * background thread are shared state: the thread delays the count query after a hand-typed price
 * by about two seconds.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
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

public class StockOptionsWarrantNew extends TradeTableBaseFragment {

    EditText codeEdit;
    EditText nameEdit;
    EditText priceEdit;
    EditText countEdit;
    TextView availableCountView;
    private ImageView subtractImage;
    private ImageView addImage;
    private Button confirmButton;

    /**
     * handleResponse matches replies to these handles by identity; a newer request of the same
     * kind replaces the field, so a late reply to the older one matches none of them and is
     * skipped there.
     */
    TradeRequest2 tradeRequest;
    TradeRequest2 contractInfoRequest;
    TradeRequest2 availableCountRequest;

    /**
     * Holds the text only while the code field has exactly 8 characters; every other length resets
     * it to null, which is what the confirm button checks first.
     */
    String contractCode;
    // When set, the next price change queries the available exercise count.
    boolean autoFilled;
    /**
     * Set in onDestroy; the delay thread's loop ends on it within one 500 ms sleep.
     */
    private boolean finished = false;

    /**
     * Builds the form from the layout, attaches watchers and click handlers, caps the code at 8
     * characters, starts the delay thread and asks the base class for the table data.
     */
    @Override
    public final void initTableView() {
        LinearLayout contentView = (LinearLayout) this.layoutInflater.inflate(R.layout.stockoptions_warrantnew, null);
        this.setContentView(contentView);
        this.codeEdit = (EditText) contentView.findViewById(R.id.et_code);
        this.nameEdit = (EditText) contentView.findViewById(R.id.et_name);
        this.priceEdit = (EditText) contentView.findViewById(R.id.et_price);
        this.availableCountView = (TextView) contentView.findViewById(R.id.tv_ava_count);
        this.countEdit = (EditText) contentView.findViewById(R.id.et_count);
        this.subtractImage = (ImageView) contentView.findViewById(R.id.count_subtract_img);
        this.addImage = (ImageView) contentView.findViewById(R.id.count_add_img);
        this.confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        // Each edit to the code either starts a lookup (full length) or wipes the dependent fields
        // (any other length).
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because of the length filter set below, 8 is the maximum, so this branch runs
                // exactly when the code is complete.
                if (s.length() == 8) {
                    StockOptionsWarrantNew.this.contractCode = s.toString();
                    if (StockOptionsWarrantNew.this.contractCode != null) {
                        if (TradeSession.accountList != null) {
                            StockOptionsWarrantNew stockOptionsWarrantNew = StockOptionsWarrantNew.this;
                            Packet2[] reqArr = new Packet2[1];
                            // The lookup carries the contract code in field 2285 and the first
                            // account's entry [0][0] in field 1021, the same layout the other
                            // requests reuse.
                            reqArr[0] = new Packet2(TradeSession.buildRequest("12566")
                                    .put("2285", StockOptionsWarrantNew.this.contractCode)
                                    .put("1021", TradeSession.accountList[0][0])
                                    .toBytes());
                            stockOptionsWarrantNew.contractInfoRequest = new TradeRequest2(reqArr);
                            StockOptionsWarrantNew.this.registRequestListener(StockOptionsWarrantNew.this.contractInfoRequest);
                            sendRequest(StockOptionsWarrantNew.this.contractInfoRequest, true);
                        }
                    }
                    ((InputMethodManager) StockOptionsWarrantNew.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(StockOptionsWarrantNew.this.codeEdit.getWindowToken(), 0);
                    return;
                }
                // Any shorter code clears the derived values, and autoFilled is set so that the
                // price filled in by the next lookup reply triggers an immediate count query
                // instead of the delayed one.
                StockOptionsWarrantNew.this.contractCode = null;
                StockOptionsWarrantNew.this.autoFilled = true;
                StockOptionsWarrantNew.this.nameEdit.setText("");
                StockOptionsWarrantNew.this.priceEdit.setText("");
                StockOptionsWarrantNew.this.availableCountView.setText("");
                StockOptionsWarrantNew.this.countEdit.setText("");
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Price edits decide whether the available count is queried now or after the delay
        // thread's wait.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty price disarms the delay thread, so clearing the field never leads to a
                // query.
                if (StockOptionsWarrantNew.this.priceEdit.getText().toString().length() == 0) {
                    StockOptionsWarrantNew.this.delayThread.elapsedTicks = 0;
                    StockOptionsWarrantNew.this.delayThread.armed = false;
                }
                if (StockOptionsWarrantNew.this.codeEdit.getText().toString().length() == 8) {
                    // A price written by the lookup reply or after a row click arrives with
                    // autoFilled still true and is queried at once; the count reply then clears
                    // the flag.
                    if (StockOptionsWarrantNew.this.autoFilled) {
                        if (StockOptionsWarrantNew.this.codeEdit.getText().toString().length() == 8) {
                            StockOptionsWarrantNew.this.queryAvailableCount();
                            return;
                        }
                        return;
                    }
                    // A hand-typed price restarts the count from zero and arms the thread. Typing
                    // another digit within two seconds resets it again, so only the last value is
                    // queried.
                    StockOptionsWarrantNew.this.delayThread.elapsedTicks = 0;
                    StockOptionsWarrantNew.this.delayThread.armed = true;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Lowers the count by one, only when a contract name is shown and a count exists.
        this.subtractImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int intValue;
                if (!(StockOptionsWarrantNew.this.nameEdit.getText().toString().equals("") || StockOptionsWarrantNew.this.countEdit.getText().toString().equals(""))) {
                    intValue = DrawUtils.parseIntSafe(StockOptionsWarrantNew.this.countEdit.getText().toString());
                    // The positive check keeps the count from going below 0; at 0 a click does
                    // nothing.
                    if (intValue > 0) {
                        EditText countView = StockOptionsWarrantNew.this.countEdit;
                        intValue--;
                        countView.setText("" + intValue);
                    }
                }
            }
        });
        // Raises the count by one once a contract name is shown; an empty field becomes "1", so 4
        // becomes 5.
        this.addImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!StockOptionsWarrantNew.this.nameEdit.getText().toString().equals("")) {
                    if (StockOptionsWarrantNew.this.countEdit.getText().toString().equals("")) {
                        StockOptionsWarrantNew.this.countEdit.setText("1");
                    } else {
                        int intValue = DrawUtils.parseIntSafe(StockOptionsWarrantNew.this.countEdit.getText().toString());
                        StockOptionsWarrantNew.this.countEdit.setText("" + (intValue + 1));
                    }
                }
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in order: an incomplete code first, then a code whose lookup gave
                // no name, then any empty code, price or count field; each stops with its own
                // toast.
                if (StockOptionsWarrantNew.this.contractCode == null) {
                    StockOptionsWarrantNew.this.showToast("  合约代码必须为完整的8位。");
                    return;
                } else if (StockOptionsWarrantNew.this.contractCode != null && StockOptionsWarrantNew.this.nameEdit.getText().toString().equals("")) {
                    StockOptionsWarrantNew.this.showToast("  请输入正确的合约编码。");
                    return;
                } else if (StockOptionsWarrantNew.this.codeEdit.getText().toString().equals("") || StockOptionsWarrantNew.this.priceEdit.getText().toString().equals("") || StockOptionsWarrantNew.this.countEdit.getText().toString().equals("")) {
                    StockOptionsWarrantNew.this.showToast("  合约代码、价格、数量必须填写。");
                    return;
                }
                DialogModel create = DialogModel.create();
                create.add("合约编号:", StockOptionsWarrantNew.this.contractCode);
                create.add("合约名称:", StockOptionsWarrantNew.this.nameEdit.getText().toString());
                create.add("行权价格:", StockOptionsWarrantNew.this.priceEdit.getText().toString());
                create.add("委托数量:", StockOptionsWarrantNew.this.countEdit.getText().toString());
                String warning = "";
                // The warning is added only when an available count is shown; for example a count
                // of 5 against an available 3 prepends the over-quantity notice to the question.
                if (!StockOptionsWarrantNew.this.availableCountView.getText().toString().equals("") && Float.parseFloat(StockOptionsWarrantNew.this.countEdit.getText().toString()) > Float.parseFloat(StockOptionsWarrantNew.this.availableCountView.getText().toString())) {
                    warning = warning + "\t\t委托数量大于可行权量，交易可能不成功。";
                }
                BaseDialog baseDialog = new BaseDialog();
                baseDialog.setTitle("交易确认");
                baseDialog.setListItems(create.getTableList());
                baseDialog.content = warning + "\t\t是否交易?";
                baseDialog.setConfirmButton(StockOptionsWarrantNew.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                    public void onListener() {
                        StockOptionsWarrantNew.this.showToast("  委托请求提交中，请稍等……");
                        if (TradeSession.accountList != null) {
                            Packet2[] reqArr = new Packet2[1];
                            // The order uses both first-account entries ([0][1] in 1019, [0][0] in
                            // 1021), the contract code in 2285, the price in 1041 and the count in
                            // 1040, read from the fields when confirm is pressed.
                            reqArr[0] = new Packet2(TradeSession.buildRequest("12562").put("1019", TradeSession.accountList[0][1]).put("1021", TradeSession.accountList[0][0]).put("2285", StockOptionsWarrantNew.this.contractCode).put("1041", StockOptionsWarrantNew.this.priceEdit.getText().toString()).put("1040", StockOptionsWarrantNew.this.countEdit.getText().toString())
                                    .toBytes());
                            StockOptionsWarrantNew.this.tradeRequest = new TradeRequest2(reqArr);
                            StockOptionsWarrantNew.this.registRequestListener(StockOptionsWarrantNew.this.tradeRequest);
                            sendRequest(StockOptionsWarrantNew.this.tradeRequest, true);
                        }
                    }
                });
                baseDialog.setCancelButton(StockOptionsWarrantNew.this.getString(R.string.cancel), new BaseDialog.DialogListener() {
                    public void onListener() {
                    }
                });
                baseDialog.showIfAttached(StockOptionsWarrantNew.this.getActivity());
            }
        });
        // Limits the code to 8 characters, which the code watcher treats as a complete code.
        this.codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The delay thread is created unarmed, so this check always starts it. It runs until the
        // finished flag is set at destroy, or until a newer thread replaces it.
        this.delayThread = new InputDelayThread();
        if (!this.delayThread.armed) {
            this.delayThread.start();
        }
        // Loads the table below the form; fetchData repeats the same call.
        requestData(false);
    }

    /**
     * Adds an empty 2285 and a 2286 of "0" to the given result and returns that same object.
     */
    @Override
    public final TradeResult prepareRequest(TradeResult tradeResult) {
        tradeResult.put("2285", "").put("2286", "0");
        return tradeResult;
    }

    @Override
    public final void onInitBottom() {
        this.isOptionsMode = true;
    }

    /**
     * Copies the clicked row's code into the code field, which starts the lookup through the code
     * watcher when the code has 8 characters.
     */
    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 row, int i, String[] names, String[] values) {
        // Ignores indices outside the table's current data, and rows with an empty code.
        if (i >= 0 && i < this.tableLayout.getDataModel().size()) {
            if (!TextUtils.isEmpty(row.stockCode)) {
                this.codeEdit.setText(row.stockCode);
                this.codeEdit.setSelection(row.stockCode.length());
                // Set after setText, yet still before the lookup reply arrives, so the price that
                // reply fills in is queried at once.
                this.autoFilled = true;
            }
        }
    }

    @Override
    public final void fetchData() {
        requestData(false);
    }

    /**
     * Lets the base class handle the reply first, then acts on the three requests of this form.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // With no packet only the order gets a message, since its outcome is unknown and must be
        // checked in today's orders.
        if (packet == null) {
            if (requestHandle == this.tradeRequest) {
                showMessage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
        } else if (requestHandle == this.availableCountRequest) {
            // A failed count reply shows message 21009 and returns before autoFilled is cleared,
            // so the next price change queries at once again.
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                showMessage(result.getValue("21009"));
                return;
            }
            // No rows shows "0"; otherwise field 1462 of the first row is shown.
            if (result.getRowCount() == 0) {
                this.availableCountView.setText("0");
            } else {
                this.availableCountView.setText(result.getValue(0, "1462"));
            }
            this.autoFilled = false;
        } else if (requestHandle == this.contractInfoRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isSuccess()) {
                showMessage(result.getValue("21009"));
            } else if (result.getRowCount() != 0) {
                this.nameEdit.setText(result.getValue(0, "1037"));
                // Writing the price fires the price watcher, which sends the count query.
                this.priceEdit.setText(result.getValue(0, "2294"));
            }
        } else if (requestHandle == this.tradeRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            // All fields are cleared whatever the outcome; clearing the code also runs the code
            // watcher, which resets contractCode and sets autoFilled.
            this.codeEdit.setText("");
            this.nameEdit.setText("");
            this.priceEdit.setText("");
            this.availableCountView.setText("");
            this.countEdit.setText("");
            if (result.isSuccess()) {
                // On success the order number from field 1042 of the first row is reported;
                // otherwise message 21009 is shown.
                showMessage("  委托请求提交成功，委托号为：" + result.getValue(0, "1042"));
                return;
            }
            showMessage(result.getValue("21009"));
        }
    }

    /** Asks the available exercise count (12570, kind 7) for the contract at the price in the field. */
    final void queryAvailableCount() {
        // Sends the current contractCode and price field text together with both first-account
        // entries; the reply is handled in the availableCountRequest branch.
        Packet2[] tradeRequestArr = new Packet2[1];
        tradeRequestArr[0] = new Packet2(TradeSession.buildRequest("12570").put("1026", "7").put("1021", TradeSession.accountList[0][0]).put("1019", TradeSession.accountList[0][1]).put("2285", this.contractCode).put("1041", this.priceEdit.getText().toString()).put("1213", "").put("2287", "")
                .toBytes());
        this.availableCountRequest = new TradeRequest2(tradeRequestArr);
        registRequestListener(this.availableCountRequest);
        sendRequest(this.availableCountRequest, true);
    }

    /**
     * Replaced by each call of initTableView; the old thread sees it no longer matches and ends
     * its loop.
     */
    InputDelayThread delayThread;

    /**
     * Raising the flag before the base teardown lets the delay thread stop by itself.
     */
    @Override
    public void onDestroy() {
        finished = true;
        super.onDestroy();
    }

    // Counts half-second ticks; two seconds after being armed it marks itself expired and queries
    // the available count for the typed price.
    final class InputDelayThread extends Thread {

        /**
         * elapsedTicks is reset by the price watcher and raised once per 500 ms; armed gates the
         * query; expired is set when the wait ends and is not read in this code.
         */
        public int elapsedTicks = 0;
        public boolean armed = false;
        public boolean expired = false;

        @Override
        public final void run() {
            // Stops after destroy, or once initTableView has stored a newer thread in the field.
            while (!StockOptionsWarrantNew.this.finished
                    && StockOptionsWarrantNew.this.delayThread == this) {
                if (this.armed) {
                    // Four ticks of 500 ms make the two-second wait. The count keeps rising past
                    // 4, so each arming gives at most one query until the watcher resets it.
                    if (elapsedTicks == 4) {
                        expired = true;
                        // The typed price has rested two seconds: its available count is queried.
                        StockOptionsWarrantNew.this.priceEdit.post(new Runnable() {
                            public void run() {
                                // Checked again on the UI thread, because the price may have been
                                // cleared or the code shortened after the wait ended.
                                if (InputDelayThread.this.armed && StockOptionsWarrantNew.this.codeEdit.getText().toString().length() == 8) {
                                    StockOptionsWarrantNew.this.queryAvailableCount();
                                }
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.toString();
                    Functions.logException();
                }
                // Counts even while disarmed; this is harmless because arming always resets the
                // count to 0.
                elapsedTicks++;
            }
        }
    }
}

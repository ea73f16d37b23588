/*
 * Subscription form that is filled either from a clicked table row or from a lookup by code, then
 * sends an order after the user confirms. Typing a six-character code on the custom keyboard sends
 * queryRequest, and its reply fills the name, price, businessType and maxApply. A row click fills
 * the same state from row data and sets fromTable, so the text change it causes skips the lookup.
 * Submit picks a shareholder account that matches businessType and shows a confirmation dialog,
 * with a warning when the quantity is over the limit. Confirming sends entrustRequest and then
 * clears the code, which resets all form state through the text watcher. The base class handles
 * replies first; this class then tells its own two replies apart by comparing handles.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * 申购可转债
 */
public class ConBondEntrust extends TradeTableBaseFragment {

    EditText codeEdit, priceEdit, countEdit;

    TextView stockNameView;
    private Button submitButton;
    KeyboardHelper2 keyboard;

    /**
     * Sent as field 1021 and matched against each account's first column. It starts at "3" and
     * returns to "3" whenever the code is not six characters long. Otherwise it comes from field
     * 1021 of the lookup reply or of the clicked row.
     */
    String businessType = "3";
    String shareholderId;
    String stockCode;
    /**
     * The server's subscription limit with any fraction dropped. It is "-" when the server gave
     * none and null before anything is loaded. Null, empty and "-" all skip the over-limit check
     * at submit.
     */
    String maxApply;

    /**
     * Set by onRowClick just before it writes the code. This lets the text watcher skip a lookup
     * that the row data makes unnecessary. The watcher clears the flag again.
     */
    boolean fromTable = false;
    /**
     * Both requests are kept so that handleResponse can tell their replies apart by reference.
     */
    TradeRequest2 queryRequest;
    TradeRequest2 entrustRequest;

    @Override
    public final void initTableView() {
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.trade_new_stock_entrust, null);
        setContentView(layout);

        if (layout != null) {
            codeEdit = (EditText) layout.findViewById(R.id.et_code);
            stockNameView = (TextView) layout.findViewById(R.id.tv_name);
            priceEdit = (EditText) layout.findViewById(R.id.et_price);
            countEdit = (EditText) layout.findViewById(R.id.et_count);
            submitButton = (Button) layout.findViewById(R.id.btn);

            TextView tvStockName = (TextView) layout.findViewById(R.id.tv_sgdm);
            tvStockName.setText("申购债券");
            codeEdit.setHint("请点击选择下方可申购债券");

            TextView availableCountView = (TextView) layout.findViewById(R.id.tv_ava_count);
            TextView analyseView = (TextView) layout.findViewById(R.id.tv_analyse);
            TextView tipView = (TextView) layout.findViewById(R.id.tv_tip);

            // This screen does not use these parts of the shared layout. The available-count view
            // stays INVISIBLE and keeps its space, while the others are GONE.
            layout.findViewById(R.id.ll_sged).setVisibility(View.GONE);
            availableCountView.setVisibility(View.INVISIBLE);
            tipView.setVisibility(View.GONE);
            analyseView.setVisibility(View.GONE);
        }

        // The system soft keyboard is kept away from codeEdit so that only KeyboardHelper2 types
        // into it. On API 10 and below this is done by removing the input type. Above that, the
        // window's soft input is hidden and the focus-keyboard setter is called by reflection,
        // with a different method name from API 16 on.
        if (Build.VERSION.SDK_INT <= 10) {
            this.codeEdit.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            try {
                String methodName = Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus";
                Method setShowSoftInputOnFocusMethod = EditText.class.getMethod(methodName,new Class[]{Boolean.TYPE});
                setShowSoftInputOnFocusMethod.setAccessible(true);
                setShowSoftInputOnFocusMethod.invoke(this.codeEdit, new Object[]{Boolean.valueOf(false)});
            } catch (Exception e) {
                // A reflection failure is only reported; the custom keyboard below is still set
                // up.
                Functions.reportError();
            }
        }

        this.keyboard = new KeyboardHelper2(getActivity(), getActivity(), this.codeEdit, null);
        this.keyboard.hideKeyboard();
        this.codeEdit.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes the touch, so the EditText's own touch handling does not
            // run. The touch x position is passed on to the keyboard.
            public final boolean onTouch(View v, MotionEvent event) {
                keyboard.showKeyboard();
                keyboard.setEditText(codeEdit);
                codeEdit.requestFocus();
                keyboard.selectKeyAtX(event.getX());
                return true;
            }
        });
        this.codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboard.setEditText(codeEdit);
                    keyboard.showKeyboard();
                    // The done listener is replaced every time focus is gained, and it only hides
                    // the keyboard.
                    keyboard.doneListener = new KeyboardHelper2.InputHelperListener() {
                        public final void onDone() {
                            keyboard.hideKeyboard();
                        }
                    };
                } else {
                    keyboard.hideKeyboard();
                }
            }
        });
        this.codeEdit.addTextChangedListener(new TextWatcher() {
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a code of exactly six characters triggers a lookup. Any other length,
                // including an empty field, resets the whole form and all per-code state.
                if (s.length() == 6) {
                    stockCode = s.toString();
                    // Text set by onRowClick arrives here synchronously with fromTable true. The
                    // lookup is skipped because onRowClick fills the fields itself right after
                    // setText returns.
                    if (fromTable) {
                        fromTable = false;
                        return;
                    }
                    if (TradeSession.isLoggedIn()) {
                        if (stockCode != null && stockCode.length() >= 6) {
                            // "12924"
                            int wtType = TradeSession.tradeType == 1 ? 12938 : 12924;
                            TradeResult res = TradeSession.createRequest(String.valueOf(wtType)).put("1036", stockCode).put("1022", "").put("1023", "").put("1206", "0").put("1277", "1").put("2315", "4").put("1972", "").put("1026", "2");
                            Packet2[] packets = new Packet2[]{new Packet2(res.getBytes())};
                            queryRequest = new TradeRequest2(packets);
                            registRequestListener(queryRequest);
                            sendRequest(queryRequest, true);
                        }
                    }
                } else {
                    stockNameView.setText("");
                    priceEdit.setText("");
                    countEdit.setText("");
                    businessType = "3";
                    shareholderId = null;
                    stockCode = null;
                    maxApply = null;

                    fromTable = false;
                }
            }

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void afterTextChanged(Editable s) {
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (stockCode != null && !priceEdit.getText().toString().equals("")
                        && !countEdit.getText().toString().equals("")) {
                    // Scans the accounts from last to first, looking for those whose first column
                    // equals businessType. An account with "1" in its third column wins at once;
                    // otherwise the last one visited, which is the lowest-index match, is kept.
                    // Example: with unflagged matches at indexes 1 and 3 the result is index 1,
                    // but if index 3 were flagged it would be chosen immediately. shareholderId is
                    // set to null only by onRowClick and by the watcher's reset.
                    for (int i = TradeSession.shareholderAccounts.length - 1; i >= 0; i--) {
                        String[] arr = TradeSession.shareholderAccounts[i];
                        if (arr[0].equals(businessType))
                            if ("1".equals(arr[2])) {
                                shareholderId = arr[1];
                                break;
                            } else {
                                shareholderId = arr[1];
                            }
                    }
                    if (shareholderId == null) {
                        showMessage("  未匹配到对应的股东账号");
                    } else {
                        String limitWarning = "";
                        if (maxApply != null && !maxApply.equals("") && !maxApply.equals("-")) {
                            // A positive sign means the entered quantity is larger than the limit,
                            // for example 2000 against 1000. The order is still allowed; only a
                            // warning line is added before the dialog text.
                            int sign = Functions.subtract(countEdit.getText().toString(), maxApply).signum();
                            if (sign > 0) {
                                limitWarning = "申购数量大于可申购上限，申购可能不成功。\n";
                            }
                        }

                        final DialogModel dialogModel = DialogModel.create();
                        dialogModel.add("股东账号:", shareholderId);
                        dialogModel.add("申购代码:", stockCode);
                        dialogModel.add("股票名称:", stockNameView.getText().toString());
                        dialogModel.add("委托数量:", countEdit.getText().toString());
                        dialogModel.add("委托价格:", priceEdit.getText().toString());

                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("申购");
                        dialog.setListItems(dialogModel.getTableList());
                        dialog.content = limitWarning + "是否交易？";
                        dialog.setConfirmButton("申购", new BaseDialog.DialogListener() {
                            public final void onListener() {
                                if (TradeSession.isLoggedIn()) {
                                    if (stockCode != null && stockCode.length() >= 6) {
                                        if (shareholderId != null) {
                                            // "12508"
                                            int wtType = TradeSession.tradeType == 1 ? 12512 : 12508;
                                            TradeResult res = TradeSession.createRequest(String.valueOf(wtType)).put("1021", businessType).put("1019", shareholderId).put("1036", stockCode).put("1041", priceEdit.getText().toString()).put("1040", countEdit.getText().toString());
                                            Packet2[] packets = new Packet2[]{new Packet2(res.getBytes())};
                                            entrustRequest = new TradeRequest2(packets);
                                            registRequestListener(entrustRequest);
                                            sendRequest(entrustRequest, true);
                                        }
                                    }
                                }
                                // Clearing runs after the request is built, and it runs even when
                                // nothing was sent. Through the text watcher it resets stockCode,
                                // shareholderId, businessType, maxApply and the fields, so it has
                                // to stay after the request is built.
                                codeEdit.setText("");
                            }
                        });
                        dialog.setCancelButton(getString(R.string.cancel), null);
                        dialog.showIfAttached(getActivity());
                    }
                } else {
                    showMessage("  申购代码、申购价格、申购数量都必须填写。");
                }
            }
        });
    }

    @Override
    public final void onFragmentShow() {
        super.onFragmentShow();
        // The table is refreshed only once a content view exists.
        if (contentView != null) {
            refreshTable();
        }
    }

    /**
     * 处理返回键操作
     */
    @Override
    public final void handleBackPressed() {
        if(arrangeDualColumns())// 键盘显示时先收起键盘，否则按默认方式返回
        {
            replaceWithBusinessName();
        }
        else{
            super.handleBackPressed();
        }
    }

    /**
     * 键盘是否正在显示
     */
    public final boolean arrangeDualColumns() {
        return this.keyboard != null && this.keyboard.isShowing();
    }

    /**
     * 键盘显示时将其收起
     */
    public final void replaceWithBusinessName() {
        if (arrangeDualColumns()) {
            this.keyboard.hideKeyboard();
        }
    }

    @Override
    public final void onInitTop() {
        isSpecialMode = true;
    }

    /**
     * 调整表格内容行高
     */
    @Override
    public final void onTableReady(TableLayoutGroup tableLayoutGroup) {
        // Integer division runs first, so the height is rounded down to a multiple of four. For
        // example, 103 gives 103/5 = 20, then 20*4 = 80.
        tableLayoutGroup.setContentRowHeight(tableLayoutGroup.getContentHeight() / 5 * 4);
    }

    @Override
    public final TradeResult prepareRequest(TradeResult res) {
        // The table query uses the same keys as the per-code lookup but leaves 1036, 1206 and 1277
        // empty. Keys 2315 and 1026 keep the lookup's values.
        res.put("1036", "").put("1022", "").put("1023", "").put("1206", "").put("1277", "").put("2315", "4").put("1972", "").put("1026", "2");

        return res;
    }


    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class handles its own table replies first. The checks below react only to the
        // two requests this screen sends.
        super.handleResponse(requestHandle, response);

        Packet2 pack2 = ((TradeResponse2)response).packet;
        if(Packet2.checkConnected(pack2,getActivity())) {
            TradeResult res;
            if (requestHandle == queryRequest) {
                res = TradeResult.parse(pack2.payload);
                if (res.isSuccess()) {
                    if (res.getRowCount() > 0) {
                        String applyLimit = res.getValue(0, "2323");
                        businessType = res.getValue(0, "1021");

                        String value = res.getValue(0, "1037");
                        stockNameView.setText(value == null ? "" : value);
                        value = res.getValue(0, "1116");
                        priceEdit.setText(value == null ? "" : value);

                        // Normalises the limit: null becomes "-", and "1000.00" becomes "1000" by
                        // keeping the text before the first dot. This way the submit check
                        // compares whole numbers.
                        maxApply = applyLimit;
                        if (maxApply == null) {
                            maxApply = "-";
                        } else if (maxApply.contains(".")) {
                            String[] tmp = maxApply.split("\\.");
                            maxApply = tmp[0];
                        }
                    }
                } else {
                    // A failed lookup shows field 21009 in a centered toast and leaves the form
                    // unchanged.
                    Toast toast = Toast.makeText(getActivity(), res.getField("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else if (requestHandle == entrustRequest) {
                res = TradeResult.parse(pack2.payload);
                if (res.isSuccess()) {
                    // Success is reported only when the reply has a row, with field 1042 added to
                    // the message.
                    if (res.getRowCount() > 0) {
                        showMessage("申购成功，委托编号：" + res.getValue(0, "1042"));
                    }
                } else {
                    showErrorMessage(res.getField("21009"));
                }
            }
        }
    }

    @Override
    public final void onRowClick(TableLayoutGroup.TableRow2 tagData, int position, String[] colsOrder, String[] currentRow) {
        String code = tagData.key;
        // fromTable has to be set before setText so the watcher fires with it true and skips the
        // lookup. shareholderId is cleared so that submit picks an account for this row's business
        // type.
        fromTable = true;
        shareholderId = null;
        // If the key is not six characters, the watcher resets the form instead. stockCode then
        // stays null, so the values filled below cannot be submitted.
        codeEdit.setText(code == null ? "" : code);

        Hashtable hTable = this.getRowData(position);
        String rowMaxApply = (String) hTable.get("2323");
        businessType = (String) hTable.get("1021");

        String stockName = (String) hTable.get("1037");
        stockNameView.setText(stockName == null ? "" : stockName);
        String stockPrice = (String) hTable.get("1116");
        priceEdit.setText(stockPrice == null ? "" : stockPrice);

        // Same limit normalisation as for the lookup reply.
        maxApply = rowMaxApply;
        if (maxApply == null) {
            maxApply = "-";
        } else if (maxApply.contains(".")) {
            String[] tmp = maxApply.split("\\.");
            maxApply = tmp[0];
        }
    }

    @Override
    public final void fetchData() {
        requestData(true);
    }
}

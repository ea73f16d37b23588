/*
 * A trade screen fragment for submitting a supplementary pledge on an agreement. The user picks an
 * agreement and account, types a six-digit security code, and enters an amount that is checked
 * against an available quantity. Typing six digits sends a lookup; its reply fills the name and
 * records which account row matches its market, and that reply or a non-empty agreement triggers
 * the available-quantity query. Submission passes validateInput and a confirm dialog before the
 * entrust request is sent. agreementNo and stockCode are read in onResume, applied to the form,
 * then cleared.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

public class XwrEntrustBczy extends TradeTableBaseFragment {
    private Button submitButton;
    private Button chooseButton;
    EditText codeEdit;
    private EditText marketEdit;
    private TextView nameView;
    private Spinner modeSpinner;
    TextView limitLabel;
    EditText availableEdit;
    TextView amountLabel;
    EditText amountEdit;
    /**
     * Each request field holds only the most recent request of its kind. handleResponse matches
     * replies to these fields by identity, so a reply to an older, replaced request matches none
     * of them and is ignored.
     */
    private TradeRequest2 submitRequest;
    TradeRequest2 stockInfoRequest;
    private TradeRequest2 availableRequest;
    private CustomTextView agreementView;
    /**协议编号**/
    public static String agreementNo;
    /** 质押证券代码*/
    String currentCode;
    public static String extraCode;
    public static String stockCode;
    public static String stockName;
    /**
     * Index into TradeSession.accountList of the row matching the market in the stock lookup
     * reply. validateInput requires it to equal selectedMarketIndex. Both start at 0, so they
     * agree when neither a lookup nor onResume has changed them.
     */
    private int responseMarketIndex = 0;
    /**
     * Index of the account row chosen in onResume from stockCode. submitEntrust sends that row's
     * first two columns.
     */
    private int selectedMarketIndex = 0;
    @Override
    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to 0 when the bundle lacks the key.
            category = bundle.getInt("category", 0);
        }
    }
    @Override
    public final void initTableView() {
        View view = layoutInflater.inflate(R.layout.trade_xwr_bczy, null);
        setContentView(view);
        agreementView = (CustomTextView) view.findViewById(R.id.et_xybh);
        chooseButton = (Button) view.findViewById(R.id.btn_choose);
        marketEdit = (EditText) view.findViewById(R.id.et_coount);
        codeEdit = (EditText) view.findViewById(R.id.et_code);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        modeSpinner = (Spinner) view.findViewById(R.id.sp_bczyfs);
        limitLabel = (TextView) view.findViewById(R.id.tv_kzysl);
        amountLabel = (TextView) view.findViewById(R.id.tv_bczysl);
        availableEdit = (EditText) view.findViewById(R.id.et_kzysl);
        amountEdit = (EditText) view.findViewById(R.id.et_bczysl);
        submitButton = (Button) view.findViewById(R.id.btn_oprate);
        codeEdit.setText("");
        replaceWithBusinessName();
        // Shows the first account row by default, matching selectedMarketIndex's initial value of
        // 0. onResume may replace it.
        marketEdit.setText(TradeSession.getMarketName(TradeSession.accountList[0][0]) + TradeSession.accountList[0][1]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, new String[]{"证券补充"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);
        ClickHandler handler = new ClickHandler();
        submitButton.setOnClickListener(handler);
        chooseButton.setOnClickListener(handler);
        // Caps the code at six characters, so the watcher below treats length 6 as a complete
        // code.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At exactly six characters the code is saved, looked up, and the keyboard hidden.
                // Any other length, including deleting from a full code, clears the name,
                // available and amount fields so values from the previous code do not linger.
                // currentCode itself keeps its last six-character value.
                if (s.length() == 6) {
                    currentCode = s.toString();
                    requestStockInfo();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    replaceWithBusinessName();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        agreementView.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A non-empty agreement starts the available-quantity query. That query only sends
                // once currentCode is six characters, so if the agreement is set before the code,
                // the lookup reply runs the query instead.
                if (charSequence.length() != 0) {
                    arrangeDualColumns();
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Switching mode relabels the two quantity rows and clears their values, since a
                // figure entered for one mode does not carry over to the other.
                if (position == 0) {
                    limitLabel.setText("可质押数量    ");
                    amountLabel.setText("补充质押数量");
                    availableEdit.setText("");
                    amountEdit.setText("");
                } else if (position == 1) {
                    limitLabel.setText("可用资金        ");
                    amountLabel.setText("补充质押金额");
                    availableEdit.setText("");
                    amountEdit.setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Clears only the fields derived from the code lookup; the code text and currentCode are left
     * as they are.
     */
    final void replaceWithBusinessName() {
        nameView.setText("");
        availableEdit.setText("");
        amountEdit.setText("");
    }

    public final void arrangeDualColumns() {
        // The reply's first row supplies the available value under key 1040. Nothing is sent
        // unless a full six-character code is known.
        if (currentCode != null && currentCode.length() == 6) {
            TradeResult result = TradeSession.createRequest("12750").putInt("1026", 2).put("1021", "").put("1036", currentCode).put("1878", "").put("1730", "").put("1887", "").put("2427", "").put("1800", "").putInt("1552", 0).put("2315", "0");
            Packet2[] pArr = {new Packet2(result.getData())};
            availableRequest = new TradeRequest2(pArr);
            registRequestListener(availableRequest);
            sendRequest(availableRequest, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a pending agreement number once and nulls it, so a later resume does not
        // overwrite the field. Setting the text fires the agreement watcher, which may start the
        // available query.
        if (agreementNo != null) {
            agreementView.setText(agreementNo);
            agreementNo = null;
        }
        if (stockCode != null) {
            // Scans rows from last to first. A matching row whose third column is "1" wins and
            // stops the scan; otherwise the lowest-index match is kept. Example: matches at rows 0
            // and 2 with no "1" end at 0, but a "1" at row 2 stops there.
            for (int ii = TradeSession.accountList.length - 1; ii >= 0; ii--) {
                if (TradeSession.accountList[ii][0].equals(stockCode)){
                    String zhlx = TradeSession.accountList[ii][2];
                    if (zhlx!=null&&"1".equals(zhlx)) {
                        selectedMarketIndex = ii;
                        break;
                    }else {
                        selectedMarketIndex = ii;
                    }
                }
            }
            marketEdit.setText(TradeSession.getMarketName(TradeSession.accountList[selectedMarketIndex][0])
                    + TradeSession.accountList[selectedMarketIndex][1]);
            stockCode = null;
        }
    }

    @Override
	public final void onRowClick(TableLayoutGroup.TableRow2 row, int selectedRow, String[] values, String[] colors) {
        // Writes the row's value under key 1036 into the code field. When that value is six
        // characters, the code watcher starts the lookup; an empty value leaves the field
        // unchanged.
        String code = getRowData(selectedRow).get("1036");
        if (!TextUtils.isEmpty(code)) {
            codeEdit.setText(code);
        }
    }

    /**网络监听**/
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 pack = ((TradeResponse2) response).packet;
        // Replies are handled only when checkConnected accepts the packet.
        if (Packet2.checkConnected(pack, getActivity())) {
            if (requestHandle == stockInfoRequest) {
                TradeResult result = TradeResult.parse(pack.payload);
                // A failed result or an empty row set rejects the code. Clearing the field fires
                // the watcher's non-six-character branch, which empties the name and amount
                // fields.
                if (!result.isOk()||result.getRowCount()==0) {
                    showMessage("您输入的证券不在标的证券范围内，请重新输入!");
                    codeEdit.setText("");
                    return;
                }
                String stockName = result.getString(0, "1037");
                if (stockName == null) {
                    stockName = "";
                }
                nameView.setText(stockName);
                String marketCode = result.getString(0, "1021");
                // Uses the same selection rule as onResume: a "1" in the third column wins,
                // otherwise the lowest-index row with the reply's market is kept.
                for (int ii = TradeSession.accountList.length - 1; ii >= 0; ii--) {
                    if (TradeSession.accountList[ii][0].equals(marketCode)) {
                        String zhlx = TradeSession.accountList[ii][2];
                        if (zhlx!=null&&"1".equals(zhlx)){
                            responseMarketIndex = ii;
                            break;
                        }else {
                            responseMarketIndex = ii;
                        }
                    }
                }
                // In securities mode the lookup reply chains straight into the available-quantity
                // query.
                if (modeSpinner.getSelectedItemPosition() == 0) {
                    arrangeDualColumns();
                    return;
                }
            } else if (requestHandle == availableRequest) {
                TradeResult result = TradeResult.parse(pack.payload);
                if (!result.isOk()) {
                    return;
                }
                // A missing value leaves the previous available text unchanged.
                String available = result.getString(0, "1040");
                if (available != null) {
                    availableEdit.setText(available);
                    return;
                }
                return;
            } else if (requestHandle == submitRequest) {
                TradeResult result = TradeResult.parse(pack.payload);
                // On failure the server message under key 21009 is shown and the form is kept.
                if (!result.isOk()) {
                    showMessage(result.getValue("21009"));
                    return;
                }
                showMessage("\t补充质押委托成功");
                // On success the form is cleared and the table is reloaded from the start.
                agreementView.setText("");
                codeEdit.setText("");
                tableLayout.clearData();
                requestData(true);
                return;
            } else {
                return;
            }
        }
        return;
    }

    @Override
	public final void fetchData() {
        requestData(true);
    }

    @Override
    public void onDestroy() {
        // Clears the static agreement so a later instance does not apply it in onResume. stockCode
        // and extraCode are not reset here.
        agreementNo = null;
        super.onDestroy();
    }
    final class ClickHandler implements View.OnClickListener {
        ClickHandler() {
        }

        public void onClick(View view) {
            int id = view.getId();
            // Opens XwrFragmentActivity with a query screen id and the menu title. When this
            // fragment resumes, onResume applies whatever agreementNo and stockCode hold at that
            // moment.
            if (id == R.id.btn_choose) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12738);
                bundle.putInt("mark_type", 1);
                bundle.putBoolean("gotoFlag", true);
                bundle.putString("name_Mark", getResources().getString(R.string.XWRMenu_RZHYCX));
                startActivity(XwrFragmentActivity.class, bundle);
            } else if (id == R.id.btn_oprate&&validateInput()) {
                //提交确认
                StringBuilder sb = new StringBuilder();
                // Builds the summary for the confirm dialog; the mode label comes from the spinner
                // position.
                sb.append("协议编号：\n\t"+agreementView.getText().toString()+"\n")
                .append("质押担保证券代码："+codeEdit.getText().toString()+"\n")
                .append("质押担保证券名称："+nameView.getText().toString()+"\n")
                .append("补充质押方式："+(modeSpinner.getSelectedItemPosition()==0?"证券补充":"现金补充")+"\n")
                .append("补充质押数量："+amountEdit.getText().toString()+"\n")
                .append("\t\t是否确认补充？");

                showConfirmDialog("委托确认", sb.toString(), "确认", "取消", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // submitEntrust reads the amount before clearInputs runs. In the reverse
                        // order, clearing the code would fire the watcher and empty the amount
                        // first, so an empty quantity would be sent.
                        submitEntrust();
                        clearInputs();
                    }
                }, null);
            }
        }
    }

    private boolean validateInput(){
        // Checks run in order: agreement present, code exactly six characters, amount non-empty,
        // account row matching the lookup, then amount not above the available value. The first
        // failure prompts and returns false.
        if (agreementView.getText().toString().length()==0){
            promptTrade("　　请先选择协议编号。");
            return false;
        }else if(codeEdit.getText().toString().length()!=6){
            promptTrade("　　质押证券代码必须为完整的6位。");
            return false;
        }else if(codeEdit.getText().toString().length()==6&&amountEdit.getText().toString().length()!=0){

            // Cross-market case: confirming the dialog clears the code field, which also empties
            // the derived fields through the watcher.
            if (responseMarketIndex!=selectedMarketIndex){
                showConfirmDialog("提示信息", "不支持跨市补充，请选择同一市场的证券进行补充！", "确定", null, new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        codeEdit.setText("");
                    }
                }, null);
                return false;
            }else {
                // An empty available field skips the limit comparison. Example: an amount of 500
                // with 300 available is rejected, while 300 with 300 passes.
                if (availableEdit.getText().toString().length()!=0){
                    // Integer.valueOf throws NumberFormatException on non-numeric, decimal or
                    // over-int-range text, such as a quantity above 2147483647. Such input is
                    // rejected with a prompt.
                    int quatity;
                    int available;
                    try {
                        quatity = Integer.valueOf(amountEdit.getText().toString());
                        available = Integer.valueOf(availableEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        promptTrade("　　质押数量格式不正确。");
                        return false;
                    }
                    if (quatity>available){
                        promptTrade("　　质押数量不能大于可质押数量。");
                        return false;
                    }
                }
            }
            return true;
        }else {
            promptTrade("　　质押证券代码、可质押数量必须填写。");
            return false;
        }
    }
    /** 查询证券名称信息*/
    private void requestStockInfo() {
        // Requests the name and market for the code. The reply is handled in the stockInfoRequest
        // branch of handleResponse.
        if (currentCode != null && currentCode.length() == 6) {
            TradeResult result = TradeSession.createRequest("12732").put("1021", "").put("1036", currentCode).put("2427", "").put("2428", "").put("1552", "0").putInt("2315", 0);
            Packet2[] params = {new Packet2(result.getData())};
            stockInfoRequest = new TradeRequest2(params);
            registRequestListener(stockInfoRequest);
            sendRequest(stockInfoRequest, false);
        }
    }

    /** 委托提交 */
    private void submitEntrust(){
        // Account columns come from the row chosen in onResume, not from the lookup reply;
        // validateInput has already required both indices to match. A null extraCode is sent as an
        // empty string.
        TradeResult result = TradeSession.createRequest("12746")
                .put("1021", TradeSession.accountList[selectedMarketIndex][0])//市场代码
                .put("1019", TradeSession.accountList[selectedMarketIndex][1])//交易帐号
                .put("1036", currentCode)//证券代码
                .put("1730", "")
                .put("2431", amountEdit.getText().toString())//补充数量
                .put("2432", "")
                .put("2436", "")
                .put("1026", "1")
                .put("1800", extraCode == null?"":extraCode)
                .put("1552", "0")
                .put("2315", "0");
        Packet2[] pArr = {new Packet2(result.getData())};
        submitRequest = new TradeRequest2(pArr);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }
    private void clearInputs(){
        // Clears the agreement and the code. The code change empties the derived fields through
        // the code watcher.
        agreementView.setText("");
        codeEdit.setText("");
    }
}

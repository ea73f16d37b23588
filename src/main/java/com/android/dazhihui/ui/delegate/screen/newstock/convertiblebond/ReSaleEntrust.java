/*
 * Runs a conversion or resale entrust form above a query table, with the mode taken from the
 * "type" argument. The user picks a shareholder account, then either types a six-character code or
 * taps a table row. A typed code sends a stock-info request; its response fills the name, resolves
 * market and account when none is chosen, and then sends an available-quantity request whose
 * response fills the available count. Confirm shows a dialog and then sends the entrust request.
 * marketCode, bondCode, shareholderAccount and codeLoaded are shared by the listeners and response
 * handling. handleResponse tells replies apart by comparing the handle with the three request
 * fields, so each new request replaces the previous one, and a reply to a replaced request matches
 * no branch here.
 */
package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 转股-回售委托
 */

public class ReSaleEntrust extends TradeTableBaseFragment implements View.OnClickListener {
    private EditText etNumber;
    private TextView tvName;
    private TextView tvAvaName;
    private TextView tvAvaCount;
    private TextView tvGuide;
    private Button btnConfirm;
    private ImageView btnAll;
    private ImageView btnHalf;
    private ImageView btnThird;
    /**
     * Built on first use by replaceWithBusinessName and then kept.
     */
    private ArrayList<String> sellTypes;
    /**
     * Null means no account is resolved yet; the stock-info response then chooses one from the
     * market it returns.
     */
    String shareholderAccount;
    private ImageView imgAdd;
    private ImageView imgDecrease;
    private DropDownEditTextView spAccount;
    private LinearLayout llGfxz;
    private DropDownEditTextView spinnerGfxz;
    EditText etCode;
    private int entrustType = 0; // 0-转股  1-回售
    private final String[] sellTypeNames = {"无限售流通股", "首发后限售股"}; // 1-无限售流通股  2-首发后限售股
    /**
     * Captures the array reference when the fragment is created. Each row holds the market in [0],
     * the account in [1] and a flag in [2].
     */
    private String[][] accountOptions = TradeSession.accountList;
    String bondCode = "";
    String marketCode = "";

    /**
     * 委托请求
     */
    private TradeRequest2 entrustRequest = null;
    /**
     * 可用请求
     */
    private TradeRequest2 availableRequest = null;
    /**
     * 查询股票信息请求
     */
    TradeRequest2 stockInfoRequest = null;
    boolean codeLoaded = false; // 是否是单击表格进入，若为是，清空界面之前对已填代码不再进行校验

    /**
     * 清空输入及查询结果
     */
    final void resetInput() {
        codeLoaded = false;
        etNumber.setText("");
        shareholderAccount = null;
        tvName.setText("");
        bondCode = "";
        marketCode = "";
        tvAvaCount.setText("--");
        replaceWithBusinessName();
    }

    /**
     * Reads the mode, builds the account dropdown, wires all listeners, and ends with resetInput
     * so the form starts empty.
     */
    @Override
    public void initTableView() {
        View contentView = layoutInflater.inflate(R.layout.trade_resale_entrust, null);
        setContentView(contentView);
        Bundle b = getArguments();
        if (b != null) {
            entrustType = b.getInt("type", 0);
        }
        spAccount = (DropDownEditTextView) contentView.findViewById(R.id.sp_account);
        spAccount.setEditable(false);
        //初始化股东及名称下拉列表
        ArrayList<String> accounts = new ArrayList<>();
        // Labels have the form "<market name> <account>"; onRowClick and the stock-info response
        // find entries by substring match on both parts.
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                String accountName = TradeSession.getMarketName(TradeSession.accountList[i][0]);
                if (AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
                    // 支持北交所时，将“特A”或“股转A”显示为“京A”
                    accountName = accountName.replace((AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8677) ? "股转A" : "特A", "京A");
                }
                accounts.add(accountName + " " + TradeSession.accountList[i][1]);
            }
        }
        spAccount.setDataList(accounts, 0, true);
        llGfxz = (LinearLayout) contentView.findViewById(R.id.ll_gfxz);
        spinnerGfxz = (DropDownEditTextView) contentView.findViewById(R.id.spinner_gfxz);
        etCode = (EditText) contentView.findViewById(R.id.et_code);
        tvName = (TextView) contentView.findViewById(R.id.tv_name);
        etNumber = (EditText) contentView.findViewById(R.id.et_number);
        etNumber.setFocusable(true);
        etNumber.setFocusableInTouchMode(true);
        tvAvaName = (TextView) contentView.findViewById(R.id.tv_ava_name);
        tvGuide = (TextView) contentView.findViewById(R.id.tv_guide);
        tvAvaCount = (TextView) contentView.findViewById(R.id.tv_ava_count);
        btnAll = (ImageView) contentView.findViewById(R.id.btn_all);
        btnHalf = (ImageView) contentView.findViewById(R.id.btn_half);
        btnThird = (ImageView) contentView.findViewById(R.id.btn_third);
        imgAdd = (ImageView) contentView.findViewById(R.id.img_add);
        imgDecrease = (ImageView) contentView.findViewById(R.id.img_decrease);
        btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        if (entrustType == 1) {
            tvAvaName.setText("可售");
        }
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only exactly six characters start a query; any other length, including clearing,
                // calls resetInput, which also sets codeLoaded back to false.
                if (editable.toString().length() == 6) {
                    // 若是单击表格进入，则不再校验
                    if (!codeLoaded) {
                        String code = editable.toString();
                        if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(code)) {
                            // With no account chosen, an empty account field is sent and the
                            // response decides the market.
                            TradeResult tResult = TradeSession.newRequest("11102")
                                    .setField("1003",
                                            shareholderAccount == null ? ""
                                                    : shareholderAccount)
                                    .setField("1036", code);
                            Packet2[] packet2s = {new Packet2(tResult.toBytes())};
                            stockInfoRequest = new TradeRequest2(packet2s);
                            registRequestListener(stockInfoRequest);
                            sendRequest(stockInfoRequest, true);
                        }
                    }
                } else {
                    resetInput();
                }
            }
        });
        // position indexes TradeSession.accountList directly, which works because the dropdown was
        // built from that array in the same order. The code is queried again whatever its length,
        // as long as it is non-empty.
        spAccount.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String value, int position) {
                if (value == null) {
                    return;
                }
                marketCode = TradeSession.accountList[position][0];
                bondCode = TradeSession.accountList[position][1];
                replaceWithBusinessName();
                shareholderAccount = TradeSession.getAccountForMarket(marketCode);
                // 按所选股东账号重新查询证券信息
                String code = etCode.getText().toString();
                if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(code)) {
                    TradeResult tResult = TradeSession.newRequest("11102")
                            .setField("1003",
                                    shareholderAccount == null ? ""
                                            : shareholderAccount)
                            .setField("1036", code);
                    Packet2[] packet2s = {new Packet2(tResult.toBytes())};
                    stockInfoRequest = new TradeRequest2(packet2s);
                    registRequestListener(stockInfoRequest);
                    sendRequest(stockInfoRequest, true);
                }
            }
        });
        btnAll.setOnClickListener(this);
        btnHalf.setOnClickListener(this);
        btnThird.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        tvGuide.setOnClickListener(this);
        imgAdd.setOnClickListener(this);
        imgDecrease.setOnClickListener(this);
        resetInput();
    }

    /**
     * 市场为“2”时显示股份性质选择，否则隐藏
     */
    final void replaceWithBusinessName() {
        if (marketCode.equals("2")) {
            if (sellTypes == null) {
                sellTypes = new ArrayList<>();
                sellTypes.add(sellTypeNames[0]);
                sellTypes.add(sellTypeNames[1]);
                spinnerGfxz.setEditable(false);
            }
            spinnerGfxz.setDataList(sellTypes, 0, false);
            llGfxz.setVisibility(View.VISIBLE);
        } else {
            llGfxz.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInitTop() {
        isSpecialMode = true;
    }

    /**
     * 设置表格查询请求的参数
     */
    @Override
    public TradeResult prepareRequest(TradeResult in) {
        in.setField("1019", "").setField("1026", "3").setField("1206", "")
                .setField("1277", "");
        return in;
    }

    /**
     * Fills the form from the tapped row without a stock-info query. The available count comes
     * from the row's data instead of an availability request. Clearing the code first triggers
     * resetInput, which sets codeLoaded to false; codeLoaded is set afterwards so the
     * six-character code set below does not start a query.
     */
    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int position, String[] keys, String[] values) {
        // 先清空已填代码，再设置 codeLoaded 值
        etCode.setText("");
        codeLoaded = true;
        Hashtable<String, String> datas = getRowData(position);
        String code = datas.get("1036");
        String name = datas.get("1037");
        bondCode = datas.get("1019");
        marketCode = datas.get("1021");
        shareholderAccount = TradeSession.getAccountForMarket(marketCode);
        String number = datas.get("1061");
        ArrayList<String> items = spAccount.getDataList();
        for (int i = 0; i < items.size(); i++) {
            // The first label containing both the account and the market name is selected.
            if (items.get(i).contains(bondCode) && items.get(i).contains(TradeSession.getMarketName(marketCode))) {
                spAccount.setDataList(spAccount.getDataList(), i, false);
                break;
            }
        }

        if (!TextUtils.isEmpty(code)) {
            etCode.setText(code);
        }
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        replaceWithBusinessName();
        // "--" is the value the quick-fill buttons treat as having no count.
        if (TextUtils.isEmpty(number)) {
            number = "--";
        }
        tvAvaCount.setText(number);
    }

    @Override
    public void refresh() {
        super.refresh();
        requestData(true);
    }

    @Override
    public void fetchData() {
        requestData(true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class handles its own table request first; a null response stops here.
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }

        Packet2 packet2 = ((TradeResponse2) response).packet;
        // All of the branches below run only when this connection check passes.
        boolean result = Packet2.checkConnected(packet2, getActivity());
        TradeResult tradeResult = TradeResult.parse(packet2.payload);
        String errorMsg;
        if (result) {
            if (requestHandle == stockInfoRequest) {
                if (!tradeResult.isSuccess()) {
                    errorMsg = tradeResult.getField("21009");
                    showMessage(errorMsg);
                    return;
                }
                // 收到证券信息响应后补全股东账号并查询可用
                if (tradeResult.getRowCount() > 0) {
                    // The account is resolved only when none was chosen. The scan runs from the
                    // last row to the first and stops at the first matching row flagged "1".
                    // Otherwise it ends on the lowest-index match. Example: market rows [A,x,"0"],
                    // [A,y,"1"], [A,z,"0"] give z, then y, then stop.
                    if (shareholderAccount == null) {
                        marketCode = Functions.toSafeString(tradeResult.getField(0, "1021"));
                        replaceWithBusinessName();
                        if (accountOptions != null) {
                            for (int i = accountOptions.length - 1; i >= 0; i--) {
                                if (accountOptions[i][0].equals(marketCode)) { // 市场标识
                                    String extra = accountOptions[i][2];
                                    if (extra != null && extra.equals("1")) {
                                        bondCode = accountOptions[i][1];
                                        break;
                                    } else {
                                        bondCode = accountOptions[i][1];
                                    }
                                }
                            }
                        }
                        ArrayList<String> items = spAccount.getDataList();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).contains(bondCode) && items.get(i).contains(TradeSession.getMarketName(marketCode))) {
                                spAccount.setDataList(spAccount.getDataList(), i, false);
                                break;
                            }
                        }
                    }
                    tvName.setText(Functions.toSafeString(tradeResult.getField(0, "1037")));
                    // 可用请求
                    String bondCode1 = bondCode;
                    String code = etCode.getText().toString();
                    if (TradeSession.isLoggedIn() && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(bondCode1)) {
                        TradeResult tradeResult1 = TradeSession.newRequest("12124")
                                .setField("1026", entrustType == 0 ? "30" : "31")
                                .setField("1021", marketCode)
                                .setField("1019", bondCode1)
                                .setField("1036", code)
                                .setField("1041", "");
                        Packet2[] packet2s1 = {new Packet2(tradeResult1.toBytes())};
                        availableRequest = new TradeRequest2(packet2s1);
                        registRequestListener(availableRequest);
                        sendRequest(availableRequest, true);
                    }
                } else {
                    // Zero rows: nothing is updated and no availability request follows.
                    return;
                }
            } else if (requestHandle == availableRequest) {
                if (!tradeResult.isSuccess()) {
                    errorMsg = tradeResult.getField("21009");
                    showMessage(errorMsg);
                    return;
                }
                if (tradeResult.getRowCount() > 0) {
                    // Only the first row is read; an empty value is shown as "--".
                    String number = Functions.toSafeString(tradeResult.getField(0, "1462"));
                    if (TextUtils.isEmpty(number)) {
                        number = "--";
                    }
                    tvAvaCount.setText(number);
                }
            } else if (requestHandle == entrustRequest) {
                if (!tradeResult.isSuccess()) {
                    errorMsg = tradeResult.getField("21009");
                    showMessage(errorMsg);
                    return;
                }
                // On success, the contract number from the first row is shown.
                errorMsg = "委托请求提交成功。合同号为：" + tradeResult.getField(0, "1042");
                showMessage(errorMsg);
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        // netException and handleTimeout show a fixed message whichever request failed.
        String errorMsg = "网络请求异常，请稍候再试。";
        showMessage(errorMsg);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        String errorMsg = "网络请求超时，请稍候再试。";
        showMessage(errorMsg);
    }

    @Override
    public void onClick(View v) {
        // Copies the available count into the quantity field; an empty count or "--" gives "0".
        if (v.getId() == R.id.btn_all) {
            String datas = tvAvaCount.getText().toString();
            etNumber.requestFocus();
            if (!datas.isEmpty() && !"--".equals(datas)) {
                etNumber.setText(datas);
                etNumber.setSelection(datas.length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_half) {
            String datas = tvAvaCount.getText().toString();
            etNumber.requestFocus();
            if (!datas.isEmpty() && !"--".equals(datas)) {
                // Halves the count and rounds down to a multiple of 100, for example "1250" gives
                // 625 and then 600. Double parsing also accepts "1250.00".
                datas = String.valueOf((new Double(datas).longValue() / 2L) / 100L * 100L);
                etNumber.setText(datas);
                etNumber.setSelection(datas.length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }

        } else if (v.getId() == R.id.btn_third) {
            String datas = tvAvaCount.getText().toString();
            etNumber.requestFocus();
            if (!datas.isEmpty() && !"--".equals(datas)) {
                // Same rounding for one third, for example "1000" gives 333 and then 300.
                datas = String.valueOf((new Double(datas).longValue() / 3L) / 100L * 100L);
                etNumber.setText(datas);
                etNumber.setSelection(datas.length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }
        } else if (v.getId() == R.id.btn_confirm) {
            // Only emptiness of code and quantity is checked here; the values are sent as typed.
            String code = etCode.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showMessage("请输入证券代码。");
                return;
            }
            String number = etNumber.getText().toString();
            if (TextUtils.isEmpty(number)) {
                showMessage("请输入数量。");
                return;
            }
            String msg = "证券名称:" + tvName.getText().toString()
                    + "\n证券代码:" + code + "\n委托数量:" + number + "\n";
            showConfirmDialog((entrustType == 0 ? "转股" : "回售") + "确认",
                    msg, getString(R.string.confirm), getString(R.string.cancel),
                    new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // 发送请求
                            if (TradeSession.isLoggedIn()) {
                                // The share-type field is the selected index plus 1, which matches
                                // the 1 and 2 in the sellTypeNames comment. It is sent even when
                                // the selector is hidden.
                                TradeResult tradeResult = TradeSession.newRequest("12174")
                                        .setField("1026", entrustType == 0 ? "0" : "1")
                                        .setField("1021", marketCode)
                                        .setField("1019", bondCode)
                                        .setField("2477", (spinnerGfxz.getSelectedItemPosition() + 1) + "")
                                        .setField("1036", etCode.getText().toString())
                                        .setField("1041", "")
                                        .setField("1040", etNumber.getText().toString());
                                Packet2[] packet2s = {new Packet2(tradeResult.toBytes())};
                                entrustRequest = new TradeRequest2(packet2s);
                                registRequestListener(entrustRequest);
                                sendRequest(entrustRequest, true);
                                // 发送后立即清空代码
                                etCode.setText("");
                            }
                        }
                    }, null);
        } else if (v.getId() == R.id.tv_guide) {
            // Opens the guide page in BrowserActivity, passing the address in the "nexturl" extra.
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            Bundle b = new Bundle();
            b.putString("nexturl", "http://guide.example:8901/zg/index.html");
            intent.putExtras(b);
            startActivity(intent);
        } else if (v.getId() == R.id.img_add) {
            // An empty field counts as 0, so "" becomes "10" and "25" becomes "35".
            double d = DrawUtils.parseDoubleSafe(TextUtils.isEmpty(etNumber.getText()
                    .toString()) ? "0" : etNumber.getText().toString());
            d += 10;
            String number = DrawUtils.formatDecimal(d, "0");
            etNumber.setText(number);
            etNumber.setSelection(number.length());
        } else if (v.getId() == R.id.img_decrease) {
            double d = DrawUtils.parseDoubleSafe(TextUtils.isEmpty(etNumber.getText()
                    .toString()) ? "0" : etNumber.getText().toString());
            // Values below 10 floor at 0: "7" becomes "0" and "25" becomes "15".
            if (d >= 10) {
                d -= 10;
                String number = DrawUtils.formatDecimal(d, "0");
                etNumber.setText(number);
                etNumber.setSelection(number.length());
            } else {
                etNumber.setText("0");
                etNumber.setSelection(1);
            }
        }
    }
}

/*
 * Lets the user place one order for a listed new-issue stock in one of two modes, chosen by the
 * "type" argument: 4097, whose button reads 申购, and 4098, whose button reads 询价. The inherited
 * table lists the candidates. Typing a six-character code, or tapping a table row, fills
 * selectedStock, and showStock shows its name, price range, count range and end date and picks a
 * matching account. Each price edit schedules a debounced query through the handler, and its reply
 * fills the available count that the half, third and all buttons divide. The operate button checks
 * the inputs, shows a confirmation dialog and calls submitOrder. The order reply, or showMessage,
 * ends by clearing the code, which resets every input through the code watcher.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class ThreeTradeIPOPurchaseFragment extends TradeTableBaseFragment implements View.OnClickListener, AppropriatenessManager.AppropriatenessListener {
    /**
     * 4097 selects the purchase mode and 4098 the inquiry mode. It is read by prepareRequest, the
     * code watcher, the handler and submitOrder to pick their field values, and by initTableView
     * to pick labels and hints.
     */
    int requestType;

    // Widget
    private DropDownEditTextView accountSpinner;
    EditText codeEdit, priceEdit, countEdit;
    TextView codeNameView, priceView, countView, endDateView, availableView;
    private Button priceReduceButton, priceAddButton;
    private Button countReduceButton, countAddButton;
    private Button halfButton, thirdButton, allButton;
    private Button operateButton;

    // Information
    private final String[][] accounts = TradeSession.accountList;

    // Data source
    ThreeTradeNewStock selectedStock;
    /**
     * Only the latest request of each kind is kept. handleResponse tells replies apart by
     * comparing the handle with these fields, so a reply to an older inquiry matches neither and
     * is ignored.
     */
    private com.android.dazhihui.network.request.TradeRequest2 inquiryRequest, orderRequest;
    private TextView priceLabel;
    private View priceLayout, tipCountLayout;
    View infoView;
    /**
     * Runs the single-stock lookup for a typed code. The code watcher fills its singleRequest, and
     * its listener shows the result through showStock.
     */
    ThreeTradeStockQuery stockQuery;
    // Whether typing a full code should query the stock information
    boolean queryEnabled = true;

    @Override
    public final void fetchData() {
        requestData(true);
    }

    /** Its tab chosen (TradeTableBaseFragment.startRequests): it asks as fetchData does on creation. */
    @Override
    public final void refresh() {
        super.refresh();
        if (tableLayout != null) {
            requestData(true);
        }
    }

    @Override
    public final TradeResult prepareRequest(TradeResult result) {
        // Both dates are today's date string from TradeSession. The field keyed "6292" is "2" in
        // purchase mode and "1" otherwise, which is the same choice the single-stock lookup makes.
        result.put("1022", TradeSession.getDateString(0))
                .put("1023", TradeSession.getDateString(0))
                .put("1206", "")
                .put("1277", "")
                .put("1972", "")
                .put("6292", requestType == 4097 ? "2" : "1");
        return result;
    }

    @Override
    public final void initTableView() {
        View contentView = layoutInflater.inflate(R.layout.three_trade_ipo_purchase_layout, null);
        setContentView(contentView);
        accountSpinner = (DropDownEditTextView) contentView.findViewById(R.id.account_spinner1);
        codeEdit = (EditText) contentView.findViewById(R.id.etCode);
        priceEdit = (EditText) contentView.findViewById(R.id.etPrice);
        countEdit = (EditText) contentView.findViewById(R.id.etCount);
        codeNameView = (TextView) contentView.findViewById(R.id.tvCodeName);
        priceLabel = (TextView) contentView.findViewById(R.id.tvPriceName);
        priceView = (TextView) contentView.findViewById(R.id.tvPrice);
        countView = (TextView) contentView.findViewById(R.id.tvCount);
        endDateView = (TextView) contentView.findViewById(R.id.tvEndData);
        availableView = (TextView) contentView.findViewById(R.id.tvAvailable);

        priceReduceButton = (Button) contentView.findViewById(R.id.btnPriceReduce);
        priceAddButton = (Button) contentView.findViewById(R.id.btnPriceAdd);
        countReduceButton = (Button) contentView.findViewById(R.id.btnCountReduce);
        countAddButton = (Button) contentView.findViewById(R.id.btnCountAdd);
        halfButton = (Button) contentView.findViewById(R.id.btnHalf);
        thirdButton = (Button) contentView.findViewById(R.id.btnThird);
        allButton = (Button) contentView.findViewById(R.id.btnAll);
        operateButton = (Button) contentView.findViewById(R.id.btnOperate);
        infoView = contentView.findViewById(R.id.flInfo);
        priceLayout = contentView.findViewById(R.id.llPrice);
        tipCountLayout = contentView.findViewById(R.id.llTipCount);

        // Regist event.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters is taken as a complete code. Only then is a lookup sent and the
                // keyboard hidden. Any other length, including the empty text set by
                // arrangeDualColumns, takes the reset branch.
                if (s.length() == 6) {
                    if (queryEnabled) {
                        ThreeTradeStockQuery query = stockQuery;
                        String code = s.toString();
                        int type = requestType;
                        if (TradeSession.isSessionValid()) {
                            // Mirrors prepareRequest but adds the typed code under "1036" and
                            // sends "0" and "1" for the fields keyed "1206" and "1277". The mode
                            // is kept as the request's data.
                            TradeResult result = TradeSession.createRequest("22076")
                                    .put("1022", TradeSession.getDateString(0))
                                    .put("1023", TradeSession.getDateString(0))
                                    .put("1036", code)
                                    .put("1206", "0")
                                    .put("1277", "1")
                                    .put("1972", "")
                                    .put("6292", type == 4097 ? "2" : "1");
                            Packet2[] packets = {new Packet2(result.toBytes())};
                            query.singleRequest = new TradeRequest2(packets);
                            query.registRequestListener(query.singleRequest);
                            query.singleRequest.data = type;
                            query.sendRequest(query.singleRequest);
                            // The listener's onStart shows the loading dialog, but only while the
                            // fragment is attached.
                            if (query.listener != null) {
                                query.listener.onStart();
                            }
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                } else {
                    // Everything derived from the old code is wiped. queryEnabled returns to true
                    // so the next full code is looked up, and any pending availability message is
                    // removed so no inquiry goes out for a half-typed code.
                    selectedStock = null;
                    codeNameView.setText("");
                    infoView.setVisibility(View.GONE);
                    priceView.setText("");
                    countView.setText("");
                    endDateView.setText("");
                    priceEdit.setText("");
                    countEdit.setText("");
                    availableView.setText("--");
                    queryEnabled = true;
                    handler.removeMessages(1);
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts a 1500 ms timer, so the availability inquiry goes out
                // only once typing pauses. For example, typing "1", "1." and "1.2" in quick
                // succession sends a single inquiry for "1.2". An empty price shows "--" instead.
                if (s.length() > 0) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1500);
                } else {
                    availableView.setText("--");
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });

        priceReduceButton.setOnClickListener(this);
        priceAddButton.setOnClickListener(this);
        countReduceButton.setOnClickListener(this);
        countAddButton.setOnClickListener(this);
        halfButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);

        // set data
        Bundle bundle = getArguments();
        // Without arguments the mode defaults to purchase (4097). With arguments, a preset stock
        // may also arrive; it is shown further down once stockQuery exists.
        if (bundle != null) {
            requestType = bundle.getInt("type");
            selectedStock = (ThreeTradeNewStock) bundle.getParcelable("new_stock");
        } else {
            requestType = 4097;
        }
        if (requestType == 4097) {
            operateButton.setText("申购");
            // The count tip row appears only in purchase mode, and there only when
            // AppConfig.getFlag() is 8661.
            if (AppConfig.getFlag() == 8661) {
                tipCountLayout.setVisibility(View.VISIBLE);
            } else {
                tipCountLayout.setVisibility(View.GONE);
            }
        } else {
            operateButton.setText("询价");
            tipCountLayout.setVisibility(View.GONE);
        }
        accountSpinner.setEditable(false);
        ArrayList<String> accountsList = new ArrayList<String>();
        if (TradeSession.accountList != null) {
            // Builds one label per account row, in row order, from the market name of column 0 and
            // the number in column 1. Keeping this order is what lets accounts[position] in the
            // handler and in submitOrder pick the chosen row.
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                String market = TradeSession.getMarketName(TradeSession.accountList[i][0]);
                // When AppConfig.isSupportBjStockExchange() holds and
                // TradeSession.hasBjAccountName() does not, the market label is rewritten to "京A".
                // It replaces "股转A" under flags 8650 and 8677, and "特A" under any other flag.
                if (AppConfig.isSupportBjStockExchange() && !TradeSession.hasBjAccountName()) {
                    market = market.replace(AppConfig.getFlag() == 8650 || AppConfig.getFlag() == 8677 ? "股转A" : "特A", "京A");
                }
                accountsList.add(market + " " + TradeSession.accountList[i][1]);
            }
        }
        accountSpinner.setDataList(accountsList, 0, true);
        stockQuery = new ThreeTradeStockQuery();
        // A stock passed in the arguments is shown at once. Afterwards queryEnabled is false, so
        // the shown stock counts as known until the code is edited.
        if (selectedStock != null) {
            codeEdit.setText(selectedStock.getStockCode());
            codeEdit.setSelection(codeEdit.getText().length());
            queryEnabled = false;
            showStock(selectedStock);
        }
        // Each lookup reply replaces selectedStock and redraws it; an empty reply leaves the
        // screen unchanged.
        stockQuery.listener = new ThreeTradeStockQuery.SingleStockCallback() {
            @Override
            public final void onStockReceived(ThreeTradeNewStock stock) {
                selectedStock = stock;
                showStock(stock);
            }

            @Override
            public final void onEmpty() {

            }

            @Override
            public final void onStart() {
                if (getActivity() != null && isAdded()) {
                    getLoadingDialog().show();
                }
            }

            @Override
            public final void onFinish() {
                if (getActivity() != null && isAdded() && getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
            }
        };
        // The hints follow the same two-way split as the button text, but keyed on 4098 rather
        // than 4097.
        if (requestType == 4098) {
            priceEdit.setHint("请输入询价价格");
            countEdit.setHint("请输入询价数量");
        } else {
            priceEdit.setHint("请输入申购价格");
            countEdit.setHint("请输入申购数量");
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the fragment. Message 1 is
     * the debounced availability inquiry posted by the price watcher.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The inquiry needs a valid session, a non-empty price that is not zero within
                // ±0.00001, and at least one account; otherwise nothing is sent.
                if (!TradeSession.isSessionValid()) {
                    return;
                }
                if (TextUtils.isEmpty(priceEdit.getText().toString())) {
                    return;
                }
                if (NumberUtils.toDouble(priceEdit.getText().toString()) < 0.00001 && NumberUtils.toDouble(priceEdit.getText().toString()) > -0.00001) {
                    return;
                }
                if (accounts == null || accounts.length == 0) {
                    return;
                }
                // The spinner position picks the account row: column 0 goes to the field keyed
                // "1021" and column 1 to "1019". The "0" defaults remain only if that row is null.
                String accountID = "0", shareHolder = "0";
                String[] acc = new String[2];
                if (accounts != null) {
                    acc = accounts[accountSpinner.getSelectedItemPosition()];
                }
                if (acc != null) {
                    accountID = acc[0];
                    shareHolder = acc[1];
                }
                // The direction code is "83" in purchase mode and "82" otherwise.
                String entrustBs = requestType == 4097 ? "83" : "82";
                TradeResult result = TradeSession.createRequest("12124")
                        .put("1026", entrustBs)
                        .put("1021", Functions.safeString(accountID))
                        .put("1019", Functions.safeString(shareHolder))
                        .put("1036", codeEdit.getText().toString())
                        .put("1041", priceEdit.getText().toString());
                Packet2[] packets = {new Packet2(result.toBytes())};
                inquiryRequest = new TradeRequest2(packets);
                // The code the inquiry was made for is kept as its data, so handleResponse can
                // ignore a reply once the code has changed.
                inquiryRequest.data = codeEdit.getText().toString();
                registRequestListener(inquiryRequest);
                sendRequest(inquiryRequest, false);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 提交委托。
     */
    private void submitOrder(String assessContent) {
        if (!TradeSession.isSessionValid()) {
            return;
        }
        String accountID = "0", shareHolder = "0";
        String[] acc = new String[2];
        if (accounts != null) {
            acc = accounts[accountSpinner.getSelectedItemPosition()];
        }
        if (acc != null) {
            accountID = acc[0];
            shareHolder = acc[1];
        }
        // The direction code here is "112" in purchase mode and "111" otherwise. The market comes
        // from selectedStock, or is "0" when there is none. Price and count are sent exactly as
        // typed.
        String entrustBs = requestType == 4097 ? "112" : "111";
        TradeResult result = TradeSession.createRequest("22082")
                .put("1026", entrustBs)
                .put("1021", Functions.safeString(accountID))
                .put("1019", Functions.safeString(shareHolder))
                .put("1003", Functions.safeString(selectedStock == null ? "0" : selectedStock.getMarket()))
                .put("1036", codeEdit.getText().toString())
                .put("1029", "1")
                .put("1041", priceEdit.getText().toString())
                .put("1040", countEdit.getText().toString());
        // assessContent is null when the confirmation dialog submits, and holds the
        // appropriateness result when onSuccess submits; only then is the field keyed "6225"
        // added.
        if (assessContent != null) {
            result.put("6225", assessContent);
        }
        Packet2[] packets = {new Packet2(result.toBytes())};
        orderRequest = new TradeRequest2(packets);
        registRequestListener(orderRequest);
        orderRequest.data = result;
        sendRequest(orderRequest, true);
    }

    private void showStock(ThreeTradeNewStock stock) {
        if (stock == null) {
            return;
        }
        codeNameView.setText(stock.getStockName());
        infoView.setVisibility(View.VISIBLE);
        endDateView.setText(stock.getEndDate());
        // Inquiry mode always shows the range. Purchase mode shows a single price and prefills
        // priceEdit when cap equals limit, and that prefill starts the price watcher's timer and
        // hence an availability inquiry.
        if (requestType == 4098) {
            priceLabel.setText("价格区间(元)");
            priceView.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
        } else {
            // 申购
            if (stock.getPriceCap().equals(stock.getPriceLimit())) {
                priceLabel.setText("申购价格(元)");
                priceView.setText(stock.getPurchasePrice());
                priceEdit.setText(stock.getPurchasePrice());
            } else {
                priceLabel.setText("价格区间(元)");
                priceView.setText(stock.getPriceLimit() + "-" + stock.getPriceCap());
            }
        }
        // Shown as limit then cap, for example "1000-5000". The count-add button and the
        // confirmation warnings use the same two values.
        countView.setText(stock.getPurchaseLimit() + "-" + stock.getPurchaseCap());
        selectMarket(stock.getMarket());
    }

    /**
     * 根据市场代码选择相应账户。
     */
    private void selectMarket(String sysMarket) {
        // Column 0 of an account row is compared with the market and column 2 is the share-type
        // flag. The first matching row flagged "1" wins and stops the loop; unflagged matches are
        // selected only along the way. For example, with rows A(X,"0") and B(X,"1"), market X
        // selects B.
        int position = -1;
        int count = TradeSession.accountList.length;
        for (int i = 0; i < count; i++) {
            if (TradeSession.accountList[i][0].equals(sysMarket)) {
                // 优先选择标志为"1"的股东账号
                String tmpShareType = TradeSession.accountList[i][2];
                if (tmpShareType != null && tmpShareType.equals("1")) {
                    position = i;
                    accountSpinner.setDataList(accountSpinner.getDataList(), position, false);
                    break;
                }
                accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
            }
        }
        // With no flagged match, the first matching row is selected. For example, rows A(X,"0")
        // and C(X,"0") select A. With no match at all, the spinner keeps its current position.
        if (position == -1) {
            for (int i = 0; i < count; i++) {
                if (TradeSession.accountList[i][0].equals(sysMarket)) {
                    accountSpinner.setDataList(accountSpinner.getDataList(), i, false);
                    break;
                }
            }
        }
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        // The reply is parsed before the connection check, and nothing further happens when
        // checkConnected reports no connection.
        super.handleResponse(handle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        boolean connected = Packet2.checkConnected(packet, getActivity());
        TradeResult result = TradeResult.parse(packet.payload);
        if (!connected) {
            return;
        }
        if (handle == inquiryRequest) {
            // Ignores an availability reply whose code no longer matches the code field.
            if (!codeEdit.getText().toString().equals(handle.getData())) {
                return;
            }
            if (!result.isSuccess()) {
                return;
            }
            // Only the first row's field keyed "1462" is used. An empty value becomes "--", and
            // any fraction is cut, so "1500.00" becomes "1500" and the share buttons can parse it
            // as a long.
            if (result.getRowCount() > 0) {
                String available = Functions.safeString(result.getField(0, "1462"));
                if (TextUtils.isEmpty(available)) {
                    available = "--";
                }
                if (available.contains(".")) {
                    available = available.substring(0, available.indexOf("."));
                }
                availableView.setText(available);
            }
        } else if (handle == orderRequest) {
            // A failed order shows the field keyed "21009" through showAlert, which keeps the
            // inputs so the user can correct them.
            if (!result.isSuccess()) {
                String errorNo = result.getField("21009");
                showAlert(errorNo);
                return;
            }
            // The contract number comes from the first row's field keyed "1042". The dialog cannot
            // be cancelled, so its confirm button, which clears the code and with it every input,
            // is the only way out.
            String contractNo = result.getField(0, "1042");
            BaseDialog dialog = new BaseDialog();
            dialog.content = "委托请求提交成功。合同号为：" + contractNo;
            dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    arrangeDualColumns();
                }
            });
            dialog.setCancelable(false);
            dialog.showIfAttached(getActivity());
        }
    }

    @Override
    public final void showMessage(String m) {
        // A toast is shown only for a non-null message, but the code is cleared either way.
        if (m != null) {
            showToast(m);
        }
        arrangeDualColumns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the new appropriateness flow is on, and the manager is bound to this fragment and
        // waiting, coming back to the screen lets it proceed. Its outcome arrives in onSuccess or
        // onFailure.
        if (AppConfig.isNewAppropriateness()) {
            if (AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
                AppropriatenessManager.getInstance().proceed();
            }
        }
    }

    @Override
    public final void onFailure() {
        showToast("网络或接口异常，适当性检查中断");
    }

    /**
     * 清空证券代码输入。
     */
    private void arrangeDualColumns() {
        // The empty text gives the code watcher a length of 0, and its reset branch then also
        // clears selectedStock, the info panel, price, count and the available count.
        codeEdit.setText("");
    }

    @Override
    public final void onInitTop() {
        isSpecialMode = true;
    }

    @Override
    public final void onDataRefresh() {
        // Reloads the table after the base class has done its own refresh work.
        super.onDataRefresh();
        requestData(true);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btnPriceReduce == v.getId()) {
            String priceStr = priceEdit.getText().toString();
            if (TextUtils.isEmpty(priceStr)) {
                return;
            }

            // Float.toString(0.01f) is "0.01", so the step is exactly one hundredth. For example,
            // "1.00" becomes "0.99", and any result below zero is shown as "0".
            BigDecimal priceDecimal = new BigDecimal(priceStr);
            priceDecimal = priceDecimal.subtract(new BigDecimal(Float.toString(0.01f)));
            if (priceDecimal.floatValue() < 0) {
                priceEdit.setText("0");
            } else {
                priceEdit.setText(priceDecimal.toString());
            }
            priceEdit.requestFocus();
            priceEdit.setSelection(priceEdit.getText().length());
        } else if (R.id.btnPriceAdd == v.getId()) {
            String priceStr = priceEdit.getText().toString();
            // An empty price counts as 0, so the first press gives "0.01".
            if (TextUtils.isEmpty(priceStr)) {
                priceStr = "0";
            }
            BigDecimal priceDecimal = new BigDecimal(priceStr);
            priceDecimal = priceDecimal.add(new BigDecimal(Float.toString(0.01f)));
            priceEdit.setText(priceDecimal.toString());
            priceEdit.requestFocus();
            priceEdit.setSelection(priceEdit.getText().length());
        } else if (R.id.btnCountReduce == v.getId()) {
            String countStr = countEdit.getText().toString();
            if (TextUtils.isEmpty(countStr)) {
                return;
            }

            // Steps down by 100 and stops at 0. For example, "150" becomes "50" and "80" becomes
            // "0".
            long count = Long.parseLong(countStr);
            count -= 100;
            if (count < 0) {
                count = 0;
            }
            countEdit.setText(String.valueOf(count));
            countEdit.requestFocus();
            countEdit.setSelection(String.valueOf(count).length());
        } else if (R.id.btnCountAdd == v.getId()) {
            String countStr = countEdit.getText().toString();
            if (TextUtils.isEmpty(countStr)) {
                countStr = "0";
            }

            long count = Long.parseLong(countStr);
            count += 100;

            // The count is raised to the stock's minimum when it is at or below that minimum. For
            // example, with an empty field and a minimum of 1000, 0+100=100 ≤ 1000 gives 1000, and
            // the next press gives 1100.
            if (selectedStock != null) {
                if (count <= Functions.toLong(selectedStock.getPurchaseLimit())) {
                    count = Functions.toLong(selectedStock.getPurchaseLimit());
                }
            }
            countEdit.setText(String.valueOf(count));
            countEdit.requestFocus();
            countEdit.setSelection(String.valueOf(count).length());
        } else if (R.id.btnHalf == v.getId()) {
            String availStr = availableView.getText().toString();
            countEdit.requestFocus();
            // Without a known available count, each share button writes "0".
            if (availStr.isEmpty() || "--".equals(availStr)) {
                countEdit.setText("0");
                countEdit.setSelection(1);
            } else {
                long avail = Long.parseLong(availStr);
                // Integer division rounds down to whole hundreds. For example, 1250 / 2 = 625,
                // then 625 / 100 = 6, and 6 × 100 = 600.
                avail = avail / 2 / 100 * 100;
                countEdit.setText(String.valueOf(avail));
                countEdit.setSelection(String.valueOf(avail).length());
            }
        } else if (R.id.btnThird == v.getId()) {
            String availStr = availableView.getText().toString();
            countEdit.requestFocus();
            if (availStr.isEmpty() || "--".equals(availStr)) {
                countEdit.setText("0");
                countEdit.setSelection(1);
            } else {
                long avail = Long.parseLong(availStr);
                // Same rounding as the half button, with 1000 / 3 = 333 giving 300.
                avail = avail / 3 / 100 * 100;
                countEdit.setText(String.valueOf(avail));
                countEdit.setSelection(String.valueOf(avail).length());
            }
        } else if (R.id.btnAll == v.getId()) {
            String availStr = availableView.getText().toString();
            countEdit.requestFocus();
            if (availStr.isEmpty() || "--".equals(availStr)) {
                countEdit.setText("0");
                countEdit.setSelection(1);
            } else {
                // The available count is copied as is, already free of any fraction from
                // handleResponse.
                countEdit.setText(availStr);
                countEdit.setSelection(availStr.length());
            }
        } else if (R.id.btnOperate == v.getId()) {
            // The checks run in order: account, code, price, count. The first one that fails shows
            // its alert and stops the order.
            if (accounts == null || accounts.length == 0) {
                showAlert("没有匹配的股东账号，无法交易。");
                return;
            }
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                showAlert("请输入证券代码。");
                return;
            }

            String price = priceEdit.getText().toString();
            String count = countEdit.getText().toString();

            if (requestType == 4098) {
                // "--" counts as a missing price, the same as empty text.
                if (TextUtils.isEmpty(price) || "--".equals(price)) {
                    showAlert("请输入询价价格。");
                    return;
                }
                if (TextUtils.isEmpty(count)) {
                    showAlert("请输入询价数量。");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(price) || "--".equals(price)) {
                    showAlert("请输入申购价格。");
                    return;
                }
                if (TextUtils.isEmpty(count)) {
                    showAlert("请输入申购数量。");
                    return;
                }
            }

            // 弹出对话框显示委托信息
            DialogModel dialogModel = DialogModel.create();
            // The spinner's current label, the name (when shown), the code, the price and the
            // count become the rows of the confirmation dialog.
            dialogModel.add("股东账号:", accountSpinner.getCurrentItem());
            if (codeNameView != null && !TextUtils.isEmpty(codeNameView.getText().toString())) {
                dialogModel.add("证券名称:", codeNameView.getText().toString());
            }
            dialogModel.add("证券代码:", code);
            if (requestType == 4098) {
                dialogModel.add("询价价格:", price);
                dialogModel.add("询价数量:", count);
            } else {
                dialogModel.add("申购价格:", price);
                dialogModel.add("申购数量:", count);
            }

            // 判断是否存在误差单，如果存在单子明显异常则弹窗提示
            StringBuilder sb = new StringBuilder();
            // Range warnings need selectedStock, so a code typed without a successful lookup is
            // confirmed without them.
            if (selectedStock != null) {
                // 询价或价格唯一时检查价格范围
                if (requestType == 4098 || selectedStock.getPriceCap().equals(selectedStock.getPriceLimit())) {
                    float inputPrice = NumberUtils.toFloat(price);
                    float uplimit = NumberUtils.toFloat(selectedStock.getPriceLimit());
                    float downlimit = NumberUtils.toFloat(selectedStock.getPriceCap());
                    if (inputPrice < uplimit || inputPrice > downlimit) {
                        sb.append("您的委托价格不在正常范围内，委托可能失效！\n");
                    }
                }
                // For example, with a minimum of 1000 and a maximum of 5000, a count of 500 adds
                // the count warning.
                long inputCount = NumberUtils.toLong(count);
                long minCount = NumberUtils.toLong(selectedStock.getPurchaseLimit());
                long maxCount = NumberUtils.toLong(selectedStock.getPurchaseCap());
                if (inputCount < minCount || inputCount > maxCount) {
                    sb.append("您的委托数量不在正常范围内，委托可能失效！\n");
                }
            }
            // In inquiry mode the tip is always appended, so the inquiry dialog always carries
            // content, the closing question and the warning colour.
            if (requestType == 4098) {
                sb.append(getResources().getString(R.string.three_trade_ipo_inquiry_tip));
            }
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle("确认" + (requestType == 4097 ? "申购" : "询价"));
            dialog.setListItems(dialogModel.getTableList());
            if (sb.length() > 0) {
                dialog.content = sb.append("是否继续下单？").toString();
                dialog.warnTextColorEnabled = true;
            }
            dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public final void onListener() {
                    // Submits without an appropriateness result, then clears the code at once. The
                    // request already holds the typed values, so clearing them does not change
                    // what is sent.
                    submitOrder(null);
                    arrangeDualColumns();
                }
            });
            dialog.setCancelButton(getResources().getString(R.string.cancel), null);
            dialog.showIfAttached(getActivity());
        }
    }

    @Override
    public final void onRowSelected(final TableLayoutGroup.TableRow2 row, int clickRow, String[] titles, String[] keys) {
        // Clearing first runs the watcher's reset, which sets queryEnabled to true. It therefore
        // must come before queryEnabled is set to false, so that writing the row's code below
        // sends no lookup.
        arrangeDualColumns();
        Hashtable<String, String> rowData = getRowData(clickRow);
        queryEnabled = false;
        selectedStock = new ThreeTradeNewStock();
        selectedStock.setStockCode(Functions.safeString(rowData.get("1036")));
        selectedStock.setStockName(Functions.safeString(rowData.get("1037")));
        selectedStock.setPriceCap(Functions.safeString(rowData.get("2422")));
        selectedStock.setPriceLimit(Functions.safeString(rowData.get("2423")));
        // Both count bounds have any fraction stripped, in the same way as the available count.
        selectedStock.setPurchaseCap(ThreeTradeStockQuery.stripFraction(Functions.safeString(rowData.get("2323"))));
        selectedStock.setPurchaseLimit(ThreeTradeStockQuery.stripFraction(Functions.safeString(rowData.get("6281"))));
        selectedStock.setMarket(Functions.safeString(rowData.get("1021")));
        selectedStock.setIssueDate(Functions.safeString(rowData.get("2283")));
        selectedStock.setEndDate(Functions.safeString(rowData.get("1023")));
        selectedStock.setUnit(Functions.safeString(rowData.get("1383")));
        // The transfer status follows the mode with the same "2"/"1" choice made for the field
        // keyed "6292".
        selectedStock.setTransferStatus(requestType == 4097 ? "2" : "1");
        selectedStock.setTransferType(Functions.safeString(rowData.get("6293")));
        // When the field keyed "1116" is empty, the price falls back to the row's "2422" value,
        // the same value stored as the price cap.
        String purchasePrice = rowData.get("1116");
        if (TextUtils.isEmpty(purchasePrice)) {
            purchasePrice = Functions.safeString(rowData.get("2422"));
        }
        selectedStock.setPurchasePrice(purchasePrice);
        codeEdit.setText(selectedStock.getStockCode());
        codeEdit.setSelection(codeEdit.getText().length());
        showStock(selectedStock);
    }

    @Override
    public final void onSuccess(String resultString) {
        // The string handed back on the appropriateness success path is sent with the order under
        // the field keyed "6225".
        submitOrder(resultString);
    }

    /** A message in a plain dialog; unlike showMessage it leaves the inputs as they are. */
    private void showAlert(String msg) {
        super.showMessage(msg);
    }
}

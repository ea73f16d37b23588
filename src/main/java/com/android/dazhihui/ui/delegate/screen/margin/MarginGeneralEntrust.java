package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustView;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * The order form of a credit (margin) account, hosted by TradeEntrustMain after a credit login.
 * The "type" argument is the margin entrust kind, sent as field 1026: 0 collateral buy (担保品买入),
 * 1 collateral sell (担保品卖出), 2 financing buy (融资买入), 3 short sell (融券卖出), 4 buy to return
 * stock (买券还券), 5 sell to repay (卖券还款). A code asks for its quote (11102), the quote for the
 * quantity the account can trade (12124), and the confirmed order goes out as 12026.
 */
public class MarginGeneralEntrust extends DelegateBaseFragment implements TradeStockFuzzyQueryView.StockQueryListener {
    private static final String[] MODE_NAMES = {"担保品买入", "担保品卖出", "融资买入", "融券卖出", "买券还券", "卖券还款"};

    public String stockCode;
    /** The host's minute chart; it gets out of the way while a field of the form is used. */
    public EntrustView entrustView;
    int entrustMode;
    String marketCode;
    String shareAccount;
    private String marketPrefix;
    private TradeStockFuzzyQueryView codeInput;
    private DropDownEditTextView accountSpinner;
    private EditText priceInput;
    private EditText countInput;
    private TextView availableText;
    private TradeRequest2 quoteRequest;
    private TradeRequest2 countRequest;
    private TradeRequest2 entrustRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            entrustMode = args.getInt("type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.margin_general_entrust, container, false);
        ((TextView) root.findViewById(R.id.tv_title)).setText(MODE_NAMES[entrustMode >= 0 && entrustMode < MODE_NAMES.length ? entrustMode : 0]);
        codeInput = (TradeStockFuzzyQueryView) root.findViewById(R.id.tradestock_fuzzyquery);
        codeInput.setAnchorView(root.findViewById(R.id.llCode));
        codeInput.setTradeStockFuzzyQueryListener(this);
        accountSpinner = (DropDownEditTextView) root.findViewById(R.id.sp_account);
        accountSpinner.setEditable(false);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item == null || TradeSession.accountList == null || position >= TradeSession.accountList.length) {
                    return;
                }
                marketCode = TradeSession.accountList[position][0];
                shareAccount = TradeSession.accountList[position][1];
                queryCount();
            }
        });
        priceInput = (EditText) root.findViewById(R.id.et_price);
        countInput = (EditText) root.findViewById(R.id.et_num);
        availableText = (TextView) root.findViewById(R.id.tv_ava_num);
        View.OnTouchListener makeRoom = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (entrustView != null) {
                    entrustView.expandChart();
                }
                return false;
            }
        };
        codeInput.getmEtCode().setOnTouchListener(makeRoom);
        priceInput.setOnTouchListener(makeRoom);
        countInput.setOnTouchListener(makeRoom);
        Button entrustButton = (Button) root.findViewById(R.id.btn_entrust);
        entrustButton.setText(MODE_NAMES[entrustMode >= 0 && entrustMode < MODE_NAMES.length ? entrustMode : 0]);
        entrustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEntrust();
            }
        });
        loadAccounts();
        return root;
    }

    private void loadAccounts() {
        ArrayList<String> list = new ArrayList<>();
        if (TradeSession.accountList != null) {
            for (String[] account : TradeSession.accountList) {
                list.add(TradeSession.getMarketName(account[0]) + " " + account[1]);
            }
        }
        accountSpinner.setDataList(list, list.isEmpty() ? -1 : 0, true);
    }

    /** A stock picked from the search list: its code, and the market of its quote code. */
    @Override
    public void onStockSelected(RecordItem item, boolean selectThroughClick) {
        marketPrefix = item.code.length() > 2 ? item.code.substring(0, 2) : null;
        stockCode = Functions.removeMarketPrefix(item.code);
        queryQuote();
    }

    @Override
    public void onCodeEntered(String code) {
        stockCode = code;
        queryQuote();
    }

    @Override
    public void onCodeIncomplete() {
        clearInputs();
    }

    @Override
    public void onInputChanged(CharSequence s) {
    }

    /** Empties the form: code, price, quantity and the tradable quantity. */
    public void clearEntrust() {
        codeInput.clearInput();
        clearInputs();
    }

    private void clearInputs() {
        stockCode = null;
        marketPrefix = null;
        priceInput.setText("");
        countInput.setText("");
        availableText.setText("");
    }

    /** The host's refresh: the quote and the tradable quantity of the stock on the form again. */
    @Override
    public void refresh() {
        super.refresh();
        queryQuote();
    }

    /** The host set another stock (or came back): the form starts over. */
    @Override
    public void refreshAfterStockChange() {
        if (codeInput != null) {
            clearEntrust();
        }
    }

    private void queryQuote() {
        if (!TradeSession.isLoggedIn() || stockCode == null || stockCode.length() != 6) {
            return;
        }
        TradeResult request = TradeSession.createRequest("11102").put("1003", TextUtils.isEmpty(marketPrefix) ? "0" : marketPrefix)
                .put("1036", stockCode);
        quoteRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getBytes())});
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest, true);
    }

    private void queryCount() {
        if (!TradeSession.isLoggedIn() || stockCode == null || shareAccount == null || marketCode == null) {
            return;
        }
        TradeResult request = TradeSession.createRequest("12124").put("1019", shareAccount).put("1021", marketCode)
                .put("1036", stockCode).put("1041", priceInput.getText().toString()).put("1026", String.valueOf(entrustMode));
        countRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getBytes())});
        registRequestListener(countRequest);
        sendRequest(countRequest, false);
    }

    /** Checks the form (code, price and quantity are all needed) and asks the user to confirm. */
    final void confirmEntrust() {
        if (stockCode == null || stockCode.length() != 6 || priceInput.length() == 0 || countInput.length() == 0
                || shareAccount == null) {
            Toast.makeText(getActivity(), "　　股票代码、价格、数量都必须填写。", Toast.LENGTH_SHORT).show();
            return;
        }
        DialogModel model = DialogModel.create();
        model.add("股东账号:", shareAccount);
        model.add("证券代码:", stockCode);
        model.add("证券名称:", codeInput.getStockName());
        model.add("委托价格:", priceInput.getText().toString());
        model.add("委托数量:", countInput.getText().toString());
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("您确认" + MODE_NAMES[entrustMode >= 0 && entrustMode < MODE_NAMES.length ? entrustMode : 0] + "吗？");
        dialog.setListItems(model.getTableList());
        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                submitOrder();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(getActivity());
    }

    final void submitOrder() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult request = TradeSession.createRequest("12026").put("1019", shareAccount).put("1021", marketCode)
                .put("1036", stockCode).put("1041", priceInput.getText().toString())
                .put("1040", countInput.getText().toString()).put("1026", String.valueOf(entrustMode));
        entrustRequest = new TradeRequest2(new Packet2[] {new Packet2(request.getBytes())});
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        if (!(response instanceof TradeResponse2) || getActivity() == null) {
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isSuccess()) {
            promptTrade(result.getMessage());
            return;
        }
        if (request == quoteRequest) {
            showQuote(result);
        } else if (request == countRequest) {
            String count = result.getString(0, "1462");
            availableText.setText((entrustMode == 1 || entrustMode == 3 || entrustMode == 5 ? "可卖" : "可买")
                    + (TextUtils.isEmpty(count) ? "_" : count) + "股");
        } else if (request == entrustRequest) {
            BaseDialog dialog = new BaseDialog();
            dialog.content = "委托请求提交成功。合同号为：" + Functions.nonNull(result.getString(0, "1042"));
            dialog.setConfirmButton(getString(R.string.confirm), null);
            dialog.showIfAttached(getActivity());
            clearEntrust();
        }
    }

    /** The quote: the stock's name and board, the account of that board, and the latest price if none is typed. */
    private void showQuote(TradeResult result) {
        String name = result.getString(0, "1037");
        if (name != null) {
            codeInput.setStockName(name);
        }
        String board = result.getString(0, "1021");
        if (board != null && TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                if (board.equals(TradeSession.accountList[i][0])) {
                    accountSpinner.setCurrentPositon(i);
                    marketCode = board;
                    shareAccount = TradeSession.accountList[i][1];
                    break;
                }
            }
        }
        String price = result.getString(0, "1181");
        if (priceInput.length() == 0 && !TextUtils.isEmpty(price)) {
            priceInput.setText(price);
        }
        if (entrustView != null) {
            entrustView.onShow();
        }
        queryCount();
    }
}

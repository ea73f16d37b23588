package com.android.dazhihui.ui.delegate.screen.trade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.TradeCcAdapter;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.util.Functions;

import java.util.Vector;

/**
 * The capital and holdings tab of the trade screens: the funds of the account (11104, 12132 for the
 * credit holdings 12130, 12666 / 12994 for the HK connect's 12654: available, withdrawable, market value, profit) above the list of
 * holdings (the "category" argument, 11146 by default: name/market value, profit/profit rate, holding/available, cost/price).
 */
public class CapitalHoldNewFragment extends DelegateBaseFragment {
    /** Holding fields shown in pairs, the same columns as the entrust screen's holdings. */
    private static final String[] HOLDING_FIELDS = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};

    private int category = 11146;
    private int shSzType;
    private TextView availableText;
    private TextView withdrawableText;
    private TextView marketValueText;
    private TextView profitText;
    private ImageView emptyImage;
    private TradeCcAdapter holdingAdapter;
    private final Vector<String[]> rows = new Vector<>();
    private final Vector<Integer> rowColors = new Vector<>();
    private TradeRequest2 fundsRequest;
    private TradeRequest2 holdingsRequest;

    @Override
    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            category = args.getInt("category", 11146);
            shSzType = args.getInt("sh_sz_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.trade_capital_hold_new, container, false);
        availableText = (TextView) root.findViewById(R.id.tv_capital_available);
        withdrawableText = (TextView) root.findViewById(R.id.tv_capital_withdrawable);
        marketValueText = (TextView) root.findViewById(R.id.tv_capital_market_value);
        profitText = (TextView) root.findViewById(R.id.tv_capital_profit);
        emptyImage = (ImageView) root.findViewById(R.id.img_nothing);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rvCc);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        holdingAdapter = new TradeCcAdapter(getActivity());
        holdingAdapter.setData(rows, rowColors);
        list.setAdapter(holdingAdapter);
        refreshData(true);
        return root;
    }

    /** Asks for the funds and the holdings again; showLoading: with the loading dialog. */
    public void refreshData(boolean showLoading) {
        if (!TradeSession.isLoggedIn() || getActivity() == null) {
            return;
        }
        // The funds summary exists for the stock account's holdings (11146, funds 11104), the credit ones (12130, funds 12132)
        // and the HK connect's (12654, funds 12666, Shenzhen's 12994).
        if (category == 11146 || category == 12130 || category == 12654) {
            TradeResult funds = TradeSession.createRequest(category == 12654 ? (shSzType == 1 ? "12994" : "12666")
                    : category == 12130 ? "12132" : "11104").put("1028", "0").put("1234", "1");
            fundsRequest = new TradeRequest2(new Packet2[] {new Packet2(funds.getBytes())});
            registRequestListener(fundsRequest);
            sendRequest(fundsRequest, showLoading);
        }
        TradeResult holdings = TradeSession.createRequest(String.valueOf(category)).put("1019", "").put("1036", "")
                .put("1206", "").put("1277", "");
        holdingsRequest = new TradeRequest2(new Packet2[] {new Packet2(holdings.getBytes())});
        registRequestListener(holdingsRequest);
        sendRequest(holdingsRequest, showLoading);
    }

    /** The holdings have one row look (TradeCcAdapter's), so the column titles above them stay in either look. */
    public void switchViewMode(ViewMode mode) {
    }

    public void changeViewMode(ViewMode mode) {
        switchViewMode(mode);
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
            showMessage(result.getMessage());
            return;
        }
        if (request == fundsRequest) {
            showFunds(result);
        } else if (request == holdingsRequest) {
            showHoldings(result);
        }
    }

    private void showFunds(TradeResult result) {
        // The row of the main currency carries 1415 = "1"; without one the first row is shown.
        int row = 0;
        for (int i = 0; i < result.getRowCount(); i++) {
            if ("1".equals(result.getString(i, "1415"))) {
                row = i;
                break;
            }
        }
        // The HK connect's funds name them 6029 (available), 6030 (market value) and 6031 (profit), and have no withdrawable.
        boolean hk = category == 12654;
        availableText.setText(valueOrDash(result.getString(row, hk ? "6029" : "1078")));
        withdrawableText.setText(valueOrDash(result.getString(row, "1079")));
        marketValueText.setText(valueOrDash(result.getString(row, hk ? "6030" : "1065")));
        String profit = result.getString(row, hk ? "6031" : "1064");
        profitText.setText(valueOrDash(profit));
        profitText.setTextColor(colorOf(profit));
    }

    private void showHoldings(TradeResult result) {
        rows.clear();
        rowColors.clear();
        for (int i = 0; i < result.getRowCount(); i++) {
            String[] row = new String[HOLDING_FIELDS.length];
            for (int k = 0; k < HOLDING_FIELDS.length; k++) {
                String value = Functions.nonNull(result.getString(i, HOLDING_FIELDS[k]));
                row[k] = "1320".equals(HOLDING_FIELDS[k]) && value.length() > 0 ? value + "%" : value;
            }
            rows.add(row);
            rowColors.add(colorOf(row[2]));
        }
        holdingAdapter.setData(rows, rowColors);
        emptyImage.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String valueOrDash(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    /** Gains red, losses the market's down colour, nothing black. */
    private int colorOf(String profit) {
        double value = Functions.parseDouble(profit);
        if (value > 0) {
            return 0xFFFF0000;
        }
        if (value < 0) {
            return getResources().getColor(R.color.market_down_color);
        }
        return 0xFF000000;
    }
}

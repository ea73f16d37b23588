/*
 * Builds a two-page analysis view, sends a funds query and a holdings query together, and fills
 * the views from whichever response arrives. pageIndex is shared with the host activity, which
 * reads it on back and calls showPage to return to the funds page. Responses are told apart by
 * comparing the request handle with the two stored requests, so each request field must keep the
 * instance that was sent.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.EmptyStockActivity;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseFragment;
import com.android.dazhihui.util.Functions;

/**
 * Capital analysis of the account: page 0 the funds (11104: total assets, available cash, market
 * value, profit of the holdings), page 1 the holdings (11146) with their profit; cleared stocks
 * open in their own screen. Back on page 1 returns to page 0 (see the host's back key).
 */
public class CaptialAnalMainFragment extends NewTradeBaseFragment {
    /**
     * Records which page is visible. Only showPage writes it, and the host's back-key handler
     * reads it.
     */
    public int pageIndex;
    private View[] pages;
    private TextView assetsText, cashText, valueText, profitText;
    private ArrayAdapter<String> holdingAdapter;
    private TradeRequest2 fundsRequest, holdingsRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.captial_anal_main_fragment, container, false);
        pages = new View[] {root.findViewById(R.id.captial_page_overview), root.findViewById(R.id.captial_page_holdings)};
        assetsText = (TextView) root.findViewById(R.id.tv_total_assets);
        cashText = (TextView) root.findViewById(R.id.tv_available_cash);
        valueText = (TextView) root.findViewById(R.id.tv_market_value);
        profitText = (TextView) root.findViewById(R.id.tv_holding_profit);
        holdingAdapter = new ArrayAdapter<>(root.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) root.findViewById(R.id.lv_holdings)).setAdapter(holdingAdapter);
        root.findViewById(R.id.tv_show_holdings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        root.findViewById(R.id.tv_empty_stocks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EmptyStockActivity.class));
            }
        });
        // Page 0 is made visible before the requests go out, so the funds page shows even before
        // any data arrives.
        showPage(0);
        requestData();
        return root;
    }

    /** Shows page 0 (funds) or page 1 (holdings). */
    public void showPage(int index) {
        // An index other than 0 or 1 hides both pages, yet pageIndex still records it.
        pageIndex = index;
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    private void requestData() {
        // Both requests are sent without waiting for each other. Their answers may come in either
        // order, and each one is handled on its own.
        fundsRequest = new TradeRequest2(new Packet2[] {new Packet2(TradeSession.createRequest("11104").put("1028", "0").put("1234", "1").getBytes())});
        registRequestListener(fundsRequest);
        sendRequestWithDialog(fundsRequest, false);
        holdingsRequest = new TradeRequest2(new Packet2[] {new Packet2(TradeSession.createRequest("11146").put("1019", "").put("1036", "").put("1206", "").put("1277", "").getBytes())});
        registRequestListener(holdingsRequest);
        sendRequestWithDialog(holdingsRequest, false);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        // The base class sees every response first. A response of another type, or one that comes
        // after the fragment is detached, is then dropped before any view is touched.
        if (!(response instanceof TradeResponse2) || !isAdded()) {
            return;
        }
        Packet2 packet = ((TradeResponse2) response).packet;
        if (!Packet2.checkConnected(packet, getActivity())) {
            return;
        }
        TradeResult result = TradeResult.parse(packet.payload);
        // A failed or empty answer leaves the views as they were; for funds, only the first row is
        // read.
        if (!result.isSuccess() || result.getRowCount() == 0) {
            return;
        }
        if (request == fundsRequest) {
            assetsText.setText(Functions.safeString(result.getRowValue(0, "1087")));
            cashText.setText(Functions.safeString(result.getRowValue(0, "1078")));
            valueText.setText(Functions.safeString(result.getRowValue(0, "1065")));
        } else if (request == holdingsRequest) {
            // Clearing first keeps a repeated holdings answer from listing its rows twice.
            holdingAdapter.clear();
            String profit = "0";
            for (int i = 0; i < result.getRowCount(); i++) {
                String rowProfit = Functions.safeString(result.getRowValue(i, "1064"));
                // The total is carried as a string through Functions.add, and an empty row profit
                // is passed as "0". So rows with "5", "" and "-2" hand "5", "0" and "-2" to it in
                // turn, while the list line still shows the empty value.
                profit = Functions.add(profit, rowProfit.isEmpty() ? "0" : rowProfit).toString();
                holdingAdapter.add(Functions.safeString(result.getRowValue(i, "1037")) + "  市值:"
                        + Functions.safeString(result.getRowValue(i, "1065")) + "  盈亏:" + rowProfit);
            }
            // The profit total on the funds page comes from the holdings answer, not from the
            // funds one.
            profitText.setText(profit);
        }
    }
}

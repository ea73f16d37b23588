/*
 * Home tab of the national debt screen: it shows the account's available funds and routes clicks
 * to other tabs, screens and web pages. Once its views exist it sends a funds query, request
 * 11104, if the trade session is logged in. handleResponse matches the reply against the stored
 * request handle and reads the amount from the row flagged as main. Tab switches go through the
 * hosting activity, which must implement OnTabSelectListener; the cancel and query buttons ask it
 * for tabs 1 and 2.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class NationalDebt extends DelegateBaseFragment implements View.OnClickListener {

    private TextView tvMoney;
    private TextView tvIntroduce, tvHelp;
    // Button
    private Button btnQuery, btnCancel, btnVariety, btnTransactions;
    private View rootView;
    private TradeRequest2 balanceRequest;
    private OnTabSelectListener tabListener;
    /**
     * These two page addresses are handed to BrowserActivity in the "nexturl" extra when the
     * introduce and help labels are clicked.
     */
    private final String introUrl = "https://news.example/wap/style/other/nhg/guozhai-intro.html";
    private final String rulesUrl = "https://news.example/wap/style/other/nhg/guozhai-rules.html";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement OnTabSelectListener,
        // so only such activities can host this fragment.
        tabListener = (OnTabSelectListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_nationaldebt, null);
        tvHelp = (TextView) rootView.findViewById(R.id.tv_help);
        tvIntroduce = (TextView) rootView.findViewById(R.id.tv_introduce);
        tvMoney = (TextView) rootView.findViewById(R.id.tv_money);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnQuery = (Button) rootView.findViewById(R.id.btn_query);
        btnVariety = (Button) rootView.findViewById(R.id.btn_variety);
        btnTransactions = (Button) rootView.findViewById(R.id.btn_transactions);
        tvHelp.setOnClickListener(this);
        tvIntroduce.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnVariety.setOnClickListener(this);
        btnTransactions.setOnClickListener(this);
        // The funds query is sent as soon as the views exist, so the amount fills in on first
        // display.
        queryNationalDebtInfo();
        return rootView;
    }

    /**
     * Builds request 11104 with 1028=0 and 1234=1, plus a 6098 field that depends on the app flag,
     * and sends it with a loading indicator. The handle is kept in balanceRequest so
     * handleResponse can pick out this reply.
     */
    public final void queryNationalDebtInfo() {
        // With no logged-in session nothing is sent, and the funds label keeps its last text.
        if (!TradeSession.isLoggedIn()) return;
        TradeResult result = TradeSession.newRequest("11104").set("1028", "0").set("1234", "1");
        // Flag 8682 omits field 6098 entirely, 8627 sends "0", and any other flag sends "1".
        if (AppConfig.getFlag() != 8682) {
            if (AppConfig.getFlag() == 8627) {
                result.set("6098", "0");
            } else {
                result.set("6098", "1");
            }
        }
        Packet2[] packets = { new Packet2(result.build()) };
        balanceRequest = new TradeRequest2(packets);
        registRequestListener(balanceRequest);
        sendRequestWithLoading(balanceRequest, false);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // isAdded keeps the code from touching views after the fragment has been detached. Replies
        // to requests other than balanceRequest are ignored here.
        if (response != null && isAdded()) {
            if (requestHandle == balanceRequest) {
                Packet2 packet2 = ((TradeResponse2) response).packet;
                // If checkConnected rejects the packet, this method does nothing further.
                if (Packet2.checkConnected(packet2, getActivity())) {
                    TradeResult result = TradeResult.parse(packet2.payload);
                    if (result.isSuccess()) {
                        int votesNum = 0;
                        int count = result.getRowCount();
                        // With zero rows the label stays unchanged. Otherwise the loop takes the
                        // first row whose field 1415 is "1". For example, rows with 1415 values
                        // "0", "1", "1" give row 1; if no row matches, votesNum stays 0 and row 0
                        // is used.
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                String mainFlag = result.getString(i, "1415");
                                if (mainFlag != null && mainFlag.equals("1")) {
                                    votesNum = i;
                                    break;
                                }
                            }
                            String amount = Functions.formatNumber(result.getString(votesNum, "1078"));
                            // An empty formatted amount is shown as "--".
                            tvMoney.setText(TextUtils.isEmpty(amount) ? "--" : amount);
                        }
                    } else {
                        // On failure the server's message from field 21009 is shown as a centred
                        // short toast.
                        Toast toast = Toast.makeText(getActivity(), result.getField("21009"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Transactions opens TransactionLending with inletType 0. Cancel and query switch the host
        // to tabs 1 and 2. Variety opens NationalDebtTradingVariety with no extras. The two labels
        // open web pages.
        if (id == R.id.btn_transactions) {
            Bundle bundle = new Bundle();
            bundle.putInt("inletType", 0);
            startActivity(TransactionLending.class, bundle);
        } else if (id == R.id.btn_cancel) {
            tabListener.onTabSelected(1);
        } else if (id == R.id.btn_query) {
            tabListener.onTabSelected(2);
        } else if (id == R.id.btn_variety) {
            startActivity(NationalDebtTradingVariety.class, null);
        } else if (id == R.id.tv_introduce) {
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", introUrl);
            startActivity(BrowserActivity.class, bundle);
        } else if (id == R.id.tv_help) {
            Bundle bundle = new Bundle();
            bundle.putString("nexturl", rulesUrl);
            startActivity(BrowserActivity.class, bundle);
        }
    }

    /**
     * Implemented by the hosting activity. NationalDebtMain maps index 0 to this home tab, 1 to
     * the cancel list and 2 to the query menu.
     */
    public interface OnTabSelectListener {

        void onTabSelected(int index);

    }

}

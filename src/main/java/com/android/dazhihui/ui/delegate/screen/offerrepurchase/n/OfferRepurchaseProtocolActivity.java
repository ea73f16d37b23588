/*
 * Checks whether the client may sign the offer-repurchase agreement and, if so, forwards the
 * returned agreement fields to the electronic signing screen. init sets the header title from
 * "name_Mark" and at once sends query 12376; the header's refresh button sends it again.
 * handleResponse acts only on a reply to the latest request that succeeded with exactly one row. A
 * row already signed, already cancelled or not allowed to sign gets a prompt instead of opening
 * the signing screen.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 要约购回 —— 签约
 */
public class OfferRepurchaseProtocolActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {

    /**
     * Holds the most recent query. handleResponse compares against it, so a reply to an earlier
     * query is ignored once a refresh has replaced it.
     */
    private TradeRequest2 request;
    private String markName;
    private ArrayList<String[]> productRows;
    private DzhHeader header;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_fundmenu);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            markName = extras.getString("name_Mark", "");
        }

        productRows = new ArrayList<String[]>();
        // 设置顶部
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        findViewById(R.id.FundMenu_ListView);// 获得ListView

        queryAgreements();
    }

    private void queryAgreements() {
        // Function 12376 is sent with field 1026 set to "1", wrapped in a single Packet2.
        TradeResult result = TradeSession.createRequest("12376").set("1026", "1");
        Packet2 packet2 = new Packet2(result.getData());
        Packet2[] packets = {packet2};
        request = new TradeRequest2(packets);
        registRequestListener(request);
        sendRequest(request, true);// 发送请求协议
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        // A reply that fails the connection check stops here, before any parsing.
        if (!Packet2.checkConnected(packet2, this)) {
            return;
        }

        if (request == this.request) {
            TradeResult result = TradeResult.parse(packet2.payload);
            if (!result.isSuccess()) {
                // On failure, the server's message in header field 21009 is shown and nothing else
                // happens.
                promptTrade(result.getHeaderString("21009"));
                return;
            }

            // Zero rows or more than one row produce no prompt and no navigation.
            if (result.getRowCount() > 0 && result.rows != null && result.rows.length == 1) {
                Hashtable<String, String> data = result.rows[0];
                String state = Functions.nonNull(data.get("1863"));
                // State "1" and state "2" in field 1863 each end with a prompt. Any other value,
                // including a missing field, goes on to the permission check.
                if (state.equals("1")) {
                    promptTrade("\t\t" + "已签署");
                    return;
                } else if (state.equals("2")) {
                    promptTrade("\t\t" + "已取消");
                    return;
                }

                String canSign = Functions.nonNull(data.get("1871"));
                // Only an explicit "0" in field 1871 blocks signing; a missing field reads as ""
                // and lets it through.
                if (canSign.equals("0")) {
                    promptTrade("" + "不允许签约");
                    return;
                }
                String accountType = Functions.nonNull(data.get("1021"));
                String uuid = Functions.nonNull(data.get("1862"));
                String qzzt = Functions.nonNull(data.get("1043"));
                String signType = Functions.nonNull(data.get("1819"));
                String fundCode = Functions.nonNull(data.get("1090"));
                String fundCompany = Functions.nonNull(data.get("1115"));
                String protocol = Functions.nonNull(data.get("1864"));
                String promptText = Functions.nonNull(data.get("1865"));// 提示
                String remark = Functions.nonNull(data.get("1866"));
                String document = Functions.nonNull(data.get("1867"));
                String callARG = Functions.nonNull(data.get("1800"));

                String limits = Functions.nonNull(data.get("6007"));
                String captial = Functions.nonNull(data.get("6008"));

                Bundle bundle = new Bundle();
                // Passes the same function number used in the query, along with the agreement
                // fields, to the signing screen. Each missing field arrives there as "".
                bundle.putInt("id_Mark", 12376);
                bundle.putString("id_fundcode", fundCode);
                bundle.putString("id_fundcompany", fundCompany);
                bundle.putString("id_document", document);
                bundle.putString("id_callARG", callARG);
                bundle.putString("id_protocol", protocol);
                bundle.putString("id_prompttext", promptText);
                bundle.putString("id_signtype", signType);
                bundle.putString("id_accounttype", accountType);
                bundle.putString("id_limits", limits);
                bundle.putString("id_captial", captial);
                startActivity(CashBaoElectronSign.class, bundle);
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        int tag = (Integer) v.getTag();
        // Tag 0 closes the activity, and tag 3 (the refresh icon) re-sends the query.
        if (tag == 0) {
            finish();
        } else if (tag == 3) {
            queryAgreements();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = markName;
        config.flags = 8232;
        config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // Replaces the header reference that changeLookFace later refreshes.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }
}

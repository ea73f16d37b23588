/*
 * Shows the product names returned by a single trade request as a numbered list, and opens
 * RiskEvaluationNew for the product the user taps. The request is built and sent in init only when
 * TradeSession reports a login, so a logged-out user sees an empty list. handleResponse fills
 * _productCodes and the list adapter from the same records in the same order. The click listener
 * later reads that array by row position.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class OtcInstitutionList extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Written by handleResponse with one code per returned record, with null values stored as "".
     * It stays null until a successful response with a positive count arrives.
     */
    String[] _productCodes;

    private DzhHeader header;
    private ListView listView;
    /**
     * Kept so that handleResponse can tell its own reply apart from every other response routed to
     * this activity.
     */
    private TradeRequest2 request;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.otc_institution_list);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.listView = (ListView) findViewById(R.id.listView);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Type 7 and the tapped product's code are the only extras handed to
                // RiskEvaluationNew.
                bundle.putInt("type", 7);
                // The row position indexes _productCodes directly, so the adapter must keep one row
                // per code, in the same order.
                bundle.putString("otcinstitutioncode", OtcInstitutionList.this._productCodes[position]);
                OtcInstitutionList.this.startActivity(RiskEvaluationNew.class, bundle);
            }
        });
        this.header.setup(this, this);
        if (TradeSession.isLoggedIn()) {
            // One packet built from function "12898" with three fixed field values.
            Packet2[] packets = {new Packet2(TradeSession.createRequest("12898").put("1011", "0").put("1026", "1").put("2315", "2").toBytes())};
            this.request = new TradeRequest2(packets);
            // The listener is registered before sending so that the reply reaches handleResponse.
            registRequestListener(this.request);
            sendRequest(this.request);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // The base class sees every response first, and only the matching handle is processed
        // further here.
        super.handleResponse(requestHandle, response);
        if (requestHandle == this.request) {
            Packet2 packet = ((TradeResponse2) response).packet;
            // If the connection check fails, nothing below runs, and the list and codes keep their
            // previous state.
            if (Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    int count = result.getCount();
                    // A zero or negative count only shows a message, so any earlier adapter and
                    // codes are left in place.
                    if (count <= 0) {
                        showMessage("无可做的风险测评", true);
                        return;
                    }
                    this._productCodes = new String[count];
                    String[] productNames = new String[count];
                    for (int i = 0; i < count; i++) {
                        // Field "6110" supplies the code used on click, and field "3195" supplies
                        // the text shown in the row.
                        this._productCodes[i] = result.getValue(i, "6110");
                        if (this._productCodes[i] == null) {
                            this._productCodes[i] = "";
                        }
                        productNames[i] = result.getValue(i, "3195");
                        if (productNames[i] == null) {
                            productNames[i] = "";
                        }
                    }
                    // Prefix each name with its 1-based position
                    for (int i = 0; i < count; i++) {
                        // For example, names "A" and "B" become "1.A" and "2.B".
                        StringBuilder sbAppend = new StringBuilder();
                        sbAppend.append(i + 1);
                        sbAppend.append(".");
                        sbAppend.append(productNames[i]);
                        productNames[i] = sbAppend.toString();
                    }
                    // Names and codes share indexes, which is what lets the click listener use the
                    // row position directly.
                    this.listView.setAdapter(new ExpandableChildAdapter(this, productNames));
                }
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Only a tag of 0 closes the screen, and false is returned for every tag.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = getResources().getString(R.string.HZ_OTCLCFXCP);
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header that changeLookFace later refreshes.
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}

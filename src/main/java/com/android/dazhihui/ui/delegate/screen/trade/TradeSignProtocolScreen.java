/*
 * Requests a list of entries from the trade server as soon as the screen is created and shows one
 * field of each returned row in a list. Tapping a row opens ProtocolDetailScreen with the full
 * row. init sends the request and keeps its handle in mRequest, and handleResponse fills
 * mResultArray and the adapter from the reply. The click listener reads mResultArray by position,
 * so the list and the array must stay in the same order.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.lang.reflect.Array;

public class TradeSignProtocolScreen extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    ListView listView;
    private DzhHeader mHeader;
    private TradeRequest2 mRequest;
    /**
     * One row per returned record, with four columns holding fields 1819, 1925, 1956 and 1021 in
     * that order; column 2 is the label shown in the list.
     */
    String[][] mResultArray;
    private String mTitle;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_signprotocol);
        this.mTitle = getString(R.string.TradeRightSet);
        this.mHeader = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.mHeader.setup(this, this);
        this.listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        // The request is built from function id 12474 and encoded into a single Packet2. It is
        // registered before sending so that handleResponse receives its reply.
        TradeResult tMStruct = TradeSession.create("12474");
        Packet2[] res = {new Packet2(tMStruct.encode())};
        this.mRequest = new TradeRequest2(res);
        registRequestListener(this.mRequest);
        sendRequest(this.mRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle pReqHandle, Response pResp) {
        super.handleResponse(pReqHandle, pResp);
        Packet2 pack = ((TradeResponse2) pResp).packet;
        // A reply without a packet is ignored, and the list stays as it was.
        if (pack == null) {
            return;
        }
        TradeResult tmStruct = TradeResult.parse(pack.payload);
        // Only the reply to the request sent in init is handled; responses to other handles go
        // only to the superclass.
        if (pReqHandle == this.mRequest) {
            if (!tmStruct.isSuccess()) {
                // On failure, the text in field 21009 is shown and the list is not filled.
                promptTrade(tmStruct.getValue("21009"));
                return;
            }
            int count = tmStruct.getRowCount();
            // Zero rows shows a message and leaves mResultArray unset, so no adapter or click
            // listener is installed.
            if (count == 0) {
                showMessage("无相关可用权限", true);
                return;
            }
            // Builds a rectangular count-by-4 array; for 3 rows that is 3 arrays of 4 strings.
            // Each cell holds the field value, or an empty string when the field is missing.
            this.mResultArray = (String[][]) Array.newInstance(String.class, count, 4);
            for (int i = 0; i < count; i++) {
                this.mResultArray[i][0] = tmStruct.getValue(i, "1819", "");
                this.mResultArray[i][1] = tmStruct.getValue(i, "1925", "");
                this.mResultArray[i][2] = tmStruct.getValue(i, "1956", "");
                this.mResultArray[i][3] = tmStruct.getValue(i, "1021", "");
            }
            String[] menu = new String[this.mResultArray.length];
            for (int i = 0; i < this.mResultArray.length; i++) {
                menu[i] = this.mResultArray[i][2];
            }
            ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, menu);
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    String[] items = TradeSignProtocolScreen.this.mResultArray[position];
                    Bundle bundle = new Bundle();
                    // The row is stored under a key equal to the TradeRightSet string, the same
                    // resource used as the title, so the detail screen must read it with that
                    // string.
                    bundle.putStringArray(TradeSignProtocolScreen.this.getString(R.string.TradeRightSet), items);
                    TradeSignProtocolScreen.this.startActivity(ProtocolDetailScreen.class, bundle);
                }
            });
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.title = this.mTitle;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.mHeader = header;
    }

    @Override
    protected void changeLookFace(LookFace f) {
        super.changeLookFace(f);
        this.mHeader.changeLookFace();
    }
}

package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class OfferRepurchaseQueryMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
    private DzhHeader header;
    private String[] menuNames;
    private String[] secondMenuNames;
    TradeRequest2 signDocRequest;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_query_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        if (this.menuNames == null) {
            this.menuNames = getResources().getStringArray(R.array.OfferRepurchaseQueryMenu);
        }
        if (this.secondMenuNames == null) {
            this.secondMenuNames = getResources().getStringArray(R.array.OfferRepurchaseQueryMenu2);
        }
        ChildClickListener childClick = new ChildClickListener();
        ListView listA = (ListView) findViewById(R.id.list);
        listA.setAdapter(new ExpandableChildAdapter(this, this.menuNames));
        listA.setOnItemClickListener(childClick);
        if (this.secondMenuNames != null && this.secondMenuNames.length > 0) {
            ListView listB = (ListView) findViewById(R.id.list2);
            listB.setAdapter(new ExpandableChildAdapter(this, this.secondMenuNames));
            listB.setOnItemClickListener(childClick);
        }
    }

    final class ChildClickListener implements AdapterView.OnItemClickListener {

        @Override // android.widget.AdapterView.OnItemClickListener
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Menu entries carry a numbered prefix ending with "."
            String itemName = name.substring(name.indexOf(".") + 1);
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", itemName);
            if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_DRCX))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseTabFragmentActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseTabFragmentActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseFragmentActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseFragmentActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_XGXYCX))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseProtocolActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_BJHGDZQY))) {
                OfferRepurchaseQueryMenu.this.requestSignDocuments();
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseFragmentActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
                OfferRepurchaseQueryMenu.this.startActivity(OfferRepurchaseFragmentActivity.class, bundle);
            } else if (itemName.equals(OfferRepurchaseQueryMenu.this.getResources().getString(R.string.OfferRepurchaseMenu_HYCX))) {
                OfferRepurchaseQueryMenu.this.requestSignDocuments();
            }
        }
    }

    private void requestSignDocuments() {
        if (TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.newRequest("12376");
            request.put("1026", "3");
            Packet2[] packet = {new Packet2(request.getData())};
            this.signDocRequest = new TradeRequest2(packet);
            registRequestListener(this.signDocRequest);
            sendRequestWithLoading(this.signDocRequest, true);
        }
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        super.handleResponse(request, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, this) && request == this.signDocRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (!result.isOk()) {
                promptTrade(result.getString("21009"));
            } else if (result.getRowCount() > 0) {
                String documentsText = Functions.nonNull(result.getValue(0, "1867"));
                ArrayList<SignDocument> documents = new ArrayList<>();
                // Four \u0002-separated fields per document
                String[] fields = documentsText.split("\\" + ((char) 2), -1);
                int size = fields.length / 4;
                for (int i = 0; i < size; i++) {
                    SignDocument document = new SignDocument();
                    document.protocolId = fields[(i * 4) + 0];
                    document.protocolName = fields[(i * 4) + 1];
                    document.protocolType = fields[(i * 4) + 2];
                    document.protocolState = fields[(i * 4) + 3];
                    documents.add(document);
                }
                if (documents.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("document", documents);
                    startActivity(OfferRepurchaseDocumentMenu.class, bundle);
                    return;
                }
                promptTrade("未查询到相关协议");
            } else {
                promptTrade("未查询到相关协议");
            }
        }
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderClickListener
    public final boolean onHeaderClick(View v) {
        if (((Integer) v.getTag()).intValue() != 0) {
            return false;
        }
        finish();
        return false;
    }

    @Override // com.android.dazhihui.ui.widget.DzhHeader.HeaderConfigListener
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.title = "查询";
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        this.header.refreshLookFace();
    }

    public static class SignDocument implements Parcelable {
        public static final Parcelable.Creator<SignDocument> CREATOR = new Parcelable.Creator() {

            @Override // android.os.Parcelable.Creator
            public final Object[] newArray(int size) {
                return new SignDocument[size];
            }

            @Override // android.os.Parcelable.Creator
            public final Object createFromParcel(Parcel in) {
                return new SignDocument(in);
            }
        };
        String protocolId;
        String protocolName;
        String protocolState;
        String protocolType;

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.protocolId);
            dest.writeString(this.protocolName);
            dest.writeString(this.protocolType);
            dest.writeString(this.protocolState);
        }

        public SignDocument() {
        }

        protected SignDocument(Parcel in) {
            this.protocolId = in.readString();
            this.protocolName = in.readString();
            this.protocolType = in.readString();
            this.protocolState = in.readString();
        }
    }
}

/*
 * Block trade menu screen. init builds the header and the menu list, then sends a single 11154
 * trade query with a loading dialog showing. handleResponse closes the dialog and writes seat
 * numbers from the reply rows into the two seat number views, or prompts the error text on
 * failure. Menu taps are matched by label text to a type code and open BlockTradeEntrust, except
 * the permission item, which opens CDRFragmentActivity. Header taps either close the screen or
 * open a tip page.
 */
package com.android.dazhihui.ui.delegate.screen.blockTrade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class BlockTradeActivity extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private ExpandableChildAdapter adapter;
    private DzhHeader header;
    private ListView listView;
    private TextView shSeatNumView;
    private TextView shSeatView;
    private ImageView shIconView;
    private TextView szSeatView;
    private TextView szSeatNumView;
    private ImageView szIconView;
    /**
     * Kept so handleResponse can tell the reply to this query apart from other requests.
     */
    private TradeRequest2 queryRequest;

    /**
     * Labels are compared with string resources: the six query items map to type 0 through 5 in
     * order.
     */
    final class BlockTradeMenuClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Class<?> classType;
            String name = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            Bundle bundle = new Bundle();
            if (name.equals(getResources().getString(R.string.TradeQueryMenu_IntentionPurchase))) {
                bundle.putInt("type", 0);
            } else if (name.equals(getResources().getString(R.string.TradeQueryMenu_IntentionSell))) {
                bundle.putInt("type", 1);
            } else if (name.equals(getResources().getString(R.string.TradeQueryMenu_DealPurchase))) {
                bundle.putInt("type", 2);
            } else if (name.equals(getResources().getString(R.string.TradeQueryMenu_DealSell))) {
                bundle.putInt("type", 3);
            } else if (name.equals(getResources().getString(R.string.TradeQueryMenu_FixedPurchase))) {
                bundle.putInt("type", 4);
            } else if (name.equals(getResources().getString(R.string.TradeQueryMenu_FixedSell))) {
                bundle.putInt("type", 5);
            } else if (name.equals(getResources().getString(R.string.TradeQueryMenu_OpenPermission))) {
                bundle.putString("name_Mark", getString(R.string.BlockTradePermission));
                bundle.putInt("type", 4101);
                bundle.putInt("mark_type", 2);
                // The permission item launches its own screen and returns, so it never gets the
                // "name" extra.
                startActivity(CDRFragmentActivity.class, bundle);
                return;
            }
            // Every other path ends here, including labels that match nothing; those open the
            // entrust screen carrying only "name" and no "type".
            bundle.putString("name", name);
            classType = BlockTradeEntrust.class;
            startActivity(classType, bundle);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.block_trade_activity);
        this.header = (DzhHeader) findViewById(R.id.dzh_header);
        this.shSeatView = (TextView) findViewById(R.id.tv_sh_seat);
        this.shSeatNumView = (TextView) findViewById(R.id.tv_sh_seat_num);
        this.shIconView = (ImageView) findViewById(R.id.img_sh_icon);
        this.szSeatView = (TextView) findViewById(R.id.tv_sz_seat);
        this.szSeatNumView = (TextView) findViewById(R.id.tv_sz_seat_num);
        this.szIconView = (ImageView) findViewById(R.id.img_sz_icon);
        this.listView = (ListView) findViewById(R.id.list_block_trade);
        this.header.setup(this, this);
        String[] menuItems = getResources().getStringArray(R.array.BlockTradeMenu);
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = menuItems[i];
        }
        // The adapter receives the menu labels that the click listener later matches by their
        // text.
        this.adapter = new ExpandableChildAdapter(this, menuItems);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new BlockTradeMenuClickListener());
        // The query is one packet built from request code 11154; registering it before sending
        // routes its reply to handleResponse.
        TradeResult result = TradeSession.createRequest("11154");
        Packet2[] packets = new Packet2[1];
        packets[0] = new Packet2(result.getData());
        this.queryRequest = new TradeRequest2(packets);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest);
        // The dialog stays up until handleResponse receives the reply to queryRequest.
        getLoadingDialog().show();
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        // Replies to other requests get only the base class handling.
        if (requestHandle == this.queryRequest) {
            getLoadingDialog().dismiss();
            TradeResult tradeResult = TradeResult.parse(((TradeResponse2) response).packet.payload);
            if (tradeResult.isSuccess()) {
                int count = tradeResult.getRowCount();
                for (int i = 0; i < count; i++) {
                    String contactType = tradeResult.getValue(i, "1394");
                    String type = tradeResult.getValue(i, "1021");
                    String productCode = tradeResult.getValue(i, "1059");
                    // Only rows whose 1394 value is "1" count; 1021 "2" fills the sz seat number
                    // and "3" the sh seat number, with code 1059 as the text. A later matching row
                    // overwrites an earlier one.
                    if ("1".equals(contactType)) {
                        if ("2".equals(type)) {
                            this.szSeatNumView.setText(productCode);
                        } else if ("3".equals(type)) {
                            this.shSeatNumView.setText(productCode);
                        }
                    }
                }
                return;
            }
            // On failure the message in field 21009 is shown instead.
            promptTrade(tradeResult.getField("21009"));
        }
    }

    @Override
    public final boolean onHeaderClick(View item) {
        // The tag holds the tapped item's index: 0 closes the screen, 3 opens the tip page, and
        // other indexes do nothing. The method always returns false.
        int index = ((Integer) item.getTag()).intValue();
        switch (index) {
            case 0:
                finish();
                break;
            case 3:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("nexturl", "http://bucket.example/news/20210611/96.shtml");
                // The page is opened from whichever activity AppContext reports as current, with
                // the page address passed as "nexturl".
                intent.setClass(AppContext.getInstance().getCurrentActivity(), BrowserActivity.class);
                intent.putExtras(bundle);
                AppContext.getInstance().getCurrentActivity().startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 8232;
        headerConfig.rightImage = getResources().getDrawable(R.drawable.block_trade_tip);
        headerConfig.title = "大宗交易";
        // Routing clicks to this activity sends header taps to onHeaderClick.
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        // changeLookFace refreshes whichever header was set last, either here or in init.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }
}

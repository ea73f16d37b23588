/*
 * Builds the Hong Kong connect trading home screen: a capital summary, four
 * buy/sell/cancel/holding shortcuts, and grouped menu lists loaded from string arrays. shSzType is
 * read once from the launching intent. The value 1 swaps the SH-and-HK open and authority labels
 * for SZ-and-HK ones and selects capital function 12994. Any other value keeps the SH labels and
 * uses 12666. Every screen opened from here receives the value under "sh_sz_type". Two kinds of
 * request share handleResponse, the capital query and the open-status request, and the stored
 * handles tell their replies apart.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.IdleMonitor;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTabFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.GhGgtAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock2;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.view.GgtCapitalView;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PreferenceStore;

/* 港股通 */
public class GgtTradeMain extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * One layout params object per menu group, parallel to listViews, menuItems and adapters, all
     * sized from the GgtTradeMenuMainIds array.
     */
    private LinearLayout.LayoutParams[] itemLayoutParams;
    private LinearLayout listContainer;
    private String title;
    private LayoutInflater inflater;
    private NoScrollListView[] listViews;
    private String[][] menuItems;
    private MenuAdapter[] adapters;
    private GgtCapitalView capitalView;
    private LinearLayout buyLayout;
    private LinearLayout sellLayout;
    private LinearLayout cancelLayout;
    private LinearLayout holdLayout;
    /**
     * True from the end of init until the first onResume, so the resume that directly follows init
     * does not repeat the capital query init already sent.
     */
    private boolean firstResume;

    /**
     * Market selector from the intent extra "sh_sz_type"; it stays 0 when the activity starts
     * without extras.
     */
    int shSzType;
    /**
     * Handle of the latest open-status request; handleResponse matches by identity, so only the
     * reply to the most recent send reaches the open branch.
     */
    private TradeRequest2 openRequest;

    /**
     * Matched by identity like openRequest; each new query replaces this handle, so a reply to an
     * older capital request matches neither branch.
     */
    private TradeRequest2 capitalRequest = null;
    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.ggt_menu_main);
        inflater = LayoutInflater.from(this);
        // Without extras, title stays null and shSzType stays 0, the SH variant.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shSzType = extras.getInt("sh_sz_type");
            title = extras.getString("title", getString(R.string.TradeMenu_GgtTrade));
        }
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setup(this, this);
        listContainer = (LinearLayout) findViewById(R.id.ll_listview);
        // Each entry names another string array resource, looked up by name below, and each
        // becomes one list group, so this array's length fixes the number of groups.
        String[] menuIds = getResources().getStringArray(R.array.GgtTradeMenuMainIds);
        listViews = new NoScrollListView[menuIds.length];
        menuItems = new String[listViews.length][];
        adapters = new MenuAdapter[menuIds.length];
        itemLayoutParams = new LinearLayout.LayoutParams[menuIds.length];
        for (int i = 0; i < listViews.length; i++) {
            menuItems[i] = getResources().getStringArray(getResources().getIdentifier(menuIds[i], "array", getPackageName()));
            // The swapped label is the text the click handler later matches on, which is why that
            // handler tests both the SH and SZ strings.
            if(shSzType == 1){
                for(int j=0; j<menuItems[i].length; j++){
                    if(getResources().getString(R.string.SH_AND_HK_OPEN).equals(menuItems[i][j])){
                        menuItems[i][j] = getResources().getString(R.string.SZ_AND_HK_OPEN);
                        break;
                    }
                    if(getResources().getString(R.string.SH_AND_HK_ATHORITY).equals(menuItems[i][j])){
                        menuItems[i][j] = getResources().getString(R.string.SZ_AND_HK_ATHORITY);
                        break;
                    }
                }
            }
            adapters[i] = new MenuAdapter();
            adapters[i].items = menuItems[i];
            listViews[i] = new NoScrollListView(this);
            listViews[i].setAdapter(adapters[i]);
            listViews[i].setBackgroundColor(Color.WHITE);
            listViews[i].setDivider(getResources().getDrawable(R.color.margin_main_menu_divider));
            listViews[i].setDividerHeight((int)getResources().getDimension(R.dimen.dip1));
            listViews[i].setPadding((int)getResources().getDimension(R.dimen.dip15), 0, 0, 0);
            itemLayoutParams[i] = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every group after the first gets a top margin of dip10 to separate it from the group
            // above; the first sits flush.
            if (i != 0) {
                itemLayoutParams[i].setMargins(0, (int)getResources().getDimension(R.dimen.dip10), 0, 0);
            }
            listContainer.addView(listViews[i], itemLayoutParams[i]);
            listViews[i].setOnItemClickListener(new ItemClickListener());
        }
        buyLayout = (LinearLayout) findViewById(R.id.ll_buy);
        sellLayout = (LinearLayout) findViewById(R.id.ll_sell);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        holdLayout = (LinearLayout) findViewById(R.id.ll_hold);
        capitalView = (GgtCapitalView) findViewById(R.id.capitalView);
        capitalView.setMode(shSzType);
        // Sent here only once; the onResume that runs right after init skips it because
        // firstResume is still true.
        queryCapital();
        capitalView.setCapitalViewClickListener(new GgtCapitalView.CapitalClickListener() {
            @Override
            public void onCapitalClick(int clickId) {
                // Only the transfer icon is handled; other click ids from the capital view are
                // ignored.
                if (clickId == R.id.imgYzzz) {
                    startActivity(TransferMenuNew.class);
                }
            }
        });
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The type values 0 to 3 are the only difference between the four shortcuts; each
                // opens the same order screen with the market selector.
                bundle.putInt("type", 0);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(TradeCommonStock2.class, bundle);
            }
        });
        sellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(TradeCommonStock2.class, bundle);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(TradeCommonStock2.class, bundle);
            }
        });
        holdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(TradeCommonStock2.class, bundle);
            }
        });

        firstResume = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: at launch, init runs and then onResume with firstResume true, so nothing more
        // is sent. Returning later from a child screen finds it false and re-queries, but only if
        // the app is in the foreground and the session is logged in.
        if(!firstResume) {
            if(!IdleMonitor.getInstance(this).inBackground && TradeSession.isLoggedIn()) {
                // Placeholders replace the old figures until the new reply arrives.
                capitalView.profitText.setText("--");
                capitalView.availableText.setText("--");
                capitalView.marketValueText.setText("--");
                queryCapital();
            }
        }
        firstResume = false;
    }

    private void queryCapital(){
        // No request is sent without a login; the capital view then keeps whatever it already
        // shows.
        if(!TradeSession.isLoggedIn()) return;
        String funcno = (this.shSzType == 1) ? "12994" : "12666";
        TradeResult model = TradeSession.createRequest(funcno)
                .put("1028", "0")
                .put("2315", "3");
        Packet2[] requestPackets = {new Packet2(model.toBytes())};
        capitalRequest = new TradeRequest2(requestPackets);
        registRequestListener(capitalRequest);
        sendRequest(capitalRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
        // Base handling runs first; the rest acts only when Packet2.checkConnected accepts the
        // packet, and replies to other requests fall through both branches.
        super.handleResponse(requestHandle, baseResponse);
        // The cast requires every response delivered to this activity to be a TradeResponse2.
        TradeResponse2 response = (TradeResponse2) baseResponse;
        Packet2 packet = response.packet;
        if (Packet2.checkConnected(packet, this)) {
            if (requestHandle == capitalRequest) {
                TradeResult result = TradeResult.parse(packet.payload);
                // A failed reply shows the server text from field 21009 and leaves the capital
                // view untouched.
                if (!result.isSuccess()) {
                    promptTrade(result.getValue("21009"));
                    return;
                }
                int recordcount = result.getRecordCount();
                if(recordcount > 0){
                    // use the record whose currency field is "1", otherwise the first one
                    int index = 0;
                    // Example: three records whose 1415 values are "2", "1", "1" give index 1; if
                    // none is "1", index stays 0, the first record.
                    for(int i = 0; i < recordcount; i++){
                        String currency = result.getField(i, "1415");
                        if(currency != null && currency.equals("1")){
                            index = i;
                            break;
                        }
                    }
                    if (result != null) {
                        capitalView.model = result;
                        capitalView.accountIndex = index;
                        capitalView.refreshValues();
                    }
                    // With the show box unchecked, the values are refreshed and then cleared
                    // straight away, so the model and index are updated while the figures stay
                    // hidden.
                    if (!capitalView.showCheckBox.isChecked()) {
                        capitalView.clearValues();
                    }
                }else{
                    // A successful reply with zero records only prompts; the capital view keeps
                    // its current content.
                    promptTrade("没有资金显示");
                }
            }else if (requestHandle == openRequest) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    showShortToast(result.getValue("21009"));
                    return;
                }
                // riskTip and userCode are static fields on GgtTradeMenu, so the values set here
                // are shared with any other code that reads them.
                GgtTradeMenu.riskTip = PreferenceStore.getInstance(this).getString("RISK_TIP");
                String isOpen  = Functions.nullToEmpty(result.getField(0, "6069"));
                GgtTradeMenu.userCode = Functions.nullToEmpty(result.getField(0, "6202"));
                // Only the exact string "1" counts as open; a missing field becomes empty through
                // nullToEmpty and takes the else branch.
                if (isOpen.equals("1")) {
                    GGTOpenDialogTip.DialogInfo info = null;
                    // The dialog key depends on the market: "12876" for shSzType 1 and "12876HGT"
                    // otherwise. A null info shows no dialog.
                    if(shSzType == 1) {
                        info = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876", "6069", isOpen);
                    }else{
                        info = GGTOpenDialogTip.Util.getDialogInfo(GgtTradeMenu.riskTip, "12876HGT", "6069", isOpen);
                    }

                    if (info != null) {
                        promptTrade("信息提示", info.msg, info.lbtn, null, null, null, null);
                    }
                }else {
                    // Not open: the info is built from userCode and pendingCode. The menu click
                    // sets pendingCode to 0 before sending, except under flag 8621.
                    GgtTradeMenu.showOpenInfo(this, TradeSession.splitValues(GgtTradeMenu.userCode, GgtTradeMenu.pendingCode), shSzType);
                }
            }
        }
    }

    /**
     * Dispatches on the text of the tapped row rather than its position, so labels must equal the
     * resource strings exactly; a row matching none does nothing.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String info = ((TextView)view.findViewById(R.id.tv)).getText().toString();
            Resources resources = getResources();
            // The subject and delivery-order rows open GgtQuiryActivity with query ids 12778 and
            // 12676. The deal and entrust rows share GgtTabFragmentActivity and differ only in
            // name_Mark.
            if(info.equals(resources.getString(R.string.SH_AND_HK_SUBJECT))){
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12778);
                bundle.putInt("mark_type", 1);
                bundle.putInt("sh_sz_type", shSzType);
                bundle.putString("name_Mark", "标的");
                startActivity(GgtQuiryActivity.class, bundle);
            }else if(info.equals(resources.getString(R.string.SH_AND_HK_DEAL_QUERY))){
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", info);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(GgtTabFragmentActivity.class, bundle);

            }else if(info.equals(resources.getString(R.string.SH_AND_HK_ENTRUST_QUERY))){
                Bundle bundle = new Bundle();
                bundle.putString("name_Mark", info);
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(GgtTabFragmentActivity.class, bundle);

            }else if(info.equals(resources.getString(R.string.SH_AND_HK_DELIVERY_ORDER))){
                Bundle bundle = new Bundle();
                bundle.putInt("id_Mark", 12676);
                bundle.putInt("mark_type", 1);
                bundle.putString("name_Mark", resources.getString(R.string.SH_AND_HK_DELIVERY_ORDER));
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(GgtQuiryActivity.class, bundle);
            }else if(info.equals(resources.getString(R.string.SH_AND_HK_BEHAVIOR_DECLARE_NEW))){
                Bundle bundle = new Bundle();
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(CompanyDeclareMenu.class, bundle);

            }else if(info.equals(resources.getString(R.string.SH_AND_HK_VOTE_NEW))){
                Bundle bundle = new Bundle();
                bundle.putInt("sh_sz_type", shSzType);
                startActivity(VoteDeclareMenu.class, bundle);

            }else if(info.equals(resources.getString(R.string.SH_AND_HK_OPEN)) ||
                    info.equals(resources.getString(R.string.SZ_AND_HK_OPEN))){
                // Flag 8621 clears only pendingFlagB. Other builds clear pendingFlagA and reset
                // pendingCode, which the reply later passes to showOpenInfo.
                if (AppConfig.getFlag() == 8621) {
                    GgtTradeMenu.pendingFlagB = false;
                } else {
                    GgtTradeMenu.pendingFlagA = false;
                    GgtTradeMenu.pendingCode = 0;
                }
                // The market selector goes in field 6738; the reply is handled by the openRequest
                // branch of handleResponse.
                TradeResult result = TradeSession.createRequest("12876")
                        .put("6738", shSzType)
                        .put("2315", "3");
                Packet2[] packet2 = {new Packet2(result.toBytes())};
                openRequest = new TradeRequest2(packet2);
                registRequestListener(openRequest);
                sendRequest(openRequest , true);

            }else if(info.equals(resources.getString(R.string.SH_AND_HK_ATHORITY)) ||
                    info.equals(resources.getString(R.string.SZ_AND_HK_ATHORITY))){
                // Flags 8659 and 8664 use GhGgtAuthorityActivity and all others use
                // GgtAuthorityActivity; both get the market selector.
                if(AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664){
                    GhGgtAuthorityActivity.start(GgtTradeMain.this, shSzType);
                }else{
                    GgtAuthorityActivity.start(GgtTradeMain.this, shSzType);
                }
            }
        }
    }

    /**
     * Caches a row's label so recycled rows skip findViewById.
     */
    final class ViewHolder {
        TextView label;
    }

    /**
     * One adapter per menu group; items is assigned right after construction and must be set
     * before the list asks for its count.
     */
    final class MenuAdapter extends BaseAdapter {
        public String[] items;
        @Override
        public final int getCount() {
            return items.length;
        }

        @Override
        public final Object getItem(int position) {
            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated without a parent and tagged with their holder; recycled rows
            // reuse that tag, so every row view must come from this branch.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.margin_main_listitem_layout_test, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(items[position]);
            return convertView;
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Header buttons must carry Integer tags; tag 0 closes the screen, others are ignored, and
        // false is returned in every case.
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        // The title read in init, which is null when the intent had no extras.
        headerConfig.title = title;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refreshLookFace();
    }

}

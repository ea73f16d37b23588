/*
 * Looks up one fund by code, or in fuzzy mode lists fund companies, and sends the user on to the
 * screen that fits. init reads the launch extras and wires the search view's callbacks. A typed
 * code or a picked history row builds the same 11916 query, stores its handle in requestTask and
 * sends it, and handleResponse acts only on the reply to that handle. onResume refills the history
 * list from AccountCache each time the screen shows. handleResponse saves the found fund to
 * history, then routes on jumpFlag, typeFlag and the fund's status.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundPageHelper;
import com.android.dazhihui.ui.delegate.screen.fundauto.FundAutoAddActivity;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.FundHistoryStore;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistorySearchView;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.SearchListener;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FundHistorySearch extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener  {
    private DzhHeader header;
    private HistorySearchView searchView;
    /**
     * Set from the "jumpflag" extra. When true, a found fund goes to an auto-investment or entrust
     * screen and this screen closes; otherwise the detail page opens on top.
     */
    private boolean jumpFlag;
    /**
     * Handle of the most recent query. handleResponse compares by identity, so a reply to an
     * earlier query that arrives after a newer one was sent is ignored.
     */
    TradeRequest2 requestTask;
    /**
     * From the "isFuzzy" extra. In fuzzy mode a picked row opens FundOpenFormNew; otherwise rows
     * and typed codes send the fund query.
     */
    boolean fuzzyMode = false;
    /**
     * From the "type" extra. It is only read when jumpFlag is true, where it picks the
     * auto-investment screen over the entrust screen.
     */
    private boolean typeFlag = false;

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.company_search_layout);
        // Extras are read before the header and search view are set up, because configureHeader
        // and setFuzzy both depend on fuzzyMode. With no extras all three flags stay false.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            fuzzyMode = extras.getBoolean("isFuzzy",false);
            jumpFlag = extras.getBoolean("jumpflag", false);
            this.typeFlag = extras.getBoolean("type", false);
        }
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this,this);
        searchView = (HistorySearchView) findViewById(R.id.search_view);
        searchView.setEditTextMaxLength(20);
        searchView.setOnClickSearch(new SearchListener() {
            @Override
            public final void onSearch(String key) {
                // The else below binds to the inner if, so in fuzzy mode a typed key does nothing
                // here. The check rejects empty input and 1 to 5 characters: "12345" shows the
                // toast, "123456" is sent, and longer input up to the 20-character limit also
                // passes.
                if(!fuzzyMode)
                    if (TextUtils.isEmpty(key) || (key.length() != 0 && key.length() < 6)) {
                        showShortToast("请输入完整的6位代码！");
                        return;
                    }else {
                        // When no trade session is logged in, nothing is sent and no message is
                        // shown.
                        if(TradeSession.isLoggedIn()){
                            TradeResult sendData = TradeSession.createRequest("11916").putInt("1206",0).putInt("1277",1).putString("1090",key).putString("1321","0");
                            sendData.putString("1972","");
                            Packet2[] packet2s = new Packet2[1];
                            packet2s[0] = new Packet2(sendData.build());
                            requestTask = new TradeRequest2(packet2s);
                            // requestTask is replaced before sending, so only this newest
                            // request's reply is acted on in handleResponse.
                            registRequestListener(requestTask);
                            sendRequest(requestTask,true);
                        }
                    }
            }

            @Override
            public final void onSelect(String title, String code, String type) {
                if (fuzzyMode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", code);
                    bundle.putString("cname", title);
                    bundle.putString("ctype", type);
                    // The picked company is saved to history with type "1" before FundOpenFormNew
                    // opens with its id, name and type.
                    FundHistoryStore.saveRecord(title, code, type, "1");
                    Intent intent = new Intent(FundHistorySearch.this, FundOpenFormNew.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                } else {
                    // In code mode a history row sends the same query as typing its code, but
                    // without the length check.
                    if(TradeSession.isLoggedIn()){
                        TradeResult sendData = TradeSession.createRequest("11916").putInt("1206",0).putInt("1277",1).putString("1090",code).putString("1321","0");
                        sendData.putString("1972","");
                        Packet2[] packet2s = new Packet2[1];
                        packet2s[0] = new Packet2(sendData.build());
                        requestTask = new TradeRequest2(packet2s);
                        registRequestListener(requestTask);
                        sendRequest(requestTask,true);
                    }
                }
            }
        });
        searchView.setFuzzy(fuzzyMode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fuzzy mode delegates to searchView.search with an empty key and skips the code history
        // below.
        if(fuzzyMode){
            searchView.search("");
            return;
        }
        searchView.setTextHintSearch("请输入基金代码搜索");
        HistorySearchView hsvSelf = searchView;
        hsvSelf.emptyView.setVisibility(View.GONE);
        // results is cleared first so rows from an earlier visit are not listed twice when the
        // screen resumes.
        hsvSelf.results.clear();
        List<String[]> dataList = null;
        // keep only the cached records whose type is "1"
        if(AccountCache.getInstance().searchHistory!=null){
            List<String[]> fundList = new ArrayList<String[]>();
            for (int i = 0; i < AccountCache.getInstance().searchHistory.length; i++) {

                if (AccountCache.getInstance().searchHistory[i][2].equals("1") ) {
                    fundList.add(AccountCache.getInstance().searchHistory[i]);
                }
            }
            dataList = fundList;
        }
        if(dataList !=null && dataList.size()>0) {
            Iterator<String[]> iterator = dataList.iterator();
            while (iterator.hasNext()){
                String[] r = iterator.next();
                // Each history row maps index 0 to title, 1 to code and 2 to type.
                HistorySearchView.SearchResult2 searchResult = hsvSelf.new SearchResult2();
                searchResult.title = r[0];
                searchResult.code = r[1];
                searchResult.type = r[2];
                hsvSelf.results.add(searchResult);
            }
        }
        // With no matching rows the list and history block hide and the empty view shows instead.
        if(hsvSelf.results.size() > 0) {
            hsvSelf.adapter.notifyDataSetChanged();
            hsvSelf.listView.setVisibility(View.VISIBLE);
            //展示历史搜索
            hsvSelf.historyBlock.setVisibility(View.VISIBLE);
            hsvSelf.resultTitle.setText("历史记录");
            hsvSelf.clearButton.setVisibility(View.VISIBLE);
        } else {
            hsvSelf.historyBlock.setVisibility(View.GONE);
            hsvSelf.listView.setVisibility(View.GONE);
            hsvSelf.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        int tag = (Integer) v.getTag();
        // Tag 0 is the back button. It first dismisses the soft keyboard if one seems to be up,
        // and closes the screen only when none is.
        if (tag == 0) {
            final View mChildOfContent = getWindow().getDecorView();
            int usableHeightSansKeyboard = mChildOfContent.getHeight();
            final Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Integer math: for a 1920-pixel decor view the threshold is 1920*2/3 = 1280. A
            // visible frame ending at 1100 counts as the keyboard showing; one ending at 1920 does
            // not.
            boolean isShow = usableHeightSansKeyboard * 2 / 3 > rect.bottom; //统计键盘是否显示

            if (isShow) {
                View view = getWindow().peekDecorView();
                if (view != null && view.getWindowToken() != null) {
                       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }else {
              finish();
            }
        }
        // Returns false for every tag.
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        if (fuzzyMode) {
            config.title = "基金公司搜索";
        } else {
            config.title = "产品搜索";
        }
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace style) {
        super.changeLookFace(style);
        header.refreshLookFace();
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        // Only the reply to the current requestTask is handled here; other replies go through
        // super only.
        if(requestHandle == requestTask){//查询最基本信息
            TradeResponse2 resp2 = (TradeResponse2) response;
            Packet2 packet2 = resp2.packet;
            // When checkConnected rejects the packet, the method stops without parsing.
            if(!Packet2.checkConnected(packet2,this)) {
                return;
            }
            TradeResult rs = TradeResult.parse(packet2.payload);
            // A failed result shows the message from field 21009. An ok result with no rows shows
            // the not-found toast.
            if(rs.isOk()){
                if (rs.getRowCount() <= 0) {
                    showShortToast("未查到该基金信息");
                } else  {
                    // Only row 0 is read, even when the query returns more rows.
                    String name = Functions.nullToEmpty(rs.getCell(0,"1091")).trim();
                    String code = Functions.nullToEmpty(rs.getCell(0,"1090")).trim();
                    String value = Functions.nullToEmpty(rs.getCell(0,"1094")).trim();
                    String level = Functions.nullToEmpty(rs.getCell(0,"1336")).trim();
                    String type = Functions.nullToEmpty(rs.getCell(0,"1261")).trim();
                    String statusCode = Functions.nullToEmpty(rs.getCell(0,"1338")).trim();
                    // status holds the display name FundPageHelper maps from the status code, and
                    // the routing below compares against those names.
                    String status = FundPageHelper.getStatusName(statusCode);
                    String companyId = Functions.nullToEmpty(rs.getCell(0,"1115")).trim();
                    String companyName = Functions.nullToEmpty(rs.getCell(0,"1089")).trim();
                    String chargeWays = Functions.nullToEmpty(rs.getCell(0,"1256")).trim();
                    String riskLevel = Functions.nullToEmpty(rs.getCell(0,"1323")).trim();
                    // The found fund is saved as a short record with type "1", the same type
                    // onResume keeps when listing history.
                    FundHistoryStore.saveShortRecord(name, code, "1");
                    Bundle bundle = new Bundle();
                    bundle.putString("productCode", code);
                    bundle.putString("productName", name);
                    bundle.putString("productValue", value);
                    bundle.putString("productStatus", status);
                    bundle.putString("productLevel", level);
                    bundle.putString("productType", type);
                    bundle.putString("productCompanyId", companyId);
                    bundle.putString("productCompanyName", companyName);
                    bundle.putString("productChargeWays",chargeWays);
                    bundle.putString("productstr1323", riskLevel);
                    // 判断页面来源
                    if (this.jumpFlag) {
                        //是否跳转到定投页面
                        if(this.typeFlag){
                            //判断是否是可申购,可定投
                            if(status.equals("可申购") || status.equals("可认购") ||status.equals("可申认购")){
                                // The auto-investment screen receives the full product bundle
                                // built above.
                                startActivity(FundAutoAddActivity.class, bundle);
                            }else {
                                showShortToast("该基金不可定投");
                            }

                        }else {
                            // The entrust screen receives only the code and a screenId: 1 for
                            // status "可申购" and 0 for "可认购". Any other status only shows a toast,
                            // including "可申认购", which the auto-investment branch accepts.
                            if(status.equals("可申购")){
                                Bundle entrustBundle = new Bundle();
                                entrustBundle.putString("codes", code);
                                entrustBundle.putInt("screenId", 1);
                                startActivity(FundEntrustNew.class, entrustBundle);
                            }else if(status.equals("可认购")){
                                Bundle entrustBundle = new Bundle();
                                entrustBundle.putString("codes", code);
                                entrustBundle.putInt("screenId", 0);
                                startActivity(FundEntrustNew.class, entrustBundle);
                            }else
                                showShortToast("该基金不可申认购");
                        }
                        // finish runs on every jumpFlag path, even after a refusal toast, so the
                        // user returns to the launching screen.
                        finish();

                    } else {
                        // Without jumpFlag the detail page opens with the full bundle and this
                        // screen is not finished.
                        startActivity(FundDetailProductActivity.class,bundle);
                    }

                }
            }else{
                showShortToast(rs.getField("21009"));
            }
        }
    }


}

package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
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
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class CashBaoMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private String[] menuTitles;
    private TradeRequest2 electronSignRequest = null;
    private TradeRequest2 signStatusRequest = null;
    String selectedMenuName = "";
    private boolean pendingQuickCash = false;
    private CashbaoProduct signInfo = null;

    @Override
    public void init(Bundle b) {
        super.init(b);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        ListView subMenu = (ListView) findViewById(R.id.FundMenu_ListView);
        if (this.menuTitles == null) {
            this.menuTitles = getResources().getStringArray(R.array.CashBaoMenu);
        }
        String[] subMenuNames = this.menuTitles;
        for (int i = 0; i < subMenuNames.length; i++) {
            subMenuNames[i] = (i + 1) + "." + subMenuNames[i];
        }
        ExpandableChildAdapter adapter = new ExpandableChildAdapter(this, subMenuNames);
        subMenu.setAdapter(adapter);
        subMenu.setOnItemClickListener(new MenuItemClickListener());
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            View txtMenuName = view.findViewById(R.id.child_tv);
            String itemText = ((TextView) txtMenuName).getText().toString();
            // Strip the "N." numbering prefix added in init
            String menuName = itemText.substring(itemText.indexOf(".") + 1);
            Resources rs = getResources();
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_YJQY))) {
                selectedMenuName = menuName;
                querySignStatus();
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_DZQMHDS))) {
                bundle.putInt("id_Mark", 12376);
                bundle.putString("name_Mark", menuName);
                bundle.putInt("protocoltype", 0);
                startActivity(CashBaoQuirys.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XYQS))) {
                bundle.putInt("id_Mark", 12376);
                bundle.putInt("protocoltype", 1);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoQuirys.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_JJKH))) {
                Bundle bd = new Bundle();
                bd.putInt("type", 6);
                bd.putBoolean("xjb", true);
                startActivity(TipActivity.class, bd);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
                bundle.putInt("id_Mark", 12382);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoQuirys.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBJY))) {
                if (AppConfig.getFlag() != 8647 && AppConfig.getFlag() != 8654 && AppConfig.getFlag() != 8624 && AppConfig.getFlag() != 8675 && AppConfig.getFlag() != 8626 && AppConfig.getFlag() != 8661) {
                    bundle.putInt("id_Mark", 12306);
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoHandler.class, bundle);
                    return;
                } else {
                    bundle.putInt("id_Mark", 12300);
                    bundle.putString("name_Mark", menuName);
                    bundle.putInt("mark_type", 1);
                    startActivity(CashBaoQuirys.class, bundle);
                    return;
                }
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_ZJBLGDSZ))) {
                bundle.putInt("id_Mark", 12308);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoEntrust.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBZTWH))) {
                if (AppConfig.getFlag() != 8601 && AppConfig.getFlag() != 8659 && AppConfig.getFlag() != 8660 && AppConfig.getFlag() != 8657 && AppConfig.getFlag() != 8606 && AppConfig.getFlag() != 8675 && AppConfig.getFlag() != 8626) {
                    bundle.putInt("id_Mark", 12304);
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoEntrust.class, bundle);
                    return;
                } else {
                    bundle.putInt("id_Mark", 12304);
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoHandler.class, bundle);
                    return;
                }
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_YYQKCX))) {
                bundle.putInt("id_Mark", 12314);
                bundle.putString("name_Mark", menuName);
                bundle.putInt("mark_type", 0);
                startActivity(CashBaoQuirys.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_YYQKCX_WithTrade))) {
                bundle.putInt("id_Mark", 12314);
                bundle.putString("name_Mark", menuName);
                bundle.putInt("mark_type", 1);
                startActivity(CashBaoQuirys.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_YYQK))) {
                if (AppConfig.getFlag() == 8601 || AppConfig.getFlag() == 8662) {
                    bundle.putInt("id_Mark", 12312);
                    bundle.putInt("query_Mark", 12318);
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoHandler.class, bundle);
                    return;
                }
                if (AppConfig.getFlag() == 8624) {
                    bundle.putInt("id_Mark", 12312);
                    bundle.putInt("query_Mark", 12318);
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoHandlerReservation.class, bundle);
                    return;
                }
                if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8665 || AppConfig.getFlag() == 8675 || AppConfig.getFlag() == 8626) {
                    bundle.putInt("id_Mark", 12312);
                    bundle.putInt("query_Mark", 12300);
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoHandler.class, bundle);
                    return;
                }
                startActivity(CashBaoAppointment.class);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_ZZJHCX))) {
                bundle.putInt("id_Mark", 12300);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBQY))) {
                bundle.putInt("id_Mark", 12296);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoHandler.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_YYQKCD))) {
                bundle.putInt("id_Mark", 12314);
                bundle.putInt("trade_trade", 12316);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBWTCX))) {
                bundle.putInt("id_Mark", 12454);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoTabFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBDRWTCX))) {
                bundle.putInt("id_Mark", 12454);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBLSWTCX))) {
                bundle.putInt("id_Mark", 12454);
                bundle.putString("name_Mark", menuName);
                bundle.putBoolean("History_Mark", true);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_KSQKCX))) {
                bundle.putInt("id_Mark", 12976);
                bundle.putString("name_Mark", menuName);
                bundle.putBoolean("History_Mark", true);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_KSQX))) {
                selectedMenuName = menuName;
                if (AppConfig.getFlag() == 8665 || AppConfig.getFlag() == 8662 || AppConfig.getFlag() == 8626) {
                    bundle.putString("name_Mark", menuName);
                    startActivity(CashBaoQuickCash1.class, bundle);
                    return;
                } else {
                    querySignStatus();
                    return;
                }
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_LSCJCX))) {
                bundle.putInt("id_Mark", 12456);
                bundle.putString("name_Mark", menuName);
                bundle.putBoolean("History_Mark", true);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_CPXXCX))) {
                bundle.putInt("id_Mark", 12294);
                bundle.putString("name_Mark", menuName);
                bundle.putBoolean("History_Mark", false);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.TradeStockMoreMenu_Transfer))) {
                startActivity(TransferMenuNew.class);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_YQDZHTCX))) {
                bundle.putInt("id_Mark", 12302);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoQuirys.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBSG))) {
                bundle.putInt("id_Mark", 22030);
                bundle.putInt("query_Mark", 12294);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoHandler.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBSH))) {
                bundle.putInt("id_Mark", 12492);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoHandler.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBSHCD))) {
                bundle.putInt("id_Mark", 12520);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoFragmentActivity.class, bundle);
                return;
            }
            if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBFECX))) {
                bundle.putInt("id_Mark", 12310);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoFragmentActivity.class, bundle);
            } else if (menuName.equals(rs.getString(R.string.CashBaoMenu_XJBDJCX))) {
                bundle.putInt("id_Mark", 12298);
                bundle.putString("name_Mark", menuName);
                startActivity(CashBaoFragmentActivity.class, bundle);
            }
        }
    }

    final void querySignStatus() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        TradeResult tradeResult = TradeSession.newRequest("12796");
        this.signStatusRequest = new TradeRequest2(new Packet2[]{new Packet2(tradeResult.toBytes())});
        registRequestListener(this.signStatusRequest);
        sendRequest(this.signStatusRequest, true);
    }

    public final void queryElectronSign() {
        TradeResult tradeResult = TradeSession.newRequest("12376").addParam("1026", "7").addParam("6002", "");
        this.electronSignRequest = new TradeRequest2(new Packet2[]{new Packet2(tradeResult.toBytes())});
        registRequestListener(this.electronSignRequest);
        sendRequest(this.electronSignRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle handle, Response response) {
        super.handleResponse(handle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, this)) {
            if (handle == this.signStatusRequest) {
                TradeResult signStatus = TradeResult.parse(packet.payload);
                if (!signStatus.isSuccess()) {
                    promptTrade(signStatus.getMessage("21009"));
                    return;
                }
                if (signStatus.getRowCount() > 0) {
                    String salesName = Functions.toSafeString(signStatus.getValue(0, "1090"));
                    String fundCompany = Functions.toSafeString(signStatus.getValue(0, "1115"));
                    String protocolText = Functions.toSafeString(signStatus.getValue(0, "1800"));
                    boolean selectable = "1".equals(signStatus.getValue(0, "1863"));
                    "1".equals(signStatus.getValue(0, "6040"));
                    boolean checked = "1".equals(signStatus.getValue(0, "6041"));
                    boolean visible = "1".equals(signStatus.getValue(0, "6154"));
                    boolean expandable = "1".equals(signStatus.getValue(0, "6156"));
                    boolean highlighted = "1".equals(signStatus.getValue(0, "1946"));
                    final CashbaoProduct product = new CashbaoProduct(salesName, fundCompany, protocolText, selectable, checked, visible, expandable, highlighted);
                    if (this.selectedMenuName.equals(getString(R.string.CashBaoMenu_YJQY))) {
                        if (AppConfig.getFlag() == 8659) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("SignInfo", product);
                            startActivity(CashBaoOneKeySignActivity.class, bundle);
                            return;
                        } else {
                            if (!product.checked || !product.selectable || !product.visible || !product.expandable) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("SignInfo", product);
                                startActivity(CashBaoOneKeySignActivity.class, bundle);
                                return;
                            }
                            promptTrade("您已完成签约");
                            return;
                        }
                    }
                    if (this.selectedMenuName.equals(getString(R.string.CashBaoMenu_KSQX))) {
                        if (AppConfig.getFlag() == 8659) {
                            if (product.selectable && product.checked && product.visible && product.expandable) {
                                queryElectronSign();
                                this.pendingQuickCash = true;
                                this.signInfo = product;
                                return;
                            } else {
                                promptTrade("信息提示", "您尚未开通稳德利保证金理财功能，请点先开通。", "去开通", "取消", new BaseDialog.DialogListener() {
                                    @Override
                                    public final void onListener() {
                                        Bundle bd = new Bundle();
                                        bd.putSerializable("SignInfo", product);
                                        CashBaoMenu.this.startActivity(CashBaoOneKeySignActivity.class, bd);
                                    }
                                }, null, null);
                                return;
                            }
                        }
                        if (product.highlighted) {
                            Bundle bundle = new Bundle();
                            bundle.putString("name_Mark", this.selectedMenuName);
                            startActivity(CashBaoQuickCash1.class, bundle);
                            return;
                        } else {
                            promptTrade("提示信息", "您未签约" + (AppConfig.getFlag() == 8657 ? "月月红" : "现金宝") + "快取业务，请先进行协议签约，谢谢！", "签约", "取消", new BaseDialog.DialogListener() {
                                @Override
                                public final void onListener() {
                                    CashBaoMenu.this.queryElectronSign();
                                }
                            }, null, null);
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            if (handle == this.electronSignRequest) {
                TradeResult tradeResult = TradeResult.parse(packet.payload);
                if (!tradeResult.isSuccess()) {
                    promptTrade(tradeResult.getMessage("21009"));
                    return;
                }
                if (this.pendingQuickCash) {
                    this.pendingQuickCash = false;
                    if (this.signInfo.highlighted) {
                        startActivity(CashBaoQuickCash.class);
                        return;
                    } else {
                        promptTrade("信息提示", "您未签约稳德利快取业务，请先进行协议签约，谢谢！", "签约", "取消", new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                CashBaoMenu.this.queryElectronSign();
                            }
                        }, null, null);
                        return;
                    }
                }
                if (tradeResult.getRowCount() > 0) {
                    String domins = Functions.toSafeString(tradeResult.getValue(0, "1867"));
                    String fundcode = Functions.toSafeString(tradeResult.getValue(0, "1090"));
                    String fundcompany = Functions.toSafeString(tradeResult.getValue(0, "1115"));
                    String clauseid = Functions.toSafeString(tradeResult.getValue(0, "1864"));
                    String signtype = Functions.toSafeString(tradeResult.getValue(0, "1865"));
                    String document = Functions.toSafeString(tradeResult.getValue(0, "1800"));
                    String prompttext = Functions.toSafeString(tradeResult.getValue(0, "1819"));
                    String callARG = Functions.toSafeString(tradeResult.getValue(0, "1021"));
                    ArrayList<SignDomin> domlist = parseSignDomins(domins);
                    ElecSignInfo elecSignInfo = new ElecSignInfo(fundcode, fundcompany, document, clauseid, prompttext, callARG, signtype, domins, domlist);
                    Bundle bd = new Bundle();
                    bd.putInt("id_Mark", 12376);
                    bd.putString("id_fundcode", elecSignInfo.fundCode);
                    bd.putString("id_fundcompany", elecSignInfo.fundCompany);
                    bd.putString("id_document", elecSignInfo.document);
                    bd.putString("id_callARG", elecSignInfo.callArg);
                    bd.putString("id_protocol", elecSignInfo.protocol);
                    bd.putString("id_prompttext", elecSignInfo.promptText);
                    bd.putString("id_signtype", elecSignInfo.signType);
                    bd.putString("id_accounttype", elecSignInfo.accountType);
                    if (AppConfig.getFlag() == 8659) {
                        startActivity(CashBaoElectronSignForGuohai.class, bd);
                    } else {
                        startActivity(CashBaoElectronSign.class, bd);
                    }
                }
            }
        }
    }

    // Fields are separated by "\u0002"; every four consecutive fields form one SignDomin
    private static ArrayList<SignDomin> parseSignDomins(String domins) {
        ArrayList<SignDomin> result = new ArrayList<>();
        String[] rr = domins.split("\\\u0002", -1);
        int count = rr.length / 4;
        for (int i = 0; i < count; i++) {
            int o = i * 4;
            SignDomin domin = new SignDomin(rr[o + 0], rr[o + 1], rr[o + 2], rr[o + 3]);
            result.add(domin);
        }
        return result;
    }

    @Override
    public final boolean onHeaderClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
            return false;
        }
        return false;
    }

    @Override
    public final void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
        config.title = getResources().getString(R.string.TradeMenu_CashBao);
        config.flags = 40;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        this.header.refreshLookFace();
    }
}

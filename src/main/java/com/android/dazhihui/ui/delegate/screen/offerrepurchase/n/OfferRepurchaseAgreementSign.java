package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfferRepurchaseAgreementSign extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    protected boolean agreed;
    LinearLayout protocolLayout;
    ImageView checkImage;
    DropDownEditTextView accountSpinner;
    Button signButton;
    List<TextView> protocolViews = new ArrayList<TextView>();
    Map<Integer, Boolean> readStates = new HashMap<Integer, Boolean>();
    View.OnClickListener protocolClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            int index = v.getId();
            ProtocolItem item = (ProtocolItem) v.getTag();
            if (TextUtils.isEmpty(item.url)) {
                return;
            }
            Intent intent = new Intent(OfferRepurchaseAgreementSign.this, OfferRepurchaseAgreementActivity.class);
            Bundle data = new Bundle();
            data.putString("names", item.title);
            data.putString("nexturl", item.url);
            data.putInt("page_key", index);
            data.putBoolean("ISSHOWTITLE", false);
            if (8635 == AppConfig.getFlag()) {
                data.putString("encode_type", "GBK");
            }
            intent.putExtras(data);
            startActivityForResult(intent, 0);
        }
    };
    ArrayList<AccountGroup> accounts;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_agreement_sign_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        protocolLayout = (LinearLayout) findViewById(R.id.llProtocol);
        checkImage = (ImageView) findViewById(R.id.imgCheck);
        signButton = (Button) findViewById(R.id.btnSign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreed) {
                    showConfirm("提示", "阅读完以上协议,请打钩");
                } else {
                    if (accounts != null && !accounts.isEmpty()) {
                        AccountGroup selectedAccount = accounts.get(accountSpinner.getSelectedItemPosition());
                        TradeResult result = TradeSession.newRequest("12380")
                                .setInt("1026", 0)
                                .setString("1864", selectedAccount.productCode)
                                .setString("1021", selectedAccount.market)
                                .setString("1019", selectedAccount.account);
                        Packet2 packet2 = new Packet2(result.getBytes());
                        signRequest = new TradeRequest2(new Packet2[]{packet2});
                        registRequestListener(signRequest);
                        sendRequest(signRequest, true);

                    }
                }
            }
        });
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                boolean allRead = true;
                for (Map.Entry<Integer, Boolean> entry : readStates.entrySet()) {
                    if (!entry.getValue()) {
                        allRead = false;
                        break;
                    }
                }
                if (allRead) {
                    agreed = true;
                    checkImage.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                } else {
                    showConfirm("提示", "经检测您还未阅读完以上协议,请按顺序依次阅读");
                }
            }
        });
        accountSpinner = (DropDownEditTextView) findViewById(R.id.spAccount);
        accountSpinner.setEditable(false);
        accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String t, int position) {
                if (accounts == null || accounts.isEmpty()) {
                    return;
                }
                agreed = false;
                checkImage.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                protocolLayout.removeAllViews();
                protocolViews.clear();
                readStates.clear();
                for (int i = 0; i < accounts.get(position).protocols.size(); i++) {
                    ProtocolItem item = accounts.get(position).protocols.get(i);
                    TextView protocolView = new TextView(OfferRepurchaseAgreementSign.this);
                    protocolView.setGravity(Gravity.CENTER_VERTICAL);
                    protocolView.setId(i);
                    protocolView.setTag(item);
                    protocolView.setOnClickListener(protocolClickListener);
                    protocolView.setTextSize(20F);
                    protocolView.setTextColor(getResources().getColor(R.color.contract_color));
                    protocolView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dip20), getResources().getDimensionPixelOffset(R.dimen.dip10), getResources().getDimensionPixelOffset(R.dimen.dip20), getResources().getDimensionPixelOffset(R.dimen.dip10));
                    protocolView.getPaint().setAntiAlias(true);
                    protocolView.setClickable(true);
                    protocolView.setText(item.title);
                    View line = new View(OfferRepurchaseAgreementSign.this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dipHalf)));
                    line.setBackgroundResource(R.color.background_gray_light);

                    protocolViews.add(protocolView);
                    protocolLayout.addView(protocolView);
                    protocolLayout.addView(line);
                    readStates.put(i, false);
                }
                String openStatus = accounts.get(position).openStatus;
                if ("1".equals(openStatus)) {
                    signButton.setEnabled(false);
                } else {
                    signButton.setEnabled(true);
                }
            }
        });
        if (TradeSession.isLoggedIn()) {
            TradeResult result = TradeSession.newRequest("12376").setString("1026", "3");
            Packet2 packet2 = new Packet2(result.getBytes());
            queryRequest = new TradeRequest2(new Packet2[]{packet2});
            registRequestListener(queryRequest);
            sendRequest(queryRequest, true);
        }
    }

    protected final void showConfirm(String title, String content) {
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(title);
        dialog.content = content;
        dialog.setConfirmButton("确认", null);
        dialog.showIfAttached(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data.getExtras() != null) {
            int key = data.getExtras().getInt("page_key");
            protocolViews.get(key).setTextColor(getResources().getColor(R.color.text_gray));
            readStates.put(key, true);
        }
    }

    private void fillAccountSpinner() {
        ArrayList<String> displayedAccounts = new ArrayList<String>();
        for (AccountGroup account : accounts) {
            String flag = "1".equals(account.openStatus) ? " （已开通）" : " （未开通）";
            displayedAccounts.add(TradeSession.getMarketName(account.market) + ' ' + account.account + flag);
        }
        accountSpinner.setDataList(displayedAccounts, 0, true);
    }

    private TradeRequest2 queryRequest = null;
    TradeRequest2 signRequest = null;

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet, this)) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (requestHandle == queryRequest) {
                if (!result.isSuccess()) {
                    String msg = result.getHeaderString("21009");
                    showMessage(msg, true);
                    return;
                }
                if (result.getRowCount() > 0) {
                    String accountData = Functions.nonNull(result.getString(0, "1326"));
                    String productCode = Functions.nonNull(result.getString(0, "1864"));
                    String protocols = Functions.nonNull(result.getString(0, "1867"));
                    String remark = Functions.nonNull(result.getString(0, "1800"));
                    String[] split = accountData.split("\\|");
                    ArrayList<AccountGroup> accountList = new ArrayList<AccountGroup>();
                    for (String s : split) {
                        AccountGroup ag = new AccountGroup();
                        String[] acs = s.split(",");
                        if (acs.length < 3) {
                            continue;
                        }
                        ag.market = acs[0];
                        ag.account = acs[1];
                        ag.openStatus = acs[2];
                        ag.productCode = productCode;
                        ag.protocols = parseProtocolItems(protocols);
                        ag.remark = remark;
                        accountList.add(ag);
                    }
                    Collections.sort(accountList, accountComparator);
                    this.accounts = accountList;
                    fillAccountSpinner();
                } else {
                    showMessage("您暂无可开通权限的账户！", true);
                }
            } else if (requestHandle == signRequest) {
                if (!result.isSuccess()) {
                    promptTrade(result.getHeaderString("21009"));
                } else {
                    String info = Functions.nonNull(result.getString(0, "1208"));
                    promptTrade(null, info, "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            startActivity(OfferRepurchaseAutoBalance.class);
                            finish();
                        }
                    });
                }
            }
        }
    }

    // Protocol entries come as groups of four fields separated by \u0002
    private static ArrayList<ProtocolItem> parseProtocolItems(String protocols) {
        ArrayList<ProtocolItem> items = new ArrayList<ProtocolItem>();
        String[] split = protocols.split("\\" + "\u0002", -1);
        int num = split.length / 4;
        for (int i = 0; i < num; i++) {
            ProtocolItem item = new ProtocolItem();
            item.title = split[i * 4 + 0];
            item.code = split[i * 4 + 1];
            item.value = split[i * 4 + 2];
            item.url = split[i * 4 + 3];
            items.add(item);
        }
        return items;
    }

    static final class ProtocolItem {
        String title;
        String code;
        String value;
        String url;
    }

    static final class AccountGroup {
        String market;
        String account;
        String openStatus;
        String productCode;
        String remark;
        ArrayList<ProtocolItem> protocols;
    }

    private final Comparator<OfferRepurchaseAgreementSign.AccountGroup> accountComparator = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            AccountGroup ag1 = (AccountGroup) o1;
            AccountGroup ag2 = (AccountGroup) o2;
            int weight1 = 0;
            int weight2 = 0;
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                if (TradeSession.accountList[i][0].equals(ag1.market) && TradeSession.accountList[i][1].equals(ag1.account)) {
                    weight1 = NumberUtils.toInt(TradeSession.accountList[i][2]);
                }
                if (TradeSession.accountList[i][0].equals(ag2.market) && TradeSession.accountList[i][1].equals(ag2.account)) {
                    weight2 = NumberUtils.toInt(TradeSession.accountList[i][2]);
                }
            }
            return weight2 - weight1;
        }
    };

    @Override
    public final boolean onHeaderClick(View v) {
        int id = (Integer) v.getTag();
        // tag 0: back button
        if (id == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig mHeader) {
        mHeader.title = getResources().getString(R.string.TradeMenu_OfferRepurchase) + "权限开通";
        mHeader.flags = 40;
        mHeader.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader mHeader) {
        header = mHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        header.refreshLookFace();
    }
}

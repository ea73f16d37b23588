package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class OfferRepurchaseAuthorityLogoff extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private ArrayList<LogoffAccount> accounts;
    private DzhHeader header;
    private DropDownEditTextView accountSpinner;
    // Orders accounts by the priority stored in the session's account list, highest first.
    private final Comparator<LogoffAccount> accountComparator = new Comparator<LogoffAccount>() {
        @Override
        public final int compare(LogoffAccount logoffAccount, LogoffAccount logoffAccount2) {
            int secondPriority = 0;
            int firstPriority = 0;
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                if (TradeSession.accountList[i][0].equals(logoffAccount.accountCode) && TradeSession.accountList[i][1].equals(logoffAccount.marketCode)) {
                    firstPriority = NumberUtils.toInt(TradeSession.accountList[i][2]);
                }
                if (TradeSession.accountList[i][0].equals(logoffAccount2.accountCode) && TradeSession.accountList[i][1].equals(logoffAccount2.marketCode)) {
                    secondPriority = NumberUtils.toInt(TradeSession.accountList[i][2]);
                }
            }
            return secondPriority - firstPriority;
        }
    };
    private Button cancelButton;
    private Button logoffButton;
    private TradeRequest2 queryRequest = null;
    private TradeRequest2 logoffRequest = null;

    static final class AccountDetail {
        String code;
        String name;
        String type;
        String value;
        AccountDetail() {
        }
    }

    static final class LogoffAccount {
        String accountCode;
        String accountName;
        ArrayList<AccountDetail> details;
        String enabledFlag;
        String marketCode;
        String remark;
        LogoffAccount() {
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.title = "权限注销";
        headerConfig.flags = 40;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.offerrepurchase_authority_logoff_layout);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.accountSpinner = (DropDownEditTextView) findViewById(R.id.spAccount);
        this.accountSpinner.setEditable(false);
        this.accountSpinner.setSelectIcon(R.drawable.arrow_right_contract);
        this.cancelButton = (Button) findViewById(R.id.btnCancel);
        this.logoffButton = (Button) findViewById(R.id.btnLogoff);
        this.cancelButton.setOnClickListener(this);
        this.logoffButton.setOnClickListener(this);
        if (TradeSession.isLoggedIn()) {
            TradeResult request = TradeSession.newRequest("12376").put("1026", "3");
            Packet2[] packet2Arr = new Packet2[1];
            packet2Arr[0] = new Packet2(request.build());
            this.queryRequest = new TradeRequest2(packet2Arr);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest, true);
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet2, this)) {
            TradeResult tradeResult = TradeResult.parse(packet2.payload);
            String message;
            if (requestHandle == this.queryRequest) {
                if (tradeResult.isSuccess()) {
                    ArrayList arrayList = new ArrayList();
                    if (tradeResult.getRowCount() > 0) {
                        String accountInfo = Functions.nonNull(tradeResult.getString(0, "1326"));
                        String accountName = Functions.nonNull(tradeResult.getString(0, "1864"));
                        String detailInfo = Functions.nonNull(tradeResult.getString(0, "1867"));
                        String remark = Functions.nonNull(tradeResult.getString(0, "1800"));
                        for (String entry : accountInfo.split("\\|")) {
                            LogoffAccount logoffAccount = new LogoffAccount();
                            String[] fields = entry.split(",");
                            if (fields.length < 3) {
                                continue;
                            }
                            logoffAccount.accountCode = fields[0];
                            logoffAccount.marketCode = fields[1];
                            logoffAccount.enabledFlag = fields[2];
                            if ("1".equals(logoffAccount.enabledFlag)) {
                                logoffAccount.accountName = accountName;
                                logoffAccount.details = parseAccountDetails(detailInfo);
                                logoffAccount.remark = remark;
                                arrayList.add(logoffAccount);
                            }
                        }
                        if (arrayList.size() > 0) {
                            Collections.sort(arrayList, this.accountComparator);
                            this.accounts = arrayList;
                            populateAccountSpinner();
                        }
                    }
                    if (arrayList.isEmpty()) {
                        showMessage("您暂无可注销权限的账户！", true);
                        return;
                    }
                    return;
                }
                message = tradeResult.get("21009");
                showMessage(message, true);
            } else if (requestHandle == this.logoffRequest) {
                if (tradeResult.isSuccess()) {
                    showMessage(Functions.nonNull(tradeResult.getString(0, "1208")), true);
                    return;
                }
                message = tradeResult.get("21009");
                promptTrade(message);
            }
        }
    }

    private void populateAccountSpinner() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.accounts.iterator();
        while (it.hasNext()) {
            LogoffAccount logoffAccount = (LogoffAccount) it.next();
            if ("1".equals(logoffAccount.enabledFlag)) {
                arrayList.add(TradeSession.getMarketName(logoffAccount.accountCode) + " " + logoffAccount.marketCode);
            }
        }
        this.accountSpinner.setDataList(arrayList, 0, true);
    }

    // Each detail is made of four fields separated by the 0x02 character.
    private static ArrayList<AccountDetail> parseAccountDetails(String detailInfo) {
        ArrayList<AccountDetail> arrayList = new ArrayList();
        String[] fields = detailInfo.split("\\\u0002", -1);
        int length = fields.length / 4;
        for (int i = 0; i < length; i++) {
            AccountDetail accountDetail = new AccountDetail();
            accountDetail.code = fields[(i * 4) + 0];
            accountDetail.name = fields[(i * 4) + 1];
            accountDetail.type = fields[(i * 4) + 2];
            accountDetail.value = fields[(i * 4) + 3];
            arrayList.add(accountDetail);
        }
        return arrayList;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            finish();
        } else if (R.id.btnLogoff == view.getId()) {
            if (this.accounts == null || this.accounts.isEmpty()) {
                showMessage("未取到可注销权限的账户！", true);
                return;
            }
            String accountName = this.accounts.get(this.accountSpinner.getSelectedItemPosition()).accountName;
            String accountCode = this.accounts.get(this.accountSpinner.getSelectedItemPosition()).accountCode;
            String marketCode = this.accounts.get(this.accountSpinner.getSelectedItemPosition()).marketCode;
            TradeResult request = TradeSession.newRequest("12380").putInt("1026", 1)
                    .put("1864", accountName).put("1021", accountCode).put("1019", marketCode);
            Packet2[] packet2Arr = new Packet2[1];
            packet2Arr[0] = new Packet2(request.build());
            this.logoffRequest = new TradeRequest2(packet2Arr);
            registRequestListener(this.logoffRequest);
            sendRequest(this.logoffRequest, true);
        }
    }
}

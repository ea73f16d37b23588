/*
 * Screen for declaring a shareholder vote. It takes the stock code, name, proposal code,
 * announcement code and market type from the intent, fills a shareholder account dropdown for that
 * market, and sends a 12670 request for the stock. The reply fills in a missing name and selects
 * an account for the reply's market. Submitting checks the four inputs, asks for confirmation, and
 * sends a 12674 request; a returned message or entrust number is shown, and closing that dialog
 * closes the screen. Under app flag 8626, a 12990 request fills a content panel. handleResponse
 * tells the replies apart by comparing the handle with the three stored requests.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class VoteDeclareNew extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener{
    private DzhHeader header;
    private Button submitButton;
    private TextView nameText;
    private TextView codeText;
    private TextView bulletinNoText;
    DropDownEditTextView accountSpinner;
    EditText agreeNum;
    EditText disagreeNum;
    EditText giveUpNum;
    EditText proposalEdit;
    String stockCode;
    String stockName;
    private String proposalCode;
    String announceCode;
    private LinearLayout contentLayout;
    private TextView contentNameText;
    private TextView contentText;
    /**
     * 1 selects market type "21" and any other value selects "17". It is also passed to
     * GgtTradeMenu.getAccounts and GgtEntrustNew.putMarketParam.
     */
    int shShzType;
    /**
     * Each row holds a market code in column 0, an account number in column 1 and, in column 2, a
     * flag compared with "1". Row order matches the dropdown entries, so the selected position
     * indexes this array.
     */
    String[][] shareholderAccounts;
    /**
     * The three requests are kept as fields so that handleResponse can match each reply by
     * identity.
     */
    TradeRequest2 entrustRequest;
    private TradeRequest2 voteRequest;
    private TradeRequest2 voteInfoRequest;

    /**
     * Binds the views, reads the intent extras, builds the account list, sends the stock lookup,
     * and wires the submit button.
     */
    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.hgt_votedeclare_layout_new);
        this.header = (DzhHeader) findViewById(R.id.vote_mainmenu_upbar);
        this.header.setup(this, this);
        this.accountSpinner = (DropDownEditTextView) findViewById(R.id.vote_sp_account);
        this.agreeNum = (EditText) findViewById(R.id.agree_num);
        this.disagreeNum = (EditText) findViewById(R.id.disagree_num);
        this.giveUpNum = (EditText) findViewById(R.id.giveup_num);
        this.proposalEdit = (EditText) findViewById(R.id.et_proposal);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        this.nameText = (TextView) findViewById(R.id.tv_name);
        this.codeText = (TextView) findViewById(R.id.tv_code);
        this.bulletinNoText = (TextView) findViewById(R.id.bulletin_no);
        this.contentLayout = (LinearLayout) findViewById(R.id.llContent);
        this.contentNameText = (TextView) findViewById(R.id.tvContentName);
        this.contentText = (TextView) findViewById(R.id.tvContent);
        // The same flag check also decides whether the vote status request is sent, here and after
        // the lookup reply.
        if (AppConfig.getFlag() == 8626) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.contentNameText.setText("可投票数：");
        }
        // The account can only be picked from the list, not typed.
        this.accountSpinner.setEditable(false);
        Bundle extras = getIntent().getExtras();
        // Without extras every string stays null and shShzType stays 0, so no lookup request is
        // sent below.
        if (extras != null) {
            this.stockCode = extras.getString("code");
            this.stockName = extras.getString("name");
            this.proposalCode = extras.getString("proposalCode");
            this.announceCode = extras.getString("announceCode");
            this.shShzType = extras.getInt("sh_sz_type");
        }
        this.codeText.setText(this.stockCode);
        this.nameText.setText(this.stockName);
        this.bulletinNoText.setText(this.announceCode);
        // A proposal code passed in is locked in the field. Otherwise the user types one.
        if (!TextUtils.isEmpty(this.proposalCode)) {
            this.proposalEdit.setText(this.proposalCode);
            this.proposalEdit.setFocusable(false);
        }
        // If no accounts are cached for this market, the menu items are classified and the lookup
        // is tried once more. The result may still be null, which gives an empty list.
        this.shareholderAccounts = GgtTradeMenu.getAccounts(this.shShzType);
        if (this.shareholderAccounts == null) {
            GgtTradeMenu.classifyItems();
            this.shareholderAccounts = GgtTradeMenu.getAccounts(this.shShzType);
        }
        if (this.shareholderAccounts != null) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < this.shareholderAccounts.length; i++) {
                // Each entry is the market name and account number, added in array order, so list
                // position i refers to shareholderAccounts[i].
                arrayList.add(TradeSession.getMarketName(this.shareholderAccounts[i][0]) + " " + this.shareholderAccounts[i][1]);
            }
            this.accountSpinner.setDataList(arrayList, 0, true);
        } else {
            this.accountSpinner.setDataList(new ArrayList(), 0, true);
        }
        Boolean.valueOf(false);
        if (this.stockCode != null) {
            // Same market choice as in requestVoteStatus: type 1 gives "21", anything else gives
            // "17".
            String marketType = "17";
            if (this.shShzType == 1) {
                marketType = "21";
            }
            // The lookup carries the stock code under 1036, the market under 1021 and 2315 set to
            // "3". shShzType is then handed to putMarketParam along with the request.
            TradeResult request = TradeSession.createRequest("12670").put("1036", this.stockCode).put("1021", marketType).put("2315", "3");
            GgtEntrustNew.putMarketParam(this.shShzType, request);
            Packet2[] packet2Arr = {new Packet2(request.getData())};
            this.voteInfoRequest = new TradeRequest2(packet2Arr);
            // The request is registered as listened to before it is sent, as every request in this
            // class is.
            registRequestListener(this.voteInfoRequest);
            sendRequest(this.voteInfoRequest);
        }
        // requestVoteStatus reads the row at the selected position, so it needs at least one
        // account.
        if (AppConfig.getFlag() == 8626 && this.shareholderAccounts != null && this.shareholderAccounts.length != 0) {
            requestVoteStatus();
        }
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With no stock code, the tap does nothing and shows no message.
                if (!TextUtils.isEmpty(VoteDeclareNew.this.stockCode)) {
                    // All four fields only need to be non-empty; their contents are not checked as
                    // numbers.
                    if (VoteDeclareNew.this.agreeNum.getText().toString().equals("") || VoteDeclareNew.this.disagreeNum.getText().toString().equals("") || VoteDeclareNew.this.giveUpNum.getText().toString().equals("") || VoteDeclareNew.this.proposalEdit.getText().toString().equals("")) {
                        VoteDeclareNew.this.showShortToast("请输入议案编号、赞成数量、反对数量、弃权数量。");
                    } else if (VoteDeclareNew.this.shareholderAccounts == null || VoteDeclareNew.this.shareholderAccounts.length == 0) {
                        VoteDeclareNew.this.showShortToast("没有股东账号，无法完成委托。");
                    } else {
                        DialogModel dialogModel = DialogModel.create();
                        if (VoteDeclareNew.this.shareholderAccounts != null) {
                            // The selected dropdown position picks the account row, because the
                            // list was built in array order.
                            dialogModel.add("股东账号:", VoteDeclareNew.this.shareholderAccounts[VoteDeclareNew.this.accountSpinner.getSelectedItemPosition()][1]);
                        }
                        dialogModel.add("证券代码:", VoteDeclareNew.this.stockCode);
                        dialogModel.add("证券名称:", VoteDeclareNew.this.stockName);
                        dialogModel.add("公告编号:", VoteDeclareNew.this.announceCode);
                        dialogModel.add("议案编号:", VoteDeclareNew.this.proposalEdit.getText().toString());
                        dialogModel.add("赞成数量:", VoteDeclareNew.this.agreeNum.getText().toString());
                        dialogModel.add("反对数量:", VoteDeclareNew.this.disagreeNum.getText().toString());
                        dialogModel.add("弃权数量:", VoteDeclareNew.this.giveUpNum.getText().toString());
                        BaseDialog baseDialog = new BaseDialog();
                        baseDialog.setTitle("委托确认");
                        baseDialog.setListItems(dialogModel.getTableList());
                        baseDialog.content = "是否确认投票？";
                        baseDialog.setConfirmButton(VoteDeclareNew.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                // The account check runs again when confirm is tapped, before any
                                // row is read.
                                if (VoteDeclareNew.this.shareholderAccounts == null || VoteDeclareNew.this.shareholderAccounts.length == 0) {
                                    VoteDeclareNew.this.showShortToast("没有股东账号，无法完成委托。");
                                    return;
                                }
                                String code = VoteDeclareNew.this.stockCode;
                                String announce = VoteDeclareNew.this.announceCode;
                                String proposal = VoteDeclareNew.this.proposalEdit.getText().toString();
                                String agree = VoteDeclareNew.this.agreeNum.getText().toString();
                                String disagree = VoteDeclareNew.this.disagreeNum.getText().toString();
                                String giveUp = VoteDeclareNew.this.giveUpNum.getText().toString();
                                // The market code comes from column 0 of the selected row and the
                                // account from column 1. The proposal and the three counts are
                                // read from the fields when confirm is tapped.
                                TradeResult request = TradeSession.createRequest("12674").put("1021", VoteDeclareNew.this.shareholderAccounts[VoteDeclareNew.this.accountSpinner.getSelectedItemPosition()][0]).put("1019", VoteDeclareNew.this.shareholderAccounts[VoteDeclareNew.this.accountSpinner.getSelectedItemPosition()][1]).put("1036", code).put("6021", announce).put("6020", proposal).put("6017", agree).put("6018", disagree).put("6019", giveUp).put("2315", "3");
                                GgtEntrustNew.putMarketParam(VoteDeclareNew.this.shShzType, request);
                                Packet2[] packet2Arr = {new Packet2(request.getData())};
                                VoteDeclareNew.this.entrustRequest = new TradeRequest2(packet2Arr);
                                VoteDeclareNew.this.registRequestListener(VoteDeclareNew.this.entrustRequest);
                                VoteDeclareNew.this.sendRequest(VoteDeclareNew.this.entrustRequest);
                            }
                        });
                        baseDialog.setCancelButton(VoteDeclareNew.this.getString(R.string.cancel), null);
                        baseDialog.showIfAttached(VoteDeclareNew.this);
                    }
                }
            }
        });
    }
    /**
     * Sends the 12990 request for the selected account, the announcement code and the proposal
     * field. It is called from init with the default selection, and again after the lookup reply
     * has picked an account. Its reply fills the content panel.
     */
    private void requestVoteStatus() {
        if (this.stockCode != null) {
            String announce = this.announceCode;
            String proposal = this.proposalEdit.getText().toString();
            String marketType = "17";
            if (this.shShzType == 1) {
                marketType = "21";
            }
            TradeResult request = TradeSession.createRequest("12990").put("1036", this.stockCode).put("1021", marketType).put("2315", "3").put("1019", this.shareholderAccounts[this.accountSpinner.getSelectedItemPosition()][1]).put("6021", announce).put("6076", proposal);
            Packet2[] packet2Arr = {new Packet2(request.getData())};
            this.voteRequest = new TradeRequest2(packet2Arr);
            registRequestListener(this.voteRequest);
            sendRequest(this.voteRequest);
        }
    }
    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // Every response is cast to TradeResponse2. When checkConnected fails, nothing else is
        // done.
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet2, this)) {
            if (requestHandle == this.voteInfoRequest) {
                TradeResult result = TradeResult.parse(packet2.payload);
                // A failed reply shows field 21009 through promptTrade and stops.
                if (!result.isOk()) {
                    promptTrade(result.get("21009"));
                    return;
                } else if (result.getRowCount() == 0) {
                } else {
                    // The reply's name is only used when the intent gave none.
                    if (TextUtils.isEmpty(this.stockName)) {
                        this.stockName = result.getString(0, "1037");
                        this.nameText.setText(this.stockName);
                    }
                    String marketType = result.getString(0, "1021");
                    // The account is only reselected when the reply has a market and at least one
                    // account exists. With no matching row the selection stays as it was.
                    if (marketType != null && this.shareholderAccounts != null && this.shareholderAccounts.length != 0) {
                        // Prefer a matching account flagged "1", otherwise fall back to the first match
                        boolean found = false;
                        int length = this.shareholderAccounts.length;
                        int i = 0;
                        // Each matching row whose flag is not "1" is selected as it is passed, and
                        // the loop stops at the first match flagged "1". For example, with rows [B
                        // "0", B "1"] and market B, row 0 is selected and then row 1, and found
                        // becomes true.
                        while (true) {
                            if (i >= length) {
                                break;
                            } else if (this.shareholderAccounts[i][0].equals(marketType)) {
                                String accountFlag = this.shareholderAccounts[i][2];
                                if (accountFlag != null && accountFlag.equals("1")) {
                                    this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                                    found = true;
                                    break;
                                }
                                this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                            }
                            i++;
                        }
                        // When no match is flagged "1", the loop leaves the last match selected,
                        // and this loop moves the selection back to the first match. For example,
                        // rows [B "0", B "0"] end on 0.
                        if (!found) {
                            for (int j = 0; j < length; j++) {
                                if (this.shareholderAccounts[j][0].equals(marketType)) {
                                    this.accountSpinner.setDataList(this.accountSpinner.getDataList(), j, true);
                                    break;
                                }
                            }
                        }
                        // The status is fetched again so that it refers to the account just
                        // selected.
                        if (AppConfig.getFlag() == 8626) {
                            requestVoteStatus();
                        }
                    }
                }
            } else if (requestHandle == this.entrustRequest) {
                TradeResult result = TradeResult.parse(packet2.payload);
                if (!result.isOk()) {
                    promptTrade(result.get("21009"));
                    return;
                }
                // A message in 1208 is shown in preference to the entrust number in 1042. If both
                // are null, no dialog appears and the screen stays open.
                String message = result.getString(0, "1208");
                String entrustNo = result.getString(0, "1042");
                if (message != null) {
                    promptTrade(null, message, "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            VoteDeclareNew.this.finish();
                        }
                    });
                } else if (entrustNo != null) {
                    String successText = "委托成功，委托编号：" + entrustNo + "。";
                    promptTrade(null, successText, "确定", null, new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            VoteDeclareNew.this.finish();
                        }
                    });
                }
            } else if (requestHandle == this.voteRequest) {
                // Row 0, field 1462 of the reply is passed through formatText and shown in the
                // content panel.
                String content = Functions.formatText(TradeResult.parse(packet2.payload).getString(0, "1462"));
                this.contentText.setText(content);
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // A header button tagged 0 closes the screen. The method returns false in every case.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        String string = getResources().getString(R.string.SH_AND_HK_VOTE_DECLARE);
        headerConfig.flags = 40;
        headerConfig.title = string;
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
}

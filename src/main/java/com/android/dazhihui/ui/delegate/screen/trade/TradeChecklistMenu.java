/*
 * Shows a numbered menu of trade-account functions chosen by the "type" extra, and opens the
 * matching screen when an entry is tapped. init picks a string array by menuType, numbers its
 * entries and binds them to the list. MenuItemClickListener strips the number and matches the
 * label against string resources; some branches also depend on AppConfig.getFlag(), AppConfig
 * options or TradeSession.accountMode. One risk entry may instead call requestRiskLevel, whose
 * reply handleResponse matches to the stored tradeRequest, copies into static fields of
 * AppropriatenessMenu and shows as a prompt. menuType is set before the header and list are built,
 * since both the title and the entries depend on it.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.account.PageRequest;
import com.android.dazhihui.ui.delegate.account.PageRouter;
import com.android.dazhihui.ui.delegate.adapter.ExpandableChildAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.ProtectorForm;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.electronSign.ElectronSginMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.delegate.screen.technology.TechnologyAuthorityActivity;
import com.android.dazhihui.ui.delegate.screen.tenderoffer.TenderOfferMenu;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeMenu;
import com.android.dazhihui.ui.delegate.screen.tianfufund.TianfuFundMenu;
import com.android.dazhihui.ui.delegate.screen.trade.vote.VoteListMenu;
import com.android.dazhihui.ui.delegate.screen.vote.VoteShareholderMeetingChioceScreen;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.mall.MallManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.SearchStockScreen;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

public class TradeChecklistMenu extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Static, so it is shared by every instance of this screen; when non-null it is finished as
     * well once the user confirms the exit dialog.
     */
    private static BaseActivity rootActivity = null;
    private DzhHeader header;
    /**
     * Adapter over the already numbered labels in menuItems.
     */
    private ExpandableChildAdapter adapter;
    /**
     * Menu labels after init has prefixed them as "n."; null until init picks an array.
     */
    private String[] menuItems;
    /**
     * Stays -1 when the intent has no extras or no "type" key. Values 0, 1 and 2 select a menu
     * array and a title; any other value gives an empty list and a blank title.
     */
    private int menuType = -1;
    /**
     * The most recent risk-level request; handleResponse compares replies against it by reference
     * so that replies to other requests are ignored.
     */
    private TradeRequest2 tradeRequest = null;

    /**
     * Forwards a theme change to the header as well, so it relies on init having already assigned
     * header.
     */
    @Override
    protected void changeLookFace(LookFace newLookFace) {
        super.changeLookFace(newLookFace);
        this.header.changeLookFace();
    }

    /**
     * Reads the menu type, inflates the layout, sets up the header, then builds the numbered list
     * and attaches the click listener. The type must be known before the array switch below.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Without extras menuType keeps -1, which falls to the default branch and yields a
        // zero-length menu.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.menuType = extras.getInt("type", -1);
        }
        setContentView(R.layout.trademenu_layout);
        ListView expandMenuListView = (ListView) findViewById(R.id.TradeMenu_ListView);
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setup(this, this);
        int type = this.menuType;
        Resources resources = getResources();
        // An array is chosen only while menuItems is still null.
        if (this.menuItems == null) {
            switch (type) {
                case 0:
                    this.menuItems = resources.getStringArray(R.array.TradeStockMoreMenu);
                    break;
                case 1:
                    this.menuItems = resources.getStringArray(R.array.TradeOtherMenu);
                    break;
                case 2:
                    this.menuItems = resources.getStringArray(R.array.MarginSettingsMenu);
                    break;
                default:
                    this.menuItems = new String[0];
                    break;
            }
        }
        // Prefix each entry with its 1-based position
        int length = this.menuItems.length;
        // Example: an array of ["A", "B"] becomes ["1.A", "2.B"]. The click handler later removes
        // this prefix again before comparing labels.
        for (int i = 0; i < length; i++) {
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        // The adapter receives the prefixed array, so the list shows the numbers.
        this.adapter = new ExpandableChildAdapter(this, this.menuItems);
        expandMenuListView.setAdapter(this.adapter);
        expandMenuListView.setOnItemClickListener(new MenuItemClickListener());
    }

    /**
     * Dispatches taps by the visible label text rather than by position, so an entry works only
     * when its text, minus the prefix, equals one of the string resources compared below. A label
     * that matches nothing does nothing.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // The label is read from the tapped row's child_tv view. Example: "12.Transfer" has
            // its first "." at index 2, so substring(3) gives "Transfer". With no "." indexOf
            // returns -1 and the whole text is kept.
            String menuContent = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // Strip the numeric prefix added in init
            String menuLabel = menuContent.substring(menuContent.indexOf(".") + 1);
            int type = TradeChecklistMenu.this.menuType;
            TradeChecklistMenu.isDisabled();
            Resources res = TradeChecklistMenu.this.getResources();
            // One fresh Bundle per tap; each branch adds only the keys its target screen reads.
            Bundle mark = new Bundle();
            // Types 0 and 2 share one label chain, so an entry from either array is handled the
            // same way. Type 1 has its own shorter chain, and any other type ignores taps.
            switch (TradeChecklistMenu.this.menuType) {
                case 0:
                case 2:
                    // The four password entries all open AccountPass with request code 0,
                    // differing only in the "type" extra (0 to 3). A result code of 1 from it
                    // closes this menu in onActivityResult.
                    if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ChangeTradePassword))) {
                        mark.putInt("type", 0);
                        Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
                        intent.putExtras(mark);
                        TradeChecklistMenu.this.startActivityForResult(intent, 0);
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ChangeFundPassword))) {
                        mark.putInt("type", 1);
                        Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
                        intent.putExtras(mark);
                        TradeChecklistMenu.this.startActivityForResult(intent, 0);
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword))) {
                        mark.putInt("type", 2);
                        Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
                        intent.putExtras(mark);
                        TradeChecklistMenu.this.startActivityForResult(intent, 0);
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ChangeCommunicationPassword))) {
                        mark.putInt("type", 3);
                        Intent intent = new Intent(TradeChecklistMenu.this, AccountPass.class);
                        intent.putExtras(mark);
                        TradeChecklistMenu.this.startActivityForResult(intent, 0);
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_Transfer))) {
                        // Account modes 0 and 1 both open TransferMenuNew; any other mode leaves
                        // the tap without effect.
                        if (TradeSession.accountMode == 1) {
                            TradeChecklistMenu.this.startActivity(TransferMenuNew.class);
                            return;
                        } else if (TradeSession.accountMode == 0) {
                            TradeChecklistMenu.this.startActivity(TransferMenuNew.class);
                        } else {
                            return;
                        }
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ExitTrade))) {
                        // Exit and change-account both go through the same confirmation dialog.
                        TradeChecklistMenu.this.showExitDialog();
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ProtectorForm))) {
                        TradeChecklistMenu.this.startActivity(ProtectorForm.class);
                    } else if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ChangeAccount))) {
                        TradeChecklistMenu.this.showExitDialog();
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_Warrant))) {
                        TradeChecklistMenu.this.startActivity(Warrant.class);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_Independent))) {
                        // The key here is the uppercase "TYPE", which is distinct from the "type"
                        // key used by other branches.
                        mark.putInt("TYPE", 2);
                        TradeChecklistMenu.this.startActivity(Warrant.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                        // The new-screen option takes precedence. Otherwise a fixed set of flag
                        // values opens VoteListMenu, and every other flag opens the
                        // shareholder-meeting chooser.
                        if (AppConfig.isSupportVoteNewScreen()) {
                            TradeChecklistMenu.this.startActivity(VoteMenu.class);
                        } else if (AppConfig.getFlag() == 8661 || AppConfig.getFlag() == 8606 || AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8624) {
                            TradeChecklistMenu.this.startActivity(VoteListMenu.class);
                        } else {
                            TradeChecklistMenu.this.startActivity(VoteShareholderMeetingChioceScreen.class);
                        }
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                        // Flag 8627 opens the mall page, and flag 8646 opens DelistOrRiskOpen with
                        // "riskopen". Otherwise SignProtocol opens with Protocol 1. The delisting
                        // branch below mirrors this with "delistopen" and Protocol 0.
                        if (AppConfig.getFlag() == 8627) {
                            MallManager.getInstance().openMallPage(0, "");
                        } else if (AppConfig.getFlag() == 8646) {
                            mark.putString("type", "riskopen");
                            TradeChecklistMenu.this.startActivity(DelistOrRiskOpen.class, mark);
                        } else {
                            mark.putInt("Protocol", 1);
                            TradeChecklistMenu.this.startActivity(SignProtocol.class, mark);
                        }
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_DelistingBoardOpen))) {
                        if (AppConfig.getFlag() == 8627) {
                            MallManager.getInstance().openMallPage(0, "");
                        } else if (AppConfig.getFlag() == 8646) {
                            mark.putString("type", "delistopen");
                            TradeChecklistMenu.this.startActivity(DelistOrRiskOpen.class, mark);
                        } else {
                            mark.putInt("Protocol", 0);
                            TradeChecklistMenu.this.startActivity(SignProtocol.class, mark);
                        }
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_TechnologyOpen))) {
                        TradeChecklistMenu.this.startActivity(TechnologyAuthorityActivity.class, mark);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.ElectronContractMenu_DZHTZTCX))) {
                        // Passes id_Mark 12436 with the label as name_Mark; the type-1 chain sends
                        // its electronic-contract entry to this same query with the same values.
                        mark.putInt("id_Mark", 12436);
                        mark.putString("name_Mark", menuLabel);
                        TradeChecklistMenu.this.startActivity(ElectronContractQuiry.class, mark);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeMenu_ElectronContract))) {
                        TradeChecklistMenu.this.startActivity(ElectronContractMenu.class);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeStockMoreMenu_SecuritySetting))) {
                        // Flags 8654 and 8628 open Security, and every other flag opens
                        // EarmarkedEitor. The last-login entry below always opens Security.
                        if (AppConfig.getFlag() == 8654 || AppConfig.getFlag() == 8628) {
                            TradeChecklistMenu.this.startActivity(Security.class);
                        } else {
                            TradeChecklistMenu.this.startActivity(EarmarkedEitor.class);
                        }
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeStockMoreMenu_LastLogin))) {
                        TradeChecklistMenu.this.startActivity(Security.class);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeRightSet))) {
                        TradeChecklistMenu.this.startActivity(TradeSignProtocolScreen.class, mark);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeAuthenticationPass))) {
                        TradeChecklistMenu.this.startActivity(AuthenticationPass.class);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeMenu_Appropriateness))) {
                        TradeChecklistMenu.this.startActivity(AppropriatenessMenu.class);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                        // With the new appropriateness option a query screen opens; otherwise the
                        // level is fetched asynchronously through requestRiskLevel and shown by
                        // handleResponse. The HZ_JJJBCX entry further down behaves identically.
                        if (AppConfig.isNewAppropriateness()) {
                            TradeChecklistMenu.this.startActivity(RiskAbilityQuery.class);
                        } else {
                            TradeChecklistMenu.this.requestRiskLevel();
                        }
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.CashBaoMenu_DZQMHDS))) {
                        // Uses the id_Mark/name_Mark keys, whereas the electronic-sign branch
                        // below uses mark_id/mark_name with the same 12376 value.
                        mark.putInt("id_Mark", 12376);
                        mark.putString("name_Mark", TradeChecklistMenu.this.getString(R.string.CashBaoMenu_DZQMHDS));
                        TradeChecklistMenu.this.startActivity(CashBaoQuirys.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_ElectronSign))) {
                        mark.putInt("mark_id", 12376);
                        mark.putString("mark_name", menuLabel);
                        TradeChecklistMenu.this.startActivity(ElectronSginMenu.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_FinancialAgreement))) {
                        // Opens the same CashBaoQuirys screen as the earlier entry, but with id
                        // 12382 and str1026 "0". The book-of-funds entry sends str1026 "6" to
                        // FundsCommitment instead.
                        mark.putInt("id_Mark", 12382);
                        mark.putString("str1026", "0");
                        mark.putString("name_Mark", menuLabel);
                        TradeChecklistMenu.this.startActivity(CashBaoQuirys.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_MoneyFund))) {
                        TradeChecklistMenu.this.startActivity(TianfuFundMenu.class);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.HZ_JJFXCF))) {
                        // The risk test is started through TradeSession with argument 2 rather
                        // than through a screen opened here.
                        TradeSession.startRiskTest(TradeChecklistMenu.this, 2);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.HZ_JJJBCX))) {
                        if (AppConfig.isNewAppropriateness()) {
                            TradeChecklistMenu.this.startActivity(RiskAbilityQuery.class);
                        } else {
                            TradeChecklistMenu.this.requestRiskLevel();
                        }
                    } else if (!menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeStockMoreMenu_BookOfFunds))) {
                        if (menuLabel.equals(res.getString(R.string.TradeStockMoreMenu_ModifyPhoneNum))) {
                            mark.putString("name_Mark", menuLabel);
                            TradeChecklistMenu.this.startActivity(ModifyPhoneNum.class, mark);
                        } else if (menuLabel.equals(res.getString(R.string.TradeMenu_REITsBoardOpen))) {
                            // Flag 8628 routes through PageRouter with page id 5003. Other flags
                            // open CDRFragmentActivity with type 4100, mark_type 2 and the REITs
                            // permission title.
                            if (8628 == AppConfig.getFlag()) {
                                TradeChecklistMenu.this.startActivity(PageRouter.resolveIntent(new PageRequest(TradeChecklistMenu.this, 5003)));
                            } else {
                                mark.putString("name_Mark", TradeChecklistMenu.this.getString(R.string.REITSPermission));
                                mark.putInt("type", 4100);
                                mark.putInt("mark_type", 2);
                                TradeChecklistMenu.this.startActivity(CDRFragmentActivity.class, mark);
                            }
                        } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeMenu_TenderOffer))) {
                            TradeChecklistMenu.this.startActivity(TenderOfferMenu.class);
                        }
                    } else {
                        mark.putString("str1026", "6");
                        mark.putString("title", TradeChecklistMenu.this.getString(R.string.TradeStockMoreMenu_BookOfFunds));
                        TradeChecklistMenu.this.startActivity(FundsCommitment.class, mark);
                    }
                    break;
                case 1:
                    // Unlike types 0 and 2, the vote, risk-alert and delisting entries here skip
                    // every flag check. The electronic-contract entry opens the contract query
                    // screen rather than ElectronContractMenu.
                    if (menuLabel.equals(res.getString(R.string.TradeMenu_ThreeTrade))) {
                        TradeChecklistMenu.this.startActivity(ThreeTradeMenu.class);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_ElectronSign))) {
                        mark.putInt("mark_id", 12376);
                        mark.putString("mark_name", menuLabel);
                        TradeChecklistMenu.this.startActivity(ElectronSginMenu.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_MoneyFund))) {
                        TradeChecklistMenu.this.startActivity(TianfuFundMenu.class);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_Appropriateness))) {
                        TradeChecklistMenu.this.startActivity(AppropriatenessMenu.class);
                    } else if (menuLabel.equals(TradeChecklistMenu.this.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
                        if (AppConfig.isNewAppropriateness()) {
                            TradeChecklistMenu.this.startActivity(RiskAbilityQuery.class);
                        } else {
                            TradeChecklistMenu.this.requestRiskLevel();
                        }
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_VoteShareholderMeeting))) {
                        TradeChecklistMenu.this.startActivity(VoteShareholderMeetingChioceScreen.class);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_Warrant))) {
                        TradeChecklistMenu.this.startActivity(Warrant.class);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_RiskAlertBoardOpen))) {
                        mark.putInt("Protocol", 1);
                        TradeChecklistMenu.this.startActivity(SignProtocol.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_DelistingBoardOpen))) {
                        mark.putInt("Protocol", 0);
                        TradeChecklistMenu.this.startActivity(SignProtocol.class, mark);
                    } else if (menuLabel.equals(res.getString(R.string.TradeMenu_ElectronContract))) {
                        mark.putInt("id_Mark", 12436);
                        mark.putString("name_Mark", menuLabel);
                        TradeChecklistMenu.this.startActivity(ElectronContractQuiry.class, mark);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a confirm/cancel dialog whose text depends on whether the flag is 8686. Cancel has no
     * listener, so it only dismisses. Confirm clears TradeSession and resets AccountLoginManager
     * before finishing this screen and rootActivity, so later screens find no logged-in trade
     * account.
     */
    public final void showExitDialog() {
        BaseDialog baseDialog = new BaseDialog();
        baseDialog.setTitle("提示");
        if (AppConfig.getFlag() == 8686) {
            baseDialog.content = "您确定要退出账户吗？";
        } else {
            baseDialog.content = "你确定退出？";
        }
        baseDialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
            @Override
            public final void onListener() {
                TradeSession.clearSession();
                AccountLoginManager.getInstance().reset();
                TradeChecklistMenu.this.finish();
                if (TradeChecklistMenu.rootActivity != null) {
                    TradeChecklistMenu.rootActivity.finish();
                }
            }
        });
        baseDialog.setCancelButton(getString(R.string.cancel), null);
        baseDialog.showIfAttached(this);
    }

    /**
     * Builds a 12282 trade request with field 1671 set to "2" and wraps it in a single Packet2.
     * The request is stored in tradeRequest before it is registered and sent so that
     * handleResponse can recognise the reply; a later call replaces it, and the earlier reply is
     * then ignored.
     */
    public final void requestRiskLevel() {
        TradeResult tradeReq = TradeSession.createRequest("12282");
        tradeReq.setField("1671", "2");
        this.tradeRequest = new TradeRequest2(new Packet2[]{new Packet2(tradeReq.getBytes())});
        registRequestListener(this.tradeRequest);
        sendRequest(this.tradeRequest, true);
    }

    /**
     * Lets the base class see every reply first, then handles only a non-null reply to
     * tradeRequest that passes Packet2.checkConnected. On success, row 0 fills five static fields
     * of AppropriatenessMenu, which stay set for other screens even when the prompt reports that
     * no level was found.
     */
    @Override
    public void handleResponse(RequestHandle requestId, Response response) {
        super.handleResponse(requestId, response);
        if (response != null) {
            if (requestId == this.tradeRequest) {
                Packet2 pack = ((TradeResponse2) response).packet;
                if (Packet2.checkConnected(pack, this)) {
                    TradeResult result = TradeResult.parse(pack.payload);
                    if (result.isSuccess()) {
                        AppropriatenessMenu.questionnaireId = result.getValue(0, "1393");
                        AppropriatenessMenu.riskCode = result.getValue(0, "1336");
                        AppropriatenessMenu.riskName = result.getValue(0, "1322");
                        AppropriatenessMenu.surveyCode = result.getValue(0, "1351");
                        AppropriatenessMenu.expireDate = result.getValue(0, "1337");
                        // A missing code or name ends handling with the not-found prompt. The
                        // expiry and other fields have already been stored by then.
                        if (TextUtils.isEmpty(AppropriatenessMenu.riskCode) || TextUtils.isEmpty(AppropriatenessMenu.riskName)) {
                            promptTrade("未查询到您的风险等级");
                            return;
                        }
                        // The message always starts with the level name and code. The expiry
                        // sentence and one follow-up sentence are appended only when an expiry
                        // value was returned.
                        StringBuilder content = new StringBuilder();
                        content.append("当前用户风险等级：" + AppropriatenessMenu.riskName + "," + AppropriatenessMenu.riskCode + "。");
                        if (AppropriatenessMenu.expireDate != null) {
                            content.append("\n风险测评到期日为：" + AppropriatenessMenu.expireDate + ",");
                        }
                        // The expiry and the current date are compared as numbers. Example: if the
                        // expiry converts to 120 and the current date to 100, the reminder to
                        // re-test before that date is added; with a current date of 130 the
                        // expired text is added instead. A null expiry adds neither.
                        if (AppropriatenessMenu.expireDate == null || Functions.toNumber(AppropriatenessMenu.expireDate) >= Functions.toNumber(TradeSession.getCurrentDate())) {
                            if (AppropriatenessMenu.expireDate != null) {
                                content.append("请于此日期前再次参加测评。");
                            }
                        } else if (AppropriatenessMenu.expireDate != null) {
                            content.append("您的风险测评已过期，请再次参加测评。");
                        }
                        promptTrade(content.toString());
                    } else {
                        // On failure the server message in field 21009 is shown centered.
                        Toast toast = Toast.makeText(this, result.getValue("21009"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key opens stock search; the back key closes the screen. Returning false leaves
        // the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            startActivity(SearchStockScreen.class);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public final boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        String title;
        int type = this.menuType;
        Resources res = getResources();
        switch (type) {
            case 0:
                title = res.getString(R.string.TradeMenu_More);
                break;
            case 1:
                title = res.getString(R.string.TradeMenu_Other);
                break;
            case 2:
                title = res.getString(R.string.MarginMenuMain_SETTINGS);
                break;
            default:
                title = "";
                break;
        }
        config.flags = 40;
        config.title = title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader newHeader) {
        this.header = newHeader;
    }

    /**
     * Returns false in every case.
     */
    protected static boolean isDisabled() {
        return false;
    }
}

/*
 * Runs a REITs fund subscription form: the user picks a shareholder account, enters a fund code
 * and an amount or share count, and submits an order. Entering a code sends a holdings query. Its
 * reply picks the matching account and branch, then sends a fund-info query and an available-funds
 * query. The fund-info reply sets status, price and lock/hide flags and, for status 4 on market
 * "2", starts subscription-limit queries. The background PriceRefreshThread repeats the limit
 * query after price edits. Every reply comes back through handleResponse, which tells requests
 * apart by comparing the handle with the stored request fields. Submitting runs validation, one or
 * two confirmation dialogs, an optional risk dialog and an optional appropriateness check before
 * submitEntrust sends the order.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.LofFundDialog;
import com.android.dazhihui.ui.delegate.account.TradeConstants;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Fragment that is also the listener for the fuzzy code-query view and for AppropriatenessManager.
 * The query view reports code selection, typed codes and incomplete codes here. The manager
 * reports the outcome of a suitability check through onSuccess, onFailure and showMessage.
 */
public class ReitsFundEntrust extends DelegateBaseFragment implements AppropriatenessManager.AppropriatenessListener, TradeStockFuzzyQueryView.StockQueryListener {
    /**
     * Handle of the latest order request. handleResponse and handleTimeout recognise order replies
     * only by identity with this field. Its data holds the order so that a warning reply can
     * resend it.
     */
    private TradeRequest2 entrustRequest;
    EditText amountEdit;
    String accountCode;
    /**
     * Stays true until a fund-info reply gives status 4 on market "2". While it is true, price
     * edits do not schedule limit queries. onCodeIncomplete sets it back to true.
     */
    boolean autoQuery;
    /**
     * Branch value sent as field "1003" in every request, with "0" used when it is null. It is
     * taken from the first two characters of a selected code, then overwritten by the holdings
     * reply.
     */
    private String branchCode;
    private View rootView;
    private EditText limitEdit;
    private TextView availableText;
    private Button submitButton;
    TextView totalText;
    private LinearLayout totalLayout;
    private DropDownEditTextView accountSpinner;
    private TableRow limitRow;
    TableRow priceRow;
    TextView amountLabel;
    TradeStockFuzzyQueryView codeQueryView;
    EditText priceEdit;
    /**
     * Stop flag for PriceRefreshThread, volatile because that thread reads it. It starts true so
     * that the first onCreateView starts a thread, and onDestroy sets it true again to end the
     * loop.
     */
    private volatile boolean destroyed;
    /**
     * Reference to the running polling thread. The price watcher writes its counters and
     * requestLimit clears its pending flag; onDestroy drops the reference.
     */
    PriceRefreshThread priceThread;
    /**
     * Created on first need and reused for later submissions.
     */
    LofFundDialog riskDialog;
    /**
     * Fund status parsed from field "6001" of the fund-info reply, "3" when absent, and 0 after
     * onCodeIncomplete. Value 4 enables the price-lock logic in updateFields and the limit query.
     * Values 2 and 4 can route submission through the risk dialog.
     */
    int status;
    /**
     * First column of the chosen accountList row. "2" switches the form to share counts, shows the
     * total, enables limit queries and sets order field "1565" to "1".
     */
    String marketCode;
    /**
     * Price from field "1063", read only when status is 4. It may be the "--" placeholder, which
     * keeps the price line out of the confirmation unless the field is editable.
     */
    String lastPrice;
    /**
     * Field "1411" of the fund-info reply. "0" locks the price field when lastPrice is "--" or
     * nonzero.
     */
    private String enableFlag;
    /**
     * Field "6311" of the fund-info reply; "1" hides the price row.
     */
    private String hideFlag;
    /**
     * Code sent in the holdings and limit queries. The order request instead reads the code
     * straight from the query view.
     */
    private String stockCode = "";
    private TradeRequest2 holdingRequest;
    private TradeRequest2 stockInfoRequest;
    private TradeRequest2 fundsRequest;
    private TradeRequest2 limitRequest;
    private View priceDivider;
    private View limitDivider;
    final String placeholder = "--";
    final int typeAmount = 2;
    final int typePrice = 4;

    /**
     * Sets destroyed to true so that onCreateView will create and start the polling thread.
     */
    public ReitsFundEntrust() {
        this.autoQuery = true;
        this.destroyed = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the caller attaches the returned view.
        this.rootView = inflater.inflate(R.layout.trade_reits_entrust, null, false);
        this.accountSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_account);
        this.availableText = (TextView) this.rootView.findViewById(R.id.tv_kyzj);
        this.totalText = (TextView) this.rootView.findViewById(R.id.tv_zyzj);
        this.totalLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_zyzj);
        this.limitRow = (TableRow) this.rootView.findViewById(R.id.tr_rgsx);
        this.priceRow = (TableRow) this.rootView.findViewById(R.id.tr_price);
        this.limitEdit = (EditText) this.rootView.findViewById(R.id.et_rgsx);
        this.limitDivider = this.rootView.findViewById(R.id.divide_line_rgsx);
        this.priceDivider = this.rootView.findViewById(R.id.divide_line_price);
        this.priceEdit = (EditText) this.rootView.findViewById(R.id.et_price);
        this.amountLabel = (TextView) this.rootView.findViewById(R.id.tv_num);
        this.codeQueryView = (TradeStockFuzzyQueryView) this.rootView.findViewById(R.id.fuzzy_query_code);
        this.codeQueryView.getmEtCode().setBackground(null);
        this.codeQueryView.setTradeStockFuzzyQueryListener(this);
        this.amountEdit = (EditText) this.rootView.findViewById(R.id.et_num);
        this.submitButton = (Button) this.rootView.findViewById(R.id.btn);
        // One entry per accountList row, in the same order, made of the market name and the
        // account number. A spinner index therefore maps straight back to accountList[index].
        ArrayList<String> type_list = new ArrayList<>();
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                type_list.add(TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
            }
        }
        this.accountSpinner.setEditable(false);
        // Keeps marketCode and accountCode in step with the spinner and refreshes the labels and
        // price state for the chosen market. A null text is ignored.
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String text, int index) {
                if (text == null) {
                    return;
                }
                ReitsFundEntrust.this.marketCode = TradeSession.accountList[index][0];
                ReitsFundEntrust.this.accountCode = TradeSession.accountList[index][1];
                ReitsFundEntrust.this.updateFields();
            }
        });
        // Position 0 is passed as the starting selection, which matches accountList row 0.
        this.accountSpinner.setDataList(type_list, 0, true);
        // A thread is built and started only while destroyed is still true, which in practice
        // means the first time; later view creations keep the running thread.
        if (this.destroyed) {
            this.priceThread = new PriceRefreshThread();
            this.destroyed = false;
            this.priceThread.start();
        }
        // Both watchers recompute the total as amount × price whenever both fields are non-empty.
        // For example, amount 1000 and price 2.5 give a total of 2500. When multiply throws, for
        // example on non-numeric text, the old total stays.
        this.priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && ReitsFundEntrust.this.amountEdit.getText().toString().length() > 0) {
                    try {
                        ReitsFundEntrust.this.totalText.setText(Functions.multiply(ReitsFundEntrust.this.amountEdit.getText().toString(), ReitsFundEntrust.this.priceEdit.getText().toString()).toString());
                    } catch (Exception e) {
                    }
                }
                // Debounces limit queries. Each qualifying edit resets the thread counter to 0 and
                // marks a request pending. The query fires when the counter next reaches 3,
                // between 1.0 and 1.5 s after the last keystroke, so a burst of typing sends only
                // one query for the final price.
                if (!ReitsFundEntrust.this.autoQuery && Functions.nonNull(ReitsFundEntrust.this.marketCode).equals("2") && Functions.toDouble(s.toString()) > 0.0d) {
                    ReitsFundEntrust.this.priceThread.elapsed = 0;
                    ReitsFundEntrust.this.priceThread.requestPending = true;
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
        // The amount field only updates the total; amount edits never schedule a limit query.
        this.amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0 && ReitsFundEntrust.this.priceEdit.getText().toString().length() > 0) {
                    try {
                        ReitsFundEntrust.this.totalText.setText(Functions.multiply(ReitsFundEntrust.this.amountEdit.getText().toString(), ReitsFundEntrust.this.priceEdit.getText().toString()).toString());
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final String code = ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString();
                String amount = ReitsFundEntrust.this.amountEdit.getText().toString();
                String price = ReitsFundEntrust.this.priceEdit.getText().toString();
                // A price is required only when the price row is visible and
                // editable; a hidden or locked price may be left empty.
                if (code.length() == 0 || amount.length() == 0 || (ReitsFundEntrust.this.priceRow.getVisibility() == View.VISIBLE && ReitsFundEntrust.this.priceEdit.isEnabled() && price.length() == 0)) {
                    ReitsFundEntrust.this.promptTrade("　　基金代码、基金价格跟" + ReitsFundEntrust.this.amountLabel.getText().toString() + "都必须填写。");
                    return;
                }
                if (code.length() == 0 || amount.length() == 0) {
                    ReitsFundEntrust.this.promptTrade("　　基金代码跟" + ReitsFundEntrust.this.amountLabel.getText().toString() + "都必须填写。");
                } else if (code.length() != 6) {
                    ReitsFundEntrust.this.promptTrade("　　基金代码必须为完整的6位。");
                } else if (TradeSession.accountList == null || TradeSession.accountList.length == 0) {
                    ReitsFundEntrust.this.promptTrade("　　没有匹配的股东账号，无法交易。");
                } else {
                    // Under flag 8661, a notice dialog comes first. Its confirm button builds the
                    // same order confirmation as the path below, so both paths end in the same
                    // risk, appropriateness or direct-submit choice.
                    if (AppConfig.getFlag() == 8661) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle(ReitsFundEntrust.this.getResources().getString(R.string.tishixinxi));
                        dialog.content = "购买产品前，请您通过示例券商官网阅读基金合同、招募说明书、风险揭示书、产品公告等文件，并确认知悉产品的资料概要及存在的风险。";
                        dialog.setConfirmButton(ReitsFundEntrust.this.getResources().getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                DialogModel model = DialogModel.create();
                                model.add("基金代码:", ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString());
                                model.add("基金名称:", ReitsFundEntrust.this.codeQueryView.getStockName());
                                // The price line shows only if the row is not GONE and the
                                // price is either editable or an actual quote rather than the "--"
                                // placeholder.
                                if ((ReitsFundEntrust.this.priceEdit.isEnabled() || !"--".equals(ReitsFundEntrust.this.lastPrice)) && ReitsFundEntrust.this.priceRow.getVisibility() != View.GONE) {
                                    model.add("基金价格:", ReitsFundEntrust.this.priceEdit.getText().toString());
                                }
                                // Market "2" labels the quantity as shares; every other market
                                // labels it as an amount.
                                model.add(Functions.nonNull(ReitsFundEntrust.this.marketCode).equals("2") ? "认购份额:" : "认购金额:", ReitsFundEntrust.this.amountEdit.getText().toString());
                                BaseDialog confirmDialog = new BaseDialog();
                                confirmDialog.setTitle("REITs认购");
                                confirmDialog.setListItems(model.getTableList());
                                confirmDialog.content = "是否确定认购？";
                                confirmDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                                    @Override
                                    public final void onListener() {
                                        // The risk dialog runs when LOF fund details are supported
                                        // and status is 2, or under flag 8606 when status is 4.
                                        // Otherwise the order goes to the appropriateness check if
                                        // it is enabled, or else straight to submitEntrust.
                                        if ((AppConfig.isSupportLofFundDetails() && ReitsFundEntrust.this.status == 2) || (AppConfig.getFlag() == 8606 && ReitsFundEntrust.this.status == 4)) {
                                            if (ReitsFundEntrust.this.riskDialog == null) {
                                                ReitsFundEntrust.this.riskDialog = new LofFundDialog(ReitsFundEntrust.this.getActivity());
                                            }
                                            ReitsFundEntrust.this.riskDialog.show(ReitsFundEntrust.this.codeQueryView.getStockName(), ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), new BaseDialog.DialogListener() {
                                                @Override
                                                public final void onListener() {
                                                    // The evaluation is always submitted once the risk
                                                    // dialog is confirmed. The order itself is sent only
                                                    // by submitEntrust, either here or later through
                                                    // onSuccess after the appropriateness check.
                                                    AppropriatenessManager.getInstance().submitEvaluation(ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), ReitsFundEntrust.this.codeQueryView.getStockName(), "12", "4", ReitsFundEntrust.this.marketCode, TradeConstants.value1, TradeConstants.clientName);
                                                    if (AppConfig.isNewAppropriateness()) {
                                                        // Category trace: the default is "12". Under flag
                                                        // 8650 with status 2, market "2" gives "29" and
                                                        // market "3" gives "27". Status 4 then overrides any
                                                        // of these with "33".
                                                        String category = "12";
                                                        if (AppConfig.getFlag() == 8650 && ReitsFundEntrust.this.status == 2) {
                                                            if (ReitsFundEntrust.this.marketCode.equals("2")) {
                                                                category = "29";
                                                            } else if (ReitsFundEntrust.this.marketCode.equals("3")) {
                                                                category = "27";
                                                            }
                                                        }
                                                        if (ReitsFundEntrust.this.status == 4) {
                                                            category = "33";
                                                        }
                                                        AppropriatenessManager.getInstance().begin(ReitsFundEntrust.this.getActivity(), ReitsFundEntrust.this, ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), ReitsFundEntrust.this.marketCode, ReitsFundEntrust.this.accountCode, category, "4", "0");
                                                        // Set to "1" after begin on this risk-dialog path;
                                                        // the direct appropriateness path below sets it to
                                                        // null.
                                                        AppropriatenessManager.getInstance().extraValue = "1";
                                                        return;
                                                    }
                                                    // Without the appropriateness check, a fresh order
                                                    // is built with no check number.
                                                    ReitsFundEntrust.this.submitEntrust(null, null);
                                                }
                                            });
                                        } else if (AppConfig.isNewAppropriateness()) {
                                            // Same category rules as the risk-dialog path: "12" by
                                            // default, "29" or "27" for flag 8650 with status 2 on
                                            // market "2" or "3", and "33" whenever status is 4.
                                            String businessType = "12";
                                            if (AppConfig.getFlag() == 8650 && ReitsFundEntrust.this.status == 2) {
                                                if (ReitsFundEntrust.this.marketCode.equals("2")) {
                                                    businessType = "29";
                                                } else if (ReitsFundEntrust.this.marketCode.equals("3")) {
                                                    businessType = "27";
                                                }
                                            }
                                            if (ReitsFundEntrust.this.status == 4) {
                                                businessType = "33";
                                            }
                                            AppropriatenessManager.getInstance().begin(ReitsFundEntrust.this.getActivity(), ReitsFundEntrust.this, ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), ReitsFundEntrust.this.marketCode, ReitsFundEntrust.this.accountCode, businessType, "4", "0");
                                            AppropriatenessManager.getInstance().extraValue = null;
                                        } else {
                                            ReitsFundEntrust.this.submitEntrust(null, null);
                                        }
                                    }
                                });
                                confirmDialog.setCancelButton("取消", null);
                                confirmDialog.showIfAttached(ReitsFundEntrust.this.getActivity());
                            }
                        });
                        dialog.showIfAttached(ReitsFundEntrust.this.getActivity());
                        return;
                    }
                    // Flags other than 8661 skip the notice dialog and go straight to the order
                    // confirmation. Its price line follows the same visibility rule as above.
                    DialogModel model = DialogModel.create();
                    model.add("基金代码:", ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString());
                    model.add("基金名称:", ReitsFundEntrust.this.codeQueryView.getStockName());
                    if ((ReitsFundEntrust.this.priceEdit.isEnabled() || !"--".equals(ReitsFundEntrust.this.lastPrice)) && ReitsFundEntrust.this.priceRow.getVisibility() != View.GONE) {
                        model.add("基金价格:", ReitsFundEntrust.this.priceEdit.getText().toString());
                    }
                    model.add(Functions.nonNull(ReitsFundEntrust.this.marketCode).equals("2") ? "认购份额:" : "认购金额:", ReitsFundEntrust.this.amountEdit.getText().toString());
                    BaseDialog confirmDialog = new BaseDialog();
                    confirmDialog.setTitle("REITs认购");
                    confirmDialog.setListItems(model.getTableList());
                    confirmDialog.content = "是否确定认购？";
                    confirmDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // Same three-way choice as the notice path: risk dialog,
                            // appropriateness check, or direct submission.
                            if ((AppConfig.isSupportLofFundDetails() && ReitsFundEntrust.this.status == 2) || (AppConfig.getFlag() == 8606 && ReitsFundEntrust.this.status == 4)) {
                                if (ReitsFundEntrust.this.riskDialog == null) {
                                    ReitsFundEntrust.this.riskDialog = new LofFundDialog(ReitsFundEntrust.this.getActivity());
                                }
                                ReitsFundEntrust.this.riskDialog.show(ReitsFundEntrust.this.codeQueryView.getStockName(), ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), new BaseDialog.DialogListener() {
                                    @Override
                                    public final void onListener() {
                                        // After the risk dialog, the evaluation is sent first. The
                                        // appropriateness check then either takes over, with
                                        // extraValue "1", or the order is sent at once.
                                        AppropriatenessManager.getInstance().submitEvaluation(ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), ReitsFundEntrust.this.codeQueryView.getStockName(), "12", "4", ReitsFundEntrust.this.marketCode, TradeConstants.value1, TradeConstants.clientName);
                                        if (AppConfig.isNewAppropriateness()) {
                                            String category = "12";
                                            if (AppConfig.getFlag() == 8650 && ReitsFundEntrust.this.status == 2) {
                                                if (ReitsFundEntrust.this.marketCode.equals("2")) {
                                                    category = "29";
                                                } else if (ReitsFundEntrust.this.marketCode.equals("3")) {
                                                    category = "27";
                                                }
                                            }
                                            if (ReitsFundEntrust.this.status == 4) {
                                                category = "33";
                                            }
                                            AppropriatenessManager.getInstance().begin(ReitsFundEntrust.this.getActivity(), ReitsFundEntrust.this, ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), ReitsFundEntrust.this.marketCode, ReitsFundEntrust.this.accountCode, category, "4", "0");
                                            AppropriatenessManager.getInstance().extraValue = "1";
                                            return;
                                        }
                                        ReitsFundEntrust.this.submitEntrust(null, null);
                                    }
                                });
                            } else if (AppConfig.isNewAppropriateness()) {
                                // Direct appropriateness path: same category choice, with
                                // extraValue cleared to null.
                                String businessType = "12";
                                if (AppConfig.getFlag() == 8650 && ReitsFundEntrust.this.status == 2) {
                                    if (ReitsFundEntrust.this.marketCode.equals("2")) {
                                        businessType = "29";
                                    } else if (ReitsFundEntrust.this.marketCode.equals("3")) {
                                        businessType = "27";
                                    }
                                }
                                if (ReitsFundEntrust.this.status == 4) {
                                    businessType = "33";
                                }
                                AppropriatenessManager.getInstance().begin(ReitsFundEntrust.this.getActivity(), ReitsFundEntrust.this, ReitsFundEntrust.this.codeQueryView.getmEtCode().getText().toString(), ReitsFundEntrust.this.marketCode, ReitsFundEntrust.this.accountCode, businessType, "4", "0");
                                AppropriatenessManager.getInstance().extraValue = null;
                            } else {
                                ReitsFundEntrust.this.submitEntrust(null, null);
                            }
                        }
                    });
                    confirmDialog.setCancelButton("取消", null);
                    confirmDialog.showIfAttached(ReitsFundEntrust.this.getActivity());
                }
            }
        });
        return this.rootView;
    }

    /**
     * Closes the code-suggestion popup when the fragment stops being visible. The null check
     * covers hint changes that arrive before onCreateView has built the view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!getUserVisibleHint() && this.codeQueryView != null) {
            this.codeQueryView.dismissPopup();
        }
    }

    /**
     * Typed text is not used here; code handling happens in onCodeEntered, onStockSelected and
     * onCodeIncomplete.
     */
    @Override
    public final void onInputChanged(CharSequence text) {
    }

    // Polls every 500 ms; re-queries the subscription limit three ticks after a pending price change.
    final class PriceRefreshThread extends Thread {
        /**
         * Number of 500 ms ticks since the last qualifying price edit. It is volatile because the
         * UI thread resets it while this thread increments it.
         */
        public volatile int elapsed = 0;
        /**
         * Set by the price watcher and cleared by requestLimit, so each pending edit sends at most
         * one query.
         */
        public volatile boolean requestPending = false;

        @Override
        public final void run() {
            Thread.currentThread().setName("PriceheartThread");
            // Runs until onDestroy sets destroyed; the thread may keep going for one more sleep
            // before it stops.
            while (!ReitsFundEntrust.this.destroyed) {
                // The equality test fires only on the tick that reaches 3. Because the counter
                // keeps growing after that, a stale pending flag cannot fire again until the next
                // reset. requestLimit runs on this background thread.
                if (this.requestPending && this.elapsed == 3) {
                    ReitsFundEntrust.this.requestLimit();
                }
                // An interrupt is swallowed. The loop goes on and the counter still advances.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                }
                this.elapsed++;
            }
        }
    }

    /**
     * Refreshes the form for the current status and market, after an account change or a fund-info
     * reply. With status 4, enableFlag "0" locks the price when lastPrice is "--" or nonzero:
     * "1.2" is locked, "0" stays editable, and any other flag leaves it editable. Market "2" keeps
     * the total row as it is; other markets hide it.
     */
    final void updateFields() {
        if (this.status == 4) {
            // nonNull turns a missing price into empty text rather than "null".
            this.priceEdit.setText(Functions.nonNull(this.lastPrice));
            if ("--".equals(this.lastPrice) && Functions.nonNull(this.enableFlag).equals("0")) {
                this.priceEdit.setEnabled(false);
            } else if (Functions.toDouble(this.lastPrice) != 0.0d && Functions.nonNull(this.enableFlag).equals("0")) {
                this.priceEdit.setEnabled(false);
            } else {
                this.priceEdit.setEnabled(true);
            }
            if (Functions.nonNull(this.hideFlag).equals("1")) {
                setPriceVisible(false);
            } else {
                setPriceVisible(true);
            }
        }
        if (Functions.nonNull(this.marketCode).equals("2")) {
            this.amountEdit.setHint("请输入认购份额");
            this.amountLabel.setText("认购份额");
            return;
        }
        this.amountEdit.setHint("请输入认购金额");
        this.amountLabel.setText("认购金额");
        this.totalLayout.setVisibility(View.GONE);
    }

    /**
     * Showing the price row also shows the total, but only on market "2"; hiding removes the row,
     * its divider and the total together.
     */
    private void setPriceVisible(boolean visible) {
        if (visible) {
            this.priceRow.setVisibility(View.VISIBLE);
            this.priceDivider.setVisibility(View.VISIBLE);
            if (Functions.nonNull(this.marketCode).equals("2")) {
                this.totalLayout.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        this.priceRow.setVisibility(View.GONE);
        this.priceDivider.setVisibility(View.GONE);
        this.totalLayout.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the subscription-limit row and its divider together.
     */
    private void setLimitVisible(boolean visible) {
        if (visible) {
            this.limitRow.setVisibility(View.VISIBLE);
            this.limitDivider.setVisibility(View.VISIBLE);
        } else {
            this.limitRow.setVisibility(View.GONE);
            this.limitDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Lets an appropriateness flow started by this fragment continue when the fragment resumes, as
     * long as the manager is bound to it and waiting for a return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn) {
            AppropriatenessManager.getInstance().proceed();
        }
    }

    /**
     * Asks for the subscription limit at the current price text. It runs on the UI thread straight
     * after the fund-info reply, and on the polling thread after edits. When not logged in it
     * returns before clearing the pending flag, and the counter then moves past 3, so no retry
     * happens. The reply is handled in the limitRequest branch.
     */
    public final void requestLimit() {
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        // Copied to a local because onDestroy can null the field from the UI thread while this
        // runs on the polling thread.
        PriceRefreshThread thread = this.priceThread;
        if (thread != null) {
            thread.requestPending = false;
        }
        TradeResult tradeResult = TradeSession.createRequest("11110").put("1021", Functions.nonNull(this.marketCode)).put("1019", Functions.nonNull(this.accountCode)).put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", Functions.nonNull(this.stockCode)).put("1041", this.priceEdit.getText().toString()).put("1078", "0").put("1247", "0").put("1026", "5");
        Packet2[] packetArr = {new Packet2(tradeResult.build())};
        this.limitRequest = new TradeRequest2(packetArr);
        registRequestListener(this.limitRequest);
        sendRequest(this.limitRequest, false);
    }

    /**
     * First step of the lookup chain after a code is chosen or typed. Its reply selects the
     * account, sets the branch and fund name, and sends the fund-info and funds queries.
     */
    private void requestHolding() {
        TradeResult tradeResult = TradeSession.createRequest("11102").put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", this.stockCode);
        Packet2[] packetArr = {new Packet2(tradeResult.build())};
        this.holdingRequest = new TradeRequest2(packetArr);
        registRequestListener(this.holdingRequest);
        sendRequest(this.holdingRequest, true);
    }

    /**
     * Builds a fresh order when tradeResult is null, using "1565" = "1" for market "2" and "2"
     * otherwise, and adding the check number as "6225" when one is given. A non-null tradeResult
     * is a resend after a warning and is modified in place. Under flag 8647, "1396" is
     * incremented, so "1" becomes "2". Otherwise "1396" becomes "0" and "1515" becomes "1".
     * Nothing is sent when there are no accounts or the user is not logged in.
     */
    public final void submitEntrust(TradeResult tradeResult, String checkNum) {
        if (TradeSession.accountList == null || TradeSession.accountList.length == 0) {
            return;
        }
        if (TradeSession.isLoggedIn()) {
            TradeResult order = tradeResult;
            if (tradeResult == null) {
                order = TradeSession.createRequest("22146").put("1026", 1).put("1021", this.marketCode).put("1019", this.accountCode).put("1003", this.branchCode == null ? "0" : this.branchCode).put("1036", this.codeQueryView.getmEtCode().getText().toString()).put("1565", Functions.nonNull(this.marketCode).equals("2") ? "1" : "2").put("1029", "1").put("1041", this.priceEdit.getText().toString()).put("1040", this.amountEdit.getText().toString()).put("1396", "1").put("1515", "0");
                if (checkNum != null) {
                    order.put("6225", checkNum);
                }
            } else if (AppConfig.getFlag() == 8647) {
                order.put("1396", String.valueOf(Integer.parseInt(order.get("1396")) + 1));
            } else {
                order.put("1396", "0").put("1515", "1");
            }
            Packet2[] packetArr = {new Packet2(order.build())};
            this.entrustRequest = new TradeRequest2(packetArr);
            // Stored so that the warning dialog in handleResponse can pass this same order back in
            // for a resend.
            this.entrustRequest.data = order;
            registRequestListener(this.entrustRequest);
            sendRequest(this.entrustRequest, true);
            // The code input is cleared as soon as the order is sent, before the reply arrives.
            this.codeQueryView.clearInput();
        }
    }

    /**
     * Each reply is matched to its request by handle identity, so only the latest request of each
     * kind is handled; replies to superseded handles fall through unhandled.
     */
    @Override
    public void handleResponse(final RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // An empty reply is reported only for orders, because the order may still have reached the
        // server. Empty replies to queries are ignored.
        if (packet == null) {
            if (requestHandle == this.entrustRequest) {
                promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
                return;
            }
            return;
        }
        if (requestHandle == this.holdingRequest) {
            TradeResult result = TradeResult.parse(packet.payload);
            if (result.isSuccess() && result.getRowCount() > 0) {
                String marketCode = result.getString(0, "1021");
                // Take the last account of the matching market, stopping early at one flagged "1".
                for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                    if (TradeSession.accountList[i][0].equals(marketCode)) {
                        String supportMargin = TradeSession.accountList[i][2];
                        if (supportMargin == null || !supportMargin.equals("1")) {
                            this.marketCode = TradeSession.accountList[i][0];
                            this.accountCode = TradeSession.accountList[i][1];
                        } else {
                            this.marketCode = TradeSession.accountList[i][0];
                            this.accountCode = TradeSession.accountList[i][1];
                            break;
                        }
                    }
                }
                // Selects the spinner entry whose text contains both the account number and the
                // market name, which matches the format used in onCreateView.
                ArrayList<String> dropDatas = this.accountSpinner.getDataList();
                for (int position = 0; position < dropDatas.size(); position++) {
                    if (dropDatas.get(position).contains(this.accountCode) && dropDatas.get(position).contains(TradeSession.getMarketName(this.marketCode))) {
                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), position, true);
                        break;
                    }
                }
                this.branchCode = result.getString(0, "1003");
                this.codeQueryView.setStockName(result.getString(0, "1037", ""));
                // Sent only after the account is resolved, because the fund-info query carries the
                // market code.
                TradeResult tradeResult = TradeSession.createRequest("22028").put("1021", Functions.nonNull(this.marketCode)).put("1036", this.codeQueryView.getmEtCode().getText().toString()).put("1026", "1").put("2315", "");
                Packet2[] packetArr = {new Packet2(tradeResult.build())};
                this.stockInfoRequest = new TradeRequest2(packetArr);
                registRequestListener(this.stockInfoRequest);
                sendRequest(this.stockInfoRequest, true);
            }
            // The funds query goes out whenever the user is logged in, even when the holdings
            // query failed or returned no rows.
            if (TradeSession.isLoggedIn()) {
                TradeResult fundsQuery = TradeSession.createRequest("11104").put("1028", "0").put("1234", "1");
                Packet2[] packetArr = {new Packet2(fundsQuery.build())};
                this.fundsRequest = new TradeRequest2(packetArr);
                registRequestListener(this.fundsRequest);
                sendRequest(this.fundsRequest, false);
                return;
            }
            return;
        }
        int index = 0;
        if (requestHandle == this.stockInfoRequest) {
            TradeResult stockInfo = TradeResult.parse(packet.payload);
            if (stockInfo.isSuccess()) {
                // Price, enable and hide fields are refreshed only for status 4; other statuses
                // keep the earlier values until onCodeIncomplete clears them.
                this.status = Functions.toInt(stockInfo.getString(0, "6001", "3"));
                if (this.status == 4) {
                    this.lastPrice = stockInfo.getString(0, "1063", "");
                    this.enableFlag = stockInfo.getString(0, "1411", "");
                    this.hideFlag = stockInfo.getString(0, "6311", "");
                }
                updateFields();
                // Status 4 on market "2" switches on debounced limit queries and sends the first
                // one at once.
                if (this.status == 4 && Functions.nonNull(this.marketCode).equals("2")) {
                    this.autoQuery = false;
                    requestLimit();
                    return;
                }
                return;
            }
            return;
        }
        if (requestHandle == this.limitRequest) {
            TradeResult limitResult = TradeResult.parse(packet.payload);
            // A success with a non-empty "1061" shows the limit; a success with an empty value
            // leaves the row as it was; a failure hides the row.
            if (limitResult.isSuccess()) {
                String minMount = limitResult.getString(0, "1061", "");
                if (!TextUtils.isEmpty(minMount)) {
                    setLimitVisible(true);
                    this.limitEdit.setText(minMount);
                    return;
                }
                return;
            }
            setLimitVisible(false);
            return;
        }
        if (requestHandle == this.fundsRequest) {
            TradeResult fundsResult = TradeResult.parse(packet.payload);
            int count = fundsResult.getRowCount();
            // Use the first row flagged "1" in field 1415, otherwise the first row.
            if (count > 0) {
                int row = 0;
                while (true) {
                    if (row >= count) {
                        break;
                    }
                    String moneyType = fundsResult.getString(row, "1415");
                    if (moneyType == null || !moneyType.equals("1")) {
                        row++;
                    } else {
                        index = row;
                        break;
                    }
                }
            }
            // Available funds come from field "1078" of the chosen row, and only from a successful
            // reply with rows.
            if (fundsResult.isSuccess() && fundsResult.getRowCount() > 0) {
                this.availableText.setText(fundsResult.getString(index, "1078"));
                return;
            }
            return;
        }
        if (requestHandle == this.entrustRequest) {
            TradeResult entrustResult = TradeResult.parse(packet.payload);
            if (entrustResult.isSuccess()) {
                try {
                    // A non-empty "1208" is a warning that needs confirmation before a resend;
                    // otherwise the contract number from "1042" is shown.
                    String warn1208 = entrustResult.getString(0, "1208");
                    String requestNumber = entrustResult.getString(0, "1042");
                    if (!TextUtils.isEmpty(warn1208)) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.setTitle("提示信息");
                        dialog.content = warn1208;
                        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                // Resends the order stored on this request handle, which
                                // submitEntrust modifies before sending it again.
                                ReitsFundEntrust.this.submitEntrust((TradeResult) requestHandle.getData(), null);
                            }
                        });
                        dialog.setCancelButton(getString(R.string.cancel), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                            }
                        });
                        dialog.dismissListener = new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                            }
                        };
                        dialog.showIfAttached(getActivity());
                        // Returns before clearing the input, so the code stays filled while the
                        // warning dialog is open.
                        return;
                    } else if (requestNumber != null) {
                        promptTrade("委托请求提交成功。合同号为：" + requestNumber);
                    }
                } catch (Exception e) {
                }
                this.codeQueryView.clearInput();
                return;
            }
            // Error code "6274" and the full result are passed to the shared trade error handler.
            String errorNumber = entrustResult.get("6274");
            TradeSession.handleError(errorNumber, getActivity(), entrustResult);
            this.codeQueryView.clearInput();
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        // Every timeout closes the loading dialog, but only an order timeout prompts the user,
        // posted to the UI thread, to check whether the order went through.
        getLoadingDialog().dismiss();
        if (requestHandle == this.entrustRequest) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    ReitsFundEntrust.this.promptTrade("请求超时，请查看转账查询，确认是否成功提交 ");
                }
            });
        }
    }

    @Override
    public final void onStockSelected(RecordItem item, boolean isInput) {
        // Selected codes are formatted for the queries. When the raw code is longer than two
        // characters, its first two become the branch: "12345678" gives "12".
        this.stockCode = Functions.formatCode(item.code);
        if (item.code.length() > 2) {
            this.branchCode = item.code.substring(0, 2);
        }
        requestHolding();
    }

    @Override
    public final void onCodeEntered(String code) {
        // Typed codes are used as entered, and the current branch is kept.
        this.stockCode = code;
        requestHolding();
    }

    /**
     * Shows an appropriateness message, if there is one, and always clears the code input.
     */
    @Override
    public final void showMessage(String message) {
        if (message != null) {
            promptTrade(message);
        }
        this.codeQueryView.clearInput();
    }

    @Override
    public final void onFailure() {
        // The order is not sent when the appropriateness check fails.
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public final void onSuccess(String checkNum) {
        // Sends a fresh order that carries the check number returned by the appropriateness flow.
        submitEntrust(null, checkNum);
    }

    /**
     * Called when the code is no longer complete. Clears the amounts, price state and status,
     * hides the price and limit rows, turns automatic limit queries back off, and resets the
     * appropriateness manager.
     */
    @Override
    public final void onCodeIncomplete() {
        this.amountEdit.setText("");
        this.availableText.setText("");
        this.totalText.setText("");
        this.priceEdit.setText("");
        this.priceEdit.setEnabled(true);
        this.lastPrice = null;
        this.enableFlag = null;
        this.status = 0;
        setLimitVisible(false);
        setPriceVisible(false);
        this.autoQuery = true;
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling loop sees this flag after its current sleep and exits. A later onCreateView
        // starts a new thread because the flag is true again.
        this.destroyed = true;
        this.priceThread = null;
    }
}

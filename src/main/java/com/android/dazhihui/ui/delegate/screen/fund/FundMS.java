/*
 * Fragment screen for splitting or merging exchange-listed fund shares. The integer "mark"
 * argument picks the mode: 71 gives merge labels, any other value gives split labels, and the
 * value is sent unchanged with each request. Entering or picking a fund code starts a fund query.
 * Its answer picks a shareholder account from TradeSession.accountList, shows the fund name and
 * then starts a query for the available shares. The confirm button checks the inputs and shows a
 * summary dialog, and only that dialog's confirm button sends the order.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.cache.request.CachedRequest;
import com.android.dazhihui.callback.CompleteCallback;
import com.android.dazhihui.callback.ResponseCallback;
import com.android.dazhihui.callback.ResultCallback;
import com.android.dazhihui.callback.ValueCallback2;
import com.android.dazhihui.request.ResponseResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * The fuzzy code view reports selections and typed codes back through the StockQueryListener
 * methods below, and those start the fund query.
 */
public class FundMS extends DelegateBaseFragment implements TradeStockFuzzyQueryView.StockQueryListener {
    /**
     * Column 0 of the accountList row chosen in the spinner; sent as parameter 1021 by the shares
     * query and the order.
     */
    String accountCode;
    /**
     * Column 1 of an accountList row. It is set both by the spinner and by the fund query's market
     * match, and is sent as parameter 1019.
     */
    String accountType;
    private DropDownEditTextView accountSpinner;
    /**
     * Shows the shares the last shares query returned; the confirmation dialog copies its text as
     * it stands, which may be empty.
     */
    TextView canBuyBack;
    private Button confirmButton;
    EditText amountEdit;
    /**
     * Type of the last request started; -1 until the first one.
     */
    int functionId = -1;
    /**
     * Set true when the fund query answers and back to false by its error handler.
     */
    private boolean queried = false;
    /**
     * Read from the arguments; Bundle.getInt gives 0 when the key is absent, which selects split
     * mode.
     */
    int mark;
    /**
     * Overrides the dialog title when non-empty.
     */
    String markName = null;
    private TextView nameLabel;
    /**
     * Sent as parameter 1003, with "0" used while it is null. It starts as the first two
     * characters of a picked code and is replaced by the fund query's answer.
     */
    private String shareholderCode;
    TradeStockFuzzyQueryView stockQueryView;
    private String stockCode;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        this.rootView = layoutInflater.inflate(R.layout.trade_fundms, null, false);
        this.accountSpinner = (DropDownEditTextView) this.rootView.findViewById(R.id.sp_account);
        this.stockQueryView = (TradeStockFuzzyQueryView) this.rootView.findViewById(R.id.if_tx2);
        this.stockQueryView.getmEtCode().setBackground(null);
        this.stockQueryView.setTradeStockFuzzyQueryListener(this);
        this.amountEdit = (EditText) this.rootView.findViewById(R.id.if_tx3);
        this.canBuyBack = (TextView) this.rootView.findViewById(R.id.tv_canBuyBack);
        this.nameLabel = (TextView) this.rootView.findViewById(R.id.if_name3);
        this.confirmButton = (Button) this.rootView.findViewById(R.id.if_btn);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Checks run in order: both fields filled, then a 6-character code, then at least
                // one account. Only then is the dialog shown.
                String code = FundMS.this.stockQueryView.getmEtCode().getText().toString();
                String amount = FundMS.this.amountEdit.getText().toString();
                if (code.length() == 0 || amount.length() == 0) {
                    showMessage("　　基金代码和" + (FundMS.this.mark == 71 ? "合并" : "拆分") + "份额都必须填写。");
                } else if (code.length() != 6) {
                    showMessage("　　基金代码必须为完整的6位。");
                } else {
                    // Same guard as in submitEntrust, but here the user gets a message instead of
                    // a silent return.
                    if (TradeSession.accountList == null || TradeSession.accountList.length == 0) {
                        showMessage("　　没有匹配的股东账号，无法交易。");
                        return;
                    }
                    String defaultTitle = FundMS.this.mark == 71 ? "场内合并" : "场内拆分";
                    String title = !TextUtils.isEmpty(FundMS.this.markName) ? FundMS.this.markName : defaultTitle;
                    DialogModel model = DialogModel.create();
                    model.add("基金名称:", FundMS.this.stockQueryView.getStockName());
                    model.add("基金代码:", code);
                    // The dialog shows the typed amount beside the available shares without
                    // comparing them.
                    model.add("可用份额:", FundMS.this.canBuyBack.getText().toString());
                    model.add(FundMS.this.mark == 71 ? "合并份额：" : "拆分份额：", FundMS.this.amountEdit.getText().toString());
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle(title);
                    baseDialog.setListItems(model.getTableList());
                    baseDialog.content = "是否确定交易？";
                    baseDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // Confirming is the only path to the order request.
                            FundMS.this.submitEntrust();
                        }
                    });
                    baseDialog.setCancelButton("取消", null);
                    baseDialog.showIfAttached(FundMS.this.getActivity());
                }
            }
        });
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.mark = arguments.getInt("mark");
            this.markName = arguments.getString("name_Mark");
        }
        // Sets the button, label and hint to match the mode; the click handler and dialog repeat
        // the same mark == 71 test.
        if (this.mark == 71) {
            this.confirmButton.setText("合并");
            this.nameLabel.setText("合并份额");
            this.amountEdit.setHint("请输入合并份额");
        } else {
            this.confirmButton.setText("拆分");
            this.nameLabel.setText("拆分份额");
            this.amountEdit.setHint("请输入拆分份额");
        }
        // Each item is the type name for column 0 followed by a space and column 1. The list keeps
        // accountList order, which the change listener depends on.
        ArrayList arrayList = new ArrayList();
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                String typeName = TradeSession.getAccountTypeName(TradeSession.accountList[i][0]);
                arrayList.add(typeName + " " + TradeSession.accountList[i][1]);
            }
        }
        this.accountSpinner.setEditable(false);
        // Item 0 starts selected and the field cannot be typed into, so an account can only be
        // picked from the list.
        this.accountSpinner.setDataList(arrayList, 0, true);
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public final void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                // The position indexes accountList directly, so it is correct only while the
                // spinner list has the same order and length as accountList.
                FundMS.this.accountCode = TradeSession.accountList[position][0];
                FundMS.this.accountType = TradeSession.accountList[position][1];
            }
        });
        return this.rootView;
    }

    /**
     * Returns without any message when no accounts are loaded; the dialog path has already checked
     * this.
     */
    public final void submitEntrust() {
        if (TradeSession.accountList == null || TradeSession.accountList.length == 0) {
            return;
        }
        this.functionId = 11116;
        String code = this.stockQueryView.getmEtCode().getText().toString();
        String amount = this.amountEdit.getText().toString();
        String shareholder = this.shareholderCode;
        if (shareholder == null) {
            shareholder = "0";
        }
        // The order request, type 11116, sends the mode, the account, the shareholder code, the
        // fund code and the amount as numbered parameters.
        CachedRequest.Builder<EntrustBean> builder = new CachedRequest.Builder<>();
        builder.view = this;
        builder.entityClass = EntrustBean.class;
        builder.showDialog = true;
        builder.dialogMode = true;
        builder.requestType = 11116;
        addTask(builder.addIntParam("1026", this.mark).addParam("1021", this.accountCode).addParam("1019", this.accountType).addParam("1003", shareholder).addParam("1036", code).addParam("1041", "").addParam("1029", "1").addParam("1040", amount).setupWithHandler(new EntrustResponseHandler(this), null, new EntrustErrorHandler(this), new EntrustExceptionHandler(this)).start());
        // The form is cleared as soon as the request starts, before any reply; the order has
        // already read the code and amount into locals. Clearing shareholderCode makes the next
        // query send "0" unless a new code is picked.
        this.stockQueryView.getmEtCode().setText("");
        this.shareholderCode = null;
        this.canBuyBack.setText("");
        this.amountEdit.setText("");
    }

    /**
     * Two chained requests: the shares query starts only from inside the fund query's success
     * callback, so it always uses the account chosen there.
     */
    private void queryFundInfo() {
        this.functionId = 11102;
        CachedRequest.Builder<Bean11102> builder = new CachedRequest.Builder<>();
        builder.view = this;
        builder.entityClass = Bean11102.class;
        builder.showDialog = true;
        builder.requestType = 11102;
        addTask(builder.addParam("1003", this.shareholderCode == null ? "0" : this.shareholderCode).addParam("1036", this.stockCode).setupWithHandler(bean11102 -> {
            String marketCode = bean11102.getStr1021();
            if (TradeSession.accountList != null && TradeSession.accountList.length > 0) {
                // Pick the account of the fund's market, preferring the one flagged "1"
                for (int i = TradeSession.accountList.length - 1; i >= 0; i--) {
                    // Scanning from the end, the first flagged match wins. If none is flagged, the
                    // lowest-index match is kept. For example, with market rows at indexes 0 and
                    // 2, a "1" flag on row 2 selects row 2, and no flags select row 0. If no row
                    // matches, accountType keeps its earlier value.
                    if (TradeSession.accountList[i][0].equals(marketCode)) {
                        String flag = TradeSession.accountList[i][2];
                        if (flag != null && flag.equals("1")) {
                            this.accountType = TradeSession.accountList[i][1];
                            break;
                        }
                        this.accountType = TradeSession.accountList[i][1];
                    }
                }
                if (this.accountType != null) {
                    ArrayList<String> smList = this.accountSpinner.getDataList();
                    for (int i = 0; i < smList.size(); i++) {
                        // Substring match: the first spinner item whose text contains accountType
                        // is selected by passing the same list back with the new index.
                        if (smList.get(i).contains(this.accountType)) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                }
            }
            this.stockQueryView.setStockName(bean11102.getStr1037());
            // The market code used for the match above becomes the shareholder code sent by the
            // following shares query.
            this.shareholderCode = bean11102.getStr1021();
            this.queried = true;
            // Checked only after the fund name is shown, so the name still updates when no
            // accounts are loaded. The account loop above checks accountList for null itself.
            if (TradeSession.accountList == null || TradeSession.accountList.length == 0) {
                return;
            }
            this.functionId = 11102;
            CachedRequest.Builder<Bean11110> shareBuilder = new CachedRequest.Builder<>();
            shareBuilder.view = this;
            shareBuilder.entityClass = Bean11110.class;
            shareBuilder.showDialog = true;
            shareBuilder.requestType = 11110;
            // The shares query takes the code from the text field rather than stockCode.
            // accountCode is whatever the spinner last set.
            addTask(shareBuilder.addParam("1021", this.accountCode).addParam("1019", this.accountType).addParam("1003", this.shareholderCode == null ? "0" : this.shareholderCode).addParam("1036", this.stockQueryView.getmEtCode().getText().toString()).addParam("1041", "1").addParam("1078", "0").addParam("1247", "0").addIntParam("1026", this.mark).addIntParam("1750", 2).addIntParam("1552", 0).setupWithHandler(new AvailableShareResponseHandler(this), new AvailableShareFailureHandler(this), new AvailableShareErrorHandler(this), new AvailableShareExceptionHandler(this)).start());
        }, null, new FundInfoErrorHandler(this), new FundInfoExceptionHandler(this)).start());
    }

    /**
     * Adds nothing to the base cleanup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStockSelected(RecordItem recordItem, boolean selectThroughClick) {
        // The formatted code is what the fund query sends. Codes of three or more characters give
        // their first two characters as shareholderCode, and shorter codes leave the previous
        // value in place.
        this.stockCode = Functions.formatCode(recordItem.code);
        if (recordItem.code.length() > 2) {
            this.shareholderCode = recordItem.code.substring(0, 2);
        }
        queryFundInfo();
    }

    /**
     * Typing alone starts no request; queries start from onCodeEntered or onStockSelected.
     */
    @Override
    public final void onInputChanged(CharSequence charSequence) {
    }

    @Override
    public final void onCodeEntered(String code) {
        // The typed code is sent as entered, with no formatting, and shareholderCode keeps its
        // previous value.
        this.stockCode = code;
        queryFundInfo();
    }

    @Override
    public final void onCodeIncomplete() {
        // Clears the share state once the code becomes incomplete, so an old available amount and
        // amount entry don't carry over to the next fund. The fund name and stockCode are left as
        // they were.
        this.shareholderCode = null;
        this.canBuyBack.setText("");
        this.amountEdit.setText("");
    }

    /** The split/merge order was taken: its contract number is shown. */
    static final class EntrustResponseHandler implements ValueCallback2<EntrustBean> {
        /**
         * Each handler holds the fragment it reports to.
         */
        private final FundMS fragment;

        EntrustResponseHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onValue(EntrustBean result) {
            // The contract number comes from the order reply's field 1042.
            fragment.showMessage("　　委托请求提交成功。合同号为：" + Functions.nonNull(result.getStr1042()));
        }
    }

    /** The order got no answer (time-out or broken connection). */
    static final class EntrustErrorHandler implements ResultCallback {
        private final FundMS fragment;

        EntrustErrorHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(ResponseResult result) {
            // The order may or may not have reached the server, so the user is sent to the order
            // query to check.
            fragment.showMessage("　　请求超时，请查看委托查询，确认是否成功提交。");
        }
    }

    /** The order's request ended: the loading dialog goes. */
    static final class EntrustExceptionHandler implements CompleteCallback {
        private final FundMS fragment;

        EntrustExceptionHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete() {
            // Runs when the order request ends, after the success or error handler.
            fragment.hideLoading();
        }
    }

    /** The fund query got no answer: the fund is unknown. */
    static final class FundInfoErrorHandler implements ResultCallback {
        private final FundMS fragment;

        FundInfoErrorHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(ResponseResult result) {
            // Marks the fund as not queried, so that a later order does not look backed by fund
            // data.
            fragment.queried = false;
            fragment.showToast("　　基金信息查询失败，请重试。");
        }
    }

    /** The fund query ended: the loading dialog goes. */
    static final class FundInfoExceptionHandler implements CompleteCallback {
        private final FundMS fragment;

        FundInfoExceptionHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete() {
            // Removes the loading dialog opened by the fund query's showDialog setting.
            fragment.hideLoading();
        }
    }

    /** The shares that can be split or merged. */
    static final class AvailableShareResponseHandler implements ValueCallback2<Bean11110> {
        private final FundMS fragment;

        AvailableShareResponseHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onValue(Bean11110 result) {
            // Field 1061 of the reply is the amount shown and later copied into the confirmation
            // dialog.
            fragment.canBuyBack.setText(Functions.nonNull(result.getStr1061()));
        }
    }

    /** The server refused the shares query or had none: nothing can be split or merged. */
    static final class AvailableShareFailureHandler implements ResponseCallback {
        private final FundMS fragment;

        AvailableShareFailureHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(ResponseResult result) {
            // A refusal shows "0", while a request with no answer shows blank; this way the user
            // can tell the two cases apart.
            fragment.canBuyBack.setText("0");
        }
    }

    /** The shares query got no answer: the shown amount is cleared. */
    static final class AvailableShareErrorHandler implements ResultCallback {
        private final FundMS fragment;

        AvailableShareErrorHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(ResponseResult result) {
            // Blank instead of "0", because the real amount is unknown.
            fragment.canBuyBack.setText("");
        }
    }

    /** The shares query ended: the loading dialog goes. */
    static final class AvailableShareExceptionHandler implements CompleteCallback {
        private final FundMS fragment;

        AvailableShareExceptionHandler(FundMS fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onComplete() {
            // Hides the loading dialog once the shares request ends.
            fragment.hideLoading();
        }
    }
}

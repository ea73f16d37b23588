/*
 * Drives an offer-repurchase entrust screen: it shows a product code with its rates, lets the user
 * pick a shareholder account and a quantity, and submits the order after a confirmation dialog.
 * Requests run in a fixed chain. init sends the product query, and each successful response in
 * handleResponse sends the next request: the query, then operate info, then the entrust lookup.
 * The submit request is sent only from the confirm button. Every response is matched to its
 * request by comparing against the stored request objects, and any failed response shows the
 * server message and stops the chain.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * Built and wired in init, which the base activity calls. The stored TradeRequest2 fields identify
 * which response handleResponse is receiving, so each must be replaced before its request is sent.
 */
public class OfferRepurchaseEntrustNew extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Matches the id passed to showDialog by showDialogListener; onCreateDialog builds a dialog
     * only for this id.
     */
    private static final int DATE_DIALOG1 = 1;
    private String agreementNo;
    private String autoExpireFlag;
    private String autoRenewMark;
    private String codes;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private EditText dateEdit;
    private String dateText;
    private int day;
    private EditText canEdit;
    private EditText numEdit;
    /**
     * Filled from the dictionary loaded in init; the two arrays are parallel by index.
     */
    private String[] accountCodes;
    private String[] accountNames;
    private DropDownEditTextView accountSpinner;
    private TableRow unitRow;
    private EditText unitEdit;
    EditText stockCodeEdit;
    private String entrustAmount;
    private String priceText;
    private String stockName;
    CheckBox zhangwanCheck;
    EditText operateEdit;
    private TextView infoText;
    /**
     * Each request field holds the most recent request of its kind, and handleResponse uses
     * identity comparison with these fields to route a response.
     */
    private TradeRequest2 queryRequest;
    private TradeRequest2 operateRequest;
    private TradeRequest2 entrustRequest;
    TradeRequest2 submitRequest;
    private int month;
    private String unitMark;
    private int year;
    /**
     * Set from the query response and shown in the confirmation dialog; the submit path passes
     * them through Functions.clean again before sending.
     */
    String maturityRate;
    String earlyTerminateRate;
    /**
     * Opens the date picker through onCreateDialog; it is attached to dateEdit only while the
     * check box is checked or auto-expire is set.
     */
    public View.OnClickListener showDialogListener;

    private DzhHeader header;

    public OfferRepurchaseEntrustNew() {
        this.entrustAmount = "";
        this.priceText = "";
        this.dateText = "";
        this.stockName = "";
        this.queryRequest = null;
        this.operateRequest = null;
        this.entrustRequest = null;
        this.submitRequest = null;
        this.showDialogListener = new View.OnClickListener() {
            public void onClick(View v) {
                OfferRepurchaseEntrustNew.this.showDialog(1);
            }
        };
        // Receives the picked date and writes it into dateEdit as year, month and day parts joined
        // with no separator. init parses that same layout back.
        this.dateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker v, int y, int mt, int d) {
                OfferRepurchaseEntrustNew.this.year = y;
                // DatePicker reports months from 0, so one is added before formatting; for
                // example, a picked month of 0 is stored and shown as 1.
                OfferRepurchaseEntrustNew.this.month = mt + 1;
                OfferRepurchaseEntrustNew.this.day = d;
                String syear = TradeSession.formatDatePart(OfferRepurchaseEntrustNew.this.year);
                String smonth = TradeSession.formatDatePart(OfferRepurchaseEntrustNew.this.month);
                String sday = TradeSession.formatDatePart(OfferRepurchaseEntrustNew.this.day);
                OfferRepurchaseEntrustNew.this.dateEdit.setText(syear + smonth + sday);
            }
        };
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Extras are optional; without them codes and unitMark stay null and the stock code field
        // gets no preset value.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.codes = b.getString("codes");
            this.unitMark = b.getString("unit_Mark");
        }
        // Row 0 of the loaded dictionary holds codes and row 1 holds names.
        String[][] d = DictionaryLoader.loadDictionary("12191");
        this.accountCodes = d[0];
        this.accountNames = d[1];
        setContentView( R.layout.trade_offerrepurchase_entrust_shanghai);

        this.header = (DzhHeader)findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.stockCodeEdit = (EditText)findViewById(R.id.StockCodeEdit);
        this.accountSpinner = (DropDownEditTextView)this.findViewById(R.id.AccountSpinner);
        this.canEdit = (EditText)findViewById(R.id.CanEdit);
        this.operateEdit = (EditText)findViewById(R.id.OperateEdit);
        this.zhangwanCheck = (CheckBox)findViewById(R.id.ZhangwanCheck);
        this.dateEdit = (EditText)findViewById(R.id.DateEdit);
        this.infoText = (TextView)findViewById(R.id.TextView01);
        this.numEdit = (EditText)findViewById(R.id.NumEdit);
        this.unitEdit = (EditText)findViewById(R.id.unitEdit);
        // Only a non-null extra overrides the unit field; the query response may later replace it
        // with its own remark.
        if(unitMark != null)
            unitEdit.setText(unitMark);
        this.stockCodeEdit.setText(codes);
        this.unitRow = (TableRow)findViewById(R.id.danweriRow);

        // The account field is pick-only; each entry is the market name and the second element of
        // an account row, in the same order as TradeSession.accountList. getSelectedAccount
        // depends on that order to map the spinner position back to a row.
        this.accountSpinner.setEditable(false);
        ArrayList<String> list = new ArrayList<>();
        if (TradeSession.accountList != null) {
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                list.add(TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1]);
            }
        }
        // Selects entry 0 at first; the query response may move the selection to the account that
        // matches the product.
        this.accountSpinner.setDataList(list, 0, true);
        Button button = (Button)this.findViewById(R.id.Button01);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String stockcode;
                String stockname;
                String alotNum;
                // An empty quantity blocks the dialog entirely, with a prompt asking for the buy
                // amount.
                if (OfferRepurchaseEntrustNew.this.operateEdit.getText().toString().equals("")) {
                    OfferRepurchaseEntrustNew.this.promptTrade("请输入买入数量");
                    return;
                }
                stockcode = OfferRepurchaseEntrustNew.this.stockCodeEdit.getText().toString();
                // The dialog shows the spinner's display text, but the submit sends the raw
                // account row from getSelectedAccount.
                stockname = OfferRepurchaseEntrustNew.this.accountSpinner.getCurrentItem().toString();
                alotNum = OfferRepurchaseEntrustNew.this.operateEdit.getText().toString();
                DialogModel model = DialogModel.create();
                model.add("股东代码:", stockname);//股东代码
                model.add("产品代码:", stockcode);//产品代码
                model.add("委托数量:", alotNum);//委托数量
                model.add("到期合约利率:", OfferRepurchaseEntrustNew.this.maturityRate);//到期合约利率
                model.add("提前终止利率:", OfferRepurchaseEntrustNew.this.earlyTerminateRate);//提前终止利率

                BaseDialog dialog = new BaseDialog();
                dialog.setTitle("委托确认");//委托确认
                dialog.setListItems(model.getTableList());
                dialog.content = "你确认吗？";
                dialog.setConfirmButton(OfferRepurchaseEntrustNew.this.getString(R.string.confirm), new BaseDialog.DialogListener() {
                    public void onListener() {
                        String stockcode;
                        String alotNum;
                        String[] account;
                        String maturityRate;
                        String earlyTerminateRate;
                        String repurNum;
                        TradeResult cp;
                        String repurNum2 = "";
                        stockcode = OfferRepurchaseEntrustNew.this.stockCodeEdit.getText().toString();
                        alotNum = OfferRepurchaseEntrustNew.this.operateEdit.getText().toString();
                        // Field values are read again at confirm time rather than reused from the
                        // dialog, so the request carries what the inputs hold when confirm is
                        // pressed.
                        account = OfferRepurchaseEntrustNew.this.getSelectedAccount();
                        maturityRate = Functions.clean(OfferRepurchaseEntrustNew.this.maturityRate);
                        earlyTerminateRate = Functions.clean(OfferRepurchaseEntrustNew.this.earlyTerminateRate);
                        repurNum = "0";
                        // Under this flag the check box is ignored and only the server's
                        // auto-expire flag decides field 1688; the fixed end value in 1023 is sent
                        // only then. Otherwise 1688 follows the check box and 1023 stays empty.
                        if(AppConfig.getFlag() == 8621){
                            if (OfferRepurchaseEntrustNew.this.isAutoExpire()) {
                                repurNum2 = "20991231";
                                repurNum = "1";
                            }
                        }else{
                            repurNum = OfferRepurchaseEntrustNew.this.zhangwanCheck.isChecked()?"1":"0";
                        }

                        // Elements 0 and 1 of the selected account row are sent; with an empty
                        // account list these are empty strings.
                        cp = TradeSession.createRequest("12192").put("1021", account[0]).put("1019", account[1]).put("1036", stockcode).put("1683", maturityRate).put("1684", earlyTerminateRate).put("1040", alotNum).put("1688", repurNum).put("1023", repurNum2);
                        OfferRepurchaseEntrustNew.this.submitRequest = new TradeRequest2(new Packet2[]{new Packet2(cp.toBytes())});
                        OfferRepurchaseEntrustNew.this.registRequestListener(OfferRepurchaseEntrustNew.this.submitRequest);
                        OfferRepurchaseEntrustNew.this.sendRequest(OfferRepurchaseEntrustNew.this.submitRequest, true);
                        // Clearing the quantity means another order needs a new quantity, because
                        // the button refuses an empty field.
                        OfferRepurchaseEntrustNew.this.operateEdit.setText("");
                    }
                });
                dialog.setCancelButton(OfferRepurchaseEntrustNew.this.getString(R.string.cancel), null);
                dialog.showIfAttached(OfferRepurchaseEntrustNew.this);

            }
        });
        // Registered before the query is sent, so the setChecked calls in handleResponse also fire
        // this listener when they change the state. Unchecking detaches the picker from the date
        // field.
        this.zhangwanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (OfferRepurchaseEntrustNew.this.dateEdit != null) {
                    if (isChecked) {
                        OfferRepurchaseEntrustNew.this.dateEdit.setClickable(true);
                        OfferRepurchaseEntrustNew.this.dateEdit.setOnClickListener(OfferRepurchaseEntrustNew.this.showDialogListener);
                    } else {
                        OfferRepurchaseEntrustNew.this.dateEdit.setClickable(false);
                        OfferRepurchaseEntrustNew.this.dateEdit.setOnClickListener(null);
                    }
                }
            }
        });
        // Seeds the picker from dateEdit, read as four year digits, two month digits and two day
        // digits. The month is lowered by one because DatePickerDialog counts months from 0. Text
        // shorter than eight characters or non-numeric throws, and the catch falls back to fixed
        // year, month and day values.
        try {
            this.year = Integer.valueOf(this.dateEdit.getText().toString().substring(0, 4)).intValue();
            this.month = Integer.valueOf(this.dateEdit.getText().toString().substring(4, 6)).intValue() - 1;
            this.day = Integer.valueOf(this.dateEdit.getText().toString().substring(6, 8)).intValue();
        } catch (Exception e) {
            e.toString();
            Functions.logError();
            this.year = 2099;
            this.month = 11;
            this.day = 31;
        }
        String stockcode = this.stockCodeEdit.getText().toString();

        // Starts the request chain; the response arrives in handleResponse under queryRequest.
        TradeResult cp = TradeSession.createRequest("12190").put("1036", stockcode);
        this.queryRequest = new TradeRequest2(new Packet2[]{new Packet2(cp.toBytes())});
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG1:
                // The initial selection comes from the year, month and day fields as they stand,
                // which were set either by init or by the last onDateSet.
                DatePickerDialog dialog = new DatePickerDialog(this, 3, this.dateSetListener, this.year, this.month, this.day);
                dialog.setTitle("请选择 终止日期");
                return dialog;
        }
        return null;
    }

    /**
     * Relies on the spinner order matching TradeSession.accountList. An empty list yields three
     * empty strings, so callers can always index 0 and 1.
     */
    final String[] getSelectedAccount() {
        int index = this.accountSpinner.getSelectedItemPosition();
        return TradeSession.accountList.length == 0 ? new String[]{"", "", ""} : TradeSession.accountList[index];
    }

    /**
     * True only for the exact string "1"; a null or any other flag value gives false.
     */
    final boolean isAutoExpire() {
        return this.autoExpireFlag != null && this.autoExpireFlag.equals("1");
    }

    /**
     * Second step of the chain, sent only after a successful query response; its reply fills
     * canEdit and then triggers requestEntrust.
     */
    private void requestOperateInfo() {
        TradeResult cp = TradeSession.createRequest("12328");
        this.operateRequest = new TradeRequest2(new Packet2[]{new Packet2(cp.toBytes())});
        registRequestListener(this.operateRequest);
        sendRequest(this.operateRequest, true);
    }

    /**
     * Last step of the chain; it uses whichever account the query response selected, so it must
     * run after that selection.
     */
    private void requestEntrust() {
        String[] account = getSelectedAccount();
        String stockcode = this.stockCodeEdit.getText().toString();

        // Sends fixed values for fields 1026 and 1041 with the selected account and stock code;
        // the reply fills numEdit.
        TradeResult cp = TradeSession.createRequest("12124").put("1026", "9").put("1021", account[0]).put("1019", account[1]).put("1036", stockcode).put("1041", "");
        this.entrustRequest = new TradeRequest2(new Packet2[]{new Packet2(cp.toBytes())});
        registRequestListener(this.entrustRequest);
        sendRequest(this.entrustRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle request, Response baseResponse) {
        super.handleResponse(request, baseResponse);
        Packet2 p = ((TradeResponse2)baseResponse).packet;
        Packet2.checkConnected(p, this);
        TradeResult cp = TradeResult.parse(p.payload);
        if (!cp.isSuccess()) {
            promptTrade(cp.getMessage("21009"));
        } else if (request == this.queryRequest) {
            // Element 0 of each account row is compared with field 1021 of the first result row.
            // Only the first result row is used.
            if (cp.getRowCount() > 0) {
                String value = cp.getValue(0, "1021");
                boolean succ = false;
                int l = TradeSession.accountList.length;
                // 优先选择标记为1的匹配股东账号，否则选第一个匹配的
                for (int i = 0; i < l; i++) {
                    if (TradeSession.accountList[i][0] != null && TradeSession.accountList[i][0].equals(value)) {
                        String tag = TradeSession.accountList[i][2];
                        if (tag != null && tag.equals("1")) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                            succ = true;
                            break;
                        }
                        // An untagged match is selected but the scan goes on, so after this loop
                        // the selection sits on the last untagged match. Example: matches at rows
                        // 0 and 2, neither tagged, leave row 2 selected.
                        this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                    }
                }
                // Resets the selection to the first match when no tagged match was found; in the
                // example above it moves back to row 0.
                if (!succ) {
                    for (int i = 0; i < l; i++) {
                        if (TradeSession.accountList[i][0] != null && TradeSession.accountList[i][0].equals(value)) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                }
            }

            // Both branches store the same rate, flag and agreement fields. This branch also reads
            // an auto-renew mark and a remark for the unit field, while the other shows the term
            // from field 1686.
            if(AppConfig.getFlag() == 8621) {
                StringBuilder stringBuilder = new StringBuilder();
                String stock = null;
                if (cp.getRowCount() > 0) {
                    this.maturityRate = Functions.clean(cp.getValue(0, "1683"));
                    this.earlyTerminateRate = Functions.clean(cp.getValue(0, "1684"));
                    this.autoExpireFlag = Functions.clean(cp.getValue(0, "1688"));
                    this.agreementNo = Functions.clean(cp.getValue(0, "1687"));
                    this.autoRenewMark = Functions.clean(cp.getValue(0, "1689"));
                    String remark = Functions.clean(cp.getValue(0, "1869"));
                    stock = Functions.clean(cp.getValue(0, "1037"));
                    // Replaces any unit value that came from the intent extras.
                    if(remark != null)
                        unitEdit.setText(remark);
                }

                stringBuilder.append("证券名称:").append("\t").append(stock).append("\n");
                stringBuilder.append("自动展期标志:").append("\t").append(autoRenewMark).append("\n");//自动展期标志
                stringBuilder.append("到期利率:").append("\t").append(maturityRate).append("\n");//到期合约利率
                stringBuilder.append("提前终止利率:").append("\t").append(earlyTerminateRate).append("\n");//提前终止利率
                this.infoText.setText(stringBuilder.toString());
            }else{
                StringBuilder stringBuilder = new StringBuilder();
                String validity = null;
                String stock = null;
                if (cp.getRowCount() > 0) {
                    this.maturityRate = Functions.clean(cp.getValue(0, "1683"));
                    this.earlyTerminateRate = Functions.clean(cp.getValue(0, "1684"));
                    this.autoExpireFlag = Functions.clean(cp.getValue(0, "1688"));
                    this.agreementNo = Functions.clean(cp.getValue(0, "1687"));
                    validity = Functions.clean(cp.getValue(0, "1686"));
                    stock = Functions.clean(cp.getValue(0, "1037"));
                }
                stringBuilder.append("证券名称:").append("\t").append(stock).append("\n");
                stringBuilder.append("期限:").append("\t").append(validity).append("\n");//期限
                stringBuilder.append("到期利率:").append("\t").append(maturityRate).append("\n");//到期合约利率
                stringBuilder.append("提前终止利率:").append("\t").append(earlyTerminateRate).append("\n");//提前终止利率
                this.infoText.setText(stringBuilder.toString());
            }
            // The server's auto-expire flag sets the check box. The date field is wired here as
            // well as in the listener, because setChecked does not fire the listener when the box
            // is already checked.
            if (isAutoExpire()) {
                this.zhangwanCheck.setEnabled(true);
                this.zhangwanCheck.setChecked(true);

                this.dateEdit.setClickable(true);
                this.dateEdit.setOnClickListener(this.showDialogListener);
            } else {
                this.zhangwanCheck.setEnabled(false);
                this.zhangwanCheck.setChecked(false);
                this.zhangwanCheck.setFocusable(false);
            }
            // Sent after a successful query even when it returned no rows.
            requestOperateInfo();
        } else if (request == this.submitRequest) {
            // The contract number comes from field 1042 of the first result row.
            promptTrade("委托请求提交成功。" + "合同号为：" + cp.getValue(0, "1042"));
        } else if (request == this.operateRequest) {
            if (cp.getRowCount() > 0) {
                // Overwrites the agreement number taken from the query response with field 1078
                // from this reply.
                this.agreementNo = cp.getValue(0, "1078");
                this.canEdit.setText(this.agreementNo);
            }
            // Sent after a successful operate response even when it returned no rows.
            requestEntrust();
        } else if (request == this.entrustRequest && cp.getRowCount() > 0) {
            // Entrust responses with no rows change nothing; this is the end of the chain.
            this.numEdit.setText(cp.getValue(0, "1462"));
        }
    }

    @Override
    public boolean onHeaderClick(View v) {
        // Only a header view tagged 0 closes the screen; any other tag does nothing here. False is
        // returned in every case.
        if (((Integer)v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // Sets this screen as its own header click listener, so header taps reach onHeaderClick.
        headerConfig.title = getResources().getString(R.string.OfferRepurchaseMenu_HGSB);
        headerConfig.flags = 40;
        headerConfig.clickListener = this;
    }

    @Override
    public void setHeader(DzhHeader dzhHeader) {
        // Overwrites the header found in init with the one the header widget passes in.
        header = dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Uses header, so a look change must not arrive before init or setHeader has set it.
        header.refreshLookFace();
    }
}

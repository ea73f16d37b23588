/*
 * Drives an over-the-counter trade entry screen. The "screenId" extra read in init chooses its
 * labels, title, business type and market code. A paged list is queried on start and when the
 * table refreshes or loads more, and tapping a row or typing a six-character code sends a lookup
 * that fills the name and net fields, followed by a second request for the available amount. The
 * trade button confirms through a dialog, then submits directly, runs the appropriateness check
 * first, or sends the pending-order request, depending on the screen. Every reply arrives in
 * handleResponse, which tells requests apart by identity against the stored request fields; a
 * reply without a contract number carries a follow-up type that drives a prompt, a resubmission or
 * a jump to another screen.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own header configurator, header click listener and appropriateness listener,
 * so the begin call in the trade dialog passes this activity for two of its arguments.
 */
public class OtcEntrustGuoSheng extends DelegateBaseActivity implements AppropriatenessManager.AppropriatenessListener, DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    TextView amountLabel;
    /**
     * Request last built by submitEntrust, kept so a "continue" reply can resend it with a raised
     * retry number and the server's type; set to null at the start of each submit and after
     * failure, success or cancel.
     */
    private TradeResult entrustRequest;
    /**
     * Plays the same role as entrustRequest for the "12712" request that the trade dialog builds
     * on screens other than 16385, 16386 and 16387.
     */
    TradeResult pendingOrder;
    private Button button;
    /**
     * Sent as "1395" by queryList only on the four purchase screens; both redemption cases in init
     * leave this default, which queryList never sends for them.
     */
    private String businessType = "1";
    private DzhHeader dzhHeader;
    EditText editTextCode;
    EditText editTextName;
    /**
     * entrustType holds the follow-up type last returned in "1010" and is sent back on the next
     * submission, with null meaning none, which then sends "0"; productCode is the code at submit
     * time, handed to the contract-signing screen.
     */
    String entrustType,productCode;
    private EditText editText_net;
    private EditText editText_available;
    EditText editText_vol;
    private Button confirmButton;
    /**
     * Consulted only when the last list reply reported no total (totalCount of -1); true when that
     * page came back full.
     */
    boolean hasMoreRows;
    KeyboardHelper2 keyboardHelper;
    /**
     * Start row and row count for the next list query: a refresh resets them to 0 and 20, and
     * loading more takes the start offered by the table with a count of 10.
     */
    int pageIndex = 0;
    int pageSize = 20;
    /**
     * handleResponse compares these handles by identity, so once a field is reassigned, a reply to
     * the older request matches none of its branches.
     */
    private TradeRequest2 queryRequest, chencangRequest, fkRequest;
    TradeRequest2 stockRequest;
    private TradeRequest2 submitRequest;//提交委托请求
    TradeRequest2 pendingOrderRequest;
    int screenId;
    TableLayoutGroup tableLayout;
    private TextView textView_ky;
    private String title;
    private String[] values_header,values_key;
    /**
     * totalCount is "1289" from the last list reply, with -1 meaning no total was reported;
     * rowCount is the number of rows in that reply.
     */
    protected int rowCount = 0, loadedCount = 0, totalCount = -1;
    public String[][] rowValues = null;
    public int[][] rowColors = null;
    //重试编号
    byte reTryNo=1;
    /**
     * Per-screen value sent as "1026" on submissions; it stays empty if the screen id matches none
     * of the cases in init.
     */
    String marketCode="";


    /**
     * The steps run in a fixed order: the screen id is read first because the header title, table
     * columns and click handlers all depend on it, and queryList runs last, once the table and its
     * listeners exist.
     */
    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_otc_entrust_guosheng);
        dzhHeader=(DzhHeader) findViewById(R.id.mainmenu_upbar);
        textView_ky = (TextView) findViewById(R.id.tv_available_funds);
        amountLabel = (TextView) findViewById(R.id.tv_amount);
        editTextCode = (EditText) findViewById(R.id.et_code);
        editTextName=(EditText) findViewById(R.id.et_name);
        editText_net = (EditText) findViewById(R.id.et_net);
        editText_available = (EditText) findViewById(R.id.et_available_funds);
        editText_vol=(EditText) findViewById(R.id.et_amount);
        button = (Button) findViewById(R.id.btn_subscription);
        confirmButton = (Button) findViewById(R.id.btn_reset);
        // If the id matches no case, the layout's own labels stay, title is null, businessType
        // stays "1" and marketCode stays empty.
        this.screenId = getIntent().getExtras().getInt("screenId");
        switch (this.screenId) {
            case 16385: //OTC认购
                this.textView_ky.setText("可用资金");
                this.amountLabel.setText("认购金额");
                this.button.setText("认购");
                dzhHeader.setTitle("OTC认购");
                title = "OTC认购";
                businessType = "1";
                marketCode = "100";
                break;
            case 16386: //OTC申购
                this.textView_ky.setText("可用资金");
                this.amountLabel.setText("申购金额");
                this.button.setText("申购");
                dzhHeader.setTitle("OTC申购");
                title = "OTC申购";
                businessType = "2";
                marketCode = "101";
                break;
            case 16387: //OTC赎回
                this.textView_ky.setText("可赎份额");
                this.amountLabel.setText("赎回份额");
                this.button.setText("赎回");
                dzhHeader.setTitle("OTC赎回");
                title = "OTC赎回";
                marketCode = "102";
                break;
            case 16389: //预约认购
                this.textView_ky.setText("可用资金");
                this.amountLabel.setText("预约金额");
                this.button.setText("认购");
                dzhHeader.setTitle("预约认购");
                title = "预约认购";
                businessType = "6";
                marketCode = "100";
                break;
            case 16390: //预约申购
                this.textView_ky.setText("可用资金");
                this.amountLabel.setText("预约金额");
                this.button.setText("申购");
                dzhHeader.setTitle("预约申购");
                title = "预约申购";
                businessType = "7";
                marketCode = "101";
                break;
            case 16391: //预约赎回
                this.textView_ky.setText("可赎份额");
                this.amountLabel.setText("赎回份额");
                this.button.setText("赎回");
                dzhHeader.setTitle("预约赎回");
                title = "预约赎回";
                marketCode = "102";
                break;
        }
        // Runs after the switch so that configureHeader sees the title chosen above.
        this.dzhHeader.setup(this, this);
        this.tableLayout = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        // The two redemption screens use dictionary "12697" and the others "12693"; row 0 gives
        // the header texts and row 1 the matching field keys, which later code searches through
        // values_key to find a column by key.
        String[][] values = screenId == 16387 || screenId == 16391? DictionaryLoader.loadDictionary("12697"):DictionaryLoader.loadDictionary("12693");
        values_header = values[0];
        values_key = values[1];
        tableLayout.setHeaderColumn(values_header);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(true);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.list_backgroud_color));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        this.editTextCode.addTextChangedListener(new TextWatcher() {

            public final void afterTextChanged(Editable editable) {
            }

            public final void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {
            }

            // A code of exactly six characters sends a lookup asking for row 0 with a count of 1;
            // any other length empties the name, net, available and amount fields but keeps the
            // typed text. For example, the fifth character only clears, and the sixth sends the
            // request.
            public final void onTextChanged(CharSequence code,
                    int start, int before, int count) {
                if (code.length() == 6) {
                    String s = code.toString();
                    final TradeResult  request=TradeSession.createRequest("12692").set("1206", 0).set("1277", 1).set("6002", s).set("2315", "2");
                    Packet2[] packet2 = new Packet2[] { new Packet2(request.getData()) };
                    stockRequest= new TradeRequest2(packet2);
                    registRequestListener(stockRequest);
                    sendRequest(stockRequest, true);
                } else {
                    clearFields();
                }
                //适当性检查变更
                AppropriatenessManager.getInstance().reset();
            }
        });

        button.setOnClickListener(new Button.OnClickListener() {
            public final void onClick(View v) {
                // The checks run in order: a code shorter than six characters stops with message 1
                // before the amount is looked at, and an empty amount stops with message 0.
                if (editTextCode.getText().toString().length() < 6) {
                    showInputError(1);
                    return;
                }
                if (editText_vol.getText().toString().equals("")) {
                     showInputError(0);
                    return;
                }
                // The confirmation text uses the amount label set in init, so it names the
                // subscription, purchase or redemption amount to match the screen.
                promptTrade("交易确认",new StringBuffer("产品代码：").append(editTextCode.getText().toString()).append("\n产品名称：").append(editTextName.getText().toString()).append("\n").append(amountLabel.getText()).append("：")
                        .append(editText_vol.getText().toString()).append("\n\t\t是否继续交易？").toString(), "确认", "返回", new BaseDialog.DialogListener() {
                    public void onListener() {
                        // Ordinary redemption submits at once, with no appropriateness check and
                        // no "6225" value.
                        if (screenId == 16387) {
                            submitEntrust(null);
                        } else {
                            if (screenId == 16385 || screenId == 16386) {
                                // With the new appropriateness flow, submission waits for
                                // onSuccess, which calls submitEntrust with the returned value;
                                // purchase passes risk type "3" and subscription passes "4".
                                if (AppConfig.isNewAppropriateness()) {
                                    String riskType ;
                                    if (screenId == 16386) {
                                        riskType= "3";
                                    }else {
                                        riskType= "4";
                                    }
                                    AppropriatenessManager.getInstance().begin(OtcEntrustGuoSheng.this, OtcEntrustGuoSheng.this, editTextCode.getText().toString(), null, null, "4", riskType, "2");
                                } else {
                                    submitEntrust(null);
                                }
                            } else {

                                // The reservation screens (16389, 16390, 16391) send "12712"
                                // instead of "12694", with the same fields plus an empty "1287",
                                // and keep the request in pendingOrder for a possible retry.
                                pendingOrder = null;
                                reTryNo = 1;

                                // A type left over from an earlier prompt is reused unless the
                                // shared flag was raised by the contract-signing path, in which
                                // case the submission starts again from "0"; the flag is lowered
                                // right after, so it affects only this one submission.
                                if (entrustType == null || OtcSharedState.sharedEnabled) {
                                    entrustType = "0";
                                }
                                OtcSharedState.sharedEnabled = false;
                                pendingOrder = TradeSession.createRequest("12712").set("6002", editTextCode.getText().toString()).set("1040", editText_vol.getText().toString())
                                        .set("1026", marketCode).set("1021", "").set("1019", "").set("1041", editText_vol.getText().toString())
                                        .set("1396", reTryNo).set("1010", entrustType).set("1287", "").set("2315","2");
                                productCode = editTextCode.getText().toString();
                                Packet2[] packet = new Packet2[] { new Packet2(pendingOrder.getData()) };
                                pendingOrderRequest= new TradeRequest2(packet);
                                registRequestListener(pendingOrderRequest);
                                sendRequest(pendingOrderRequest, true);
                            }

                        }
                    }
                }, null, null);
            }
        });
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            public final void onClick(View v) {
                clearInput();
            }
        });
        // Decides whether another page exists. With no reported total it relies on hasMoreRows;
        // otherwise it compares the offered start with the total, so a start of 40 against a total
        // of 40 ends loading without a query.
        tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            public final void onLoadMore(int start) {
                if (totalCount == -1) {
                    if (hasMoreRows) {
                        pageIndex = start;
                        pageSize = 10;
                        queryList();
                        return;
                    }
                    tableLayout.finishLoading();
                    return;
                }
                if (start < totalCount) {
                    pageIndex = start;
                    pageSize = 10;
                    queryList();
                    return;
                }
                tableLayout.finishLoading();
            }

            // A refresh restarts from row 0 with a larger first page of 20.
            public final void onRefresh() {
                pageIndex = 0;
                pageSize = 20;
                queryList();
            }
        });
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

            public void onRowSelected(TableLayoutGroup.TableRow2 row) {
            }

            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int index) {
                // Copying the row's code into the code field fires the text watcher, which sends
                // the product lookup for that code.
                fillFromRow(row);
            }

            @Override
            public void onRowLongClick(TableLayoutGroup.TableRow2 row, int index) {
            }

            @Override
            public void onColumnClick(int column) {
            }
        });
        EditText codeEditText = editTextCode;
        // On API 10 and below, InputType.TYPE_NULL disables the system keyboard. Newer versions
        // call the hidden setter through reflection so the field keeps its cursor without the
        // system IME appearing. A failure there is only logged, and the custom keyboard still
        // attaches.
        if (Build.VERSION.SDK_INT <= 10) {
            codeEditText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod(Build.VERSION.SDK_INT >= 16 ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", new Class[] { Boolean.TYPE });
                method.setAccessible(true);
                method.invoke(codeEditText, new Object[] { Boolean.valueOf(false) });
            } catch (Exception e) {
                Functions.logError();
            }
        }
        // The custom keyboard is created bound to the code field and hidden; the touch and focus
        // listeners below show it.
        keyboardHelper = new KeyboardHelper2(this, this, editTextCode, null);
        keyboardHelper.hideKeyboard();
        editTextCode.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardHelper.showKeyboard();
                keyboardHelper.setEditText(editTextCode);
                editTextCode.requestFocus();
                keyboardHelper.selectKeyAtX(event.getX());
                return true;
            }
        });
        editTextCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Each time the field gains focus, a new done listener that hides the keyboard is
            // attached; losing focus also hides it.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardHelper.setEditText(editTextCode);
                    keyboardHelper.showKeyboard();
                    keyboardHelper.doneListener = new KeyboardHelper2.InputHelperListener() {
                        public final void onDone() {
                            keyboardHelper.hideKeyboard();
                        }
                    };
                    return;
                }
                keyboardHelper.hideKeyboard();
            }
        });
        // The first page is queried with the initial values 0 and 20.
        queryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppConfig.isNewAppropriateness() && AppropriatenessManager.getInstance().isBoundTo(this) && AppropriatenessManager.getInstance().waitingForReturn){
            AppropriatenessManager.getInstance().proceed();
        }

    }

    /**
     * Takes the value from the last column keyed "6002", or empty text if there is none.
     * clearInput runs first so old values are not left beside the new code, and setting the code
     * then starts the lookup through the text watcher.
     */
    public final void fillFromRow(TableLayoutGroup.TableRow2 row) {
        if (tableLayout.getDataModel().size() == 0) {
            return;
        }
        String[] rowValues = row.values;
        String code = "";
        for (int i = 0; i < values_key.length; i++) {
            if (values_key[i].equals("6002")) {
                code = rowValues[i];
            }
        }
        clearInput();
        editTextCode.setText(code);
    }
    /**
     * Emptying the code also fires the text watcher, which clears the other fields again and
     * resets the appropriateness check.
     */
    public final void clearInput() {
        editTextCode.setText("");
        clearFields();
    }
    final void clearFields() {
        editTextName.setText("");
        editText_net.setText("");
        editText_available.setText("");
        editText_vol.setText("");
        // Clearing entrustType makes the next submission start again from type "0".
        entrustType= null;
    }
    /**
     * 是否有键盘显示
     * */
    private boolean isKeyboardShown(){
        return keyboardHelper != null && keyboardHelper.isShowing();
    }

    /**
     * Back first closes the custom keyboard while it is showing, and leaves the screen only when
     * the keyboard is hidden.
     */
    @Override
    public void onBackPressed() {
        if (isKeyboardShown()){
            if (isKeyboardShown()) {
                keyboardHelper.hideKeyboard();
            }
        } else {
            super.onBackPressed();
        }
    }
    /**
     * 发起查询请求
     * */

    final void queryList() {
        // Nothing is sent without a logged-in trade session. The purchase screens query "12692"
        // with businessType; the redemption screens query "12696", and reserved redemption adds
        // "1026" as "1". Paging uses the current pageIndex and pageSize, and the reply fills the
        // table in handleResponse.
        if (!TradeSession.isLoggedIn()) {
            return;
        }
            TradeResult request;
            if (screenId == 16385 || screenId == 16386 || screenId == 16389 || screenId == 16390) {
                request = TradeSession.createRequest("12692").set("1395", businessType);
            } else {
                request = TradeSession.createRequest("12696");
                if (screenId == 16391) {
                    request.set("1026", "1");
                }
            }
            request.set("1206", pageIndex).set("1277", pageSize).set("2315", "2");

            Packet2[] packet = new Packet2[] { new Packet2(request.getData()) };
            queryRequest = new TradeRequest2(packet);
            registRequestListener(this.queryRequest);
            sendRequest(this.queryRequest);

    }

    /**
     * Builds "12694" from the code, the amount (sent as both "1040" and "1041") and the screen's
     * market code. s is the appropriateness result and is added as "6225" only when not null, so
     * the direct redemption path sends without it. The request is kept in entrustRequest for a
     * retry.
     */
    private void submitEntrust(String s){
        entrustRequest=null;
        reTryNo = 1;
        if (entrustType == null || OtcSharedState.sharedEnabled) {
            entrustType = "0";
        }
        OtcSharedState.sharedEnabled = false;
        TradeResult request = TradeSession.createRequest("12694").set("6002", editTextCode.getText().toString())
                .set("1040", editText_vol.getText().toString()).set("1026", marketCode).set("1021", "")
                .set("1019", "").set("1041", editText_vol.getText().toString()).set("1396", reTryNo)
                .set("1010", entrustType).set("2315", "2");
        if (s != null) {
            request.set("6225", s);
        }
        entrustRequest= request;
        productCode = editTextCode.getText().toString();
        Packet2[] packet = new Packet2[] { new Packet2(request.getData()) };
        submitRequest= new TradeRequest2(packet);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }
    /**
     * Code 0 asks for the amount, 1 for a six-character code, and 2 reports a missing shareholder
     * account; any other value shows nothing.
     */
    private void showInputError(int inputType) {
        switch (inputType) {
            case 0:
                Toast.makeText(this,"请输入" + amountLabel.getText() + "。", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this,"请输入6位产品代码。", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this,"没有股东账号，无法完成委托。", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    @Override
    public void handleResponse(RequestHandle requestHandle,Response response) {
        super.handleResponse(requestHandle, response);
        if (requestHandle == this.queryRequest) {
            Packet2 packet = ((TradeResponse2)response).packet;
            if(Packet2.checkConnected(packet, this)){
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    rowCount = result.getRowCount();
                    this.totalCount = result.getInt("1289");
                    // With no reported total, a full page means more may follow: with pageSize 20,
                    // a reply of 20 rows sets hasMoreRows to true and a reply of 13 sets it to
                    // false.
                    if (this.totalCount == -1) {
                        if (this.rowCount == this.pageSize) {
                            this.hasMoreRows = true;
                        } else {
                            this.hasMoreRows = false;
                        }
                    }
                    // The empty-list background appears only when both this reply and the table
                    // are empty, so an empty later page leaves the rows already shown.
                    if (this.rowCount == 0 && tableLayout.getDataModel().size() == 0) {
                        tableLayout.setBackgroundResource(R.drawable.norecord);
                    } else if (this.rowCount > 0) {
                        List<TableLayoutGroup.TableRow2> data = new ArrayList<>();
                        for (int i = 0; i < this.rowCount; i++) {
                            TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();
                            String[] values = new String[this.values_header.length];
                            int[] colors = new int[this.values_header.length];
                            for (int j = 0; j < this.values_header.length; j++) {
                                try {
                                    // A missing cell or any lookup error yields "--"; every value
                                    // then passes through formatValue for its key, and all columns
                                    // use the header text color.
                                    String trim  =result.getCell(i, this.values_key[j]).trim();
                                    if (trim != null) {
                                        values[j] = trim;
                                    } else {
                                        values[j] = "--";
                                    }
                                } catch (Exception e) {
                                    values[j] = "--";
                                }
                                values[j] = TradeSession.formatValue(this.values_key[j], values[j]);
                                colors[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tableRow2.values = values;
                            tableRow2.colors = colors;
                            data.add(tableRow2);
                        }
                        // The page is handed to the table together with its start index pageIndex.
                        tableLayout.refreshData(data, this.pageIndex);
                    }
                }
            }
        } else if (requestHandle == this.stockRequest) {
            Packet2 packet = ((TradeResponse2)response).packet;
            if(Packet2.checkConnected(packet, this)) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    promptTrade(result.get("21009"));
                } else {
                   String productName = "";
                    String nav = "";
                    // When the lookup returns no rows, name and net value come from the table row
                    // whose "6002" column matches the typed code, read from "2363" and "2421".
                    // With several matches the last one wins, and with none both stay empty.
                    if (result.getRowCount() == 0) {
                        List<TableLayoutGroup.TableRow2> data = tableLayout.getDataModel();
                        int index = -1;
                        for (int i = 0; i < data.size(); i++) {
                            String[] values = data.get(i).values;
                            for (int j = 0; j < this.values_key.length; j++) {
                                if (this.values_key[j].equals("6002")) {
                                    String code = values[j];
                                    if (editTextCode.getText().toString().equals(code)) {
                                        index = i;
                                    }
                                }
                            }
                        }
                        if (index != -1) {
                            String[] values = data.get(index).values;
                            for (int j = 0; j < this.values_key.length; j++) {
                                if (this.values_key[j].equals("2363")) {
                                    productName = values[j];
                                } else if (this.values_key[j].equals("2421")) {
                                    nav = values[j];
                                }
                            }
                        }
                    } else {
                        productName = result.getCell(0, "2363");
                        nav = result.getCell(0, "2421");
                    }
                    editTextName.setText(productName);
                    editText_net.setText(nav);
                    // Purchase screens then send "12710" and show "1078" as the available funds;
                    // redemption screens send "12124" with the code and show "1462". The local
                    // marketCode "67" here is separate from the field set in init.
                    if (screenId == 16385 || screenId == 16386 || screenId == 16389 || screenId == 16390) {
                        TradeResult request = TradeSession.createRequest("12710").set("1028", "0").set("2315", "2");
                        Packet2[] packet2 = new Packet2[] { new Packet2(request.getData()) };
                        fkRequest = new TradeRequest2(packet2);
                        registRequestListener(fkRequest);
                        sendRequest(fkRequest);
                       } else {
                        String marketCode = "67";
                        TradeResult request = TradeSession.createRequest("12124").set("1026", marketCode).set("1021", "")
                                .set("1019", "").set("1036", "").set("1041", "")
                                .set("6002", editTextCode.getText().toString()).set("2315", "2");

                        Packet2[] packet2 = new Packet2[]{new Packet2(request.getData())};
                        chencangRequest = new TradeRequest2(packet2);
                        registRequestListener(chencangRequest);
                        sendRequest(chencangRequest);
                    }
                }
            }

        } else if (requestHandle == this.chencangRequest) {
            Packet2 packet = ((TradeResponse2)response).packet;
            if(Packet2.checkConnected(packet, this)){
                TradeResult request = TradeResult.parse(packet.payload);
                if (!request.isSuccess()) {
                    return;
                }
                // Only the first row of the reply is read.
                editText_available.setText(request.getCell(0, "1462"));
            }
        } else if (requestHandle == this.submitRequest || requestHandle == this.pendingOrderRequest) {
            Packet2 packet = ((TradeResponse2)response).packet;
            if(Packet2.checkConnected(packet, this)){
                TradeResult result = TradeResult.parse(packet.payload);
                // A rejected submission clears the form and all retry state, so the next attempt
                // starts again with type "0" and retry number 1.
                if (!result.isSuccess()) {
                    clearInput();
                    entrustRequest=null;
                    pendingOrder=null;
                    entrustType=null;
                    promptTrade(result.get("21009"));
                    return;
                }
                // A contract number in "1042" means the order was accepted. Without one, the
                // server asks for a follow-up step, described by "1208" and typed by "1010".
                String fundNo = result.getCell(0, "1042");
                final String institution = Functions.toSafeString(result.getCell(0, "6110"));
                if (fundNo == null) {
                    String tip = result.getCell(0, "1208");
                    if (tip == null) {
                        tip = "";
                    }
                    // The type is stored in the field so the dialog callbacks and the next
                    // submission can see it. A missing type becomes empty text, which shows "确定"
                    // and makes the confirm button do nothing.
                    entrustType= result.getCell(0, "1010");
                    String btnText="确定";
                    if (entrustType != null) {
                        if (entrustType.equals("1")) {
                            btnText= "继续购买";
                        } else if (entrustType.equals("2") ||entrustType.equals("4")) {
                            btnText=  "立即签署";
                        } else if (entrustType.equals("3")) {
                            btnText= "立即开户";
                        } else if (entrustType.equals("5")) {
                            btnText= "立即测评";
                        }
                    }else {
                        entrustType="";
                    }
                    promptTrade("提示", tip, btnText, "取消", new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                            // Type 1 resends the kept request with the raised retry number and the
                            // type sent back, so after two "continue" prompts "1396" is 3. Types 2
                            // and 4 open contract signing for productCode, 3 opens the institution
                            // account screen, and 5 opens risk evaluation for the institution from
                            // "6110" and empties the amount.
                            if (entrustType != null) {
                                if (entrustType.equals("1")) {
                                    if (screenId == 16385 || screenId == 16386 || screenId == 16387) {
                                        // Screens 16385 to 16387 retry through entrustRequest and
                                        // the others through pendingOrder; if the kept request is
                                        // already null, nothing is sent.
                                        if (entrustRequest != null) {
                                            reTryNo++;
                                            entrustRequest.set("1396", reTryNo);
                                            entrustRequest.set("1010", entrustType);
                                            Packet2[] packet = new Packet2[]{new Packet2(entrustRequest.getData())};
                                            submitRequest = new TradeRequest2(packet);
                                            registRequestListener(submitRequest);
                                            sendRequest(submitRequest, true);
                                        }
                                    } else if (pendingOrder != null) {
                                        reTryNo++;
                                        pendingOrder.set("1396", reTryNo);
                                        pendingOrder.set("1010", entrustType);
                                        Packet2[] packet = new Packet2[]{new Packet2(pendingOrder.getData())};
                                        pendingOrderRequest = new TradeRequest2(packet);
                                        registRequestListener(pendingOrderRequest);
                                        sendRequest(pendingOrderRequest, true);
                                    }
                                } else if (entrustType.equals("2") || entrustType.equals("4")) {
                                    // Raising the shared flag makes the next submission reset its
                                    // type to "0" instead of reusing this one.
                                    OtcSharedState.sharedEnabled = true;
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id_Mark", 12382);
                                    bundle.putString("name_Mark", "电子合同签署");
                                    bundle.putString("id_type", "2");
                                    bundle.putString("code_mark",productCode);
                                    startActivity(CashBaoQuirys.class, bundle);
                                } else if (entrustType.equals("3")) {
                                    startActivity(OtcInstitutionGuoSheng.class);
                                } else if (entrustType.equals("5")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 7);
                                    bundle.putString("otcinstitutioncode", institution);
                                    startActivity(RiskEvaluationNew.class, bundle);
                                    editText_vol.setText("");
                                }
                            }
                        }
                    }, new BaseDialog.DialogListener() {
                        @Override
                        public void onListener() {
                           entrustRequest=null;
                           pendingOrder=null;
                           entrustType=null;
                            OtcSharedState.sharedEnabled = false;
                        }
                    }, null);
                    return;
                }
                // On acceptance the contract number is shown, and the form and all retry state are
                // cleared.
                promptTrade("委托请求提交成功。合同号为：" + fundNo);
                clearInput();
                entrustRequest=null;
                pendingOrder=null;
                entrustType=null;
            }
        } else if (requestHandle == this.fkRequest) {
            Packet2 packet = ((TradeResponse2)response).packet;
            if(Packet2.checkConnected(packet, this)){
                TradeResult result = TradeResult.parse(packet.payload);
                if (!result.isSuccess()) {
                    return;
                }
                editText_available.setText(result.getCell(0, "1078"));
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        if (requestHandle == this.queryRequest) {
            this.tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(9);
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == this.queryRequest) {
            this.tableLayout.finishLoading();
        }
        if (this == AppContext.getInstance().getCurrentActivity()) {
            showNetErrorDialog(1);
        }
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
        config.flags = 16424;
        config.title = this.title;
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        this.dzhHeader= dzhHeader;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        dzhHeader.refreshLookFace();
    }

    //进行适当性检查没通过
    @Override
    public final void showMessage(String s) {
        if (s != null) {
            promptTrade(s);
        }
        clearInput();
    }
    //适当性检查返回异常
    @Override
    public final void onFailure() {
        // Shows a fixed notice and leaves the form as entered, so the user can try again.
        promptTrade("网络或接口异常，适当性检查中断");
    }
    //适当性检查返回结果
    @Override
    public final void onSuccess(String s) {
    // The check has passed, so its result is passed to submitEntrust, which sends it as "6225".
    submitEntrust(s);
    }


}

/*
 * Lets the user repay margin interest and fees: it queries the amounts due, shows them with a
 * repay-type picker and a result table, and sends a repayment after validation and confirmation.
 * init wires the views and listeners and calls queryInterest. handleResponse tells the two
 * requests apart by handle, filling dueAmounts, the fields and the table from a query, and
 * re-querying after a successful payment. selectedIndex, set by the picker, links the amount
 * shown, the validation and the repay mode sent, and dueAmounts must be loaded before the confirm
 * button will proceed.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

public class PayMarginInterest extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    EditText capitalAccountEdit;
    private Button cancelButton;
    private Button confirmButton;
    TextView hintLabel;
    /**
     * Formatted amounts from query fields 1986, 1987 and 1988, in that order; null until the first
     * successful query, which the confirm button checks.
     */
    String[] dueAmounts;
    TableLayoutGroup resultTable;
    private TextView totalView;
    private TextView interestView;
    private TextView feeView;
    private TextView penaltyView;
    EditText dueAmountEdit;
    private EditText balanceEdit;
    EditText repayAmountEdit;
    DropDownEditTextView repayTypeSpinner;
    /**
     * Handles of the latest payment and query requests; handleResponse compares replies to them by
     * identity, so each new request replaces the stored one.
     */
    TradeRequest2 payRequest;
    /**
     * Column titles from dictionary 12473, parallel to columnKeys; the row-click text pairs each
     * value with the title at the same index.
     */
    String[] headerTitles;
    private String[] columnKeys;
    /**
     * Index and row of the last tapped table row, both set in onRowClick.
     */
    int selectedRowIndex;
    private TradeRequest2 queryRequest;
    private DzhHeader header;
    /**
     * Position in repayTypes picked in the spinner, 0 until the picker reports a change; it picks
     * the due amount shown and the repay mode sent.
     */
    int selectedIndex;
    TableLayoutGroup.TableRow2 selectedRow;
    public int pageSize = 20;
    /**
     * Never changed in this class, so results are always saved and shown from position 0.
     */
    private int scrollPosition = 0;
    private final String[] repayTypes = new String[]{"全部归还", "仅还利息", "仅还费用"};
    /**
     * Hint texts for hintLabel, indexed like repayTypes.
     */
    final String[] amountLabels = new String[]{"息费总额:\t", "应还利息:\t", "应还费用:\t"};

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.paymargininterest_layout);
        this.header = (DzhHeader) findViewById(R.id.trade_header);
        this.header.setVisibility(View.VISIBLE);
        this.header.setup(this, this);
        this.hintLabel = (TextView) this.findViewById(R.id.TextView4);
        this.totalView = (TextView) findViewById(R.id.list_value1);
        this.interestView = (TextView) findViewById(R.id.list_value2);
        this.feeView = (TextView) findViewById(R.id.list_value3);
        this.penaltyView = (TextView) findViewById(R.id.list_value4);
        this.capitalAccountEdit = (EditText) findViewById(R.id.EditText1);
        this.repayAmountEdit = (EditText) findViewById(R.id.EditText3);
        this.dueAmountEdit = (EditText) findViewById(R.id.EditText4);
        this.balanceEdit = (EditText) findViewById(R.id.EditText5);
        this.confirmButton = (Button) findViewById(R.id.sure);
        this.cancelButton = (Button) findViewById(R.id.cancel);
        this.repayTypeSpinner = (DropDownEditTextView) findViewById(R.id.Spinner2);
        // The repay type can only be picked from the list, not typed.
        this.repayTypeSpinner.setEditable(false);
        // Row 0 of the dictionary gives the column titles and row 1 the cell keys; if either is
        // null, both fall back to a single empty column so the table still has a header.
        String[][] userList = DictionaryLoader.loadDictionary("12473");
        this.headerTitles = userList[0];
        this.columnKeys = userList[1];
        if (this.headerTitles == null || this.columnKeys == null) {
            this.headerTitles = new String[]{""};
            this.columnKeys = new String[]{""};
        }
        resultTable = (TableLayoutGroup) findViewById(R.id.tableLayout);
        resultTable.setHeaderColumn(this.headerTitles);
        resultTable.setPullDownLoading(false);
        resultTable.setColumnClickable(null);
        resultTable.setContinuousLoading(false);
        resultTable.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
        resultTable.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
        resultTable.setDrawHeaderSeparateLine(false);
        resultTable.setHeaderTextColor(this.getResources().getColor(R.color.gray));
        resultTable.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
        resultTable.setHeaderHeight((int) this.getResources().getDimension(R.dimen.dip30));
        resultTable.setLeftPadding(25);
        resultTable.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
        resultTable.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
        resultTable.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
        resultTable.setFirstColumnColorDifferent(true);
        this.resultTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public final void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int index) {
                PayMarginInterest.this.selectedRowIndex = index;
                PayMarginInterest.this.selectedRow = tableRow2;
                // show all columns of the tapped row as "title: value" lines
                if (PayMarginInterest.this.selectedRowIndex >= 0 && PayMarginInterest.this.selectedRowIndex <= PayMarginInterest.this.resultTable.getDataModel().size()) {
                    // Values are paired with titles by index and a null value shows as "-"; each
                    // line starts with a newline, so the text begins with one.
                    String[] vos = PayMarginInterest.this.selectedRow.values;
                    StringBuffer sb = new StringBuffer();
                    int i=0;
                    while (i < vos.length) {
                        String value = vos[i];
                        if (value == null) {
                            value = "-";
                        }
                        sb.append("\n").append(headerTitles[i]).append(": ").append(value);

                        i++;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("str", sb.toString());
                    PayMarginInterest.this.startActivity(TradeText.class, bundle);
                }
            }

            
            public final void onRowSelected(TableLayoutGroup.TableRow2 tableRow2) {
            }

            public final void onFirstItemChanged(int firstItem) {
            }

            @Override
            public final void onRowLongClick(TableLayoutGroup.TableRow2 tableRow2, int index) {
            }
        });
        // Empty loading callbacks; the table is filled only from the query response, with
        // pull-down and continuous loading switched off above.
        this.resultTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public final void onRefresh() {
            }

            @Override
            public final void onLoadMore(int pageNo) {
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel only clears the amount; it neither closes the screen nor resets the repay
                // type.
                PayMarginInterest.this.repayAmountEdit.setText("");
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Checks run in order: amounts loaded, amount entered, amount numeric, amount not
                // zero; the first failure shows a prompt and stops, and only then is a
                // confirmation dialog built.
                if (dueAmounts == null) {
                    promptTrade("  未取得应还款信息！");
                } else if (repayAmountEdit.getText().toString().length() == 0) {
                    promptTrade("  请输入还款金额！");
                } else {
                    // Input that is no number, such as a lone ".", is asked for again like an
                    // empty field.
                    double repayAmount;
                    try {
                        repayAmount = Double.valueOf(repayAmountEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        promptTrade("  请输入还款金额！");
                        return;
                    }
                    Double.valueOf(dueAmounts[selectedIndex]).doubleValue();
                    // Any text that parses to zero, such as "0" or "0.00", is refused here.
                    if (repayAmount == 0.0d) {
                        promptTrade("  输入金额不能为0！");
                        return;
                    }
                    // The dialog repeats the account, the picked type text and the amount as
                    // typed, not the parsed number.
                    DialogModel dm = DialogModel.create();
                    dm.add("资金账号:", PayMarginInterest.this.capitalAccountEdit.getText().toString());
                    dm.add("还款类型:", PayMarginInterest.this.repayTypeSpinner.getCurrentItem());
                    dm.add("还款金额:", PayMarginInterest.this.repayAmountEdit.getText().toString());
                    final BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle("您确认付款吗？");
                    baseDialog.setListItems(dm.getTableList());
                    baseDialog.content = "是否交易?";
                    baseDialog.setConfirmButton("确定", new BaseDialog.DialogListener() {
                        @Override
                        public final void onListener() {
                            // the request's repay mode swaps the order of "interest only" and "fees only"
                            int type = 2;
                            // For example, picking the third entry (selectedIndex 2) sends 1558 as
                            // 1, while selectedIndex 0 sends 0.
                            switch (PayMarginInterest.this.selectedIndex) {
                                case 2:
                                    type = 1;
                                    break;
                                case 1:
                                    type = 2;
                                    break;
                                default:
                                    type = 0;
                                    break;
                            }
                            String amount = PayMarginInterest.this.repayAmountEdit.getText().toString();
                            // The amount goes into field 1041 as the raw typed text; the other
                            // empty fields are sent blank.
                            TradeResult result = TradeSession.createRequest("12026").put("1026", "7").put("1019", "").put("1021", "").put("1036", "").put("1041", amount).put("1040", "").putInt("1558", type);
                            payRequest = new TradeRequest2(new Packet2[]{new Packet2(result.getData())});
                            // Registered before sending so the reply reaches handleResponse, where
                            // it is matched against payRequest.
                            PayMarginInterest.this.registRequestListener(PayMarginInterest.this.payRequest);
                            PayMarginInterest.this.sendRequest(payRequest, true);
                            // The amount is cleared right after sending, before any reply arrives.
                            repayAmountEdit.setText("");
                        }
                    });
                    baseDialog.setCancelButton("取消", null);

                    baseDialog.showIfAttached(PayMarginInterest.this);
                }
            }
        });
        // The first query starts as soon as the screen is set up.
        this.queryInterest();
    }

    /**
     * Sends query 12472 with field 1552 set to "1" and keeps its handle in queryRequest; called
     * from init and again after each successful payment, so the shown amounts are refreshed.
     */
    private void queryInterest() {
        TradeResult result = TradeSession.createRequest("12472").put("1552", "1");
        this.queryRequest = new TradeRequest2(new Packet2[]{new Packet2(result.getData())});
        this.registRequestListener(this.queryRequest);
        this.sendRequest(this.queryRequest, true);
    }

    @Override
    public void handleResponse(RequestHandle hander, Response response) {
        super.handleResponse(hander, response);
        Packet2 packet = ((TradeResponse2) response).packet;
        // Replies are handled only when checkConnected accepts the packet; a reply matching
        // neither stored handle is ignored.
        if (Packet2.checkConnected(packet, this)) {
            if (hander == this.queryRequest) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    // A successful reply with no rows is reported as a data error and nothing on
                    // screen changes.
                    if (result.getRowCount() == 0) {
                        promptTrade("数据异常");
                        return;
                    }

                    // Only row 0 feeds the amounts: 1017 is not passed through formatAmount and
                    // fills both the total view and the account field, while 1078 and 1986 to 1988
                    // are formatted.
                    String stockTotalAmount = Functions.nonNull(result.getCell(0, "1017"));
                    String stockBalanceAmount = Functions.formatAmount(result.getCell(0, "1078"));
                    String interestAmount = Functions.formatAmount(result.getCell(0, "1986"));
                    String feeAmount = Functions.formatAmount(result.getCell(0, "1987"));
                    String penaltyAmount = Functions.formatAmount(result.getCell(0, "1988"));
                    // Order matters: index i here is the due amount shown when repay type i is
                    // picked.
                    this.dueAmounts = new String[]{interestAmount, feeAmount, penaltyAmount};
                    this.totalView.setText(stockTotalAmount);
                    this.capitalAccountEdit.setText(stockTotalAmount);
                    this.balanceEdit.setText(stockBalanceAmount);
                    this.interestView.setText(interestAmount);
                    this.feeView.setText(feeAmount);
                    this.penaltyView.setText(penaltyAmount);
                    ArrayList<String> list = new ArrayList<String>();
                    int i = 0;
                    while (i < this.repayTypes.length) {
                        list.add(this.repayTypes[i]);

                        i++;
                    }
                    // Registered again on each successful query; it sets the hint, records
                    // selectedIndex, shows the matching due amount when one is present and clears
                    // the typed amount.
                    this.repayTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                        @Override
                        public final void onItemChange(String text, int index) {
                            PayMarginInterest.this.hintLabel.setText(amountLabels[index]);
                            PayMarginInterest.this.selectedIndex = index;
                            if (!(PayMarginInterest.this.dueAmounts == null || PayMarginInterest.this.dueAmounts[index] == null)) {
                                PayMarginInterest.this.dueAmountEdit.setText(PayMarginInterest.this.dueAmounts[index]);
                            }
                            PayMarginInterest.this.repayAmountEdit.setText("");
                        }
                    });
                    // The list is rebuilt on every successful query, including the refresh after a
                    // payment.
                    this.repayTypeSpinner.setDataList(list, 0, true);
                    // The table is filled only in list show mode 0; in other modes the amounts and
                    // picker are still updated.
                    if (AppConfig.getListShowMode() == 0) {
                        int rowCount = result.getRowCount();
                        if (rowCount == 0 && resultTable.getDataModel().size() == 0) {
                            resultTable.setBackgroundResource(R.drawable.norecord);
                            return;
                        }
                        resultTable.setBackgroundColor(this.getResources().getColor(R.color.white));
                        if (rowCount > 0) {
                            List<TableLayoutGroup.TableRow2> rowList = new ArrayList<TableLayoutGroup.TableRow2>();
                            int r=0;
                            // Builds one TableRow2 per result row with one cell per column key, so
                            // every row has as many values and colors as headerTitles.
                            while (r < rowCount) {
                                TableLayoutGroup.TableRow2 tableRow = new TableLayoutGroup.TableRow2();
                                String[] vos = new String[this.headerTitles.length];
                                int[] colors = new int[this.headerTitles.length];
                                for (int j = 0; j < this.headerTitles.length; j++) {
                                    try {
                                        // Any exception from the lookup or the trim leaves "--" in
                                        // the cell.
                                        vos[j] = result.getCell(r, this.columnKeys[j]).trim();
                                        if (vos[j] == null) {
                                            vos[j] = "--";
                                        }
                                    } catch (Exception e) {
                                        vos[j] = "--";
                                    }

                                    // The color depends only on row field 1026: black when it is
                                    // absent, red when it is "0", otherwise bule_color.
                                    int color = Color.BLACK;
                                    String colorFlag = result.getCell(r, "1026");
                                    if (colorFlag == null) {
                                        color = Color.BLACK;
                                    } else if (colorFlag.equals("0")) {
                                        color = Color.RED;
                                    } else {
                                        color = this.getResources().getColor(R.color.bule_color);
                                    }
                                    // formatValue then reformats the text by column key, including
                                    // the "--" placeholder.
                                    vos[j] = TradeSession.formatValue(this.columnKeys[j], vos[j]);
                                    colors[j] = color;
                                }
                                tableRow.values = vos;
                                tableRow.colors = colors;
                                rowList.add(tableRow);
                                r++;
                            }
                            // The result is saved before refreshData replaces the table contents
                            // at scrollPosition.
                            this.saveResult(result, this.scrollPosition);
                            resultTable.refreshData(rowList, this.scrollPosition);
                        }
                    }
                } else {
                    // A failed query shows the text of field 21009.
                    promptTrade(result.get("21009"));
                }
            } else if (hander == this.payRequest) {
                TradeResult result = TradeResult.parse(packet.payload);
                if (result.isSuccess()) {
                    if (result.getRowCount() == 0) {
                        promptTrade("数据异常");
                        return;
                    }
                    // Shows field 1042 of row 0 as the operation result, then re-queries so the
                    // due amounts and table reflect the payment.
                    String message = "操作结果：" + result.getCell(0, "1042");
                    promptTrade(message);
                    this.queryInterest();
                } else {
                    promptTrade(result.get("21009"));
                }
            }
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // Tag 0 closes the screen; every click returns false.
        if (((Integer) v.getTag()).intValue() == 0) {
            this.finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 40;
        config.clickListener = this;
        config.title = this.getResources().getString(R.string.MarginMenuMain_GHRQLX);
    }

    
    /**
     * Replaces the header that changeLookFace refreshes; init assigns it from the layout.
     */
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The header is refreshed after the base class applies the new look.
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}

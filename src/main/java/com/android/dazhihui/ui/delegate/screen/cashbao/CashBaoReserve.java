package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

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
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class CashBaoReserve extends DelegateBaseActivity implements DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {
    private ArrayAdapter<String> dateAdapter;
    private ArrayList<String> dateItems;
    private DzhHeader header;
    String mCallARG;
    String mDate;
    String mFundCode;
    int mMark;
    String mName;
    private TradeRequest2 queryCanRequest;
    private TradeRequest2 queryReserveRequest;
    private TradeRequest2 submitRequest;
    EditText mCodeEdit = null;
    private TableRow mCodeRow = null;
    private TableRow mAddReserveRow = null;
    private TableRow mModifyReserveRow = null;
    private Spinner mDateSpinner = null;
    EditText mDateEdit = null;
    private EditText mCanEdit = null;
    EditText mOperateEdit = null;
    TableLayoutGroup mEntrustTable = null;
    int pageSize = 20;
    int startPos = 0;
    private int currentPage = 0;
    private byte queryFlag = 1;
    protected boolean isFirstPage = true;
    protected int recordCount = 0;
    protected int beginIndex = 0;
    protected int totalCount = 0;
    public String[][] tableData = null;
    public int[][] tableColors = null;
    int selectedIndex;

    private String[] headerColumns = null;
    private String[] columnFields = null;
    // fill the form from the first row once the first query returns
    private boolean selectFirstRow = false;
    private boolean hasLoaded = false;
    TableLayoutGroup.TableRow2 selectedRow = null;

    @Override
    public void init(Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        this.dateItems = new ArrayList<>();
        if (extras != null) {
            this.mMark = extras.getInt("id_Mark");
            this.mName = extras.getString("name_Mark");
            this.mDate = extras.getString("id_DATE");
            this.mCallARG = extras.getString("id_callARG");
            this.mFundCode = extras.getString("id_fundcode");
        }
        setContentView(R.layout.trade_cashbao_reserve);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        this.mCodeRow = (TableRow) findViewById(R.id.CodeRow);
        this.mAddReserveRow = (TableRow) findViewById(R.id.AddReserve);
        this.mModifyReserveRow = (TableRow) findViewById(R.id.ModifyReserve);
        this.mCodeEdit = (EditText) findViewById(R.id.CodeEdit);
        this.mDateSpinner = (Spinner) findViewById(R.id.DateSpinner);
        this.mDateEdit = (EditText) findViewById(R.id.DateEdit);
        this.mCanEdit = (EditText) findViewById(R.id.CanEdit);
        this.mOperateEdit = (EditText) findViewById(R.id.OperateEdit);
        this.mEntrustTable = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout);
        this.dateAdapter = new ArrayAdapter<>(this, 17367048, this.dateItems);
        this.dateAdapter.setDropDownViewResource(17367049);
        this.mDateSpinner.setAdapter(this.dateAdapter);
        if (this.mMark == 0) {
            this.selectFirstRow = true;
            this.mModifyReserveRow.setVisibility(View.GONE);
            this.mDateEdit.setText(this.mDate);
            String[][] loadDictionary = DictionaryLoader.loadDictionary("12319");
            this.headerColumns = loadDictionary[0];
            this.columnFields = loadDictionary[1];
            this.mEntrustTable.setVisibility(View.VISIBLE);
            this.mEntrustTable.setHeaderColumn(this.headerColumns);
            this.mEntrustTable.setPullDownLoading(false);
            this.mEntrustTable.setColumnClickable(null);
            this.mEntrustTable.setContinuousLoading(true);
            this.mEntrustTable.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            this.mEntrustTable.setDrawHeaderSeparateLine(false);
            this.mEntrustTable.setHeaderTextColor(getResources().getColor(R.color.gray));
            this.mEntrustTable.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
            this.mEntrustTable.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
            this.mEntrustTable.setLeftPadding(25);
            this.mEntrustTable.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.mEntrustTable.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.mEntrustTable.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.mEntrustTable.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            this.mEntrustTable.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

                @Override
                public void onRefresh() {
                    CashBaoReserve.this.pageSize = 20;
                    CashBaoReserve.this.startPos = 0;
                    CashBaoReserve.this.sendReserveQuery();
                }

                @Override
                public void onLoadMore(int i) {
                    if (i >= CashBaoReserve.this.totalCount) {
                        CashBaoReserve.this.mEntrustTable.finishLoading();
                        return;
                    }
                    CashBaoReserve.this.pageSize = 10;
                    CashBaoReserve.this.startPos = i;
                    CashBaoReserve.this.sendReserveQuery();
                }
            });
            this.mEntrustTable.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

                
                public void onRowSelected(TableLayoutGroup.TableRow2 tableRow2) {
                }

                
                public void onBlankClick(int i) {
                }

                @Override
                public void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int i) {
                    CashBaoReserve.this.selectedIndex = i;
                    CashBaoReserve.this.selectedRow = tableRow2;
                    CashBaoReserve.this.clearOperateEdit();
                    Hashtable<String, String> rowData = CashBaoReserve.this.getRowData(CashBaoReserve.this.selectedIndex);
                    CashBaoReserve.this.mDate = Functions.nonNull(rowData.get("1287"));
                    CashBaoReserve.this.mCallARG = Functions.nonNull(rowData.get("1800"));
                    CashBaoReserve.this.mFundCode = Functions.nonNull(rowData.get("1090"));
                    CashBaoReserve.this.mCodeEdit.setText(CashBaoReserve.this.mFundCode);
                    CashBaoReserve.this.setDateOptions(CashBaoReserve.this.mDate);
                }

                
                public void onRowDoubleClick(TableLayoutGroup.TableRow2 tableRow2, int i) {
                }
            });
            Button button = (Button) findViewById(R.id.Button01);
            button.setText("预约取款");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (CashBaoReserve.this.mOperateEdit.getText().toString().equals("")) {
                        CashBaoReserve.this.promptTrade("\t\t请填写取款金额！");
                        return;
                    }
                    ArrayList arrayList = null;
                    if (CashBaoReserve.this.mMark == 0) {
                        arrayList = CashBaoReserve.this.buildConfirmTable();
                    } else if (CashBaoReserve.this.mMark == 1) {
                        DialogModel create = DialogModel.create();
                        create.add("预约日期:", CashBaoReserve.this.mDateEdit.getText().toString());
                        create.add("取款金额:", CashBaoReserve.this.mOperateEdit.getText().toString());
                        arrayList = create.getTableList();
                    }
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle(CashBaoReserve.this.mName);
                    baseDialog.setListItems(arrayList);
                    baseDialog.setConfirmButton(CashBaoReserve.this.getString(R.string.confirm), new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            if (CashBaoReserve.this.mMark == 0) {
                                CashBaoReserve.this.sendSubmit(0);
                                CashBaoReserve.this.clearOperateEdit();
                            } else if (CashBaoReserve.this.mMark == 1) {
                                CashBaoReserve.this.sendSubmit(1);
                                CashBaoReserve.this.clearOperateEdit();
                            }
                        }
                    });
                    baseDialog.setCancelButton(CashBaoReserve.this.getString(R.string.cancel), null);
                    baseDialog.showIfAttached(CashBaoReserve.this);
                }
            });
            sendReserveQuery();
        } else if (this.mMark == 1) {
            this.mCodeRow.setVisibility(View.GONE);
            this.mAddReserveRow.setVisibility(View.GONE);
            this.mDateEdit.setText(this.mDate);
            Button button = (Button) findViewById(R.id.Button01);
            button.setText("修改");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (CashBaoReserve.this.mOperateEdit.getText().toString().equals("")) {
                        CashBaoReserve.this.promptTrade("\t\t请填写取款金额！");
                        return;
                    }
                    ArrayList arrayList = null;
                    if (CashBaoReserve.this.mMark == 0) {
                        arrayList = CashBaoReserve.this.buildConfirmTable();
                    } else if (CashBaoReserve.this.mMark == 1) {
                        DialogModel create = DialogModel.create();
                        create.add("预约日期:", CashBaoReserve.this.mDateEdit.getText().toString());
                        create.add("取款金额:", CashBaoReserve.this.mOperateEdit.getText().toString());
                        arrayList = create.getTableList();
                    }
                    BaseDialog baseDialog = new BaseDialog();
                    baseDialog.setTitle(CashBaoReserve.this.mName);
                    baseDialog.setListItems(arrayList);
                    baseDialog.setConfirmButton(CashBaoReserve.this.getString(R.string.confirm), new BaseDialog.DialogListener() {

                        @Override
                        public void onListener() {
                            if (CashBaoReserve.this.mMark == 0) {
                                CashBaoReserve.this.sendSubmit(0);
                                CashBaoReserve.this.clearOperateEdit();
                            } else if (CashBaoReserve.this.mMark == 1) {
                                CashBaoReserve.this.sendSubmit(1);
                                CashBaoReserve.this.clearOperateEdit();
                            }
                        }
                    });
                    baseDialog.setCancelButton(CashBaoReserve.this.getString(R.string.cancel), null);
                    baseDialog.showIfAttached(CashBaoReserve.this);
                }
            });
            sendCanQuery();
        }
    }

    // queries the amount available for withdrawal
    private void sendCanQuery() {
        TradeResult addParam = TradeSession.createRequest("11104").addParam("1028", "0");
        Packet2[] packet2Arr = {new Packet2(addParam.getBytes())};
        this.queryCanRequest = new TradeRequest2(packet2Arr);
        registRequestListener(this.queryCanRequest);
        sendRequest(this.queryCanRequest, true);
    }

    final void sendReserveQuery() {
        TradeResult createTradeRequest = TradeSession.createRequest("12318").addParam("1206", this.startPos).addParam("1277", this.pageSize);
        Packet2[] packet2Arr = {new Packet2(createTradeRequest.getBytes())};
        this.queryReserveRequest = new TradeRequest2(packet2Arr);
        registRequestListener(this.queryReserveRequest);
        sendRequest(this.queryReserveRequest, true);
    }

    private void sendSubmit(int operateType) {
        String operateTypeText = "" + operateType;
        String date = "";
        if (this.mMark == 0) {
            try {
                date = this.mDateSpinner.getSelectedItem().toString();
            } catch (Exception unused) {
                date = Functions.nonNull("");
            }
        } else if (this.mMark == 1) {
            date = Functions.nonNull(this.mDate);
        }
        String operateValue = this.mOperateEdit.getText().toString();
        String callArg = Functions.nonNull(this.mCallARG);
        String fundCode = Functions.nonNull(this.mFundCode);
        TradeResult request = TradeSession.createRequest("12312").addParam("1192", operateValue).addParam("1287", date).addParam("1800", callArg).addParam("1090", fundCode).addParam("1026", operateTypeText).addParam("1186", Functions.nonNull(""));
        Packet2[] packet2Arr = {new Packet2(request.getBytes())};
        this.submitRequest = new TradeRequest2(packet2Arr);
        registRequestListener(this.submitRequest);
        sendRequest(this.submitRequest, true);
    }

    final void setDateOptions(String dates) {
        String[] split = dates.split("\u0002");
        if (split != null) {
            List<String> asList = Arrays.asList(split);
            this.dateItems.removeAll(this.dateItems);
            this.dateItems.addAll(asList);
            this.dateAdapter.notifyDataSetChanged();
        }
    }

    final void clearOperateEdit() {
        this.mOperateEdit.setText("");
    }

    final ArrayList<String[]> buildConfirmTable() {
        String date;
        try {
            date = this.mDateSpinner.getSelectedItem().toString();
        } catch (Exception unused) {
            date = Functions.nonNull(null);
        }
        DialogModel create = DialogModel.create();
        create.add("产品代码:", this.mCodeEdit.getText().toString());
        create.add("预约日期:", date);
        create.add("取款金额:", this.mOperateEdit.getText().toString());
        return create.getTableList();
    }

    @Override
    public final boolean onHeaderClick(View view) {
        switch (((Integer) view.getTag()).intValue()) {
            case 0:
                finish();
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.title = this.mName;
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
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);
        Packet2 packet2 = ((TradeResponse2) response).packet;
        if (Packet2.checkConnected(packet2, this)) {
            TradeResult parse = TradeResult.parse(packet2.payload);
            if (!parse.isSuccess()) {
                promptTrade(parse.getString("21009"));
            } else if (requestHandle == this.queryReserveRequest) {
                this.hasLoaded = true;
                this.totalCount = parse.getInt("1289");
                this.recordCount = parse.getRowCount();
                if (this.recordCount != 0 || this.mEntrustTable.getDataModel().size() > 0) {
                    this.mEntrustTable.setBackgroundResource(R.drawable.white_shadow_bg);
                    ArrayList arrayList = new ArrayList();
                    if (this.recordCount > 0) {
                        for (int i = 0; i < this.recordCount; i++) {
                            TableLayoutGroup.TableRow2 tableRow2 = new TableLayoutGroup.TableRow2();
                            String[] values = new String[this.headerColumns.length];
                            int[] colors = new int[this.headerColumns.length];
                            for (int j = 0; j < this.headerColumns.length; j++) {
                                try {
                                    values[j] = parse.getString(i, this.columnFields[j]).trim();
                                } catch (Exception unused) {
                                    values[j] = "-";
                                }
                                values[j] = TradeSession.formatValue(this.columnFields[j], values[j]);
                                colors[j] = getResources().getColor(R.color.list_header_text_color);
                            }
                            tableRow2.values = values;
                            tableRow2.colors = colors;
                            arrayList.add(tableRow2);
                        }
                        saveResult(parse, this.startPos);
                        this.mEntrustTable.refreshData(arrayList, this.startPos);
                        if (this.selectFirstRow) {
                            this.selectFirstRow = false;
                            Hashtable<String, String> rowData = getRowData(0);
                            this.mDate = Functions.nonNull(rowData.get("1287"));
                            this.mCallARG = Functions.nonNull(rowData.get("1800"));
                            this.mFundCode = Functions.nonNull(rowData.get("1090"));
                            this.mCodeEdit.setText(this.mFundCode);
                            setDateOptions(this.mDate);
                        }
                    }
                    sendCanQuery();
                    return;
                }
                this.mEntrustTable.setBackgroundResource(R.drawable.norecord);
            } else if (requestHandle == this.submitRequest) {
                showMessage(parse.getString(0, "1208"), true);
            } else if (requestHandle == this.queryCanRequest) {
                this.mCanEdit.setText(parse.getString(0, "1078"));
            }
        }
    }
}

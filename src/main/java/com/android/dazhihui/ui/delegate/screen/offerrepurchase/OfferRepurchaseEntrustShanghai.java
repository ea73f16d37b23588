/*
 * Runs an order-entry screen for a bond repurchase product and chains server queries to fill it
 * in. init reads the product code and unit from the intent extras, builds the account drop-down
 * from QueryBuilder.accounts and sends the product-info query. handleResponse then sends each next
 * query from the previous reply: the info reply selects the account and sets the rate fields, the
 * time reply fills the rate box, and the quote reply fills the amount box. The submit button opens
 * a confirmation dialog, and confirming sends the entrust query built from the current inputs and
 * the rates kept from the info reply.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.app.StockUtils;
import com.android.dazhihui.core.net.BaseRequest;
import com.android.dazhihui.core.net.BaseResponse;
import com.android.dazhihui.core.net.ModelRequest;
import com.android.dazhihui.core.net.StockResponse;
import com.android.dazhihui.ui.delegate.model.QueryBuilder;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.tradedata.DelegateDataSource;
import com.android.dazhihui.ui.screen.ActivityEvent;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HeaderActionListener;
import com.android.dazhihui.ui.widget.ClickHandler;
import com.android.dazhihui.ui.widget.HeaderConfig;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class OfferRepurchaseEntrustShanghai extends DelegateBaseActivity implements HeaderActionListener, ClickHandler {

	  /**
	   * Set from the intent extra "unit_Mark" and copied into unitEdit only when present.
	   */
	  private String unitMark;
	  private String stockCodes;
	  private String stockName = "";
	  /**
	   * Parallel title and key arrays from DelegateDataSource.getFields("12191"); buildBondInfo
	   * loops over fieldTitles.length but indexes fieldKeys, so both must be at least as long as
	   * the titles.
	   */
	  private String[] fieldTitles;
	  private String[] fieldKeys;
	  private String operateCode = "";
	  private String contractNo = "";
	  private String accountName = "";

	  /**
	   * Set from key 1683 of the info reply and read by the confirmation text and the entrust
	   * query; until that reply arrives it is null.
	   */
	  private String maturityRate;// 到期合约利率
	  /**
	   * Set from key 1688 of the info reply; only the value "1" enables the rollover checkbox and
	   * the date picker.
	   */
	  private String zhangwanFlag;
	  /**
	   * Written from key 1687 by buildBondInfo, then overwritten from key 1078 when the time reply
	   * arrives.
	   */
	  private String rateValue;

	  private String earlyTerminateRate;// 提前终止利率

	  private EditText stockCodeEdit;
	  private DropDownEditTextView accountSpinner;
	  private EditText rateEdit;
	  EditText quantityEdit;
	  private CheckBox zhangwanCheck;
	  EditText dateEdit;
	  private TextView infoText;
	  private EditText amountEdit; // 金额
	  private EditText unitEdit;
	  private TableRow unitRow;

	  private DzhHeader header;

	  /**
	   * handleResponse matches replies to these fields by reference, so each request method
	   * replaces its field before sending.
	   */
	  private ModelRequest infoRequest = null; // 股票信息查询
	  private ModelRequest timeRequest = null; // 本地交易时间查询
	  private ModelRequest quoteRequest = null; // 行情查询
	  private ModelRequest entrustRequest = null; // 委托请求

	  /**
	   * Attached to dateEdit only by showInfo when rollover is enabled, so the date picker cannot
	   * open otherwise.
	   */
	  public View.OnClickListener clickListener = new View.OnClickListener() {
	    public void onClick(View v) {
	      showDialog(1);
	    }
	  };

	  /**
	   * Stores the picked values first so that updateDateText and a later picker both see them.
	   */
	  private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	      OfferRepurchaseEntrustShanghai.this.year = year;
	      OfferRepurchaseEntrustShanghai.this.month = month;
	      OfferRepurchaseEntrustShanghai.this.day = day;
	      updateDateText();
	    }
	  };

	  /**
	   * Month is 0-based here, as DatePicker uses it; parseEndDate seeds these from dateEdit
	   * before any picker opens.
	   */
	  int year;
	  int month;
	  int day;



	  /**
	   * Reads only row 0 and collects values by key. A missing field throws inside the try and is
	   * skipped, so the other fields are still read. A value that is never found is appended by
	   * StringBuilder as the text "null"; with zero rows, name and duration print "null" and the
	   * rates keep their earlier values.
	   */
	  private String buildBondInfo(QueryResult result) {
	    StringBuilder buffer = new StringBuilder();
	    String bondName = null;
	    String duringDate = null;
	    if (result.getRowCount() > 0) {
	      for (int j = 0; j < fieldTitles.length; j++) {
	        try {
	          String value = result.getString(0, fieldKeys[j]);
	          value = value.trim();
	          if (fieldKeys[j].equals("1683")) {
	            this.maturityRate = value; // 到期合约利率
	          }
	          if (fieldKeys[j].equals("1684")) {
	            this.earlyTerminateRate = value; // 提前终止利率
	          }
	          if (fieldKeys[j].equals("1688")) {
	            this.zhangwanFlag = value; // 是否是展期
	          }
	          if (fieldKeys[j].equals("1687")) {
	            this.rateValue = value; // 利率
	          }
	          if (fieldKeys[j].equals("1686")) {
	            duringDate = value; // 期限
	          }
	          if (fieldKeys[j].equals("1037")) {
	            bondName = value;
	          }
	        } catch (Exception e) {
	          // 字段缺失时忽略
	        }
	      }

	    }
	    buffer.append("证券名称:" + "\t").append(bondName).append("\n");
	    buffer.append("期限:" + "\t").append(duringDate).append("\n");
	    buffer.append("到期利率:" + "\t").append(maturityRate).append("\n");
	    buffer.append("提前终止利率:" + "\t").append(earlyTerminateRate).append("\n");
	    return buffer.toString();
	  }

	  /**
	   * Reads key 1078 from row 0 of the time reply; an empty reply leaves the box unchanged.
	   */
	  private void showRate(QueryResult result) {
	    if (result.getRowCount() > 0) {
	      this.rateValue = result.getString(0, "1078");
	      rateEdit.setText(rateValue);
	    }
	  }

	  /**
	   * Reads key 1462 from row 0 of the quote reply into the amount box.
	   */
	  private void showAmount(QueryResult result) {
	    if (result.getRowCount() > 0) {
	      String buyAmount = result.getString(0, "1462");
	      amountEdit.setText(buyAmount);
	    }
	  }

	  /**
	   * Selects the drop-down entry whose account code matches key 1021, preferring an entry whose
	   * third column is "1". In the first loop every match also selects itself, so without a
	   * flagged match the last match stays selected until the fallback loop reselects the first
	   * one. For example, with matches at positions 2 and 4 and neither flagged, the selection
	   * ends at 2; if position 4 is flagged, it ends at 4. Rows with a null code are skipped.
	   */
	  private void selectAccount(QueryResult result) {
	    if (result.getRowCount() > 0) {
	      String account = result.getString(0, "1021");
	      int i;
	      boolean flag = false;
	      i = 0;
	      while (i < QueryBuilder.accounts.length) {
	        if (QueryBuilder.accounts[i][0] == null) {
	          i++;
	          continue;
	        }
	        if (QueryBuilder.accounts[i][0].equals(account)) {
	          String temp = QueryBuilder.accounts[i][2];
	          if (temp != null && temp.equals("1")) {
	            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
	            flag = true;
	            break;
	          } else {
	            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
	          }
	        }
	        i++;
	      }

	      if (!flag) {
	        for (int j = 0; j < QueryBuilder.accounts.length; j++) {
	          if (QueryBuilder.accounts[j][0] == null) {
	            continue;
	          }
	          if (QueryBuilder.accounts[j][0].equals(account)) {
	            accountSpinner.setDataList(accountSpinner.getDataList(), j, true);
	            break;
	          }
	        }
	      }
	    }
	  }

	  /**
	   * buildBondInfo must run first because isZhangwanEnabled reads the flag it sets.
	   */
	  private void showInfo(QueryResult result) {
	    String tips = buildBondInfo(result);
	    infoText.setText(tips);
	    if (isZhangwanEnabled()) {
	      zhangwanCheck.setEnabled(true);
	      // Checking the box fires the listener set in init, which clears the quantity box when
	      // the state changes.
	      zhangwanCheck.setChecked(true);
	      dateEdit.setClickable(true);
	      dateEdit.setOnClickListener(clickListener);// 选择日期
	    } else {
	      zhangwanCheck.setEnabled(false);
	      zhangwanCheck.setChecked(false);
	      zhangwanCheck.setFocusable(false);
	    }
	  }

	  /**
	   * Expects dateEdit to start with eight digits: four for the year, two for the month and two
	   * for the day. The month is turned into the picker's 0-based value. Short or non-numeric
	   * text throws and takes the fallback below.
	   */
	  private void parseEndDate() {
		    try {
		      year = Integer.valueOf(dateEdit.getText().toString().substring(0, 4));
		      month = Integer.valueOf(dateEdit.getText().toString().substring(4, 6)) - 1;
		      day = Integer.valueOf(dateEdit.getText().toString().substring(6, 8));
		    } catch (Exception e) {
		        StockUtils.logError("OfferRepurchaseEntrust", e.toString());
		        // The fallback month 11 is December in the 0-based range 0..11 that the date picker
		        // expects.
		        year = 2099;
		        month = 11;
		        day = 31;
		    }
		  }
	  /**
	   * 监听采集到数据后，更新文本框
	   */
	  final void updateDateText() {
	    StringBuffer buffer = new StringBuffer();
	    // Each part goes through padNumber, and the 0-based month is shifted back to 1-based. So a
	    // date picked in March is written with month 03.
	    buffer.append(QueryBuilder.padNumber(year)).append(QueryBuilder.padNumber(month + 1)).append(QueryBuilder.padNumber(day));
	    dateEdit.setText(buffer.toString());
	  }


	  /** 显示委托确认信息，确认后提交 */
	  final void showConfirmDialog() {
	    // Reads the inputs as they are when the dialog opens; the rates come from the latest info
	    // reply.
	    String code = stockCodeEdit.getText().toString(); // 证券代码
	    String account = accountSpinner.getCurrentItem().toString(); // 股东代码
	    String operate = quantityEdit.getText().toString(); // 委托数量

	    StringBuffer buffer = new StringBuffer();
	    buffer.append("股东代码:" + "\t").append(account).append("\n");
	    buffer.append("产品代码:" + "\t").append(code).append("\n");
	    buffer.append("委托数量:" + "\t").append(operate).append("\n");
	    buffer.append("到期合约利率:" + "\t").append(maturityRate).append("\n");
	    buffer.append("提前终止利率:" + "\t").append(earlyTerminateRate).append("\n");

	    buffer.append("你确认吗？" + "\t").append("\n");
	    ConfirmDialog dialog = new ConfirmDialog();
	    dialog.setTitle("委托确认");
	    dialog.setContent(buffer.toString());
	    dialog.setConfirmButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface arg0, int arg1) {

	        // submitEntrust reads the fields again, so edits made while the dialog is open are the
	        // ones sent.
	        submitEntrust();
	      }
	    });
	    dialog.setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface arg0, int arg1) {
	        // do nothing
	      }
	    });
	    dialog.showIfAttached(this);
	  }

	  final void clearQuantity() {
	    quantityEdit.setText("");
	  }

	  /**
	   * 取得选中股东代码的信息
	   */
	  private String[] getSelectedAccount() {
	    // Positions line up with QueryBuilder.accounts because init builds the drop-down from that
	    // array in the same order. An empty array gives three empty strings, so the callers can
	    // still read indexes 0 and 1.
	    int pos = accountSpinner.getSelectedItemPosition();
	    if (QueryBuilder.accounts.length == 0) {
	      return new String[] {"", "", ""};
	    } else {
	      return QueryBuilder.accounts[pos];
	    }
	  }

	  private boolean isZhangwanEnabled() {
	    return (this.zhangwanFlag != null && this.zhangwanFlag.equals("1"));
	  }
	  
	  //请求股票详情
	  private void requestStockInfo() {
	    String code = stockCodeEdit.getText().toString(); // 股票代码
	    // The product code goes under key 1036, the same key the quote and entrust queries use.
	    QueryResult result = QueryBuilder.create(String.valueOf(12190)).put("1036", code);// 股票代码;
	    ResponsePacket[] reqPkt = new ResponsePacket[1];
	    reqPkt[0] = new ResponsePacket(result.getData());

	    infoRequest = new ModelRequest(reqPkt);
	    registRequestListener(infoRequest);
	    sendRequest(infoRequest, true);
	  }

	  //请求本地交易时间
	  private void requestTimeInfo() {
	    // This query carries no parameters; its reply supplies the rate shown by showRate.
	    QueryResult result = QueryBuilder.create(String.valueOf(12328));
	    ResponsePacket[] reqPkt = new ResponsePacket[1];
	    reqPkt[0] = new ResponsePacket(result.getData());

	    timeRequest = new ModelRequest(reqPkt);
	    registRequestListener(timeRequest);
	    sendRequest(timeRequest, true);
	  }

	  //请求报价
	  private void requestQuote() {
	    String[] choosestock = getSelectedAccount();
	    String code = stockCodeEdit.getText().toString(); // 证券代码
	    QueryResult result = QueryBuilder.create("12124");
	    // Account columns 0 and 1 go under keys 1021 and 1019, the same as in the entrust query.
	    result.put("1026", "9").put("1021", choosestock[0]).put("1019", choosestock[1]).put("1036", code).put("1041",
	        "");

	    ResponsePacket[] reqPkt = new ResponsePacket[1];
	    reqPkt[0] = new ResponsePacket(result.getData());

	    quoteRequest = new ModelRequest(reqPkt);
	    registRequestListener(quoteRequest);
	    sendRequest(quoteRequest, true);
	  }


	  //委托提交
	  final void submitEntrust() {
	    String code = stockCodeEdit.getText().toString(); // 证券代码
	    String quantity = quantityEdit.getText().toString(); // 委托数量
	    String date = dateEdit.getText().toString();
	    String[] choosestock = getSelectedAccount();
	    // StockUtils.formatRate converts the rates from the info reply before they are sent under
	    // the same keys they arrived in, 1683 and 1684.
	    String maturityRateD = StockUtils.formatRate(this.maturityRate); // 到期合约利率
	    String earlyTerminateRateD = StockUtils.formatRate(this.earlyTerminateRate); // 提前终止利率
	    // The local variable hides the field, so the checkbox state is sent, not the server's
	    // flag.
	    String zhangwanFlag = zhangwanCheck.isChecked() ? "1" : "0"; // 是否提前展期
	    QueryResult entrustResult = QueryBuilder.create(String.valueOf(12192));
	    entrustResult.put("1021", choosestock[0]).put("1019", choosestock[1]).put("1036", code)
	        .put("1683", maturityRateD).put("1684", earlyTerminateRateD).put("1040", quantity)
	        .put("1688", zhangwanFlag).put("1023", "");

	    ResponsePacket[] reqPkt = new ResponsePacket[1];
	    reqPkt[0] = new ResponsePacket(entrustResult.getData());

	    entrustRequest = new ModelRequest(reqPkt);
	    registRequestListener(entrustRequest);
	    sendRequest(entrustRequest, true);
	  }

	  @Override
	  public void setupMenu(Context context, HeaderConfig config) {
	    config.title = getResources().getString(R.string.OfferRepurchaseMenu_HGSB);
	    config.flags = 40;
	    // Routes header clicks to onHeaderClick.
	    config.listener = this;
	  }

	  @Override
	  public void init(Bundle savedInstanceState) {
	    Bundle bundle = getIntent().getExtras();
	    if (bundle != null) {
	      stockCodes = bundle.getString("codes");
	      unitMark = bundle.getString("unit_Mark");
	    }
	    // Loaded before any request is sent, because buildBondInfo needs these arrays when the
	    // info reply arrives.
	    String[][] temp = DelegateDataSource.getFields("12191");
	    fieldTitles = temp[0];
	    fieldKeys = temp[1];

	    setContentView(R.layout.trade_offerrepurchase_entrust_shanghai);

	    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
	    header.init(this, this);
	    stockCodeEdit = (EditText) findViewById(R.id.StockCodeEdit);
	    accountSpinner = (DropDownEditTextView) findViewById(R.id.AccountSpinner);
	    rateEdit = (EditText) findViewById(R.id.CanEdit);
	    quantityEdit = (EditText) findViewById(R.id.OperateEdit);
	    zhangwanCheck = (CheckBox) findViewById(R.id.ZhangwanCheck);
	    dateEdit = (EditText) findViewById(R.id.DateEdit);
	    infoText = (TextView) findViewById(R.id.TextView01);
	    amountEdit = (EditText) findViewById(R.id.NumEdit);

	    unitEdit = (EditText) findViewById(R.id.unitEdit);

	    if (unitMark != null) {
	      unitEdit.setText(unitMark);
	    }
	    stockCodeEdit.setText(stockCodes);
	    unitRow = (TableRow) findViewById(R.id.danweriRow);

	    accountSpinner.setEditable(false);
	    ArrayList<String> dropList = new ArrayList<String>();
	    if (QueryBuilder.accounts != null) {
	      for (int i = 0; i < QueryBuilder.accounts.length; i++) {
	        dropList.add(QueryBuilder.getMarketName(QueryBuilder.accounts[i][0]) + " "
	            + QueryBuilder.accounts[i][1]);
	      }
	    }
	    // Position 0 is selected at first; selectAccount may change it once the info reply
	    // arrives.
	    accountSpinner.setDataList(dropList, 0, true);

	    Button submitButton = (Button) findViewById(R.id.Button01);
	    submitButton.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	        showConfirmDialog();
	      }
	    });

	    zhangwanCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        // Only checking clears the quantity; unchecking leaves it as it is.
	        if (isChecked) {
	          clearQuantity();
	        }
	      }
	    });
	    // Runs after the layout is set so dateEdit exists, and before any picker can open.
	    parseEndDate(); // 解析选择日期中的年月日
	    requestStockInfo();
	  }

	  @Override
	  protected void onScreenEvent(ActivityEvent event) {
	    super.onScreenEvent(event);
	    header.refreshLookFace();
	  }

	  
	  public void setHeader(DzhHeader header) {
	    this.header = header;
	  }

	  @Override
	  public boolean onHeaderClick(View view) {
	    // Only tag 0 closes the screen; every case returns false.
	    int id = ((Integer) view.getTag()).intValue();
	    switch (id) {
	      case 0:
	        finish();
	        break;
	    }
	    return false;
	  }

	  @Override
	  public void handleResponse(BaseRequest request, BaseResponse response) {
	    super.handleResponse(request, response);
	    StockResponse st = (StockResponse) response;
	    ResponsePacket resPkt = st.getPacket();
	    ResponsePacket.process(resPkt, this);
	    QueryResult result = QueryResult.parse(resPkt.getData());
	    if (!result.isOk()) {
	      String msg = result.getMessage();
	      showMessage(msg);
	    } else { // 请求成功
	      if (request == infoRequest) { // 股票详情 -->选择股东账号 --> 到期合约利率
	        selectAccount(result);
	        showInfo(result);
	        requestTimeInfo();

	      } else if (request == entrustRequest) {
	        // Reads row 0 key 1042; the local variable hides the contractNo field, which stays
	        // unchanged.
	        String contractNo = result.getString(0, "1042");
	        showMessage("\t\t委托请求提交成功。合同号为：" + contractNo);

	      } else if (request == timeRequest) {
	        showRate(result);
	        requestQuote(); // 报价

	      } else if (request == quoteRequest) {
	        showAmount(result); // 金额
	      }
	    }
	  }

	  /**
	   * 初始化对话框
	   */
	  @Override
	  protected Dialog onCreateDialog(int id) {
	    // Only id 1 builds a dialog; any other id returns null. The Activity keeps a managed
	    // dialog after it first builds it, so the picker opens at the parsed end date the first
	    // time and keeps its own state when shown again.
	    Dialog dialog = null;
	    switch (id) {
	      case 1:
	        dialog = new DatePickerDialog(this, 3, dateSetListener, year, month, day);
	        ((DatePickerDialog) dialog).setTitle("请选择 终止日期");
	        break;
	    }
	    return dialog;
	  }
	}

/*
 * Runs a trading screen for exercising option contracts, apparently. It lists holdings in a paged
 * table, looks up a contract once its 8-character code is typed or picked from a row, queries the
 * exercisable quantity, and submits the order after a confirmation dialog. Each request is built
 * with TradeSession.newRequest, wrapped in a one-packet TradeRequest2 and kept in a field, so
 * handleResponse can dispatch replies by comparing handles. Text watchers chain the steps: the
 * code watcher sends the contract lookup, its reply fills the price, and that price change
 * triggers the quantity query while queryAvailable is set. A background DelayTimer thread counts
 * half-seconds until onDestroy sets stopped.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own header click and config listener, and it configures the header in init
 * with header.setup(this, this).
 */
public class StockOptionsWarrant extends DelegateBaseActivity implements
    DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
  /** 行权Activity **/

  /** 自定义延迟计时器 **/
  DelayTimer timer;
  /** 是否查询可行权量 **/
  boolean queryAvailable;
  /** 查询可行权量 **/
  TradeRequest2 availableRequest;
  /** 获取合约信息 **/
  TradeRequest2 contractInfoRequest;
  /** 获取列表请求 **/
  private TradeRequest2 listRequest;
  /**** 委托请求 ****/
  TradeRequest2 entrustRequest;
  /**
   * nameEdit and priceEdit are filled from the contract info reply; confirm treats an empty name
   * as a code the server did not recognise.
   */
  EditText codeEdit;
  EditText nameEdit;
  EditText priceEdit;
  /** 可行权量 **/
  TextView availableText;
  EditText countEdit;
  private Button clearButton;
  private Button confirmButton;
  TableLayoutGroup tableLayout;
  private ImageView subtractImage;
  private ImageView addImage;
  /** 合约代码 **/
  String contractCode;
  /* 表格列表头 */
  private String[] headers;
  /* 表格列字段Key */
  String[] keys;
  /* N条查询记录 */
  int requestCount = 20;
  /* 分页显示查询开始页 */
  int startIndex = 0;
  private int loadedCount = 0;
  private int pendingCount = 0;
  /** 记录总数 **/
  int totalCount = -1;
  /** 是否还有更多记录 **/
  boolean hasMore;
  private String[][] tableData = null;
  private int[][] textColors = null;
  /** 标题栏 **/
  private DzhHeader header;
  /** 停止计时线程 **/
  private volatile boolean stopped = false;

  @Override
  public void init(Bundle arg0) {
    setContentView(R.layout.stockoptions_warrant);

    header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
    codeEdit = (EditText) findViewById(R.id.et_code);
    nameEdit = (EditText) findViewById(R.id.et_name);
    priceEdit = (EditText) findViewById(R.id.et_price);
    availableText = (TextView) findViewById(R.id.tv_ava_count);
    countEdit = (EditText) findViewById(R.id.et_count);
    subtractImage = (ImageView) findViewById(R.id.count_subtract_img);
    addImage = (ImageView) findViewById(R.id.count_add_img);
    clearButton = (Button) findViewById(R.id.btn_clear);
    confirmButton = (Button) findViewById(R.id.btn_confirm);
    tableLayout = (TableLayoutGroup) findViewById(R.id.tableLayout_warrant);
    header.setup(this, this);

    // Capping input at 8 characters makes the watcher's length == 8 test mean "complete code";
    // anything shorter resets the form fields.
    codeEdit.setFilters(new InputFilter[] {
      new InputFilter.LengthFilter(8)
    });// /合约代码最大输入8位

    // A freshly built DelayTimer has running false, so start() is always reached here; the thread
    // then loops until onDestroy sets stopped.
    timer = new DelayTimer();
    if (!timer.running) {
      timer.start();
    }
    // headers and keys must stay index-aligned, because handleResponse fills column i from keys[i]
    // and row clicks search keys for the contract column.
    headers = StockOptionTableConfig.columnLabels;
    keys = StockOptionTableConfig.columnKeys;
    StockOptionTableConfig.reorderColumns(headers, keys);


    tableLayout.setHeaderColumn(headers);
    tableLayout.setPullDownLoading(false);
    tableLayout.setLoadingDown(false);
    tableLayout.setColumnClickable(null);
    tableLayout.setContinuousLoading(true);

    tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    tableLayout.setDrawHeaderSeparateLine(false);
    tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
    tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
    tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
    // Integer division happens before the multiply, so a content height of 103 gives 103 / 5 = 20,
    // then 20 * 4 = 80.
    int rowHeight =
        tableLayout.getContentHeight() / 5 * 4;
    tableLayout.setContentRowHeight(rowHeight);
    tableLayout.setLeftPadding(25);
    tableLayout.setHeaderDivideDrawable(getResources().getDrawable(
        R.drawable.list_trade_division));
    tableLayout.setListDivideDrawable(getResources().getDrawable(
        R.drawable.list_trade_division));
    tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(
        R.drawable.highlight_pressed_trade));
    tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    tableLayout.setFirstColumnColorDifferent(true);

    tableLayout.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {

      @Override
      public void onRefresh() {
        // A pull-to-refresh reloads from the first record with a page of 20, which also makes an
        // empty reply clear the table.
        requestCount = 20;
        startIndex = 0;
        requestList();
      }

      @Override
      public void onLoadMore(int pageNo) {
        // pageNo is used directly as the record offset. Without a server total, paging relies on
        // hasMore from the last list reply. With a total of 25, pageNo 20 asks for 10 records from
        // offset 20, and pageNo 30 just ends loading.
        if (totalCount == -1) {// 服务器未返回总数时
          if (hasMore)// 是否有更多数据
          {
            requestCount = 10;
            startIndex = pageNo;
            requestList();
          } else {
            tableLayout.loadingComplete();
          }
        } else {
          if (pageNo >= totalCount) {// 已经到最大数量
            tableLayout.loadingComplete();
          } else {
            requestCount = 10;
            startIndex = pageNo;
            requestList();
          }
        }
      }
    });
    tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {

      public void onRowClick(TableLayoutGroup.TableRow2 values, int position) {
        // The contract code is the cell whose key is "2285", the same key the requests use for the
        // code; if no column has it, the code field is cleared. setText runs the code watcher
        // first, then queryAvailable is set so the next price change re-queries the quantity.
        if (position >= 0 && position < tableLayout.getDataModel().size()) {
          String s = "";
          for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals("2285")) {
              s = values.data[i];
              break;
            }
          }
          codeEdit.setText(s);
          queryAvailable = true;
        }
      }

      public void onColumnClick(int col) {}

      @Override
      public void onRowLongClick(TableLayoutGroup.TableRow2 values) {}

      @Override
      public void onRowDoubleClick(TableLayoutGroup.TableRow2 values, int row) {}
    });

    codeEdit.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence arg0, int arg1, int arg2,
          int arg3) {
        // A complete code sends the contract info request (12566) for the first account and hides
        // the keyboard. Any other length drops contractCode and empties the dependent fields.
        if (arg0.length() == 8) {
          contractCode = arg0.toString();// /合约代码
          // Without an account list no lookup is sent, so the name stays empty and confirm will
          // refuse the order.
          if (contractCode != null && TradeSession.accountList != null) {
            // 查询合约信息
            TradeResult s = TradeSession.newRequest("12566").put("2285", contractCode)
                .put("1021", TradeSession.accountList[0][0]);
            Packet2[] requests = new Packet2[1];
            requests[0] = new Packet2(s.toBytes());
            contractInfoRequest = new TradeRequest2(requests);
            registRequestListener(contractInfoRequest);
            sendRequest(contractInfoRequest, true);
          }
          InputMethodManager imm =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        } else {
          contractCode = null;
          // Re-arming queryAvailable means the next complete code gets a fresh
          // exercisable-quantity query once its price arrives.
          queryAvailable = true;
          nameEdit.setText("");
          priceEdit.setText("");
          availableText.setText("");
          countEdit.setText("");
        }
      }

      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
          int arg3) {}

      public void afterTextChanged(Editable arg0) {}
    });

    priceEdit.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence arg0, int arg1, int arg2,
          int arg3) {
        // Emptying the price, including through clearForm or a code edit, resets the counter and
        // stops the timer's countdown.
        if (priceEdit.getText().toString().length() == 0) {// /价格清空时重置计时器
          timer.counter = 0;
          timer.running = false;
        }
        // The contract info reply setting priceEdit fires this watcher, which is when the 12570
        // quantity query goes out with the current price. After its reply clears queryAvailable,
        // later price edits only restart the timer from zero.
        if (codeEdit.getText().toString().length() == 8) {
          if (queryAvailable) {// 选择合约后查询一次可行权量
            // 查询可行权量
            if (codeEdit.getText().toString().length() == 8) {
              TradeResult s =
                  TradeSession.newRequest("12570").put("1026",
                      "7")
                      .put("1021",
                          TradeSession.accountList[0][0])
                      .put("1019",
                          TradeSession.accountList[0][1])
                      .put("2285", contractCode)
                      .put("1041",
                          priceEdit.getText().toString())
                      .put("1213", "")
                      .put("2287", "");
              Packet2[] requests = new Packet2[1];
              requests[0] = new Packet2(s.toBytes());
              availableRequest = new TradeRequest2(requests);
              registRequestListener(availableRequest);
              sendRequest(availableRequest, true);
            }
          } else {
            timer.counter = 0;
            timer.running = true;
          }
        }
      }

      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
          int arg3) {}

      public void afterTextChanged(Editable arg0) {}
    });

    subtractImage.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        // Decrementing needs a known contract and a non-empty count, and stops at 0, so the count
        // never goes negative from this button.
        if (!nameEdit.getText().toString().equals("")
            && !countEdit.getText().toString().equals("")) {
          int s = NumberUtils.parseIntSafe(countEdit.getText().toString());
          if (s > 0) {
            countEdit.setText(s - 1 + "");
          }
        }
      }
    });

    addImage.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        // An empty count becomes 1 on the first tap; with no contract name the button does
        // nothing.
        if (!nameEdit.getText().toString().equals("")) {
          if (!countEdit.getText().toString().equals("")) {
            int s = NumberUtils.parseIntSafe(countEdit.getText().toString());
            countEdit.setText(s + 1 + "");
          } else {
            countEdit.setText("1");
          }
        }
      }
    });

    clearButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        clearForm();
      }
    });

    confirmButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View arg0) {
        // contractCode is null whenever the code field is not exactly 8 characters, so this
        // catches partial codes before the empty-name check.
        if (contractCode == null) {
          showShortToast("  合约代码必须为完整的8位。");
          return;
        }
        if (contractCode != null && nameEdit.getText().toString().equals("")) {
          showShortToast("  请输入正确的合约编码。");
          return;
        }
        if (codeEdit.getText().toString().equals("")
            || priceEdit.getText().toString().equals("")
            || countEdit.getText().toString().equals("")) {
          showShortToast("  合约代码、价格、数量必须填写。");
          return;
        }
        DialogModel model = DialogModel.create();
        model.add("合约编号:", contractCode);
        model.add("合约名称:", nameEdit.getText().toString());
        model.add("行权价格:", priceEdit.getText().toString());
        model.add("委托数量:", countEdit.getText().toString());
        String message =
            "";
        // The quantity check only warns and the dialog still opens. For example, a count of 15
        // against an available 10 adds the warning text before the question.
        if (!availableText.getText().toString().equals("")) {
          if (Float.parseFloat(countEdit.getText().toString()) > Float.parseFloat(availableText
              .getText().toString())) {
            message =
                message + "\t\t" + "委托数量大于可行权量，交易可能不成功。";
          }
        }
        message =
            message + "\t\t是否交易?";
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("交易确认");
        dialog.setListItems(model.getTableList());
        dialog.message = message;
        dialog.setConfirmButton(getString(R.string.confirm),
            new BaseDialog.DialogListener() {
              // The order (12562) is built when the user confirms, so it carries the price and
              // count as they are at that moment, not when the dialog opened.
              public void onListener() {
                showShortToast("  委托请求提交中，请稍等……");
                if (TradeSession.accountList != null) {
                  TradeResult s =
                      TradeSession.newRequest("12562")
                          .put("1019",
                              TradeSession.accountList[0][1])
                          .put("1021",
                              TradeSession.accountList[0][0])
                          .put("2285", contractCode)
                          .put("1041",
                              priceEdit.getText().toString())
                          .put("1040",
                              countEdit.getText().toString());
                  Packet2[] requests = new Packet2[1];
                  requests[0] = new Packet2(s.toBytes());
                  entrustRequest = new TradeRequest2(requests);
                  registRequestListener(entrustRequest);
                  sendRequest(entrustRequest, true);
                }
              }
            });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIfAttached(StockOptionsWarrant.this);
      }
    });

    requestList();
  }

  /**
   * Clearing codeEdit runs its watcher's reset branch, which nulls contractCode and sets
   * queryAvailable; clearing priceEdit resets the timer.
   */
  void clearForm() {
    codeEdit.setText("");
    nameEdit.setText("");
    priceEdit.setText("");
    availableText.setText("");
    countEdit.setText("");
  }

  /** 自定义延迟计时器 **/
  final class DelayTimer extends Thread {
    /** 计数 **/
    public int counter = 0;
    /** 是否启动计时 **/
    public boolean running = false;
    /** 计时是否已到 **/
    public boolean ready = false;

    /**
     * Each pass sleeps 500 ms and then increments counter, so after a reset, ready becomes true on
     * the pass that sees counter 4, about two seconds later. counter keeps growing afterwards, so
     * the test matches only once per reset.
     */
    @Override
    public void run() {
      while (!stopped) {
        if (running && counter == 4) {// 计数到4时置位
          ready = true;
        }
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.toString();
          Functions.debugLog();
        }
        counter++;
      }
    }
  }

  /**
   * 查询合约持仓
   */
  public void requestList() {
    // Holdings query (12580) with an empty contract filter; startIndex and requestCount are set by
    // init or the load listener before each call.
    TradeResult maputil = TradeSession.newRequest("12580")
        .put("2285", "").put("2286", "0")
        .put("1206", startIndex).put("1277", requestCount);
    Packet2[] requests = new Packet2[1];
    requests[0] = new Packet2(maputil.toBytes());
    listRequest = new TradeRequest2(requests);
    registRequestListener(listRequest);
    sendRequest(listRequest, true);
  }

  public void handleResponse(RequestHandle request, Response response) {
    super.handleResponse(request, response);
    TradeResponse2 tResponse = (TradeResponse2) response;
    Packet2 packet = tResponse.packet;
    // A reply without a packet is reported only for an order, because that order may still have
    // reached the server; other lost replies are dropped.
    if (packet == null) {
      if (request == entrustRequest) {
        promptTrade("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
      }
      return;
    }
    // When "1289" comes back as -1 there is no total, so a full page implies more records: asking
    // for 10 and getting 10 sets hasMore, while getting 7 clears it.
    if (request == listRequest) {
      TradeResult s = TradeResult.parse(packet.payload);
      if (s.isSuccess()) {
        int c = s.getCount();
        totalCount = s.getInt("1289");
        if (totalCount == -1) {// 服务器不返回总数时
          if (c == requestCount) {
            hasMore = true;
          } else {
            hasMore = false;
          }
        }
        // An empty reply to a refresh (startIndex 0) clears the table and shows the no-record
        // background, as does one while the table holds nothing yet; an empty later page keeps
        // the rows already shown.
        if (c == 0 && (startIndex == 0 || tableLayout.getDataModel().size() == 0)) {
          tableLayout.clearData();
          tableLayout.setBackgroundResource(R.drawable.norecord);
          return;
        }
        tableLayout.setBackgroundColor(getResources().getColor(R.color.white));

        List<TableLayoutGroup.TableRow2> list =
            new ArrayList<TableLayoutGroup.TableRow2>();
        TableLayoutGroup.TableRow2 values;
        StringBuilder sb = new StringBuilder();
        String[] t;
        int[] t2;
        String s2;
        // A cell whose key cannot be read shows "-", then passes through formatValue; every cell
        // gets the same colour.
        if (c > 0) {
          for (int j = 0; j < c; j++) {
            values = new TableLayoutGroup.TableRow2();
            t = new String[headers.length];
            t2 = new int[headers.length];
            for (int i = 0; i < headers.length; i++) {
              try {
                s2 = s.getString(j, keys[i]).trim();
              } catch (Exception e) {
                s2 = "-";
              }
              s2 = TradeSession.formatValue(keys[i], s2);
              t[i] = s2;
              t2[i] =
                  getResources().getColor(R.color.list_header_text_color);
            }
            values.data = t;
            values.colors = t2;
            list.add(values);
          }
          // Rows are placed at startIndex, so a refresh replaces from the top and a later page
          // appends at its offset.
          updatePageInfo(s, startIndex);
          tableLayout.refreshData(list, startIndex);
        }
      } else {
        Toast toast = Toast.makeText(this, s.getString("21009"), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    } else if (request == availableRequest) {
      TradeResult s = TradeResult.parse(packet.payload);
      if (s.isSuccess()) {
        // An empty but successful reply means nothing is exercisable and shows 0. Otherwise field
        // 1462 of the first row is used, and queryAvailable is cleared so price edits stop
        // re-querying.
        if (s.getCount() == 0) {
          availableText.setText("0");
        } else {
          availableText.setText(s.getString(0, "1462"));
        }
        queryAvailable = false;
      } else {
        promptTrade(s.getString("21009"));
      }

    } else if (request == contractInfoRequest) {
      TradeResult s = TradeResult.parse(packet.payload);
      if (s.isSuccess()) {
        // With no row returned the name stays empty, which makes confirm reject the code.
        if (s.getCount() == 0) {
          return;
        }
        nameEdit.setText(s.getString(0, "1037"));
        priceEdit.setText(s.getString(0, "2294"));
      } else {
        promptTrade(s.getString("21009"));
      }
    } else if (request == entrustRequest) {
      TradeResult s = TradeResult.parse(packet.payload);
      // The form is cleared before the result prompt, on success and failure alike, so a failed
      // order has to be re-entered; success shows the order number from field 1042.
      clearForm();
      if (s.isSuccess()) {
        promptTrade("  委托请求提交成功，委托号为："
            + s.getString(0, "1042"));
      } else {
        promptTrade(s.getString("21009"));
      }
    }
  }

  @Override
  public void handleTimeout(RequestHandle request) {
    super.handleTimeout(request);
    // The prompt is posted with runOnUiThread, so the dialog is built on the UI thread whatever
    // thread reports the timeout.
    runOnUiThread(new Runnable() {
      public void run() {
        promptTrade("请求异常，请检查网络。");
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Setting stopped ends the timer loop after its current sleep of at most 500 ms.
    stopped = true;
    super.onDestroy();
  }

  @Override
  public boolean onHeaderClick(View v) {
    // Header buttons carry an Integer tag, and only tag 0 closes the screen; every click returns
    // false.
    int id = (Integer) v.getTag();
    switch (id) {
      case 0:
        finish();
        break;
    }
    return false;
  }

  @Override
  public void configureHeader(Context ctx, DzhHeader.HeaderConfig config) {
    config.flags = 40;
    config.title =
        "行权";
    config.clickListener = this;
  }

  @Override
  public void setHeader(DzhHeader header) {
    // The header passed in replaces the one found in init, and later header use goes through this
    // field.
    this.header = header;
  }


  public void onOptionMenuSelect(int id) {
  }

}

/*
 * Shows a paged trade query over a date range and keeps two list layouts fed from the same
 * responses. A range comes either from one of three preset buttons (DateRangeClickListener) or
 * from a date picker activity whose result arrives in onActivityResult. Both paths end in
 * resetAndQuery, which empties the rows and the paging state and then calls sendQuery.
 * handleResponse turns each page into NewStockQueryModel rows for QueryAdapter, passes the raw
 * page to saveResult for the detail popup, and appends it to InfoQueryAdapter. Pulling from the
 * list end asks for the next page, and applyViewMode picks which adapter the ListView shows.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.callback.DialogCallback;
import com.android.dazhihui.ui.delegate.model.screen.callback.DoneCallback;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * As DialogCallback it switches layouts through onDialog. As DoneCallback it re-runs the query
 * from the first page through onDone.
 */
public class NewStockZqcxNew extends DelegateBaseFragment implements DialogCallback, DoneCallback {
  private DzhHeader header;
  /** The view mode (table or list) the results are shown in. */
  private ViewMode currentViewMode;
  private TextView weekText;
  private TextView oneMonthText;
  private TextView threeMonthText;
  private TextView dateShowText;
  private LinearLayout dateLayout;
  private ImageView dateImage;
  private LinearLayout listHeaderLayout;
  private TextView zqDateText;
  private TextView nameCodeText;
  private TextView priceNumText;
  /**
   * startDate and endDate are parsed as year (chars 0-4), month (4-6) and day (6-8) and compared
   * as strings. So both must keep that fixed eight-digit form for the comparison and the parsing
   * to work.
   */
  private String startDate = "";
  private String endDate = "";
  DzhRefreshListView refreshListView;
  private ListView listView;
  private NewStockZqcxNew.QueryAdapter queryAdapter;
  private InfoQueryAdapter infoQueryAdapter;
  private TextView tipText;
  private ImageView noRecordImage;
  private View rootView;
  private View bottomLayout;
  /**
   * The same list instance is handed to QueryAdapter.setResults, so clearing or appending here
   * changes what that adapter shows.
   */
  private List<NewStockQueryModel> resultList;
  /**
   * The first page asks for 20 rows; every later pull-to-load page asks for 10.
   */
  public int pageSize;
  /**
   * Row offset sent with the next query, and the offset passed with each page to saveResult and
   * appendResults.
   */
  int startPosition;
  /**
   * Read only while totalCount is -1. It is then set from whether the last page came back full.
   */
  boolean hasMore;
  /**
   * Total row count reported by the last response. -1 (the initial value) means no total is known,
   * so paging falls back to hasMore.
   */
  protected int totalCount;
  /**
   * Offset just past the rows already requested. It is advanced by pageSize before each follow-up
   * query.
   */
  int nextPosition;
  /**
   * Divider height in pixels for the original layout; the other layout uses a tenth of it.
   */
  private int dividerHeight;
  private View.OnClickListener dateClickListener;
  String[] headers;
  /**
   * Which preset range button is highlighted: 0 week, 1 one month, 2 three month, -1 none. A click
   * on the already selected button is ignored.
   */
  int selectedRange;
  /**
   * Handle of the most recent query. handleResponse ignores responses whose handle is not this
   * one.
   */
  private TradeRequest2 request;
  /**
   * Detail popup, built on the first item click and reused for every later click.
   */
  SelfPopwindow detailPopwindow;
  /**
   * Server field keys, parallel to headers. The first five drive QueryAdapter's columns in this
   * order: date, name, code, number, price.
   */
  String[] fieldKeys;
  /**
   * One value view per header, filled again from the clicked row on each click.
   */
  CustomTextView[] detailValueViews;

  public NewStockZqcxNew()
  {
    this.resultList = new ArrayList();
    this.pageSize = 20;
    this.startPosition = 0;
    this.totalCount = -1;
    this.nextPosition = 20;
    // Shared click handler for the query button and the date picker icon.
    this.dateClickListener = new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        int id = v.getId();
        if (id == R.id.btn_query)
        {
          // String comparison orders the dates correctly because both have the same digit layout.
          if (NewStockZqcxNew.this.startDate.compareTo(NewStockZqcxNew.this.endDate) > 0)
          {
            NewStockZqcxNew.this.showMessage("\u3000\u3000起始日期不能比结束日期晚。");
            return;
          }
          // The list is cleared here, but startPosition is left unchanged, unlike resetAndQuery.
          NewStockZqcxNew.this.resultList.clear();
          NewStockZqcxNew.this.sendQuery();
          return;
        }
        if (id == R.id.img_date)
        {
          Intent intent = new Intent();
          intent.setClass(NewStockZqcxNew.this.getActivity(), HistoryDateSelecteActivity.class);
          // The picker gets the current range formatted for display. Its answer comes back in
          // onActivityResult.
          intent.putExtra("parm_sDate", NumberUtils.formatDate(NewStockZqcxNew.this.startDate));
          intent.putExtra("parm_eDate", NumberUtils.formatDate(NewStockZqcxNew.this.endDate));
          NewStockZqcxNew.this.startActivityForResult(intent, 1);
        }
      }
    };
    this.selectedRange = -1;
    this.request = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.trade_stock_xgzq, null);
    this.header = ((DzhHeader)this.rootView.findViewById(R.id.header));
    if (this.header != null) {
      this.header.setVisibility(View.GONE);
    }
    this.rootView.findViewById(R.id.fund_trade_search_layout).setVisibility(View.VISIBLE);
    ((LinearLayout)this.rootView.findViewById(R.id.ll_main_date)).setVisibility(View.GONE);
    this.refreshListView = ((DzhRefreshListView)this.rootView.findViewById(R.id.listView));
    this.refreshListView.setScrollingWhileRefreshingEnabled(true);
    this.refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    // Paging on pull from the list end. Take a first page at offset 0 with 20 rows and
    // nextPosition 20: a pull sets pageSize 10, startPosition 20 and nextPosition 30, then
    // queries.
    this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
    {
      @Override
      public final void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
        // With no known total, whether another page exists depends only on whether the previous
        // page was full.
        if (NewStockZqcxNew.this.totalCount == -1)
        {
          if (NewStockZqcxNew.this.hasMore)
          {
            NewStockZqcxNew.this.pageSize = 10;
            NewStockZqcxNew.this.startPosition = NewStockZqcxNew.this.nextPosition;
            NewStockZqcxNew.this.nextPosition = NewStockZqcxNew.this.nextPosition + NewStockZqcxNew.this.pageSize;
            NewStockZqcxNew.this.sendQuery();
            return;
          }
          // Nothing more to load, so the refresh indicator is stopped through a Handler post 100
          // ms later instead of directly inside onRefresh.
          new Handler().postDelayed(new Runnable()
          {
            @Override
            public final void run()
            {
              NewStockZqcxNew.this.refreshListView.finishRefresh(true);
            }
          }, 100L);
          return;
        }
        // With a known total, more pages exist while nextPosition is below it. With total 25 and
        // nextPosition 20, one more page of 10 is asked for, and nextPosition becomes 30.
        if (NewStockZqcxNew.this.nextPosition < NewStockZqcxNew.this.totalCount)
        {
          NewStockZqcxNew.this.pageSize = 10;
          NewStockZqcxNew.this.startPosition = NewStockZqcxNew.this.nextPosition;
          NewStockZqcxNew.this.nextPosition = NewStockZqcxNew.this.nextPosition + NewStockZqcxNew.this.pageSize;
          NewStockZqcxNew.this.sendQuery();
          return;
        }
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public final void run()
          {
            NewStockZqcxNew.this.refreshListView.finishRefresh(true);
          }
        }, 100L);
      }
    });
    this.listView = this.refreshListView.getRefreshableView();
    this.listHeaderLayout = ((LinearLayout)this.rootView.findViewById(R.id.llHeader));
    this.tipText = ((TextView)this.rootView.findViewById(R.id.phTip));
    // Default range is the preset week: offset -6 through today. The performClick at the end sets
    // the same values again.
    this.startDate = TradeSession.getOffsetDate(-6);
    this.endDate = TradeSession.getOffsetDate(0);
    this.weekText = ((TextView)this.rootView.findViewById(R.id.week));
    this.oneMonthText = ((TextView)this.rootView.findViewById(R.id.one_month));
    this.threeMonthText = ((TextView)this.rootView.findViewById(R.id.three_month));
    this.dateImage = ((ImageView)this.rootView.findViewById(R.id.img_date));
    this.dateLayout = ((LinearLayout)this.rootView.findViewById(R.id.ll_date));
    this.dateShowText = ((TextView)this.rootView.findViewById(R.id.date_show_tv));
    this.zqDateText = ((TextView)this.rootView.findViewById(R.id.zqDate));
    this.nameCodeText = ((TextView)this.rootView.findViewById(R.id.stockNameAndCode));
    this.priceNumText = ((TextView)this.rootView.findViewById(R.id.dealPriceAndNum));
    this.noRecordImage = ((ImageView)this.rootView.findViewById(R.id.norecord));
    this.bottomLayout = this.rootView.findViewById(R.id.bottomLinear);
    NewStockZqcxNew.DateRangeClickListener dateRangeClickListener = new NewStockZqcxNew.DateRangeClickListener();
    this.weekText.setOnClickListener(dateRangeClickListener);
    this.oneMonthText.setOnClickListener(dateRangeClickListener);
    this.threeMonthText.setOnClickListener(dateRangeClickListener);
    this.dateImage.setOnClickListener(this.dateClickListener);
    // Under this flag value the three preset buttons get different labels, and their offsets
    // change in DateRangeClickListener to match.
    if (AppConfig.getFlag() == 8661)
    {
      this.weekText.setText("近一周");
      this.oneMonthText.setText("近半月");
      this.threeMonthText.setText("近一月");
    }
    String[][] dictionary;
    // The dictionary chosen here must match the request code sendQuery picks for the same
    // tradeType. Row 0 holds column titles and row 1 the field keys, and at least five columns are
    // read below.
    if (TradeSession.tradeType == 1) {
      dictionary = DictionaryLoader.loadDictionary("12523");
    } else {
      dictionary = DictionaryLoader.loadDictionary("12025");
    }
    this.headers = dictionary[0];
    this.fieldKeys = dictionary[1];
    this.zqDateText.setText(this.headers[0]);
    // Name and code share one header cell, and so do number and price, matching the two-line cells
    // of stock_xgph_item.
    this.nameCodeText.setText(this.headers[1] + "/" + this.headers[2]);
    this.priceNumText.setText(this.headers[3] + "/" + this.headers[4]);
    this.dividerHeight = getResources().getDimensionPixelSize(R.dimen.dip10);
    this.queryAdapter = new NewStockZqcxNew.QueryAdapter();
    this.infoQueryAdapter = new InfoQueryAdapter((BaseActivity)getActivity());
    this.infoQueryAdapter.setColumns(dictionary[0], dictionary[1]);
    String tip = new StringBuilder("温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n").append("6个月内将不允许参与新股申购。").toString();
    SpannableStringBuilder tipBuilder = new SpannableStringBuilder(tip);
    String warning = "6个月内将不允许参与新股申购。";
    // Only the closing sentence is coloured.
    int warningStart = tip.indexOf(warning);
    // SPAN_EXCLUSIVE_INCLUSIVE makes the red colour extend to text inserted at the end of the
    // span, but not at its start.
    tipBuilder.setSpan(new ForegroundColorSpan(Color.RED), warningStart, warning.length() + warningStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    this.tipText.setText(tipBuilder);
    this.bottomLayout.setVisibility(View.GONE);
    this.currentViewMode = AppConfig2.getInstance().viewMode;
    // The adapter must be attached before performClick, because that click sends the first query
    // and its response notifies the adapters.
    applyViewMode(this.currentViewMode);
    // selectedRange is still -1 here, so the week branch runs in full: it sets the dates,
    // highlights the button and calls resetAndQuery.
    this.weekText.performClick();
    return this.rootView;
  }

  @Override
  public final void onFragmentShow()
  {
    super.onFragmentShow();
    // Each time the fragment is shown again, the current range is queried again from the first
    // page.
    refresh();
  }

  @Override
  public final void onDialog(ViewMode viewMode)
  {
    // The adapter and click listener are swapped only on a real change. The mode is stored either
    // way.
    if (this.currentViewMode != viewMode) {
      applyViewMode(viewMode);
    }
    this.currentViewMode = viewMode;
  }

  private void applyViewMode(ViewMode viewMode)
  {
    // ORIGINAL shows InfoQueryAdapter's own column layout, with no shared header row and no detail
    // popup.
    if (viewMode == ViewMode.ORIGINAL)
    {
      this.listView.setAdapter(this.infoQueryAdapter);
      this.listHeaderLayout.setVisibility(View.GONE);
      this.listView.setOnItemClickListener(null);
      this.listView.setDividerHeight(this.dividerHeight);
      return;
    }
    this.listView.setAdapter(this.queryAdapter);
    this.listHeaderLayout.setVisibility(View.VISIBLE);
    // With a 10dp divider of 30 px, the compact list gets 3 px (integer division).
    this.listView.setDividerHeight(this.dividerHeight / 10);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        NewStockZqcxNew fragment = NewStockZqcxNew.this;
        String[] headers = fragment.headers;
        String[] keys = fragment.fieldKeys;
        // The item id is the row (QueryAdapter.getItemId); the position counts the pull list's header.
        Hashtable row = fragment.getRowData((int) id);
        if ((row != null) && (row.size() > 0))
        {
          int length = headers.length;
          // The popup's rows are built from headers on the first click only. Later clicks only
          // rewrite the value texts.
          if (fragment.detailPopwindow == null)
          {
            LinearLayout popupLayout = (LinearLayout)LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fund_detail_popwin, null);
            TableLayout table = (TableLayout)popupLayout.findViewById(R.id.auto_table);
            TableRow[] rows = new TableRow[length];
            CustomTextView[] titleViews = new CustomTextView[length];
            fragment.detailValueViews = new CustomTextView[length];
            for (int i = 0; i < headers.length; i++)
            {
              rows[i] = new TableRow(fragment.getActivity());
              rows[i].setGravity(Gravity.CENTER);
              titleViews[i] = new CustomTextView(fragment.getActivity());
              // Width 0 with weight 1.0 splits each row evenly between the title cell and the
              // value cell.
              titleViews[i].setWidth(0);
              titleViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F));
              titleViews[i].setTextColor(-10192715);
              titleViews[i].setGravity(Gravity.LEFT);
              titleViews[i].setMaxSize(50);
              titleViews[i].setPadding(50, 5, 10, 5);
              rows[i].addView(titleViews[i]);
              titleViews[i].setText(headers[i]);
              fragment.detailValueViews[i] = new CustomTextView(fragment.getActivity());
              fragment.detailValueViews[i].setWidth(0);
              fragment.detailValueViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F));
              fragment.detailValueViews[i].setTextColor(fragment.getActivity().getResources().getColor(R.color.black));
              fragment.detailValueViews[i].setGravity(Gravity.LEFT);
              fragment.detailValueViews[i].setMaxSize(50);
              fragment.detailValueViews[i].setPadding(50, 5, 50, 5);
              rows[i].addView(fragment.detailValueViews[i]);
              fragment.detailValueViews[i].setText("--");
              table.addView(rows[i]);
            }
            fragment.detailPopwindow = new SelfPopwindow(fragment.getActivity());
            fragment.detailPopwindow.setContentView(popupLayout);
            fragment.detailPopwindow.setTitle("详情");
          }
          for (int i = 0; i < length; i++)
          {
            // Missing or blank values show "--"; other values go through TradeSession.formatValue
            // for their key.
            if (!TextUtils.isEmpty(Functions.toSafeString((String)row.get(keys[i])).trim())) {
              fragment.detailValueViews[i].setText(TradeSession.formatValue(keys[i], (String)row.get(keys[i])));
            } else {
              fragment.detailValueViews[i].setText("--");
            }
          }
          fragment.detailPopwindow.show(fragment.getActivity().getWindow().getDecorView());
        }
      }
    });
  }

  @Override
  public final void onDone()
  {
    // onDone restarts the current range from the first page, dropping all loaded rows.
    resetAndQuery();
  }

  @Override
  public final void refresh()
  {
    super.refresh();
    // rootView is null before onCreateView, and querying then would touch views and adapters not
    // yet made.
    if (this.rootView != null)
    {
      resetAndQuery();
    }
  }

  @Override
  @SuppressLint({"ResourceAsColor"})
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only resultCode is checked, not requestCode. So any child activity finishing with result
    // code 1 is read as a date pick.
    if (resultCode == 1)
    {
      Bundle extras = data.getExtras();
      if (extras != null)
      {
        String startDateText = extras.getString("startdate");
        String endDateText = extras.getString("enddate");
        // dateToNumber must yield the eight-digit form that the substring parsing below and
        // sendQuery expect.
        this.startDate = NumberUtils.dateToNumber(startDateText);
        this.endDate = NumberUtils.dateToNumber(endDateText);
        // The query is sent before the label is built, so the label uses the new dates.
        resetAndQuery();
        int startYear = Integer.parseInt(this.startDate.substring(0, 4));
        int startMonth = Integer.parseInt(this.startDate.substring(4, 6));
        int startDay = Integer.parseInt(this.startDate.substring(6, 8));
        int endYear = Integer.parseInt(this.endDate.substring(0, 4));
        int endMonth = Integer.parseInt(this.endDate.substring(4, 6));
        int endDay = Integer.parseInt(this.endDate.substring(6, 8));
        // parseInt drops leading zeros, so month "05" and day "09" show as 5 and 9.
        this.dateShowText.setText(startYear + "-" + startMonth + "-" + startDay + "——" + endYear + "-" + endMonth + "-" + endDay);
        this.dateLayout.setVisibility(View.VISIBLE);
        this.weekText.setBackgroundResource(0);
        this.weekText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        this.oneMonthText.setBackgroundResource(0);
        this.oneMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        this.threeMonthText.setBackgroundResource(0);
        this.threeMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        // No preset is highlighted after a custom range, so clicking any preset re-queries.
        this.selectedRange = -1;
      }
    }
  }

  final void sendQuery()
  {
    // Without a logged-in session no request is sent, so a pull indicator is not stopped by
    // handleResponse.
    if (!TradeSession.isLoggedIn()) {
      return;
    }
    TradeResult query = TradeSession.createRequest(TradeSession.tradeType == 1 ? "12522" : "12024");
    // startPosition and pageSize carry the paging window, so the paging fields must be set before
    // this call.
    query.put("1022", this.startDate).put("1023", this.endDate).put("1206", this.startPosition).put("1277", this.pageSize).put("1026", "2");
    Packet2[] packets = new Packet2[1];
    packets[0] = new Packet2(query.getData());
    // The handle is stored before sending, so handleResponse can match the response against it.
    this.request = new TradeRequest2(packets);
    registRequestListener(this.request);
    sendRequest(this.request, true);
  }

  @Override
  public void handleResponse(RequestHandle requestHandle, Response response)
  {
    super.handleResponse(requestHandle, response);
    // The pull indicator is stopped for every response, including null ones and ones for other
    // requests.
    this.refreshListView.finishRefresh(true);
    if (response == null) {
      return;
    }
    if (requestHandle == this.request)
    {
      Packet2 packet = ((TradeResponse2)response).packet;
      if (Packet2.checkConnected(packet, getActivity()))
      {
        TradeResult result = TradeResult.parse(packet.payload);
        if (!result.isOk())
        {
          // On a failed result the rows already loaded are kept, and the no-record image is shown
          // over them.
          this.noRecordImage.setVisibility(View.VISIBLE);
          showErrorMessage(result.getString("21009"));
          this.queryAdapter.notifyDataSetChanged();
          this.infoQueryAdapter.notifyDataSetChanged();
          return;
        }
        this.totalCount = result.getInt("1289");
        int rowCount = result.getRowCount();
        // When no total is reported, a full page implies there may be more. With pageSize 10, 10
        // rows set hasMore true and 7 set it false.
        if (this.totalCount == -1)
        {
          if (rowCount == this.pageSize) {
            this.hasMore = true;
          } else {
            this.hasMore = false;
          }
        }
        if (rowCount == 0)
        {
          // An empty follow-up page keeps earlier rows visible. The image appears only when
          // nothing was ever loaded.
          this.noRecordImage.setVisibility(this.resultList.isEmpty() ? View.VISIBLE : View.GONE);
          this.queryAdapter.notifyDataSetChanged();
          this.infoQueryAdapter.notifyDataSetChanged();
        }
        else
        {
          this.noRecordImage.setVisibility(View.GONE);
          for (int i = 0; i < rowCount; i++)
          {
            NewStockQueryModel model = new NewStockQueryModel();
            // Each value is formatted by its field key before storing, so QueryAdapter shows these
            // strings as they are.
            model.setZqDate(TradeSession.formatValue(this.fieldKeys[0], result.getString(i, this.fieldKeys[0])));
            model.setStockName(TradeSession.formatValue(this.fieldKeys[1], result.getString(i, this.fieldKeys[1])));
            model.setStockCode(TradeSession.formatValue(this.fieldKeys[2], result.getString(i, this.fieldKeys[2])));
            model.setZqNum(TradeSession.formatValue(this.fieldKeys[3], result.getString(i, this.fieldKeys[3])));
            model.setZqPrice(TradeSession.formatValue(this.fieldKeys[4], result.getString(i, this.fieldKeys[4])));
            this.resultList.add(model);
          }
          // resultList is already the adapter's list, so this call serves mainly to notify it.
          this.queryAdapter.setResults(this.resultList);
          // The raw page is passed with its starting offset, and the item click reads rows back
          // through getRowData by adapter row.
          saveResult(result, this.startPosition);
        }
        // InfoQueryAdapter receives every successful page, including empty ones, with the same
        // offset.
        this.infoQueryAdapter.appendResults(result, this.startPosition);
      }
    }
  }

  @Override
  public void handleTimeout(RequestHandle requestHandle)
  {
    super.handleTimeout(requestHandle);
    // On timeout only the indicator stops. The paging fields keep the values advanced by the pull.
    this.refreshListView.finishRefresh(true);
  }

  /**
   * Clears both views' data and the paging before querying, so a new date range never mixes with
   * old rows.
   */
  private void resetAndQuery()
  {
    this.resultList.clear();
    this.queryAdapter.setResults(this.resultList);
    this.infoQueryAdapter.clear();
    // The first page is 20 rows. totalCount and hasMore are not reset here; the next response
    // overwrites totalCount, and hasMore too when the total is -1.
    this.pageSize = 20;
    this.startPosition = 0;
    this.nextPosition = 20;
    sendQuery();
  }

  /**
   * Adapter for the compact layout, showing one NewStockQueryModel per row.
   */
  final class QueryAdapter
    extends BaseAdapter
  {
    /**
     * Replaced by setResults with the fragment's resultList, so both refer to the same list from
     * then on.
     */
    private List<NewStockQueryModel> results = new ArrayList();

    QueryAdapter() {}

    @Override
    public final int getCount()
    {
      return this.results.size();
    }

    @Override
    public final Object getItem(int position)
    {
      return this.results.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
      // The item click treats this id as the row index for getRowData.
      return position;
    }

    public final void setResults(List<NewStockQueryModel> results)
    {
      this.results = results;
      notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      LayoutInflater inflater = NewStockZqcxNew.this.getActivity().getLayoutInflater();
      NewStockZqcxNew.ViewHolder holder;
      // Rows are inflated only when no recycled view is offered. Otherwise the holder saved in the
      // tag is reused.
      if (convertView == null)
      {
        convertView = inflater.inflate(R.layout.stock_xgph_item, null);
        holder = new NewStockZqcxNew.ViewHolder();
        holder.dateText = ((TextView)convertView.findViewById(R.id.finishDate));
        holder.nameText = ((TextView)convertView.findViewById(R.id.tv_name));
        holder.codeText = ((TextView)convertView.findViewById(R.id.tv_code));
        holder.numText = ((TextView)convertView.findViewById(R.id.beginPh));
        holder.priceText = ((TextView)convertView.findViewById(R.id.num));
        convertView.setTag(holder);
      }
      else
      {
        holder = (NewStockZqcxNew.ViewHolder)convertView.getTag();
      }
      // Guards against a position past the list, leaving a recycled row's old texts unchanged.
      if ((this.results != null) && (this.results.size() > position))
      {
        NewStockQueryModel model = this.results.get(position);
        holder.dateText.setText(model.getZqDate());
        holder.nameText.setText(model.getStockName());
        holder.codeText.setText(model.getStockCode());
        holder.numText.setText(model.getZqNum());
        holder.priceText.setText(model.getZqPrice());
      }
      return convertView;
    }
  }

  /**
   * Caches the five text views of one stock_xgph_item row.
   */
  private final class ViewHolder {
    TextView dateText;
    TextView nameText;
    TextView codeText;
    TextView numText;
    TextView priceText;

    private ViewHolder() {}

  }

  /**
   * Handles the three preset range buttons. Each sets start and end dates as day offsets from
   * today, updates the label and highlight, then re-queries from the first page.
   */
  final class DateRangeClickListener implements View.OnClickListener {
    @Override
    @SuppressLint({"ResourceAsColor"})
    public final void onClick(View v) {
      switch (v.getId()) {
      default:
        return;
      case R.id.week:
        // The already selected preset is ignored, so repeated taps do not reload the list.
        if (NewStockZqcxNew.this.selectedRange == 0) {
          return;
        }
        NewStockZqcxNew.this.startDate = TradeSession.getOffsetDate(-6);
        NewStockZqcxNew.this.endDate = TradeSession.getOffsetDate(0);
        // Label shows both dates as year, month and day numbers with 年/月/日, from the same
        // substring positions used elsewhere.
        NewStockZqcxNew.this.dateShowText.setText(Integer.parseInt(NewStockZqcxNew.this.startDate.substring(0, 4)) + "年" + Integer.parseInt(NewStockZqcxNew.this.startDate.substring(4, 6)) + "月" + Integer.parseInt(NewStockZqcxNew.this.startDate.substring(6, 8)) + "日——" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(0, 4)) + "年" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(4, 6)) + "月" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(6, 8)) + "日");
        NewStockZqcxNew.this.dateLayout.setVisibility(View.VISIBLE);
        // The selected button gets its drawable and white text; the other two lose their
        // background and use fundtxtcolor.
        NewStockZqcxNew.this.weekText.setBackgroundResource(R.drawable.card_item_history_date_left);
        NewStockZqcxNew.this.weekText.setTextColor(Color.WHITE);
        NewStockZqcxNew.this.oneMonthText.setBackgroundResource(0);
        NewStockZqcxNew.this.oneMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        NewStockZqcxNew.this.threeMonthText.setBackgroundResource(0);
        NewStockZqcxNew.this.threeMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        NewStockZqcxNew.this.selectedRange = 0;
        NewStockZqcxNew.this.resetAndQuery();
        return;
      case R.id.one_month:
        if (NewStockZqcxNew.this.selectedRange == 1) {
          return;
        }
        // Under the flag this button covers 15 days instead of 30, matching its label set in
        // onCreateView.
        if (AppConfig.getFlag() == 8661) {
          NewStockZqcxNew.this.startDate = TradeSession.getOffsetDate(-15);
        } else {
          NewStockZqcxNew.this.startDate = TradeSession.getOffsetDate(-30);
        }
        NewStockZqcxNew.this.endDate = TradeSession.getOffsetDate(0);
        NewStockZqcxNew.this.dateShowText.setText(Integer.parseInt(NewStockZqcxNew.this.startDate.substring(0, 4)) + "年" + Integer.parseInt(NewStockZqcxNew.this.startDate.substring(4, 6)) + "月" + Integer.parseInt(NewStockZqcxNew.this.startDate.substring(6, 8)) + "日——" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(0, 4)) + "年" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(4, 6)) + "月" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(6, 8)) + "日");
        NewStockZqcxNew.this.dateLayout.setVisibility(View.VISIBLE);
        NewStockZqcxNew.this.oneMonthText.setBackgroundResource(R.drawable.card_item_history_date_selector);
        NewStockZqcxNew.this.oneMonthText.setTextColor(Color.WHITE);
        NewStockZqcxNew.this.weekText.setBackgroundResource(0);
        NewStockZqcxNew.this.weekText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        NewStockZqcxNew.this.threeMonthText.setBackgroundResource(0);
        NewStockZqcxNew.this.threeMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        NewStockZqcxNew.this.selectedRange = 1;
        NewStockZqcxNew.this.resetAndQuery();
        return;
      case R.id.three_month:
        if (NewStockZqcxNew.this.selectedRange == 2) {
          return;
        }
        // Under the flag this button covers 30 days instead of 90.
        if (AppConfig.getFlag() == 8661)
          NewStockZqcxNew.this.startDate = TradeSession.getOffsetDate(-30);
        else {
          NewStockZqcxNew.this.startDate = TradeSession.getOffsetDate(-90);
        }
        NewStockZqcxNew.this.endDate = TradeSession.getOffsetDate(0);
        NewStockZqcxNew.this.dateShowText.setText(Integer.parseInt(NewStockZqcxNew.this.startDate.substring(0, 4)) + "年" + Integer.parseInt(NewStockZqcxNew.this.startDate.substring(4, 6)) + "月" + Integer.parseInt(NewStockZqcxNew.this.startDate.substring(6, 8)) + "日——" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(0, 4)) + "年" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(4, 6)) + "月" + Integer.parseInt(NewStockZqcxNew.this.endDate.substring(6, 8)) + "日");
        NewStockZqcxNew.this.dateLayout.setVisibility(View.VISIBLE);
        NewStockZqcxNew.this.threeMonthText.setBackgroundResource(R.drawable.card_item_history_date_right);
        NewStockZqcxNew.this.threeMonthText.setTextColor(Color.WHITE);
        NewStockZqcxNew.this.weekText.setBackgroundResource(0);
        NewStockZqcxNew.this.weekText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        NewStockZqcxNew.this.oneMonthText.setBackgroundResource(0);
        NewStockZqcxNew.this.oneMonthText.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        NewStockZqcxNew.this.selectedRange = 2;
        NewStockZqcxNew.this.resetAndQuery();
      }
    }
  }
}

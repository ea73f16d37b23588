/*
 * An abstract trade-query fragment that pages server results into two list views and shows one of
 * them according to the app's ViewMode: a card list built by TableAdapter, or a pull-to-refresh
 * list built by InfoQueryAdapter. readArguments sets category, and onCreateView then loads the
 * column dictionaries for category + 1 and wires up both views. requestData sends a paged
 * TradeRequest2 using startPosition and pageSize, and the pull-up listener advances both before
 * each further page. handleResponse appends parsed rows to rows and one text color per row to
 * rowColors, which both adapters read. It then records whether more pages exist, either from the
 * server total or, when that total is -1, from whether a full page came back.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.account.JsonDictionary;
import com.android.dazhihui.ui.delegate.adapter.InfoQueryAdapter;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class TradeTableBaseNewFragment extends DelegateBaseFragment {
  DzhRefreshListView refreshListView;
  /**
   * Server-reported total from key "1289"; -1 means no total was given, so paging relies on
   * hasMoreRows instead.
   */
  int totalRecords;
  /**
   * Only updated while totalRecords is -1: true when the last page came back exactly full.
   */
  boolean hasMoreRows;
  /**
   * Number of rows in the most recent response, not the running total.
   */
  private int totalCount;
  private View rootView;
  private LinearLayout tableLayout;
  private ListView xcListView;
  /**
   * Rows accumulated across pages by handleResponse; must stay index-aligned with rowColors
   * because getView reads both by the same position.
   */
  private Vector<Hashtable<String, String>> rows;
  /**
   * One text color per entry in rows, appended in the same order, so the two vectors have equal
   * length after each response.
   */
  private Vector<Integer> rowColors;
  private TableAdapter tableAdapter;
  private RowClickListener rowClickListener;
  private ListView refreshListContent;
  private InfoQueryAdapter refreshAdapter;
  public int category;
  protected String[] columnTitles;
  protected String[] columnKeys;
  protected String[] rowKeys;
  protected String[] headerTitles;
  private boolean hasMore;
  private int categoryIndex;
  private TradeRequest2 request;
  /**
   * The first request asks for 20 rows; every later pull-up page sets this to 10.
   */
  public int pageSize = 20;
  int startPosition = 0;
  /**
   * Count of rows requested so far; it starts at 20 to match the first page. Example: the first
   * pull gives start 20 and loaded 30, and the next gives start 30 and loaded 40.
   */
  protected int loadedCount = 20;
  private String filterValue;
  private ViewMode viewMode;

  /**
   * Reads "category" from the arguments, defaulting to 0; this must run before onCreateView, which
   * copies category into categoryIndex.
   */
  @Override
  public final void readArguments() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      category = bundle.getInt("category", 0);
    }

  }

  /**
   * Inflates the layout, loads column definitions, sets up both lists and the pull-up paging, and
   * then chooses which list is visible from ViewMode.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.trade_base_table_new_layout, container, false);

    categoryIndex = category;
    // Dictionary sections are numbered one above the category, so category 0 loads section "1".
    int actualCategory = categoryIndex + 1;
    String[][] columns = DictionaryLoader.loadDictionary(String.valueOf(actualCategory));
    columnTitles = columns[0];
    columnKeys = columns[1];
    // Falls back to a single empty column so the per-column loop in handleResponse still has a
    // non-null array to walk.
    if (columnTitles == null || columnKeys == null) {
        columnTitles = new String[]{""};
        columnKeys = new String[]{""};
    }
    // If the section has fewer than two entries, rowKeys and headerTitles stay null; getView reads
    // rowKeys[0] through rowKeys[7], so the first entry must hold at least eight keys.
    List<String[]> endowData = JsonDictionary.InstanceHolder.getInstance().getSection(String.valueOf(actualCategory));
    if (endowData != null && endowData.size() >= 2) {
      rowKeys = endowData.get(0);
      headerTitles = endowData.get(1);
    }

    tableLayout = (LinearLayout) rootView.findViewById(R.id.ll_table);
    refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.cardlist_listview);
    xcListView = (ListView) rootView.findViewById(R.id.xc_listView);

    tableLayout.setVisibility(View.VISIBLE);
    rowColors = new Vector<Integer>();
    rows = new Vector<Hashtable<String, String>>();
    tableAdapter = new TableAdapter(getActivity());
    xcListView.setAdapter(tableAdapter);

    refreshListView.setScrollingWhileRefreshingEnabled(true);

    // Only pulling up at the end of the list triggers loading the next page.
    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
          // With no server total, paging continues while the last page was full; otherwise it
          // continues while fewer rows have been requested than the total.
          if(totalRecords==-1){
              if (hasMoreRows) {
                  // 获取更新数据
                  pageSize = 10;
                  startPosition = loadedCount;
                  loadedCount += pageSize;
                  requestData();
              } else {
                  // Nothing more to load, so the refresh indicator is closed after 100 ms on a
                  // Handler bound to the current thread.
                  new Handler().postDelayed(new Runnable() {
                      @Override
                      public final void run() {
                          refreshListView.finishRefresh(true);
                      }
                  }, 100);
              }
          }else{
              // Example with totalRecords 35: loaded 20 requests start 20 and becomes 30, then
              // start 30 and becomes 40, after which 40 ≥ 35 stops further requests.
              if (loadedCount < totalRecords) {
                  // 获取更新数据
                  pageSize = 10;
                  startPosition = loadedCount;
                  loadedCount += pageSize;
                  requestData();
              } else {
                  new Handler().postDelayed(new Runnable() {
                      @Override
                      public final void run() {
                          refreshListView.finishRefresh(true);
                      }
                  }, 100);
              }
          }

      }
    });
    refreshListContent = refreshListView.getRefreshableView();
    refreshAdapter = new InfoQueryAdapter((BaseActivity) getActivity());
    // The pull-to-refresh list takes its columns from fixed section 11147, not from the category's
    // section.
    String[][] columns1 = DictionaryLoader.loadDictionary(String.valueOf(11147));
    String[] columnTitles1 = columns1[0];
    String[] columnKeys1 = columns1[1];
    if (columnTitles1 == null || columnKeys1 == null) {
      columnTitles1 = new String[]{""};
      columnKeys1 = new String[]{""};
    }
    refreshListContent.setAdapter(refreshAdapter);
    refreshAdapter.setColumns(columnTitles1, columnKeys1);
    refreshAdapter.queryType = 3;
    viewMode = AppConfig2.getInstance().viewMode;
    //判断界面展示形式
    if(viewMode == ViewMode.ORIGINAL){
      if(tableLayout!=null) {
        tableLayout.setVisibility(View.VISIBLE);
      }
      if(refreshListView!=null) {
        refreshListView.setVisibility(View.GONE);
      }
    }else{
      if(tableLayout!=null) {
        tableLayout.setVisibility(View.GONE);
      }
      if(refreshListView!=null) {
        refreshListView.setVisibility(View.VISIBLE);
      }
    }
    getUserVisibleHint();

    return rootView;
  }


  public final void requestData() {
    // When not logged in, no request is sent and any pull-to-refresh already in progress is
    // completed here.
    if (!TradeSession.isLoggedIn())
    {
      if (refreshListView != null) {
        refreshListView.finishRefresh(true);
      }
      return;
    } else {
      // Builds one packet for the category with the start offset (1206), the page size (1277) and
      // the filter (1972), sending an empty string when no filter is set.
      hasMore = false;
      TradeResult tradeResult = TradeSession.createRequest(String.valueOf(categoryIndex)).put("1206", startPosition);
      tradeResult = tradeResult.put("1277", pageSize);
      tradeResult.put("1972", filterValue == null ? "" : filterValue);
      Packet2[] packets = new Packet2[1];
      packets[0] = new Packet2(tradeResult.getData());
      request = new TradeRequest2(packets);
      request.tag = null;
      registRequestListener(request);
      sendRequest(request, true);

    }

  }

  /**
   * The refresh indicator is finished first for every response, including failures, so a pull
   * never stays spinning.
   */
  @Override
  public void handleResponse(RequestHandle handle, Response response) {
    super.handleResponse(handle, response);
    refreshListView.finishRefresh(true);
    if (handle instanceof TradeRequest2) {
      TradeResponse2 response2 = (TradeResponse2) response;
      Packet2 packet = response2.packet;

      // A missing packet means the reply could not be parsed; only a toast is shown and no state
      // changes.
      if (packet == null) {
        // 数据解析错误，返回包为空
        Toast toast = Toast.makeText(getActivity(),
            "　　连接失败，请重试!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

      } else if (Packet2.checkConnected(packet, getActivity())) {
        TradeResult result = TradeResult.parse(packet.payload);
        if (result.isSuccess()) {
          // Index of the first row this response will add, since rowColors still has the previous
          // length here.
          int load = rowColors.size();
          totalCount = result.getRowCount();
          totalRecords = result.getInt("1289");
          // The refresh-list adapter is cleared only before the first rows arrive, so it
          // accumulates across pages in step with the card table rows and rowColors.
          if (rows.isEmpty()) {
            // Clearing only while rows is empty lets the refresh adapter keep the earlier pages.
            refreshAdapter.clear();
          }
          refreshAdapter.appendResults(result, 0);
          tableAdapter.total = totalRecords;

          // An empty page shows the no-record background and returns before hasMoreRows is updated
          // or the card adapter is notified, so hasMoreRows keeps its earlier value.
          if (totalCount == 0) {
            xcListView.setBackgroundResource(R.drawable.norecord);
            refreshListContent.setBackgroundResource(R.drawable.norecord);
            return;
          } else {
            xcListView.setBackgroundColor(Color.WHITE);
            refreshListContent.setBackgroundColor(getResources().getColor(R.color.white));
          }
          // Example with pageSize 10: 10 rows returned gives true, while 7 gives false and ends
          // paging.
          if (totalRecords == -1) {
            if (totalCount == pageSize) {
              hasMoreRows = true;
            } else {
              hasMoreRows = false;
            }
          }
          if (totalCount > 0) {
            for (int i = 0; i < totalCount; i++) {
              Hashtable<String, String> row = new Hashtable<String, String>();
              for (int j = 0; j < columnKeys.length; j++) {
                // Column "1320" gets a "%" suffix unless it is empty; every other column is passed
                // through Functions.formatValue.
                if (columnKeys[j].equals("1320")) {
                  if (TextUtils.isEmpty(result.getString(i, columnKeys[j]))) {
                    row.put("1320", "");
                  } else {
                    row.put("1320", result.getString(i, columnKeys[j]) + "%");
                  }
                } else {
                  row.put(columnKeys[j], Functions.formatValue(result.getString(i, columnKeys[j])));
                }
              }
              // Key "1021" is always stored, defaulting to an empty string, even when it is not a
              // display column.
              row.put("1021", result.getString(i, "1021", ""));

              rows.add(row);
            }


            // Colors only the rows added by this response, keeping rowColors the same length as
            // rows.
            for (; load < rows.size(); load++) {
              // A missing value or "--" in "1065" counts as zero; any other non-numeric text makes
              // parseDouble throw NumberFormatException.
              String price = rows.get(load).get("1065");
              if (price == null || price.equals("--"))
                price = "0";
              double value = Double.parseDouble(price);
              // 1065字段为正显示红色，为负显示绿色，为零显示黑色
              int color = Color.BLACK;
              // getResources needs the fragment to be attached, so black is used for falling
              // values when it is not.
              int fallColor = isAdded() ? getResources().getColor(R.color.color_FF0DB800) : Color.BLACK;

              if (value != 0) {
                color = value > 0 ? Color.RED : fallColor;
              }
              rowColors.add(new Integer(color));
            }
            refreshAdapter.setRowColors(rowColors);
          }
          tableAdapter.notifyDataSetChanged();
        } else {
          // On failure the server's message under key "21009" is shown and no rows are added.
          Toast toast = Toast.makeText(getActivity(),
              result.getString("21009"), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      }
    }
  }

  /**
   * Card-style adapter over the shared rows and rowColors vectors; each row is shown through the
   * eight fields named by rowKeys.
   */
  final class TableAdapter extends BaseAdapter {
      int total;
      private LayoutInflater inflater;

    public TableAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
      return rows.size();
    }

    @Override
    public final Object getItem(int position) {
      return rows.get(position);
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    /**
     * Reuses views through a ViewHolder stored as the view's tag; the tag is set again on every
     * call, which also covers newly inflated views.
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View view = null;
      if (convertView == null) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.xc_layout_listview_item, null);
        holder.contentLayout = (LinearLayout) view
            .findViewById(R.id.xc_list_content);
        holder.name0View = (TextView) view
            .findViewById(R.id.xcData0name);
        holder.value0View = (TextView) view
            .findViewById(R.id.xcData0value);
        holder.data1Value1View = (TextView) view
            .findViewById(R.id.xcData1value1);
        holder.data1Value2View = (TextView) view
            .findViewById(R.id.xcData1value2);
        holder.data2Value1View = (TextView) view
            .findViewById(R.id.xcData2value1);
        holder.data2Value2View = (TextView) view
            .findViewById(R.id.xcData2value2);
        holder.data3Value1View = (TextView) view
            .findViewById(R.id.xcData3value1);
        holder.data3Value2View = (TextView) view
            .findViewById(R.id.xcData3value2);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
        final Hashtable<String, String> row = rows.get(position);

      // The listener is bound again on every call so that a recycled view reports the row now at
      // its position, not the one it was created for.
      holder.contentLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          if (rowClickListener != null)
            rowClickListener.onClick(row);
        }
      });
      holder.name0View.setText(row.get(rowKeys[0]));
      holder.value0View.setText(row.get(rowKeys[1]));
      holder.data1Value1View.setText(row.get(rowKeys[2]));
      holder.data1Value2View.setText(row.get(rowKeys[3]));
      holder.data2Value1View.setText(row.get(rowKeys[4]));
      holder.data2Value2View.setText(row.get(rowKeys[5]));
      holder.data3Value1View.setText(row.get(rowKeys[6]));
      holder.data3Value2View.setText(row.get(rowKeys[7]));

      // All eight text fields share the row's color: red for a positive "1065", green for a
      // negative one, black for zero.
      holder.name0View.setTextColor(rowColors.get(position));
      holder.value0View.setTextColor(rowColors.get(position));
      holder.data1Value1View.setTextColor(rowColors.get(position));
      holder.data1Value2View.setTextColor(rowColors.get(position));
      holder.data2Value1View.setTextColor(rowColors.get(position));
      holder.data2Value2View.setTextColor(rowColors.get(position));
      holder.data3Value1View.setTextColor(rowColors.get(position));
      holder.data3Value2View.setTextColor(rowColors.get(position));
      view.setTag(holder);
      return view;
    }

    final class ViewHolder {
      LinearLayout contentLayout;
      TextView name0View;
      TextView value0View;
      TextView data1Value1View;
      TextView data1Value2View;
      TextView data2Value1View;
      TextView data2Value2View;
      TextView data3Value1View;
      TextView data3Value2View;
    }

  }

  /**
   * Receives the full row Hashtable, with all column keys plus "1021", when a card is tapped.
   */
  public interface RowClickListener {
    void onClick(Hashtable<String, String> clickedRow);
  }
}

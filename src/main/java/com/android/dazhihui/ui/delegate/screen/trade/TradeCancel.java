/*
 * Shows the logged-in account's orders that can still be cancelled, and sends a cancel request for
 * the row the user confirms. AppConfig.getListShowMode() picks one of two display modes. Mode 0
 * fills a TableLayoutGroup whose columns come from a dictionary. Other modes fill a ListView
 * through CancelListAdapter, which reads three parallel vectors. loadData sends a paged query and
 * handleResponse turns each page into rows for the active mode; a row click or a cancel button
 * goes through showCancelDialog to confirmCancel, and after a successful cancel or a reload the
 * held rows are cleared and the first page is queried again.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.account.DictionaryLoader;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Both display modes share this fragment's state. request and tradecancel hold the latest query
 * and cancel requests, and handleResponse tells their replies apart by object identity.
 */
public class TradeCancel extends DelegateBaseFragment {
    /**
     * Replaced on every loadData call, so a reply to an older query no longer matches and is
     * ignored by handleResponse.
     */
    private TradeRequest2 request;
    TradeRequest2 tradecancel;

    private DzhHeader header;
    private ListView listView;
    private ImageView animImg;
    private LinearLayout tablelayout;
    TableLayoutGroup tablelayoutgroup;
    /**
     * arrColor, arrItem and arrItemAll are appended and cleared together, so index i refers to the
     * same order in all three. They are created only in list mode and stay null in table mode.
     */
    private Vector<Integer> arrColor;

    private Vector<String[]> arrItem;
    Vector<String[]> arrItemAll;

    CancelListAdapter adapter;
    private LayoutInflater inflater;
    private View view;

    boolean isMoreData;                // 用来在自动加载中判断是否加载下一页
    int listOffset;                    // 自动加载中开始查询的位置
    int listResults;                // 自动加载中每页请求的数据量
    int oCurrentRow;                // 旧表格模式时的当前选择行
    TableLayoutGroup.TableRow2 oCurrentData;
    /**
     * Set to 1 in confirmCancel while a cancel request is outstanding and back to -1 when any
     * reply, error or timeout arrives. netException and handleTimeout use it to warn only about an
     * unconfirmed cancel, not about a failed page query.
     */
    int requestState = -1;
    /**
     * Headers for the six list columns. In table mode onCreateView overwrites this array and
     * arrTitleField with the dictionary's arrays.
     */
    private String[] arrTitleName = {"名称", "委托时间", "价格", "状态", "委托", "成交"};
    private String[] arrTitleKeys = {"stock_name", "entrust_time", "entrust_price", "entrust_status", "entrust_amount", "business_amount"};
    /**
     * Field ids in the same order as arrTitleName. In list mode, record[0] to record[5] are built
     * from these and shown in tv_1 to tv_6 by CancelListAdapter.getView.
     */
    private String[] arrTitleField = {"1037", "1039", "1041", "1043", "1040", "1047"};
    private String[] arrTitleAllName = {"名称", "委托时间", "价格", "状态", "委托", "成交", "合同号", "买卖标志", "代码", "股东代码", "交易所代码", "撤单回调参数"};
    /**
     * Positions matter: showCancelDialog and confirmCancel read arrItemAll by fixed index (0 holds
     * 1037, 1 holds 1039, 6 holds 1042, 7 holds 1026, 8 holds 1036, 9 holds 1019, 10 holds 1003,
     * 11 holds 1800). Reordering this array changes what both of them display and send.
     */
    private String[] arrTitleAllField = {"1037", "1039", "1041", "", "1040", "1047", "1042", "1026", "1036", "1019", "1003", "1800"};
    /**
     * Row picked in showCancelDialog. While it is -1, confirmCancel sends nothing.
     */
    int currentRow = -1;
    /**
     * Holds the total read from field 1289 of the last query reply. The value -1 is treated as an
     * unknown total, and paging then falls back to isMoreData.
     */
    int totalCounts = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout holds both the table and the list, and only the widget for the active mode is
        // made visible.
        view = inflater.inflate(R.layout.trade_cancel, container, false);
        header = (DzhHeader) view.findViewById(R.id.addTitle);
        listView = (ListView) view.findViewById(R.id.lv);
        animImg = (ImageView) view.findViewById(R.id.img_nothing);
        this.tablelayoutgroup = (TableLayoutGroup) view.findViewById(R.id.ll_old_table);
        this.tablelayout = (LinearLayout) view.findViewById(R.id.ll_table);
        if (AppConfig.getListShowMode() == 0) {
            this.tablelayoutgroup.setVisibility(View.VISIBLE);
            this.tablelayout.setVisibility(View.GONE);
            // In table mode the headers and field ids come from the dictionary and replace the
            // defaults. If the dictionary gives null, a single blank header is used instead.
            String[][] cancelModuleString = DictionaryLoader.loadDictionary("11133");
            arrTitleName = cancelModuleString[0];
            arrTitleField = cancelModuleString[1];
            String[] titleName = this.arrTitleName;
            String[] titleField = this.arrTitleField;
            if (titleName == null || titleField == null) {
                titleName = new String[]{""};
                titleField = new String[]{""};
                this.arrTitleName = titleName;
                this.arrTitleField = titleField;
            }
            this.tablelayoutgroup.setHeaderColumn(titleName);
            this.tablelayoutgroup.setPullDownLoading(false);
            this.tablelayoutgroup.setColumnClickable(null);
            this.tablelayoutgroup.setContinuousLoading(true);
            this.tablelayoutgroup.setHeaderBackgroundColor(getResources().getColor(R.color.white));
            this.tablelayoutgroup.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.tablelayoutgroup.setDrawHeaderSeparateLine(false);
            this.tablelayoutgroup.setHeaderTextColor(getResources().getColor(R.color.gray));
            this.tablelayoutgroup.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
            this.tablelayoutgroup.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
            this.tablelayoutgroup.setLeftPadding(25);
            this.tablelayoutgroup.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
            this.tablelayoutgroup.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.tablelayoutgroup.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
            this.tablelayoutgroup.setFirstColumnColorDifferent(true);
            // Both callbacks only set the offset and page size that loadData reads in table mode,
            // then send the query.
            this.tablelayoutgroup.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
                @Override
                public final void onLoadMore(int startPos) {
                    // When startPos has reached the known total, or the total is unknown and the
                    // last page was not full, finishLoading is called and no request is sent.
                    if (TradeCancel.this.totalCounts == -1 ? !TradeCancel.this.isMoreData : startPos >= TradeCancel.this.totalCounts) {
                        TradeCancel.this.tablelayoutgroup.finishLoading();
                        return;
                    } else {
                        // Later pages ask for 10 rows from startPos, while onRefresh asks for 20
                        // from 0. Example: a refresh returns 20 rows with no total, so isMoreData
                        // becomes true. onLoadMore(20) then asks for 10 rows at offset 20; if 7
                        // come back, isMoreData turns false and the next onLoadMore only finishes
                        // loading.
                        TradeCancel.this.listResults = 10;
                        TradeCancel.this.listOffset = startPos;
                    }
                    TradeCancel.this.loadData(false);
                }

                @Override
                public final void onRefresh() {
                    TradeCancel.this.listResults = 20;
                    TradeCancel.this.listOffset = 0;
                    TradeCancel.this.loadData(false);
                }
            });
            this.tablelayoutgroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                @Override
                public final void onRowClick(TableLayoutGroup.TableRow2 rowData, int rowIndex) {
                    // The index and data are kept so that showCancelDialog and confirmCancel can
                    // check the row still lies within the table's data model.
                    TradeCancel.this.oCurrentRow = rowIndex;
                    TradeCancel.this.oCurrentData = rowData;
                    TradeCancel.this.showCancelDialog(rowIndex);
                }

                @Override
                public final void onColumnClick(int columnIndex) {
                }

                public final void onRowSelected(TableLayoutGroup.TableRow2 rowData) {
                }

                @Override
                public final void onRowLongClick(TableLayoutGroup.TableRow2 rowData, int rowIndex) {
                }
            });
        } else {
            this.tablelayoutgroup.setVisibility(View.GONE);
            this.tablelayout.setVisibility(View.VISIBLE);
            this.animImg.setVisibility(View.GONE);
            // List mode: the vectors and the adapter exist only in this branch, which is why
            // refresh and showCancelDialog check them for null.
            this.arrColor = new Vector<>();
            this.arrItem = new Vector<>();
            this.arrItemAll = new Vector<>();
            // inflater must be set before the adapter is built, because CancelListAdapter inflates
            // its footerView field with it during construction.
            this.inflater = LayoutInflater.from(getActivity());
            this.adapter = new CancelListAdapter();
            // The footer is added before setAdapter, which older Android versions require for
            // ListView footers.
            this.listView.addFooterView(this.adapter.footerView);
            this.listView.setAdapter(this.adapter);
        }
        if (AppConfig.getListShowMode() == 1) {
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // Scroll state 0 is idle. With an unknown total, another page loads whenever
                    // the last page was full, wherever the list is scrolled. With a known total, a
                    // page loads only when the last item (the footer) is visible and fewer rows
                    // than totalRows are held. Example: totalRows 45 with 40 rows held sends a
                    // query for 20 rows starting at 40.
                    if (scrollState == 0) {
                        if (TradeCancel.this.totalCounts == -1) {
                            if (TradeCancel.this.isMoreData) {
                                TradeCancel.this.loadData(false);
                            }
                        } else if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            if (TradeCancel.this.arrItem.size() < TradeCancel.this.adapter.totalRows) {
                                TradeCancel.this.loadData(false);
                            }
                        }
                    }
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
        // The first page is requested in either mode once the widgets are set up.
        loadData(true);
        return view;
    }

    @Override
    public final void refresh() {
        super.refresh();
        // A reload happens only after the widgets for the active mode have been created.
        // refresh can run before onCreateView.
        if (AppConfig.getListShowMode() == 1 && this.arrItemAll != null && this.arrItem != null && this.arrColor != null) {
            reload();
        } else if (AppConfig.getListShowMode() == 0 && this.tablelayoutgroup != null) {
            reload();
        }
    }

    /**
     * Builds query 11132 with the start position under 1206 and the page size under 1277. Table
     * mode takes both from listOffset and listResults, which the loading listener or reload sets.
     * List mode starts after the rows already held and always asks for 20. Nothing is sent while
     * no trade session is logged in.
     */
    private void loadData(boolean isFirstRequest) {
        int nextStartPos;
        int pageCount;
        if (!TradeSession.isLoggedIn()) {
            return;
        }
        if (AppConfig.getListShowMode() == 0) {
            nextStartPos = this.listOffset;
            pageCount = this.listResults;
        } else {
            nextStartPos = this.arrItem.size();
            pageCount = 20;
        }
        TradeResult tr = TradeSession.createRequest("11132").put("1206", nextStartPos).put("1277", pageCount).setField("1036", "").setField("1026", "");
        Packet2[] packets = new Packet2[]{new Packet2(tr.toRequestData())};
        this.request = new TradeRequest2(packets);
        registRequestListener(this.request);
        sendRequest(this.request, isFirstRequest);
    }

    @Override
    public void handleResponse(RequestHandle requestId, Response baseResponse) {
        // A reply to the current query adds a page of rows for the active mode. A reply to the
        // current cancel shows its outcome. A failed result in either case shows the message of
        // field 21009 as a centred toast.
        super.handleResponse(requestId, baseResponse);
        if (baseResponse != null) {
            if (requestId == this.request) {
                Packet2 response = ((TradeResponse2) baseResponse).packet;
                if (Packet2.checkConnected(response, getActivity())) {
                    TradeResult tr = TradeResult.parse(response.payload);
                    if (tr.isSuccess()) {
                        int rowCount = tr.getCount();
                        this.totalCounts = tr.getInt("1289");
                        // isMoreData is updated only when no total came back. A page counts as the
                        // last one when it has fewer rows than were asked for: 20 in list mode,
                        // listResults in table mode.
                        if (this.totalCounts == -1) {
                            if (AppConfig.getListShowMode() == 1) {
                                if (rowCount == 20) {
                                    this.isMoreData = true;
                                } else {
                                    this.isMoreData = false;
                                }
                            } else if (rowCount == this.listResults) {
                                this.isMoreData = true;
                            } else {
                                this.isMoreData = false;
                            }
                        }
                        if (AppConfig.getListShowMode() == 0) {
                            List<TableLayoutGroup.TableRow2> items = new ArrayList<>();
                            rowCount = tr.getCount();
                            String color;
                            // An empty page while the table is empty shows the no-record
                            // background. An empty page after existing rows only resets the
                            // background to white and changes no data.
                            if (rowCount == 0 && this.tablelayoutgroup.getDataModel().size() == 0) {
                                this.tablelayoutgroup.setBackgroundResource(R.drawable.norecord);
                                return;
                            }
                            this.tablelayoutgroup.setBackgroundColor(getResources().getColor(R.color.white));
                            if (rowCount > 0) {
                                int j;
                                // Each row gets one value and one colour per header column, and
                                // every column of a row shares the colour taken from field 1026. A
                                // missing or failing field becomes "--" before formatValue is
                                // applied with that column's field id.
                                for (int i = 0; i < rowCount; i++) {
                                    String[] title = new String[this.arrTitleName.length];
                                    int[] color0 = new int[this.arrTitleName.length];
                                    for (j = 0; j < this.arrTitleName.length; j++) {
                                        try {
                                            title[j] = tr.getText(i, this.arrTitleField[j]).trim();
                                            if (title[j] == null) {
                                                title[j] = "--";
                                            }
                                        } catch (Exception e) {
                                            title[j] = "--";
                                        }
                                        // Field 1026 is the buy/sell flag. "0" is drawn red and
                                        // anything else, including null, is drawn in the blue
                                        // resource colour.
                                        color = tr.getText(i, "1026");
                                        int colorIn;
                                        if (color == null || !color.equals("0")) {
                                            colorIn = getResources().getColor(R.color.bule_color);
                                        } else {
                                            colorIn = Color.RED;
                                        }
                                        title[j] = TradeSession.formatValue(this.arrTitleField[j], title[j]);
                                        color0[j] = colorIn;
                                    }
                                    TableLayoutGroup.TableRow2 item = new TableLayoutGroup.TableRow2();
                                    item.values = title;
                                    item.colors = color0;
                                    items.add(item);
                                }
                                // saveResult and refreshData both receive listOffset, the position
                                // where this page starts, so a page fetched at offset 20 lands
                                // after the first 20 rows.
                                saveResult(tr, this.listOffset);
                                this.tablelayoutgroup.refreshData(items, this.listOffset);
                                return;
                            }
                            return;
                        }
                        // From here on, list mode only. The adapter's totalRows is refreshed from
                        // each reply for the scroll listener's check.
                        this.adapter.totalRows = this.totalCounts;
                        // An empty reply while nothing is held shows the empty image and drops the
                        // footer.
                        if (rowCount == 0 && this.arrItem.size() == 0) {
                            this.animImg.setVisibility(View.VISIBLE);
                            this.listView.removeFooterView(this.adapter.footerView);
                            return;
                        } else {
                            this.animImg.setVisibility(View.INVISIBLE);
                        }
                        // The footer is removed once this page reaches the total. Example: 40 rows
                        // held plus 5 received against a total of 45. With a total of -1 the sum
                        // is always at least -1, so any page removes the footer.
                        if (this.arrItem.size() + rowCount >= this.totalCounts) {
                            this.listView.removeFooterView(this.adapter.footerView);
                        }
                        if (rowCount > 0) {
                            // record keeps only the six display fields, and recordAll keeps the
                            // twelve fields that showCancelDialog and confirmCancel need. A
                            // missing field becomes an empty string. All three vectors get one
                            // entry per row, so they stay the same length.
                            for (int j = 0; j < rowCount; j++) {
                                int intColor = 0;
                                String[] record = new String[this.arrTitleField.length];
                                String[] recordAll = new String[this.arrTitleAllField.length];
                                int col = 0;
                                while (col < this.arrTitleField.length) {
                                    String text;
                                    if (tr.getText(j, this.arrTitleField[col]) == null) {
                                        text = "";
                                    } else {
                                        text = tr.getText(j, this.arrTitleField[col]);
                                    }
                                    record[col] = text;
                                    col++;
                                }
                                for (col = 0; col < this.arrTitleAllField.length; col++) {
                                    String text = tr.getText(j, this.arrTitleAllField[col]) == null ? "" : tr.getText(j, this.arrTitleAllField[col]);
                                    recordAll[col] = text;
                                    if (this.arrTitleAllField[col].equals("1026")) {
                                        // The colour comes from the side flag: "0" gives red
                                        // and anything else gives blue.
                                        intColor = recordAll[col].equals("0") ? Color.RED : Color.BLUE;
                                    }
                                }
                                this.arrItemAll.add(recordAll);
                                this.arrItem.add(record);
                                this.arrColor.add(new Integer(intColor));
                            }
                        }
                        this.adapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), tr.getMessage("21009"), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                }
            }
            // requestState is cleared on any connected cancel reply. On success the dialog shows
            // field 1208 of the first row and can only be closed by confirming. Confirming clears
            // the held rows for the mode and queries from the start, as reload does.
            if (requestId == this.tradecancel) {
                Packet2 response = ((TradeResponse2) baseResponse).packet;
                if (Packet2.checkConnected(response, getActivity())) {
                    this.requestState = -1;
                    TradeResult tr = TradeResult.parse(response.payload);
                    if (tr.isSuccess()) {
                        BaseDialog dialog = new BaseDialog();
                        dialog.content = tr.getText(0, "1208");
                        dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                            @Override
                            public final void onListener() {
                                if (AppConfig.getListShowMode() == 0) {
                                    TradeCancel.this.listOffset = 0;
                                    TradeCancel.this.listResults = 20;
                                    TradeCancel.this.tablelayoutgroup.clearData();
                                } else {
                                    TradeCancel.this.arrItemAll.removeAllElements();
                                    TradeCancel.this.arrItem.removeAllElements();
                                    TradeCancel.this.arrColor.removeAllElements();
                                    TradeCancel.this.listView.removeFooterView(TradeCancel.this.adapter.footerView);
                                    TradeCancel.this.listView.addFooterView(TradeCancel.this.adapter.footerView);
                                }
                                TradeCancel.this.loadData(true);
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.showIfAttached(getActivity());
                        return;
                    }
                    String text = tr.getMessage("21009");
                    Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    public void netException(RequestHandle requestId, Exception e) {
        getLoadingDialog().dismiss();
        if (this.requestState == 1) {
            showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        this.requestState = -1;
    }

    @Override
    public void handleTimeout(RequestHandle requestId) {
        getLoadingDialog().dismiss();
        if (this.requestState == 1) {
            showMessageOnUi("请求超时，请查看委托查询，确认是否成功提交 。");
        }
        this.requestState = -1;
    }

    /**
     * Posts the prompt with runOnUiThread, so it runs on the UI thread whichever thread calls
     * this. getActivity() must be non-null when it is called.
     */
    private void showMessageOnUi(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                TradeCancel.this.promptTrade(message);
            }
        });
    }

    /**
     * Clears the held rows for the active mode and requests the first page. In list mode the
     * footer is removed before being added again, so the list never holds two copies of it.
     */
    public final void reload() {
        if (AppConfig.getListShowMode() == 0) {
            this.listOffset = 0;
            this.listResults = 20;
            this.tablelayoutgroup.clearData();
        } else {
            this.arrColor.removeAllElements();
            this.arrItem.removeAllElements();
            this.arrItemAll.removeAllElements();
            this.listView.removeFooterView(this.adapter.footerView);
            this.listView.addFooterView(this.adapter.footerView);
        }
        loadData(true);
    }

    /**
     * Opens a confirmation dialog for a row. List mode requires arrItemAll to exist, and table
     * mode requires oCurrentRow to lie within the table's data model. Table mode shows fields
     * looked up by id through getRowData; list mode shows indexes 0, 1 and 6 of arrItemAll.
     * Confirming calls confirmCancel, and the cancel button only closes the dialog.
     */
    private void showCancelDialog(int rowIndex) {
        if (AppConfig.getListShowMode() != 1 || this.arrItemAll != null) {
            if (AppConfig.getListShowMode() != 0 || (this.oCurrentRow >= 0 && this.oCurrentRow < this.tablelayoutgroup.getDataModel().size())) {
                // confirmCancel reads currentRow rather than a parameter, so it must be set here
                // before the dialog can be confirmed.
                this.currentRow = rowIndex;
                DialogModel model = DialogModel.create();
                if (AppConfig.getListShowMode() == 0) {
                    Hashtable<String, String> data = getRowData(rowIndex);
                    model.add("证券代码:", data.get("1036"));
                    model.add("证券名称:", data.get("1037"));
                    model.add("股东代码:", data.get("1019"));
                    model.add("委托时间:", data.get("1039"));
                    model.add("买卖说明:", data.get("1027"));
                    model.add("委托价格:", data.get("1041"));
                    model.add("委托数量:", data.get("1040"));
                    model.add("合同号:", data.get("1042"));
                } else {
                    model.add("证券名称:", this.arrItemAll.get(rowIndex)[0]);
                    model.add("委托时间:", this.arrItemAll.get(rowIndex)[1]);
                    model.add("合同号:", this.arrItemAll.get(rowIndex)[6]);
                }
                BaseDialog dialog = new BaseDialog();
                dialog.setTitle(getString(R.string.ifwantcancel));
                dialog.setListItems(model.getTableList());
                dialog.setConfirmButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                    @Override
                    public final void onListener() {
                        TradeCancel.this.confirmCancel();
                    }
                });
                dialog.setCancelButton(getString(R.string.cancel), null);
                dialog.showIfAttached(getActivity());
            }
        }
    }

    private void confirmCancel() {
        // Repeats the row checks from showCancelDialog and also requires a login and currentRow
        // other than -1, so an unset or out-of-range row sends nothing. It builds request 11114
        // with 1212 set to "1" and the row's fields 1036, 1037, 1026, 1042, 1019, 1003 and 1800.
        if (TradeSession.isLoggedIn() && ((AppConfig.getListShowMode() != 1 || this.arrItemAll != null) && this.currentRow != -1 && (AppConfig.getListShowMode() != 0 || (this.oCurrentRow >= 0 && this.oCurrentRow < this.tablelayoutgroup.getDataModel().size())))) {
            String stockCode;
            String stockName;
            String sideFlag;
            String contractNo;
            String shareholderCode;
            String branchCode;
            String field1800;
            if (AppConfig.getListShowMode() == 0) {
                Hashtable<String, String> data = getRowData(this.currentRow);
                // Missing table fields are sent as empty strings. In list mode, handleResponse has
                // already stored missing fields as empty strings.
                stockCode = data.get("1036") == null ? "" : data.get("1036");
                stockName = data.get("1037") == null ? "" : data.get("1037");
                sideFlag = data.get("1026") == null ? "" : data.get("1026");
                contractNo = data.get("1042") == null ? "" : data.get("1042");
                shareholderCode = data.get("1019") == null ? "" : data.get("1019");
                branchCode = data.get("1003") == null ? "" : data.get("1003");
                field1800 = data.get("1800") == null ? "" : data.get("1800");
            } else {
                stockCode = this.arrItemAll.get(this.currentRow)[8];
                stockName = this.arrItemAll.get(this.currentRow)[0];
                sideFlag = this.arrItemAll.get(this.currentRow)[7];
                contractNo = this.arrItemAll.get(this.currentRow)[6];
                shareholderCode = this.arrItemAll.get(this.currentRow)[9];
                branchCode = this.arrItemAll.get(this.currentRow)[10];
                field1800 = this.arrItemAll.get(this.currentRow)[11];
            }
            // Set before sending, so a timeout or network error on this request shows the
            // unconfirmed-cancel warning.
            this.requestState = 1;
            TradeResult tr = TradeSession.createRequest("11114")
                    .setField("1212", "1")
                    .setField("1036", stockCode).setField("1037", stockName)
                    .setField("1026", sideFlag).setField("1042", contractNo)
                    .setField("1019", shareholderCode).setField("1003", branchCode)
                    .setField("1800", field1800);
            Packet2[] packets = new Packet2[]{new Packet2(tr.toRequestData())};
            this.tradecancel = new TradeRequest2(packets);
            registRequestListener(this.tradecancel);
            sendRequest(this.tradecancel, true);
        }
    }

    /**
     * One instance belongs to each list row view. getView rewrites rowIndex on every bind, so
     * after recycling the button still opens the dialog for the row now shown.
     */
    final class CancelClickListener implements View.OnClickListener {
        int rowIndex;

        CancelClickListener() {
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.btn_cancel) {
                TradeCancel.this.showCancelDialog(this.rowIndex);
            }
        }
    }

    /**
     * Holds the cached child views of one list row and is stored as the row view's plain tag.
     */
    private final class CancelRowHolder {
        Button cancelbutton;
        TextView nameview;
        TextView timeview;
        TextView priceview;
        TextView statusview;
        TextView amountview;
        TextView dealview;
        ImageView sideIcon;

        private CancelRowHolder() {
        }

        CancelRowHolder(byte b) {
            this();
        }
    }

    /**
     * Reads arrItem for the six texts, arrItemAll index 7 (field 1026) for the icon, and arrColor
     * for the text colour, all at the same position. The icon is wt_buy_small when that field is
     * "0" and wt_sell_small otherwise.
     */
    final class CancelListAdapter extends BaseAdapter {
        /**
         * Inflated with the fragment's inflater when the adapter is built. The fragment removes
         * this footer when paging ends and adds it back on reload.
         */
        View footerView = inflater.inflate(R.layout.trade_list_footer, null);
        /**
         * Copied from totalCounts on each list-mode page and compared with arrItem.size() in the
         * scroll listener.
         */
        int totalRows = 0;

        public CancelListAdapter() {
        }

        @Override
        public final int getCount() {
            // The footer is not counted here, because ListView adds it outside the adapter.
            return arrItem.size();
        }

        @Override
        public final Object getItem(int position) {
            return arrItem.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return (long) position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            CancelRowHolder holder;
            CancelClickListener listener;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.trade_cancel_item, null);
                holder = new CancelRowHolder();
                holder.nameview = (TextView) convertView.findViewById(R.id.tv_1);
                holder.timeview = (TextView) convertView.findViewById(R.id.tv_2);
                holder.priceview = (TextView) convertView.findViewById(R.id.tv_3);
                holder.statusview = (TextView) convertView.findViewById(R.id.tv_4);
                holder.amountview = (TextView) convertView.findViewById(R.id.tv_5);
                holder.dealview = (TextView) convertView.findViewById(R.id.tv_6);
                holder.sideIcon = (ImageView) convertView.findViewById(R.id.img_buyorsell);
                holder.cancelbutton = (Button) convertView.findViewById(R.id.btn_cancel);
                listener = new CancelClickListener();
                holder.cancelbutton.setOnClickListener(listener);
                convertView.setTag(holder);
                // The listener is kept under a keyed tag that uses the button's resource id, since
                // Android accepts only resource ids as tag keys. The holder stays the plain tag.
                convertView.setTag(holder.cancelbutton.getId(), listener);
            } else {
                holder = (CancelRowHolder) convertView.getTag();
                listener = (CancelClickListener) convertView.getTag(holder.cancelbutton.getId());
            }
            holder.nameview.setText(arrItem.get(position)[0]);
            holder.timeview.setText(arrItem.get(position)[1]);
            holder.priceview.setText(arrItem.get(position)[2]);
            holder.statusview.setText(arrItem.get(position)[3]);
            holder.amountview.setText(arrItem.get(position)[4]);
            holder.dealview.setText(arrItem.get(position)[5]);
            if (arrItemAll.get(position)[7].toString().equals("0")) {
                holder.sideIcon.setBackgroundResource(R.drawable.wt_buy_small);
            } else {
                holder.sideIcon.setBackgroundResource(R.drawable.wt_sell_small);
            }
            listener.rowIndex = position;
            holder.nameview.setTextColor(arrColor.get(position).intValue());
            holder.timeview.setTextColor(arrColor.get(position).intValue());
            holder.priceview.setTextColor(arrColor.get(position).intValue());
            holder.statusview.setTextColor(arrColor.get(position).intValue());
            holder.amountview.setTextColor(arrColor.get(position).intValue());
            holder.dealview.setTextColor(arrColor.get(position).intValue());
            return convertView;
        }
    }
}

/*
 * Pages a fund account list from a trade request and shows it in a list that loads more rows when
 * pulled from the end. onCreateView loads the column dictionary and sends the first request. Each
 * pull moves offset and pageEnd forward and asks for 10 more rows. handleResponse turns the rows
 * into items and either appends them or, for a refresh, replaces the old ones; timeouts and
 * network errors move pageEnd back. Tapping a row shows its detail lines in a message, or opens
 * FundOpenFormNew when the arguments asked for a jump.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.os.Bundle;
import android.os.Handler;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金账户查询界面
 *
 */
public class FundAccountQueryFragment extends DelegateBaseFragment {
    public View contentView;
    /**
     * Chosen in readArguments from "isNeedJump": false shows the detail message on a tap, true
     * opens the form instead.
     */
    boolean needJump = false;
    /**
     * 查询类型
     */
    public int category;

    /**
     * Rows gathered across every page loaded so far; only a reset response clears them, and the
     * adapter reads this list directly.
     */
    List<FundAccountItem> items = new ArrayList<FundAccountItem>();
    private LayoutInflater inflater;

    private FundAccountAdapter adapter;
    DzhRefreshListView pullRefreshListView;
    private ListView listView;
    private ImageView emptyImage;

    /**
     * The latest request sent, compared by identity so responses, timeouts and errors for other
     * handles skip the paging logic.
     */
    private TradeRequest2 request;

    /**
     * Passed on to the form under "str6225" only when it is not empty.
     */
    String extraParam;
    /**
     * columnNames and fieldKeys are parallel rows of one dictionary; fieldKeys sets how many
     * detail lines each item gets, so columnNames must be at least as long.
     */
    public String[] columnNames; // 数据显示的详细字段
    public String[] fieldKeys;

    /**
     * offset is the first row asked for, pageEnd is the end of the rows asked for so far, and
     * totalCount of -1 means no total came back. Example: the first load covers 0 to 20; the first
     * pull sets pageSize 10, offset 20, pageEnd 30.
     */
    public int pageSize = 20;
    int offset = 0;
    protected int totalCount = -1;
    boolean hasMore;
    int pageEnd = 20;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fund_company_layout, container, false);
        pullRefreshListView = (DzhRefreshListView) contentView.findViewById(R.id.listView);
        emptyImage = (ImageView) contentView.findViewById(R.id.norecordIv);
        pullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        pullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public final void onRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // With no total known, whether more rows exist is judged by whether the
                        // last page came back full.
                        if (totalCount == -1)
                        {
                            if (hasMore)//判断是否有更多
                            {
                                pageSize = 10;
                                offset = pageEnd;
                                pageEnd += pageSize;
                                loadAccounts(false);//加载更多请求
                            } else {
                                // No request is sent here, so no response will end the refresh; it
                                // is ended after 100 ms instead.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullRefreshListView.finishRefresh(true);
                                    }
                                }, 100);
                            }

                        } else {
                            // Example: totalCount 25 and pageEnd 20 loads rows 20 to 30; on the
                            // next pull pageEnd 30 is not below 25, so loading stops.
                            if (pageEnd < totalCount)//加载下一页
                            {
                                pageSize = 10;
                                offset = pageEnd;
                                pageEnd += pageSize;
                                loadAccounts(false);
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pullRefreshListView.finishRefresh(true);
                                    }
                                }, 100);

                            }
                        }

                    }
                });


        listView = pullRefreshListView.getRefreshableView();//获取到PullToRefreshListView中的ListView
        listView.setDividerHeight(20);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent,
                                          final View view, final int position, final long id) {

                // The tapped position is one more than the index into items.
                FundAccountItem item = items.get(position - 1);
                if (!needJump) {
                    // Each detail line is put after a newline, so the message starts with a blank
                    // line.
                    StringBuffer detail = new StringBuffer();
                    for (int i = 0; i < item.details.length; i++) {
                        detail.append("\n").append(item.details[i]);
                    }
                    showMessage(detail.toString());
                } else {
                    // The form gets the row's code, name and status, with extraParam added when
                    // present.
                    Bundle bundle = new Bundle();
                    bundle.putString("cid", Functions.normalizeText(item.code));
                    bundle.putString("cname", Functions.normalizeText(item.name));
                    bundle.putString("ctype", Functions.normalizeText(item.status));


                    if (!TextUtils.isEmpty(extraParam)) {
                        bundle.putString("str6225", extraParam);
                    }
                    Intent intent = new Intent(getActivity(), FundOpenFormNew.class);
                    intent.putExtras(bundle);
                    // Started through the host activity, so the result goes to the activity and
                    // not to this fragment.
                    getActivity().startActivityForResult(intent, 0);
                }
            }
        });
        this.inflater = LayoutInflater.from(getActivity());

        //请求数据

        adapter = new FundAccountAdapter();
        listView.setAdapter(adapter);
        // Row 0 of the dictionary holds the labels and row 1 the response keys read for each
        // label.
        String[][] dict = DictionaryLoader.loadDictionary("11927");
        columnNames = dict[0];
        fieldKeys = dict[1];
        // The first load passes reset as false; because items is still empty, an empty reply still
        // shows the empty image.
        loadAccounts(false);
        return contentView;
    }

    /**
     * reset rides on request.data and comes back through getData in handleResponse, where it
     * decides between replacing and appending.
     */
    private void loadAccounts(boolean reset) {
        // When not logged in, nothing is sent, and the page range is moved back so the next pull
        // asks for the same rows.
        if (!TradeSession.isLoggedIn()) {
            rollbackPage();
            return;
        }
        TradeResult params = TradeSession.createRequest("11926")
                .put("1206", offset).put("1277", pageSize);
        params.put("1972", "");
        Packet2[] packets = new Packet2[]{new Packet2(params.getBytes())};

        request = new TradeRequest2(packets);
        request.data = reset;
        // Registering routes the reply to handleResponse, handleTimeout or netException below.
        registRequestListener(request);
        sendRequest(request, true);
    }

    @Override
    public final void refresh() {
        offset = 0;
        pageSize = 20;
        pageEnd = 20;
        loadAccounts(true);
    }

    /**
     * Undoes the pageEnd advance of a pull that failed. Example: offset 20 and pageEnd 30 become
     * pageEnd 20, so the next pull sets offset 20 again. With offset 0 nothing changes.
     */
    private void rollbackPage() {
        if (offset > 0) {
            pageEnd = offset;
        }
    }

    @Override
    public final void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getInt("category", 0);
            needJump = bundle.getBoolean("isNeedJump", false);
            extraParam = bundle.getString("str6225", "");
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);


        // The refresh indicator is ended for every response, before any check on the handle.
        pullRefreshListView.finishRefresh(true);

        if (response == null) {
            return;
        }
        // Replies to any other request end the refresh but change no data.
        if (requestHandle == request) {
            Packet2 packet = ((TradeResponse2) response).packet;
            if (Packet2.checkConnected(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.payload);
                // The error text is read from the result and shown.
                if (!result.isSuccess()) {
                    String errorInfo = result.getString("21009");
                    showErrorMessage(errorInfo);
                    // On a server error the list is hidden only while no rows are loaded.
                    if (items.isEmpty()) {
                        pullRefreshListView.setVisibility(View.GONE);
                    }
                    return;
                }
                int count = result.getRowCount();
                // totalCount is read again on every reply, so a page without a total switches back
                // to the hasMore rule when pulling.
                totalCount = result.getInt("1289");
                if (totalCount == -1) {
                    // Example with pageSize 10: 10 rows set hasMore, 7 rows clear it and the next
                    // pull only ends the refresh.
                    if (count == pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                }
                // An empty first page or refresh hides the list and returns before the list is
                // cleared, so after a refresh that finds no rows the old items stay in memory
                // behind the empty image.
                if (count == 0 && (items.isEmpty() || (Boolean) requestHandle.getData())) {
                    emptyImage.setVisibility(View.VISIBLE);
                    pullRefreshListView.setVisibility(View.GONE);
                    return;
                } else {
                    // Any rows, or an empty later page when rows exist and this is not a reset,
                    // keep the list shown.
                    emptyImage.setVisibility(View.GONE);
                    pullRefreshListView.setVisibility(View.VISIBLE);
                }
                // Rows are built into a separate list first, so the old items stay untouched until
                // the reset choice is made.
                List<FundAccountItem> pageItems = new ArrayList<FundAccountItem>();
                for (int i = 0; i < count; i++) {
                    FundAccountItem item = new FundAccountItem();

                    item.openDate = Functions.normalizeText(result.getString(i, "1288").trim());
                    String fundAccount = Functions.normalizeText(result.getString(i, "1114").trim());
                    // A blank account after trimming is shown as "--".
                    if (fundAccount.equals("")) {
                        fundAccount = "--";
                    }
                    item.fundAccount = fundAccount;
                    item.name = Functions.normalizeText(result.getString(i, "1089").trim());
                    item.code = Functions.normalizeText(result.getString(i, "1115").trim());
                    item.status = Functions.normalizeText(result.getString(i, "1043").trim());
                    item.details = new String[fieldKeys.length];
                    for (int v = 0; v < fieldKeys.length; v++) {
                        // Each detail line is the label, five spaces, then the raw untrimmed value
                        // for that key.
                        item.details[v] = columnNames[v] + "     " + result.getString(i, fieldKeys[v]);
                    }
                    pageItems.add(item);
                }

                // A reset scrolls back to the top and drops the old rows before this page is
                // added.
                boolean reset = (Boolean) requestHandle.getData();
                if (reset) {
                    listView.setSelection(0);
                    items.clear();
                }
                if (pageItems.size() > 0) {
                    items.addAll(pageItems);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        if (requestHandle == request) {
            rollbackPage();
        }
        pullRefreshListView.finishRefresh(true);
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        if (requestHandle == request) {
            rollbackPage();
        }
        pullRefreshListView.finishRefresh(true);
    }

    /**
     * 基金账户列表适配器
     */
    final class FundAccountAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New row views are inflated once, and their text views are stored in a ViewHolder tag
            // that later reuse reads back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fund_account_item, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.codeView = (TextView) convertView.findViewById(R.id.code);
                viewHolder.openDateView = (TextView) convertView.findViewById(R.id.open_date);
                viewHolder.fundAccountView = (TextView) convertView.findViewById(R.id.fund_account);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FundAccountItem item = items.get(position);

            viewHolder.nameView.setText(item.name);
            viewHolder.codeView.setText(item.code);
            viewHolder.fundAccountView.setText(item.fundAccount);
            viewHolder.openDateView.setText(item.openDate);
            viewHolder.statusView.setText(item.status);


            return convertView;
        }

    }

    /**
     * 基金账户列表项
     */
    final class FundAccountItem {
        String name;
        String code;
        String fundAccount;
        String openDate;
        String status;

        String[] details;
    }

    /**
     * Keeps a row's text views so a reused view does not search for them again.
     */
    final class ViewHolder {
        TextView nameView;
        TextView codeView;
        TextView fundAccountView;
        TextView openDateView;
        TextView statusView;
    }
}

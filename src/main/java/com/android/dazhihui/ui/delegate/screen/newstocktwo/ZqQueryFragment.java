/*
 * Queries the logged-in account's new-stock subscription records and lists each stock's
 * subscription, allotment and winning status. loadData sends the query and keeps the request in a
 * field, and handleResponse uses that field to pick out its reply. The reply becomes a sorted list
 * handed to the adapter, and a tip line shows the summed amount due for stocks that won. The query
 * runs whenever the fragment becomes visible, and also at creation when the gotoFlag argument is
 * set. The three buttons open the transfer screen or the allotment and winning query pages,
 * passing filterFlag through.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.TradeRequest2;
import com.android.dazhihui.network.request.TradeResponse2;
import com.android.dazhihui.ui.delegate.domain.NewStockData;
import com.android.dazhihui.ui.delegate.model.Packet2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZqQueryFragment extends DelegateBaseFragment implements View.OnClickListener {
    private ListView listView;
    private StockListAdapter adapter;
    private TradeRequest2 request = null;
    private TextView tipText;
    private Button yzButton, phButton, zqButton;
    private View rootView;
    /**
     * Read from the arguments; when true the query is sent from onCreateView instead of waiting
     * for the fragment to become visible.
     */
    private boolean gotoFlag;
    /**
     * 过滤标志，随参数传给配号和中签查询页面
     * false为不过滤
     */
    private boolean filterFlag = false;


    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
       rootView =  inflater.inflate(R.layout.fragment_zqquery,null);
        listView= (ListView)rootView.findViewById(R.id.zqList);
        tipText = (TextView) rootView.findViewById(R.id.zqTip);
        yzButton=(Button)rootView.findViewById(R.id.btn_yz);
        phButton=(Button)rootView.findViewById(R.id.btn_ph);
        zqButton=(Button)rootView.findViewById(R.id.btn_zq);
        yzButton.setOnClickListener(this);
        phButton.setOnClickListener(this);
        zqButton.setOnClickListener(this);
        // The adapter must exist before loadData runs, since the reply handler writes its rows
        // into it.
        adapter = new StockListAdapter();

        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (null != bundle) {
            gotoFlag = bundle.getBoolean("gotoFlag", false);
            filterFlag = bundle.getBoolean("filter", false);
            // Each reply replaces the adapter's list as a whole, so running the query more than
            // once does not duplicate rows.
            if (gotoFlag) {
                loadData();
            }
        }
        return rootView;
    }

    /**
     * Runs the query again every time the fragment becomes visible, so the list is refreshed on
     * each return to it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadData();
        }
    }

    /**
     * Does nothing when no one is logged in; otherwise it builds one request whose type and field
     * 1552 depend on TradeSession.accountType.
     */
    private void loadData() {
        //未登录状态返回
        if (!TradeSession.isLoggedIn())
            return;
        // Type 18416 is the default, and 18418 is used only when accountType is 1.
        String typeID = "18416";
        if (TradeSession.accountType == 1) {
            typeID = "18418";
        }
        TradeResult dataPacket = TradeSession.buildRequest(typeID);

        // Field 1552 is set only for account types 0 and 1; any other type sends the request
        // without it.
        if (TradeSession.accountType == 0) {
            dataPacket.setParam("1552", "0");
        } else if (TradeSession.accountType == 1) {
            dataPacket.setParam("1552", "1");
        }

        Packet2[] packs2 = new Packet2[]{new Packet2(dataPacket.toBytes())};

        // Kept in a field so handleResponse can match its reply by identity; a newer query
        // overwrites it, so replies to older ones are ignored.
        request = new TradeRequest2(packs2);
        registRequestListener(request);
        sendRequest(request, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_yz)
        {
            // Opens the transfer screen and records a statistics count.
            startActivity(TransferMenuNew.class,null);
            Functions.statisticsCount("", 1353);
        }
        else if (id == R.id.btn_ph)
        {
            // The allotment and winning buttons open the same activity and differ only in title
            // and mark_type, 4353 here and 0x1102 (4354) below.
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", getString(R.string.TradeQueryMenu_PH));
            bundle.putInt("mark_type", 4353);
             bundle.putBoolean("filter",filterFlag);
            startActivity(NewStockFragmentActivity2.class,bundle);
        }
        else if (id == R.id.btn_zq)
        {
            Bundle bundle = new Bundle();
            bundle.putString("name_Mark", getString(R.string.TradeQueryMenu_ZQ));
             bundle.putBoolean("filter",filterFlag);
            bundle.putInt("mark_type", 0x1102);
            startActivity(NewStockFragmentActivity2.class,bundle);
        }
    }

    /**
     * Calls the base handler first, ignores a null response, and acts only on the reply to the
     * current request.
     */
    @Override
    public void handleResponse( RequestHandle requestHandle,  Response response) {
        super.handleResponse(requestHandle, response);
        if (response == null) {
            return;
        }
        // The response is cast to TradeResponse2 and its payload is parsed into rows read by index
        // and field id.
        TradeResponse2 tresp = (TradeResponse2) response;
        TradeResult data = TradeResult.parse(tresp.packet.payload);
        if (requestHandle == request) {
            if (data.isSuccess()) {
                int size = data.getCount();
                List<NewStockData> ldata = new ArrayList<NewStockData>();
                // Sums field 6134 over rows whose field 1060 is above zero; for example, rows
                // (1060=1000, 6134=12.5) and (1060=0, 6134=8) give 12.5.
                float zqAmount = 0;
                for (int i = 0; i < size; i++) {

                    NewStockData nsd = new NewStockData();
                    nsd.setStockCode(Functions.orEmpty(data.getValue(i, "1036")));
                    nsd.setStockName(Functions.orEmpty(data.getValue(i, "1037")));
                    nsd.setBuyTime(Functions.orEmpty(data.getValue(i, "1285")));
                    nsd.setBuyPrice(Functions.orEmpty(data.getValue(i, "1116")));
                    // The two count fields go through NumberUtils.toInt and back to text, unlike
                    // the other fields, which are kept as raw strings with null made empty.
                    nsd.setBuyNum(NumberUtils.toInt(Functions.orEmpty(data.getValue(i, "1047"))) + "");
                    nsd.setPhTime(Functions.orEmpty(data.getValue(i, "1056")));
                    nsd.setPhBegin(Functions.orEmpty(data.getValue(i, "1057")));
                    nsd.setPhNum(Functions.orEmpty(data.getValue(i, "1058")));
                    nsd.setZqDate(Functions.orEmpty(data.getValue(i, "1279")));
                    nsd.setZqNum(NumberUtils.toInt(Functions.orEmpty(data.getValue(i, "1060"))) + "");
                    nsd.setNeedPay(Functions.orEmpty(data.getValue(i, "6134")));
                    nsd.setCanUseMoney(Functions.orEmpty(data.getValue(i, "1078")));
                    nsd.setNewStockTip(Functions.orEmpty(data.getValue(i, "6196")));
                    nsd.setIsTradeDay(Functions.orEmpty(data.getValue(i, "6197")));
                    ldata.add(nsd);
                    // Reads the raw values again and parses them as floats instead of reusing the
                    // strings stored in nsd.
                    if (Functions.toFloat(data.getValue(i, "1060")) > 0)
                        zqAmount = zqAmount + Functions.toFloat(data.getValue(i, "6134"));
                }
                // A nonzero total shows the amount and reveals the transfer button; a zero total
                // shows the no-win text and hides the button.
                if (zqAmount != 0) {
                    tipText.setText("今天有新股中签了！请在16:00前准备可用资金" + zqAmount + "元。");
                    yzButton.setVisibility(View.VISIBLE);
                } else {
                    tipText.setText("今日无中签新股，不需要预留可用资金");
                    yzButton.setVisibility(View.GONE);
                }
                // Sorted before it is handed to the adapter, and then notifyDataSetChanged redraws
                // the list.
                Collections.sort(ldata, buyTimeComparator);
                adapter.items = ldata;
                adapter.notifyDataSetChanged();
            } else {
                // On a failed reply only the message from field 21009 is shown, and the list keeps
                // its earlier rows.
                showMessage(data.getValue("21009"));
            }
        }
    }

    /**
     * Starts with an empty list, so the ListView shows no rows until the first successful reply
     * replaces items.
     */
    final class StockListAdapter extends BaseAdapter {
           List<NewStockData> items = new ArrayList<NewStockData>();

        public final int getCount() {
            return items.size();
        }

        public final Object getItem(int position) {
            return items.get(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup viewgroup) {
            ViewHolder viewHolder = null;
            // Row views are recycled: a new view is inflated and its TextViews cached in a
            // ViewHolder tag, and a reused view takes them back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater(null).inflate(R.layout.xgzq_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.stockName);
                viewHolder.codeText = (TextView) convertView.findViewById(R.id.stockCode);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.stockPrice);
                viewHolder.buyText = (TextView) convertView.findViewById(R.id.tv_xgsg);
                viewHolder.phText = (TextView) convertView.findViewById(R.id.tv_xgph);
                viewHolder.phContentText = (TextView) convertView.findViewById(R.id.tv_xgph_content);
                viewHolder.zqText = (TextView) convertView.findViewById(R.id.tv_xgzq);
                viewHolder.zqContentText = (TextView) convertView.findViewById(R.id.tv_xgzq_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Guards against a position beyond the list; in that case the view is returned
            // unchanged.
            if (items != null && items.size() > position) {
                NewStockData stock = items.get(position);
                // A value of exactly eight characters, taken as yyyyMMdd, is shown as MM-dd
                // (characters 4–5 and 6–7); any other length, or null, is shown as it is.
                String buyDate = stock.getBuyTime() != null && stock.getBuyTime().length() == 8 ? stock.getBuyTime().substring(4, 6) + "-" + stock.getBuyTime().substring(6, 8) : stock.getBuyTime();
                String buyLine = "申购 (" + buyDate + ") : 已成功申购" + stock.getBuyNum() + "股";
                viewHolder.buyText.setText(buyLine);
                viewHolder.buyText.setTextColor(0xff4691ee);
                // Every status line is built up front, although each status below uses only some
                // of them.
                String phPendingLine = null;
                String phLine = null;
                String zqPendingLine = null;
                String zqLine = null;
                String zqWinMessage = null;
                String zqNoneLine = null;

                String phDate = stock.getPhTime() != null && stock.getPhTime().length() == 8 ? stock.getPhTime().substring(4, 6) + "-" + stock.getPhTime().substring(6, 8) : stock.getPhTime();
                phPendingLine = "预计在 (" + phDate + ") 公布配号";
                phLine = "配号 (" + phDate + ") : 起始配号 : " + stock.getPhBegin() + "，配号数量 : " + stock.getPhNum();

                String zqDate = stock.getZqDate() != null && stock.getZqDate().length() == 8 ? stock.getZqDate().substring(4, 6) + "-" + stock.getZqDate().substring(6, 8) : stock.getZqDate();
                zqPendingLine = "预计在 (" + zqDate + ") 可查到券商处返回中签结果";
                zqLine = "中签 (" + zqDate + ") : ";
                // Repeats the same eight-character date shortening inline and adds the amount due
                // from the row.
                zqWinMessage = "恭喜您中签啦！\n" + (stock.getZqDate() != null && stock.getZqDate().length() == 8 ? stock.getZqDate().substring(4, 6) + "-" + stock.getZqDate().substring(6, 8) : stock.getZqDate()) + "日16:00前尽快确认好该股的应缴款: " + stock.getNeedPay() + "元。如已扣款，请忽略。";
                zqNoneLine = "中签 (" + zqDate + ") : 未查询到中签记录！";
                viewHolder.nameText.setText(stock.getStockName());
                viewHolder.codeText.setText(stock.getStockCode());
                viewHolder.priceText.setText(stock.getBuyPrice());
                // With no status tip, only name, code and price are rebound, and the status rows
                // are cleared.
                if (TextUtils.isEmpty(stock.getNewStockTip())) {
                    viewHolder.phText.setText("");
                    viewHolder.zqText.setText("");
                    viewHolder.zqContentText.setVisibility(View.GONE);
                    return convertView;
                }

                // The tip is parsed as an integer: 0 means allotment not yet published, 1
                // allotment shown but winning pending, and 2 winning result published; other
                // values change none of the status rows.
                if (Integer.valueOf(stock.getNewStockTip()) == 0) {//未公布配号
                    viewHolder.phText.setText(phPendingLine);
                    viewHolder.phText.setTextColor(0xff333333);
                    viewHolder.zqText.setText(zqPendingLine);
                    viewHolder.zqText.setTextColor(0xff333333);
                    viewHolder.zqContentText.setVisibility(View.GONE);


                } else if (Integer.valueOf(stock.getNewStockTip()) == 1) {//已公布配号，未公布中签
                    viewHolder.phText.setText(phLine);
                    viewHolder.phText.setTextColor(0xff4691ee);
                    viewHolder.zqText.setText(zqPendingLine);
                    viewHolder.zqText.setTextColor(0xff333333);
                    viewHolder.zqContentText.setVisibility(View.GONE);

                } else if (Integer.valueOf(stock.getNewStockTip()) == 2) {//已公布中签
                    viewHolder.phText.setText(phLine);
                    viewHolder.phText.setTextColor(0xff4691ee);
                    // A win needs a non-empty count above zero; it turns the winning row red and
                    // shows the message with the amount due, and any other count shows the
                    // no-record line.
                    if (!TextUtils.isEmpty(stock.getZqNum()) && Functions.toFloat(stock.getZqNum()) > 0) {
                        viewHolder.zqText.setText(zqLine);
                        viewHolder.zqText.setTextColor(getResources().getColor(R.color.red));
                        viewHolder.zqContentText.setText(zqWinMessage);
                        viewHolder.zqContentText.setTextColor(getResources().getColor(R.color.red));
                        viewHolder.zqContentText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.zqText.setText(zqNoneLine);
                        viewHolder.zqText.setTextColor(0xff4691ee);
                        viewHolder.zqContentText.setVisibility(View.GONE);

                    }

                }
            }
            return convertView;
        }
    }

    /**
     * 按申购日期比较，申购日期为空的排在前面
     */
    public static final Comparator<NewStockData> buyTimeComparator = new Comparator<NewStockData>() {
        public int compare(NewStockData lhs, NewStockData rhs) {
            if (lhs != null && lhs.getBuyTime() != null) {
                if (rhs != null && rhs.getBuyTime() != null) {
                    return Functions.subtract(rhs.getBuyTime(), lhs.getBuyTime()).intValue();
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        }
    };

    /**
     * Holds one row's TextViews; it is stored as the row view's tag so getView can rebind without
     * searching the layout again.
     */
    final class ViewHolder {
        public TextView nameText;
        public TextView codeText;
        public TextView priceText;
        public TextView buyText;
        public TextView phText;
        public TextView phContentText;
        public TextView zqText;
        public TextView zqContentText;
    }
}

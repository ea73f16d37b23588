/*
 * Shows the tradable varieties of one of two markets, fetched with a 2990 packet request and
 * rebuilt from each response that still matches the chosen market. Tapping a market tab in onClick
 * switches varietyType and queryType together, clears the list and reloads. handleResponse drops
 * replies tagged with a market the user has since left. While the screen is resumed,
 * refreshHandler reloads every 15 seconds, and the header's refresh button reloads at once. Each
 * row shows a derived income for the market's base amount, and tapping a row either hands it back
 * to the caller or opens TransactionLending, depending on the "lend" extra.
 */
package com.android.dazhihui.ui.delegate.screen.nationaldebt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.domain.NationalDebtStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.model.stock.Stock2990Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NationalDebtTradingVariety extends DelegateBaseActivity implements View.OnClickListener,
        DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    /**
     * Rows read by StockAdapter. handleResponse clears and refills this same list in place, and
     * onClick empties it on a market change, so the adapter never needs a new list.
     */
    List<NationalDebtStock> stocks = new ArrayList<NationalDebtStock>();
    private View shView;
    private View szView;
    private TextView shLabel;
    private TextView szLabel;
    private TextView profitLabel;
    private LinearLayout shLayout;
    private LinearLayout szLayout;
    private DzhHeader header;
    private int queryType = 52; // 上海是52，深圳是54
    /**
     * Also picks the base amount in handleResponse (3 gives 100000, anything else 1000) and is
     * sent with each tapped row as "type".
     */
    int varietyType = 3; // 3上海，2深圳

    private ListView listView;
    private StockAdapter adapter;
    /**
     * Set from the "lend" intent extra; when true, a row tap hands the row back through setResult
     * instead of opening a new screen.
     */
    boolean isLend;

    /**
     * Most recent request; its data tag records the market it was sent for.
     */
    PacketRequest request;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.nationaldebt_tradingvariety);

        shView = findViewById(R.id.v_sh);
        szView = findViewById(R.id.v_sz);
        shLabel = (TextView) findViewById(R.id.tv_sh);
        szLabel = (TextView) findViewById(R.id.tv_sz);
        profitLabel = (TextView) findViewById(R.id.tv_profit);
        shLayout = (LinearLayout) findViewById(R.id.lay_sh);
        szLayout = (LinearLayout) findViewById(R.id.lay_sz);
        listView = (ListView) findViewById(R.id.listView);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        shLayout.setOnClickListener(this);
        szLayout.setOnClickListener(this);

        // The position indexes stocks directly, which lines up with the rows because StockAdapter
        // reports stocks.size() as its count.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("stock", (Serializable) stocks.get(position));
                bundle.putInt("type", varietyType);
                bundle.putInt("inletType", 1);
                // In lend mode the row bundle goes back as result code 1 and this screen closes;
                // otherwise the same bundle opens TransactionLending.
                if (isLend) {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                } else {
                    startActivity(TransactionLending.class, bundle);
                }
            }
        });

        // isLend is read after the click listener is attached, but it is only consulted when a row
        // is tapped.
        Intent intent = getIntent();
        if (intent != null) {
            isLend = intent.getBooleanExtra("lend", false);
        }

        SpannableStringBuilder shString = new SpannableStringBuilder("沪市 (10万起)");
        SpannableStringBuilder szString = new SpannableStringBuilder("深市 (1千起)");

        // The span starts after the two-character market name and runs to the end of the text (9
        // characters for Shanghai, 8 for Shenzhen), so only the minimum-amount hint is drawn at
        // 80% size.
        shString.setSpan(new RelativeSizeSpan(0.8f), 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        szString.setSpan(new RelativeSizeSpan(0.8f), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        shLabel.setText(shString);
        szLabel.setText(szString);

        adapter = new StockAdapter();
        listView.setAdapter(adapter);
        // First load; the periodic refresh is started separately in onResume.
        loadData(false);
    }

    /**
     * Removing any pending message first keeps at most one refresh queued, so calls from onResume,
     * onClick and the header never stack parallel 15-second chains.
     */
    private void scheduleRefresh() {
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 15 * 1000);
    }

    /**
     * Each message reloads and then re-queues itself, forming a 15-second loop that lasts until
     * onPause removes the pending message.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            loadData(false);
            scheduleRefresh();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop while the screen is hidden; onResume starts it again.
        refreshHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh();
    }

    /**
     * inLogin is passed straight to sendRequest: the header refresh passes true, and every other
     * caller passes false. Any exception while building or sending goes to
     * Functions.handleException and the call returns quietly.
     */
    protected final void loadData(boolean inLogin) {
        try {
            PacketWriter writer = new PacketWriter(2990);
            // The market code is written first, so switching queryType in onClick changes which
            // market the server lists.
            writer.writeShort(queryType);
            writer.writeInt(4194304);
            writer.writeByte(9);
            writer.writeByte(1);
            writer.writeShort(0);
            writer.writeShort(30);

            // Each call replaces request and registers the new handle so that its reply reaches
            // handleResponse.
            request = new PacketRequest(writer);
            // 记录请求时的市场类型，用于丢弃切换市场后的旧响应
            request.data = 0 + "," + varietyType;
            registRequestListener(request);

            sendRequest(request, inLogin);
        } catch (Exception e) {
            Functions.handleException();
        }
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        super.handleResponse(requestHandle, response);

        // Only packet requests are decoded. A null packet returns before header.stopRefresh is
        // reached.
        if (requestHandle instanceof PacketRequest) {
            ResponsePacket packet = (ResponsePacket) response;
            if (packet == null) {
                return;
            }

            // One decoder object serves every record. decode overwrites its fields on each pass,
            // so each record's values are moved into a new NationalDebtStock before the next
            // decode.
            Stock2990Vo vo = new Stock2990Vo();
            ResponsePacket.ResponseBody pBody = packet.body;

            if (pBody.funcId == 2990) {
                byte[] bytes = pBody.data;
                if (bytes != null) {
                    PacketReader reader = new PacketReader(bytes);
                    // nLen and nQid from the header are passed to every vo.decode call. The total
                    // count is read only to advance the reader, and nCount records follow it.
                    int nLen = reader.readUnsignedShort();
                    int nQid = reader.readIntLE();

                    reader.readUnsignedShort(); // nAllCount
                    int nCount = reader.readUnsignedShort();

                    // The tag is "0,<varietyType>" from loadData. A reply for a market the user
                    // has since left returns here before stocks is touched, so the list keeps
                    // showing the current market.
                    if (requestHandle.getData() != null) {
                        int type = Integer.valueOf(requestHandle.getData()
                                .toString().split(",")[1]).intValue();
                        if (type != varietyType)
                            return;
                    }

                    // Each accepted response replaces the whole list rather than appending to it.
                    stocks.clear();
                    for (int i = 0; i < nCount; ++i) {
                        vo.decode(reader, nLen, nQid);
                        NationalDebtStock stock = new NationalDebtStock();

                        stock.setStockName(vo.name);
                        stock.setStockCode(Functions.formatCode(vo.code));
                        stock.setShowName(formatTerm(vo.name));

                        // Rate source: zx when it is nonzero, and zshou only when zx is 0 and
                        // zshou is nonzero. When both are 0 no rate is set, and the income below
                        // is computed from "0".
                        if (vo.zx == 0 && vo.zshou != 0) {
                            stock.setAnnualRate(PriceFormatter.format(vo.zshou, vo.decLen));
                        } else if (vo.zx != 0 ){
                            stock.setAnnualRate(PriceFormatter.format(vo.zx, vo.decLen));
                        }

                        String rateString = stock.getAnnualRate() == null ? "0" : stock.getAnnualRate();
                        int days = vo.actual_occupy_day;
                        // Income for the market's base amount over the occupied days is base ×
                        // rate ÷ 36500 × days, where 36500 is 365 days times 100 for a percent
                        // rate. Example: rate 2.500 with base 100000 for 1 day gives 250000 ÷
                        // 36500 = 6.849315…, shown as "6.849"; with base 1000 it gives "0.068".
                        int baseStockcount = varietyType == 3 ? 100000 : 1000;
                        DecimalFormat df = new DecimalFormat("0.000");
                        BigDecimal annualRate = new BigDecimal(rateString);
                        BigDecimal originalStickCount = new BigDecimal(baseStockcount);
                        BigDecimal occupiedDays = new BigDecimal(days);
                        BigDecimal days1Year = new BigDecimal(365 * 100);
                        // Dividing to 15 decimal places before multiplying by days keeps the
                        // rounding error far below the 3 decimals shown.
                        double ret = originalStickCount.multiply(annualRate).divide(days1Year,
                                15, BigDecimal.ROUND_HALF_UP).multiply(occupiedDays).doubleValue();
                        stock.setIncome10(df.format(ret));

                        stocks.add(stock);
                    }

                    // The list is redrawn even when nCount is 0, which empties the rows on screen.
                    adapter.notifyDataSetChanged();
                    reader.close();
                }
            }

            // Reached only when the packet is non-null and not dropped as stale, including replies
            // with another function id or with no body data.
            if (header != null) {
                header.stopRefresh();
            }
        }
    }

    /**
     * When Functions.toInt gives a nonzero d for the last three characters of the name, the result
     * is "<d>天期"; for example, a name ending in "007" read as 7 becomes "7天期". A zero result
     * returns the name unchanged. A name shorter than three characters, or a null name, throws
     * inside the try, and the name is returned as it was.
     */
    private static String formatTerm(String name) {
        try {
            String day = name.substring(name.length() - 3, name.length());
            int d = Functions.toInt(day);
            if (d == 0)
                return name;
            return d + "天期";
        } catch (Exception e) {
            return name;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Tapping the tab that is already active does nothing, so there is no reload and no reset
        // of the refresh timer.
        if ((varietyType == 3 && vId == R.id.lay_sh)
                || (varietyType == 2 && vId == R.id.lay_sz)) {
            return;
        }

        if (vId == R.id.lay_sh) {
            // varietyType and queryType must change as a pair: one picks the market in the
            // request, and the other picks the base amount and the staleness tag.
            varietyType = 3;
            queryType = 52;

            shView.setVisibility(View.VISIBLE);
            szView.setVisibility(View.GONE);
            szLabel.setTextColor(Color.parseColor("#ff999999"));
            shLabel.setTextColor(Color.parseColor("#ff508cee"));
            profitLabel.setText("10万收益(元)");
        } else if (vId == R.id.lay_sz) {
            varietyType = 2;
            queryType = 54;
            shView.setVisibility(View.GONE);
            szView.setVisibility(View.VISIBLE);
            shLabel.setTextColor(Color.parseColor("#ff999999"));
            szLabel.setTextColor(Color.parseColor("#ff508cee"));
            profitLabel.setText("1千收益(元)");
        }

        // Clearing before the reload shows an empty list, instead of the old market's rows, until
        // the new response arrives.
        stocks.clear();
        adapter.notifyDataSetChanged();
        loadData(false);

        // Restarts the 15-second countdown from this manual load.
        scheduleRefresh();
    }

    /**
     * Binds each entry of stocks to four text views, recycling row views through a holder stored
     * in the view's tag.
     */
    private final class StockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockViewHolder holder;
            View view;

            if (convertView == null) {
                holder = new StockViewHolder();
                view = LayoutInflater.from(NationalDebtTradingVariety.this).inflate(R.layout.nationaldebt_variety_item, null);
                holder.rateView = (TextView) view.findViewById(R.id.tv_annual_income);
                holder.nameView = (TextView) view.findViewById(R.id.tv_stockName);
                holder.codeView = (TextView) view.findViewById(R.id.tv_stockCode);
                holder.incomeView = (TextView) view.findViewById(R.id.tv_income10);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (StockViewHolder) view.getTag();
            }

            // annualRate stays null when the response gave no rate, and TextView shows null text
            // as empty.
            holder.nameView.setText(stocks.get(position).showName);
            holder.codeView.setText(stocks.get(position).stockCode);
            holder.rateView.setText(stocks.get(position).annualRate);
            holder.incomeView.setText(stocks.get(position).income10);

            return view;
        }

        private final class StockViewHolder {
            TextView rateView;
            TextView nameView;
            TextView incomeView;
            TextView codeView;
        }
    }

    @Override
    public final boolean onHeaderClick(View v) {
        // The header tag names the button: 0 closes the screen, and 3 reloads with inLogin set to
        // true and restarts the refresh timer.
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            loadData(true);
            scheduleRefresh();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = 8232;
        config.title = "选择交易品种";
        config.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
        config.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // Re-themes the header after the base class applies the new look.
        header.refreshLookFace();
    }
}

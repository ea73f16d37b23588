/*
 * init builds the header and table in code, reads the extras and sends the list request at once;
 * the base class resends it every period. Each answer passes through handleResponse, which decodes
 * the rows into table rows and, in the same order, into stocks. Because stocks is cleared and
 * refilled along with the table, a row index picked in the table is also the index into stocks,
 * which the click handler hands to StockNavigator with the whole vector. A code that plateListId
 * cannot turn into a non-negative number sends nothing, leaving the table empty.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The stocks of a plate (a "BI" code): the quote server's ranked list (2955) whose list id is the
 * plate code's number, by percent change, highest first, asked again every refresh period while the
 * screen shows; a row opens the stock's chart, with the
 * list to page through. Started with "code" (the plate code) and "market_vo" (its name).
 */
public class PlateListScreen extends BaseActivity implements DzhHeader.HeaderConfigListener, DzhHeader.HeaderClickListener {
    /**
     * Both the request's function id and the only funcId accepted in an answer.
     */
    static final int LIST_REQUEST = 2955;
    /** Sort field percent change, descending, the first rows. */
    static final int SORT_PERCENT = 1;
    /**
     * The number of rows asked for in one request.
     */
    static final int PAGE_SIZE = 50;

    private String code;
    private String name;
    private DzhHeader header;
    private TableLayoutGroup table;
    private PacketRequest request;
    /**
     * Rebuilt with each answer in table order, so a row's index is its index here.
     */
    private final Vector<StockVo> stocks = new Vector<>();

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, code and name stay null: no request is sent and the title falls back
            // to code, itself null.
            code = bundle.getString("code");
            MarketVo market = bundle.getParcelable("market_vo");
            name = market != null ? market.getName() : null;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new DzhHeader(this);
        header.setId(R.id.dzhHeader);
        table = new TableLayoutGroup(this);
        table.setId(R.id.plate_stock_table);
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 makes the table take the space left under the header.
        root.addView(table, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        header.setup(this, this);
        table.setHeaderColumn(getResources().getStringArray(R.array.plate_stock_table_header));
        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onRowClick(TableLayoutGroup.TableRow2 row, int index) {
                // Only an index within stocks opens a chart.
                if (index >= 0 && index < stocks.size()) {
                    Bundle extras = new Bundle();
                    // The clicked stock also goes in as extra "stock_vo", alongside the vector and
                    // position.
                    extras.putParcelable("stock_vo", stocks.get(index));
                    StockNavigator.openStock(PlateListScreen.this, stocks, index, extras);
                }
            }
        });
        requestStocks();
    }

    /** The plate's list id: the number of its code ("BI000101" gives 101), -1 for another code. */
    static int plateListId(String code) {
        // null, "BI" alone and "SH600000" give -1 here. "BIx1" fails to parse below and gives -1,
        // and "BI-5" parses to -5, which requestStocks also rejects.
        if (code == null || !code.startsWith("BI") || code.length() <= 2) {
            return -1;
        }
        try {
            return Integer.parseInt(code.substring(2));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void requestStocks() {
        int id = plateListId(code);
        if (id < 0) {
            return;
        }
        // Fields are written in this order: list id, a zero short, the sort byte, a zero byte, a
        // zero short, and PAGE_SIZE.
        PacketWriter writer = new PacketWriter(LIST_REQUEST);
        writer.writeShort(id);
        writer.writeShort(0);
        writer.writeByte(SORT_PERCENT);
        writer.writeByte(0);
        writer.writeShort(0);
        writer.writeShort(PAGE_SIZE);
        // Kept so handleResponse can match the answer to it.
        request = new PacketRequest(writer);
        registRequestListener(request);
        int period = AppState.getInstance().refreshPeriod;
        // Seconds are turned into milliseconds, with 0 falling back to 5: a period of 0 gives 5000
        // ms, and 3 gives 3000 ms.
        setAutoRequestPeriod((period == 0 ? 5 : period) * 1000L);
        setAutoRequest(request);
        sendRequest(request);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        // Only the answer to this screen's request, and only as a packet, is read.
        if (requestHandle != request || !(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
        if (body == null || body.data == null || body.funcId != LIST_REQUEST) {
            return;
        }
        PacketReader reader = new PacketReader(body.data);
        try {
            // Three header shorts are skipped before the row count.
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            int count = reader.readUnsignedShort();
            List<TableLayoutGroup.TableRow2> rows = new ArrayList<>();
            stocks.clear();
            for (int i = 0; i < count; i++) {
                // Each row is read field by field in a fixed order; reading one field too few or
                // too many shifts every later row.
                String stockCode = reader.readString();
                String stockName = reader.readString();
                int decimals = reader.readByte();
                int type = reader.readByte();
                // Prices are integers whose decimal places come from decimals. The order is
                // prevClose, one skipped int, latest, then three more skipped ints.
                int prevClose = reader.readIntLE();
                reader.readIntLE();
                int latest = reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
                // The columns are name, latest price, percent change and change, with '+' prefixed
                // only on a rise.
                row.values = new String[]{stockName, PriceFormatter.formatPrice(latest, decimals),
                        PriceFormatter.formatPercent(latest, prevClose),
                        (latest > prevClose ? "+" : "") + PriceFormatter.formatChange(latest, prevClose, decimals)};
                // One colour for a rise, another for a fall, and the name column's colour when
                // unchanged; the name column always uses that last one.
                int color = latest > prevClose ? 0xffe30000 : latest < prevClose ? 0xff4caa28 : 0xff999999;
                row.colors = new int[]{0xff999999, color, color, color};
                row.key = stockCode;
                row.extras = new Object[]{stockCode};
                rows.add(row);
                // Added in step with rows, keeping the table index and the stocks index equal.
                stocks.add(new StockVo(stockName, stockCode, type, false));
            }
            table.refreshData(rows, 0);
        } finally {
            reader.close();
        }
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        config.flags = DzhHeader.FLAG_LEFT_BACK | DzhHeader.FLAG_TITLE;
        // The plate's name when market_vo gave one, otherwise its code.
        config.title = name != null ? name : code;
        config.clickListener = this;
    }

    @Override
    public boolean onHeaderClick(View view) {
        if (((Integer) view.getTag()).intValue() == DzhHeader.TAG_LEFT) {
            finish();
            return true;
        }
        // Other header buttons are left unhandled.
        return false;
    }
}

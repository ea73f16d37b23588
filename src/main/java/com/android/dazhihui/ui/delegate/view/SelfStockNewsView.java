/*
 * Shows up to two news items about the user's stocks as a titled list, with a live price change
 * next to each. A news reply handed to handleResponse is parsed from JSON into newsList, which
 * then drives a binary quote request for the stocks of the first two items; the quote reply is
 * parsed into MarketStockVo records and matched back to the news items by stock code. newsList and
 * stockList are shared with the inner adapter and kept index-aligned, so row n shows newsList[n]
 * and is tagged with stockList[n]. homeFragment must be set before a news reply arrives, because
 * the quote request is sent, repeated and replaced through it. Tapping a row opens the article,
 * tapping its stock area opens a plate list or stock screen, and the more button opens the full
 * list.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.stock.JsonHeader;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfStockNewsView extends LinearLayout implements ResponseListener {
    /**
     * Fragment through which quote requests are sent, scheduled and removed; requestQuotes
     * dereferences it, so it has to be assigned before a news reply is handled.
     */
    HomeFragment homeFragment;
    /**
     * Compared by identity in handleResponse, so it must be the very object that was sent for its
     * reply to be read as news.
     */
    PacketRequest newsRequest;
    private Context context;
    private RecyclerView recyclerView;
    private RelativeLayout titleLayout;
    private TextView newsNameView;
    private TextView moreButton;
    private LookFace theme;
    private LayoutInflater inflater;
    private NewsAdapter adapter;
    /**
     * Latest quote request, kept so the next call to requestQuotes can remove it from the fragment
     * before registering its replacement.
     */
    private PacketRequest quoteRequest;
    /**
     * Filled by applyQuotes in newsList order, one entry per news item and null where no quote
     * matched.
     */
    private List<MarketStockVo> stockList = new ArrayList();
    /**
     * Replaced as a whole on each non-empty news reply; the adapter reads it by position.
     */
    private ArrayList<JsonNewsItem> newsList = new ArrayList<>();
    /**
     * Same ten-second interval that requestQuotes passes to the fragment as a literal.
     */
    private final int requestPeriod = 10000;

    public SelfStockNewsView(Context context) {
        this(context, null);
    }

    public SelfStockNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelfStockNewsView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.theme = AppConfig2.getInstance().lookFace;
        this.inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
        this.inflater.inflate(R.layout.selfstock_news_view, this);
        this.recyclerView = (RecyclerView) findViewById(R.id.rv);
        this.titleLayout = (RelativeLayout) findViewById(R.id.relTitle);
        this.newsNameView = (TextView) findViewById(R.id.home_news_name);
        this.moreButton = (TextView) findViewById(R.id.home_news_more_button);
        this.adapter = new NewsAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // The rows are laid out by a LinearLayoutManager subclass whose g() returns false.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public final boolean g() {
                return false;
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String qsid = "";
                // The action with code 1148 is recorded with an empty id before the full list
                // screen is opened.
                Functions.statisticsUserAction(qsid, 1148);
                Intent intent = new Intent(SelfStockNewsView.this.context, MoreNewsListScreen.class);
                Bundle b = new Bundle();
                b.putString("url", "1");
                b.putInt("type", 2);
                b.putString("name", SelfStockNewsView.this.context.getResources().getString(R.string.stock_self_news));
                b.putBoolean("self_news_all", true);
                intent.putExtras(b);
                SelfStockNewsView.this.context.startActivity(intent);
            }
        });
    }

    /**
     * Title bar colors are chosen from the global AppConfig2 lookFace, while rows are colored from
     * the theme stored here; notifyDataSetChanged rebinds every row so they pick up the new value.
     */
    public final void setTheme(LookFace theme) {
        this.theme = theme;
        if (AppConfig2.getInstance().lookFace == LookFace.BLACK) {
            this.titleLayout.setBackgroundColor(-14275272);
            this.newsNameView.setTextColor(-2694931);
            this.moreButton.setTextColor(-7105387);
        } else {
            this.titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
            this.newsNameView.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
            this.moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
        }
        this.adapter.notifyDataSetChanged();
    }

    Vector<SelfStock> getFirstSelfStockVector() {
        SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
        return manager.getSelfStockVec();
    }

    /**
     * Timeouts and network errors are ignored, so the view keeps showing whatever it last bound.
     */
    @Override
    public void handleTimeout(RequestHandle request) {
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        // Replies are told apart by request identity; a reply to any other request falls through
        // both branches and is ignored.
        if (request == this.newsRequest) {
            ResponsePacket.ResponseBody rb = ((ResponsePacket) response).body;
            byte[] buffer = rb.data;
            // An empty body leaves the current news and quotes untouched.
            if (buffer == null || buffer.length <= 0) {
                return;
            }
            try {
                // the first byte precedes the JSON text
                int len = buffer.length - 1;
                // For a 10-byte body, len is 9 and bytes 1 to 9 are decoded with the platform
                // default charset; a 1-byte body gives an empty string, which JSONArray rejects
                // and the catch below absorbs.
                String content = new String(buffer, 1, len);
                JSONArray ja = new JSONArray(content);
                // Only the first object of the array is read; it carries a header object and a
                // data array.
                JSONObject data = ja.getJSONObject(0);
                Gson gson = new Gson();
                JsonHeader header = gson.fromJson(data.getJSONObject("header").toString(), JsonHeader.class);
                // The error toast is shown but parsing still goes on, so a reply flagged as an
                // error can still fill the list.
                if ("1".equals(header.getError())) {
                    Toast.makeText(this.context, getResources().getString(R.string.data_Loading_error), 0).show();
                }
                // A header with service "100" and a type other than "0" is dropped before its data
                // is read; service "100" with type "1" returns here, while type "0" or any other
                // service goes on.
                if ("100".equals(header.getService()) && !"0".equals(header.getType())) {
                    return;
                }
                ArrayList<JsonNewsItem> list = (ArrayList) gson.fromJson(data.getJSONArray("data").toString(), new TypeToken<ArrayList<JsonNewsItem>>() {
                }.getType());
                // An empty or missing data array hides the whole view (8 is View.GONE) and keeps
                // the old newsList.
                if (list == null || list.size() <= 0) {
                    setVisibility(8);
                    return;
                }
                // 0 is View.VISIBLE. Quotes are requested only after newsList holds the new items,
                // because applyQuotes matches the quote reply against newsList.
                setVisibility(0);
                this.newsList.clear();
                this.newsList.addAll(list);
                requestQuotes(list);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            } catch (Exception e2) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
            }
        } else if (request == this.quoteRequest) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body == null) {
                return;
            }
            parseQuotes(body);
        }
    }

    private void requestQuotes(ArrayList<JsonNewsItem> newses) {
        // Removing the old request first keeps a single quote request registered with the fragment
        // when news arrives again.
        if (this.quoteRequest != null) {
            this.homeFragment.removeRequest(this.quoteRequest);
        }
        this.quoteRequest = new PacketRequest();
        this.quoteRequest.label = "资讯-快讯-股票-自动请求-NioRequest";
        this.quoteRequest.setMode(PacketRequest.SendMode.UNSET);
        // quotes are requested for the stocks of the first two news items only
        Vector<String> stks = new Vector<>();
        for (int i = 0; i < newses.size() && i < 2; i++) {
            stks.add(newses.get(i).getStockcode());
        }
        ArrayList<PacketWriter> writers = new ArrayList<>();
        // total counts the codes actually added, 0, 1 or 2, and is used only in the packet label.
        int total = stks.size();
        // One packet of type 2955 carrying sub-type 107, a zero short and the code list;
        // parseQuotes reads records only when the reply carries sub-type 107 and a zero mark.
        PacketWriter pack = new PacketWriter(2955);
        pack.writeShort(107);
        pack.writeShort(0);
        pack.writeStringVector(stks);
        pack.label = "资讯-快讯-股票-自动请求-index=0 total=" + total;
        writers.add(pack);
        this.quoteRequest.setPacketList(writers);
        this.quoteRequest.setListener(this);
        // The request becomes the fragment's auto request, repeated every 10000 ms, and is also
        // sent at once so quotes appear without waiting for the first period.
        this.homeFragment.setAutoRequestPeriod(10000L);
        this.homeFragment.setAutoRequest(this.quoteRequest);
        this.homeFragment.startAutoRequestPeriod();
        this.homeFragment.sendRequest(this.quoteRequest);
    }

    private void parseQuotes(ResponsePacket.ResponseBody rb) {
        try {
            PacketReader reader = new PacketReader(rb.data);
            // The header is four unsigned shorts: sub-type, mark, one ignored value and the record
            // count.
            int ap = reader.readUnsignedShort();
            int mark = reader.readUnsignedShort();
            reader.readUnsignedShort();
            int total = reader.readUnsignedShort();
            ArrayList<MarketStockVo> vos = new ArrayList<>();
            if (ap == 107) {
                // A reply with any other sub-type or mark yields an empty list, which still
                // reaches applyQuotes and leaves no quote in stockList.
                if (ap == 107 && mark == 0) {
                    // Each record holds two strings, two bytes and six little-endian ints; only
                    // the first, third and sixth int are kept, and the others are read just to
                    // advance the reader.
                    for (int i = 0; i < total; i++) {
                        MarketStockVo vo = new MarketStockVo();
                        String code = reader.readString();
                        String stockName = reader.readString();
                        vo.setStockCode(code);
                        vo.setStockName(stockName);
                        vo.setDecl(reader.readByte());
                        vo.setType(reader.readByte());
                        vo.setZs(reader.readIntLE());
                        reader.readIntLE();
                        vo.setZxData(reader.readIntLE());
                        reader.readIntLE();
                        reader.readIntLE();
                        vo.setCje(reader.readIntLE());
                        vo.setLoanable(false);
                        vos.add(vo);
                    }
                }
                // The reader is closed only for sub-type 107 replies.
                reader.close();
            }
            applyQuotes(vos);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * For each news item the first quote with the same code is taken; stockList ends up in news
     * order, with null for an item that has no matching quote, so its indexes stay those of
     * newsList.
     */
    private void applyQuotes(ArrayList<MarketStockVo> stockList) {
        // Cleared first so that after the loop stockList has exactly one entry per news item,
        // including items beyond the two that were quoted.
        this.stockList.clear();
        Iterator<JsonNewsItem> it = this.newsList.iterator();
        while (it.hasNext()) {
            JsonNewsItem newsItem = it.next();
            MarketStockVo matched = null;
            // The parameter stockList shadows the field: this loop walks the fresh quotes, while
            // this.stockList is the field being rebuilt.
            Iterator<MarketStockVo> iterator = stockList.iterator();
            while (iterator.hasNext()) {
                MarketStockVo marketVo = iterator.next();
                // Matching compares the item's getStockcode() with the quote's getCode(); when
                // none is equal, the item keeps the zf it already had and null is added for it.
                if (newsItem.getStockcode().equals(marketVo.getCode())) {
                    // The change is stored on the news item because the adapter reads zf from
                    // newsList, not from the quote.
                    newsItem.setZf(marketVo.getZf());
                    matched = marketVo;
                    break;
                }
            }
            this.stockList.add(matched);
        }
        this.adapter.notifyDataSetChanged();
    }

    private final class NewsAdapter extends RecyclerView.Adapter {
        private NewsAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row's layout params are not taken from the
            // RecyclerView.
            View v = SelfStockNewsView.this.inflater.inflate(R.layout.selfstock_news_item, null);
            return new NewsViewHolder(v);
        }

        @Override
        public final int getItemCount() {
            if (SelfStockNewsView.this.newsList == null) {
                return 0;
            }
            // At most two rows, matching the two stocks quoted in requestQuotes; five news items
            // show two rows, one item shows one.
            return SelfStockNewsView.this.newsList.size() > 2 ? 2 : SelfStockNewsView.this.newsList.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            NewsViewHolder vh = (NewsViewHolder) holder;
            String ot = ((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getOtime();
            vh.timeView.setText(Functions.formatNewsTime(ot));
            vh.titleView.setText(((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getTitle());
            vh.stockNameView.setText(((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getStockname());
            String zf = ((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getZf();
            // zf must be non-null here. Example: "+1.20%" takes the first color, "0.00%" and "--"
            // take the second, and "-0.50%" falls to the last branch.
            if (zf.startsWith("+")) {
                vh.zfView.setBackgroundColor(Color.parseColor("#ff6060"));
            } else if (zf.startsWith("0.0") || zf.equals("--")) {
                vh.zfView.setBackgroundColor(Color.parseColor("#8d8d8d"));
            } else {
                vh.zfView.setBackgroundColor(Color.parseColor("#289b09"));
            }
            // The source is hidden (8 is View.GONE) when empty and made visible otherwise, since a
            // recycled row may have been hidden by an earlier bind.
            if (TextUtils.isEmpty(((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getSource())) {
                vh.sourceView.setVisibility(8);
            } else {
                vh.sourceView.setVisibility(View.VISIBLE);
                vh.sourceView.setText(((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getSource());
            }
            vh.zfView.setText(((JsonNewsItem) SelfStockNewsView.this.newsList.get(position)).getZf());
            // The news item is tagged on the row so the click listeners read it back at click time
            // instead of holding a position.
            vh.itemView.setTag(SelfStockNewsView.this.newsList.get(position));
            // The stock tag is the quote at this position, or null when there is none, so a
            // recycled view does not keep the stock tag from an earlier bind.
            vh.itemView.setTag(R.id.stock, position < SelfStockNewsView.this.stockList.size() ? SelfStockNewsView.this.stockList.get(position) : null);
            // Only WHITE gets the light colors; any other theme value, including BLACK, takes the
            // dark ones below.
            if (SelfStockNewsView.this.theme == LookFace.WHITE) {
                vh.lineView.setBackgroundColor(-2236963);
                vh.topLineView.setBackgroundColor(-2236963);
                vh.titleView.setTextColor(-13355980);
                vh.stockNameView.setTextColor(-13355980);
                vh.stockLayout.setBackgroundResource(R.drawable.bg_white);
                vh.itemView.setBackgroundResource(R.drawable.bg_white);
                // The return ends the white branch so the dark colors below are not applied over
                // it.
                return;
            }
            vh.lineView.setBackgroundColor(-15523028);
            vh.topLineView.setBackgroundColor(-15523028);
            vh.titleView.setTextColor(-4931636);
            vh.stockNameView.setTextColor(-4931636);
            vh.stockLayout.setBackgroundResource(R.drawable.functions_item_black_bg);
            vh.itemView.setBackgroundResource(R.drawable.functions_item_black_bg);
        }

        /**
         * Holder views are looked up once; both click listeners read the row's tags when tapped,
         * so they follow whatever item was last bound to the row.
         */
        public final class NewsViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout stockLayout;
            private TextView zfView;
            private TextView timeView;
            private TextView titleView;
            private TextView sourceView;
            private TextView stockNameView;
            private View topLineView;
            private View lineView;

            public NewsViewHolder(final View itemView) {
                super(itemView);
                this.lineView = itemView.findViewById(R.id.line);
                this.topLineView = itemView.findViewById(R.id.topLine);
                this.stockLayout = (LinearLayout) itemView.findViewById(R.id.layStock);
                this.zfView = (TextView) itemView.findViewById(R.id.tvZf);
                this.timeView = (TextView) itemView.findViewById(R.id.tvTime);
                this.titleView = (TextView) itemView.findViewById(R.id.tvTitle);
                this.sourceView = (TextView) itemView.findViewById(R.id.tvSource);
                this.stockNameView = (TextView) itemView.findViewById(R.id.tvStockName);
                this.stockLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Vector<StockVo> mStocks;
                        JsonNewsItem item = (JsonNewsItem) itemView.getTag();
                        MarketStockVo marketStock = (MarketStockVo) itemView.getTag(R.id.stock);
                        String stockCode = item.getStockcode();
                        // plate codes open the plate list instead of a single stock
                        if (stockCode.contains("BI")) {
                            // The MarketVo is built from the plate code with flags false, false
                            // and -1, and the same code is also passed on its own under "code".
                            MarketVo vo = new MarketVo(item.getStockcode(), false, false, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", stockCode);
                            bundle.putParcelable("market_vo", vo);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(SelfStockNewsView.this.context, PlateListScreen.class);
                            SelfStockNewsView.this.context.startActivity(intent);
                            return;
                        } else if (marketStock == null) {
                            return;
                        } else {
                            // The stock screen gets a one-element vector and start index 0, with
                            // the same StockVo also put in the bundle as stock_vo.
                            StockVo stockVo = new StockVo(marketStock.getName(), marketStock.getStockCode(), marketStock.getType(), marketStock.isLoanable());
                            mStocks = new Vector<>();
                            mStocks.add(stockVo);
                            Bundle bundle2 = new Bundle();
                            bundle2.putParcelable("stock_vo", mStocks.get(0));
                            StockNavigator.startStockScreen(SelfStockNewsView.this.context, mStocks, 0, bundle2);
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        JsonNewsItem item = (JsonNewsItem) v.getTag();
                        String url = item.getUrl();
                        String news_title = item.getTitle();
                        String code = item.getType();
                        // The article address keeps the part of the item url from "wap" onward, so
                        // a url ending in "/wap/123.html" becomes the fixed prefix followed by
                        // "wap/123.html".
                        String url_news_new = "https://articles.example/" + url.substring(url.indexOf("wap"), url.length());
                        String type = "";
                        // Type codes "1" to "5" each map to a category title; any other code
                        // leaves type empty.
                        if (code.equals("1")) {
                            type = SelfStockNewsView.this.getResources().getString(R.string.news_xxdl);
                        } else if (code.equals("2")) {
                            type = SelfStockNewsView.this.getResources().getString(R.string.news_yjbg);
                        } else if (code.equals("3")) {
                            type = SelfStockNewsView.this.getResources().getString(R.string.news_gsxw);
                        } else if (code.equals("4")) {
                            type = SelfStockNewsView.this.getResources().getString(R.string.news_gsgg);
                        } else if (code.equals("5")) {
                            type = SelfStockNewsView.this.getResources().getString(R.string.news_zxyq);
                        }
                        // The view is recorded with code 0 only when the item has a non-empty id.
                        if (item.getId() != null && !item.getId().isEmpty()) {
                            Functions.statisticsUserAction(item.getId(), 0);
                        }
                        NewsDetailInfo.startNewsDetail(SelfStockNewsView.this.context, url_news_new, item.getId(), news_title, type, "", "", "", item.getAdvTypeShare());
                    }
                });
            }
        }
    }
}

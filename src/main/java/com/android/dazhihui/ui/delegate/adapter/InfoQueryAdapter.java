/*
 * Turns TradeResult rows into QueryParams items and shows each one as an expandable list card.
 * appendResults copies each row into a Hashtable of column key to value and stores it at its
 * absolute position. getView builds the card from that map. It fills a header (name, code, date
 * text or badge, type icon), chosen through queryType or requestParams, and lays the other columns
 * out in two columns, with the first four always shown and the rest in a section that expands. The
 * public fields and setColumns configure the adapter and must be set before rows are bound,
 * because getView reads them on every call.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.listener.TradeFunctionListener;
import com.android.dazhihui.ui.delegate.model.QueryParams;
import com.android.dazhihui.ui.delegate.model.RequestParams;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Also serves as its own TradeFunctionListener. The constructor registers it for the detail
 * button, so tapping that button reaches onClick below, which opens the detail popup.
 */
public final class InfoQueryAdapter extends BaseAdapter implements TradeFunctionListener {
    /**
     * Values of an item's stockCode (column "1026") that select the buy icon when showIcon is set.
     * Checked before sellCodes and the single-value cases in getView.
     */
    private final String[] buyCodes = new String[]{
            "0", "38", "39", "40", "52", "53", "54", "55", "56", "57", "64", "66", "68", "81", "83",
            "85", "87", "89", "91", "93", "95", "97"
    };
    /**
     * Values of stockCode that select the sell icon. A code appearing in both lists would get the
     * buy icon, since buyCodes is checked first.
     */
    private final String[] sellCodes = new String[]{
            "1", "58", "59", "60", "61", "62", "63", "65", "67", "69", "82", "84", "86", "88", "90",
            "92", "94", "96", "98"
    };
    /**
     * Per-row replacements for the next appendResults batch, indexed by row within that batch, not
     * by absolute position. It must hold a map for every row of the batch. A non-null entry
     * replaces the trimmed server value for that key. The list is dropped after one batch.
     */
    public ArrayList<Map<String, String>> overrides;
    /**
     * Drawable id for the action icon and badge; -1 or 0 means none. getView overwrites it per row
     * when queryType is 1 and showDate is set, so the value chosen for one row carries over to
     * later rows until replaced.
     */
    public int actionIcon = -1;
    /**
     * When true, an item's stockName (copied from dateKey) takes priority over every other date
     * source for the date view.
     */
    public boolean showDate;
    public boolean showIcon;
    /**
     * Zero leaves the date view's color alone in the showDate branch. The extraTexts branch
     * applies it unconditionally.
     */
    public int textColor;
    /**
     * Selects the date source, header keys, title-click behaviour and sorting in appendResults and
     * getView. The code handles values 0 to 12 explicitly.
     */
    public int queryType = 0;
    /**
     * When true, the date view's text color comes from colors first, then from rowColors.
     */
    public boolean useRowColors;
    /**
     * When set, its pairs list supplies header keys instead of the queryType table in getView.
     */
    public RequestParams requestParams;
    /**
     * The same arrays as columnTitles and columnKeys (see setColumns). These are passed to the
     * listeners and to the detail popup.
     */
    String[] titles;
    String[] keys;
    /**
     * Per-position colors; only element 0 of each row is used.
     */
    public int[][] colors;
    /**
     * Column whose value is copied into each item's stockName during appendResults.
     */
    public String dateKey;
    /**
     * Field whose value is returned to the calling activity when a card title is tapped.
     */
    public String codeKey;
    TradeFunctionListener actionListener;
    public TextClickListener textClickListener;
    public IconClickListener iconClickListener;
    /**
     * Orders by market value from highest to lowest. A null item, or one with an empty market,
     * compares as less than an item with a market value, and two such items compare as equal.
     */
    public Comparator<QueryParams> priceDescComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            QueryParams p0 = (QueryParams) lhs;
            QueryParams p1 = (QueryParams) rhs;
            if (p0 != null && !TextUtils.isEmpty(p0.market)) {
                if (p1 != null && !TextUtils.isEmpty(p1.market)) {
                    // The arguments are swapped so larger values sort first. With p0 = "12.5" and
                    // p1 = "3.0", Double.compare(3.0, 12.5) is negative, so p0 is placed before
                    // p1. A non-numeric market makes Double.valueOf throw NumberFormatException
                    // out of the sort.
                    return Double.compare(Double.valueOf(p1.market), Double.valueOf(p0.market));
                } else {
                    return 1;
                }
            } else {
                return (p1 != null && !TextUtils.isEmpty(p1.market)) ? -1 : 0;
            }
        }
    };
    /**
     * Same ordering as priceDescComparator: descending by numeric market, with items lacking a
     * market placed first.
     */
    public Comparator<QueryParams> valueDescComparator = new Comparator() {
        @Override
        public final int compare(Object lhs, Object rhs) {
            QueryParams p0 = (QueryParams) lhs;
            QueryParams p1 = (QueryParams) rhs;
            if (p0 != null && !TextUtils.isEmpty(p0.market)) {
                if (p1 != null && !TextUtils.isEmpty(p1.market)) {
                    return Double.compare(Double.valueOf(p1.market), Double.valueOf(p0.market));
                } else {
                    return 1;
                }
            } else {
                return (p1 != null && !TextUtils.isEmpty(p1.market)) ? -1 : 0;
            }
        }
    };
    private BaseActivity activity;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Backing list; an item's index is its list position and its id.
     */
    private ArrayList<QueryParams> items = new ArrayList<>();
    private Vector<Integer> rowColors;
    /**
     * Optional per-position texts for the date view. When non-empty, the list is read with the row
     * position, so it is expected to cover every displayed row.
     */
    public ArrayList<String> extraTexts = new ArrayList<>();
    /**
     * Column index of key "1065" in the last appended batch; starts at 0.
     */
    private int sortIndex;
    private List<String> buyCodeList;
    private List<String> sellCodeList;
    /**
     * Layout for the expanded action area; 0 disables that area.
     */
    private int actionLayoutRes = 0;
    private int[] actionViewIds;
    /**
     * Created on the first detail click and reused afterwards. Its row count is fixed by titles at
     * that time.
     */
    private SelfPopwindow detailPopup;
    private CustomTextView[] detailValueViews;
    private String[] columnTitles;
    private String[] columnKeys;
    SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    SimpleDateFormat dashDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holder of the row being bound. It is shared scratch state across getView calls and only
     * valid during one.
     */
    InfoQueryAdapter.ViewHolder holder;
    InfoQueryAdapter.ExpandClickListener toggleListener;
    QueryParams currentItem;
    /**
     * Header keys for the current row. They are fields, so they keep the previous row's values
     * whenever no rule in getView assigns them.
     */
    private String primaryKey;
    private String secondaryKey;

    /**
     * Requires an activity that stays alive while the adapter is used, since title clicks finish
     * it and the popup is shown on its window.
     */
    public InfoQueryAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.resources = activity.getResources();
        this.queryType = 0;
        this.buyCodeList = Arrays.asList(this.buyCodes);
        this.sellCodeList = Arrays.asList(this.sellCodes);
        // Wires the detail button (tv_detail in item_detail) back to this adapter. A caller can
        // replace this with its own layout and listener through setActionView.
        this.setActionView(R.layout.item_detail, this, R.id.tv_detail);
    }

    /**
     * Both pairs of fields alias the same arrays. getView sizes each card's per-column views from
     * the titles length when it creates a row, so this must be called before the first getView and
     * with keys at least as long as titles.
     */
    public final void setColumns(String[] titles, String[] keys) {
        this.columnTitles = this.titles = titles;
        this.columnKeys = this.keys = keys;
    }

    /**
     * Stores the result's rows from position start onward. Existing positions are overwritten and
     * positions past the end are appended. For example, with 20 items, start 20 and 10 rows, the
     * rows land at 20 to 29; with start 10, they replace 10 to 19 and append 20 to 29.
     */
    public final void appendResults(TradeResult result, int start) {
        if (result != null) {
            // A null or empty result changes nothing, and leaves overrides in place for a later
            // batch.
            int size = result.getRowCount();
            if (size != 0) {
                // A start beyond the current size would leave a gap, so the batch is skipped.
                // Overrides are still cleared and the list is still refreshed.
                if (this.items.size() >= start) {
                    String[] keys = result.getColumnKeys();

                    for (int row = 0; row < size; ++row) {
                        QueryParams item = new QueryParams();
                        Hashtable<String, String> map = new Hashtable<>();
                        Map<String, String> overrideMap = null;
                        if (this.overrides != null) {
                            overrideMap = this.overrides.get(row);
                        }

                        for (int col = 0; col < keys.length; ++col) {
                            // Missing cells become "" and server values are trimmed. Override
                            // values are used as given, without trimming.
                            String value = result.getStringOrDefault(row, keys[col], "").trim();
                            if (overrideMap != null && overrideMap.get(keys[col]) != null) {
                                value = overrideMap.get(keys[col]);
                            }

                            map.put(keys[col], value);
                            // For query types 1, 3 and 11, column "1065" supplies the sort value,
                            // and its column index is remembered.
                            if ((this.queryType == 1 || this.queryType == 3 || this.queryType == 11)
                                    && keys[col].equals("1065")) {
                                this.sortIndex = col;
                                item.market = value;
                            }

                            // These store column positions of keys "1036" and "1037", not their
                            // values.
                            if (keys[col].equals("1036")) {
                                item.requestId = col;
                            } else if (keys[col].equals("1037")) {
                                item.pageIndex = col;
                            }
                        }

                        // Column "1021" is always put in the map, untrimmed, even when it is not
                        // among the result's column keys.
                        map.put("1021", result.getStringOrDefault(row, "1021", ""));
                        if (this.queryType == 2) {
                            item.type = Functions.nonNull(result.getRawString(row, "1083"));
                        }

                        // The dateKey value goes into stockName, which getView shows in the date
                        // view when showDate is set.
                        if (!TextUtils.isEmpty(this.dateKey)) {
                            item.stockName = result.getStringOrDefault(row, this.dateKey, "");
                        }

                        item.fields = map;
                        // The raw "1026" value drives the icon choice in getView when showIcon is
                        // set.
                        item.stockCode = result.getRawString(row, "1026");
                        int index = start + row;
                        if (index < this.items.size()) {
                            this.items.set(index, item);
                        } else {
                            this.items.add(item);
                        }
                    }
                }

                this.overrides = null;
                // Only query type 1 sorts. It re-sorts the whole list, earlier pages included, so
                // rows already shown can change position.
                if (this.queryType == 1 && this.sortIndex != -1) {
                    Collections.sort(this.items, this.priceDescComparator);
                }

                this.notifyDataSetChanged();
            }
        }
    }

    public final void setRowColors(Vector<Integer> rowColors) {
        this.rowColors = rowColors;
        this.notifyDataSetChanged();
    }

    /**
     * Resets only the rows and extra texts. Overrides, colors, header keys and the popup are kept.
     */
    public final void clear() {
        this.items.clear();
        this.extraTexts.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row gets one name/value view pair per column title. Recycled rows keep arrays
            // of that length, so the column count must not change once rows exist.
            convertView = this.inflater.inflate(R.layout.info_query_layout, null);
            this.holder = new InfoQueryAdapter.ViewHolder();
            this.holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
            this.holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            this.holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
            this.holder.actionView = (ImageView) convertView.findViewById(R.id.img_action);
            this.holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            this.holder.showLayout = (LinearLayout) convertView.findViewById(R.id.ll_show);
            this.holder.showLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_show1);
            this.holder.showLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_show2);
            this.holder.goneLayout = (LinearLayout) convertView.findViewById(R.id.ll_gone);
            this.holder.goneLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_gone1);
            this.holder.goneLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_gone2);
            this.holder.contentLayout = (FrameLayout) convertView.findViewById(R.id.content_fl);
            this.holder.arrowView = (ImageView) convertView.findViewById(R.id.iv);
            View[] tempViews = new View[this.columnTitles.length];
            this.holder.nameViews = new TextView[this.columnTitles.length];
            this.holder.sourceViews = new TextView[this.columnTitles.length];

            for (int i = 0; i < tempViews.length; ++i) {
                tempViews[i] = this.inflater.inflate(R.layout.info_query_item, null);
                this.holder.nameViews[i] = (TextView) tempViews[i].findViewById(R.id.tv_name);
                this.holder.sourceViews[i] = (TextView) tempViews[i].findViewById(R.id.tv_source);
                // Slots 0 to 3 alternate between the two always-visible columns, and later slots
                // alternate between the two hidden columns. With 7 slots: visible rows hold 0|1
                // and 2|3, and hidden rows hold 4|5 and 6.
                if (i < 4) {
                    if (i % 2 == 0) {
                        this.holder.showLayout1.addView(tempViews[i]);
                    } else {
                        this.holder.showLayout2.addView(tempViews[i]);
                    }
                } else if (i % 2 == 0) {
                    this.holder.goneLayout1.addView(tempViews[i]);
                } else {
                    this.holder.goneLayout2.addView(tempViews[i]);
                }
            }

            // Each row view owns one toggle listener, stored under the arrow's id as tag key so it
            // can be recovered when the view is recycled. Its position and holder are refreshed at
            // the end of every bind.
            this.toggleListener = this.new ExpandClickListener();
            this.holder.arrowView.setOnClickListener(this.toggleListener);
            this.holder.showLayout.setOnClickListener(this.toggleListener);
            this.holder.goneLayout.setOnClickListener(this.toggleListener);
            convertView.setTag(this.holder.arrowView.getId(), this.toggleListener);
            convertView.setTag(this.holder);
        } else {
            this.holder = (InfoQueryAdapter.ViewHolder) convertView.getTag();
            this.toggleListener = (InfoQueryAdapter.ExpandClickListener) convertView.getTag(this.holder.arrowView.getId());
        }

        // A fresh listener per bind captures this row's position. Except for query types 3 and 11,
        // or when codeKey is null, a tap returns the row's codeKey field with result code 2 and
        // closes the activity.
        this.holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (InfoQueryAdapter.this.queryType != 3 && InfoQueryAdapter.this.queryType != 11
                        && InfoQueryAdapter.this.codeKey != null) {
                    String code = InfoQueryAdapter.this.items.get(position).fields.get(
                            InfoQueryAdapter.this.codeKey);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    intent.putExtras(bundle);
                    InfoQueryAdapter.this.activity.setResult(2, intent);
                    InfoQueryAdapter.this.activity.finish();
                }
            }
        });

        // Later steps read currentItem and the holder field rather than parameters, so both must
        // be set before anything below runs.
        this.currentItem = this.items.get(position);
        ViewHolder holder = this.holder;
        final QueryParams item = this.currentItem;
        TextView dateView;
        // The date view takes the first of these that applies: showDate with a non-empty
        // stockName; a non-empty extra text; a formatted date for query types other than 3, 5 and
        // 11; otherwise a blank badge.
        if (this.showDate && !TextUtils.isEmpty(item.stockName)) {
            // For query type 1, the sign of stockName picks the icon. For example, "12.3" gives
            // profit, "-0.5" gives loss and "0" gives fair. The choice is stored in the shared
            // actionIcon field.
            if (this.queryType == 1) {
                if (Functions.parseFloat(item.stockName) > 0.0F) {
                    this.actionIcon = R.drawable.profit;
                } else if (Functions.parseFloat(item.stockName) < 0.0F) {
                    this.actionIcon = R.drawable.loss;
                } else {
                    this.actionIcon = R.drawable.fair;
                }

                // Adjusts the right margin on the view's existing layout params object.
                LinearLayout.LayoutParams LayoutParams = (LinearLayout.LayoutParams) holder.actionView
                        .getLayoutParams();
                LayoutParams.rightMargin = 5;
            }

            holder.dateView.setBackgroundColor(Color.WHITE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(item.stockName);
            if (this.textColor != 0) {
                holder.dateView.setTextColor(this.textColor);
            }
        } else if (this.extraTexts.size() > 0 && !TextUtils.isEmpty(this.extraTexts.get(position))) {
            holder.dateView.setBackgroundColor(Color.WHITE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setTextColor(this.textColor);
            holder.dateView.setText(this.extraTexts.get(position));
        } else if (this.queryType != 3 && this.queryType != 5 && this.queryType != 11) {
            dateView = holder.dateView;
            if (this.queryType == 8) {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(this.formatDate(item.fields.get("1442")));
            } else if (this.queryType != 0 && this.queryType != 2) {
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.dateView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(item.fields.get("1045"))) {
                    holder.dateView.setText(this.formatDate(item.fields.get("1045")));
                } else if (!TextUtils.isEmpty(item.fields.get("1038"))) {
                    holder.dateView.setText(this.formatDate(item.fields.get("1038")));
                } else if (!TextUtils.isEmpty(item.fields.get("3126"))) {
                    holder.dateView.setText(this.formatDate(item.fields.get("3126")));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
            }
        } else {
            // Query types 3, 5 and 11 get an empty text badge, using actionIcon as its background
            // when one is set and fund_chedan otherwise.
            if (this.actionIcon > 0) {
                dateView = holder.dateView;
                dateView.setBackgroundResource(this.actionIcon);
            } else {
                holder.dateView.setBackgroundResource(R.drawable.fund_chedan);
            }

            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText("");
        }

        // Passes the item together with the full column titles and keys; a tap does nothing
        // without a textClickListener.
        holder.dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (InfoQueryAdapter.this.textClickListener != null) {
                    InfoQueryAdapter.this.textClickListener.onTextClick(item,
                            InfoQueryAdapter.this.titles,
                            InfoQueryAdapter.this.keys);
                }

            }
        });
        // Picks the icon from stockCode. For example, "0" gives buy and "58" gives sell; "5", "10"
        // and "11" each have their own icon; "4", "6" and "18" share icon_che; "16" and "17" have
        // their own. Any other code, or an empty one, sets a null drawable, which also clears an
        // icon left on a recycled row.
        if (this.showIcon) {
            Drawable drawable = null;
            if (!TextUtils.isEmpty(item.stockCode)) {
                if (this.buyCodeList.contains(item.stockCode)) {
                    drawable = this.resources.getDrawable(R.drawable.icon_buy);
                } else if (this.sellCodeList.contains(item.stockCode)) {
                    drawable = this.resources.getDrawable(R.drawable.icon_sell);
                } else if (item.stockCode.equals("5")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_ren);
                } else if (item.stockCode.equals("10")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_shen);
                } else if (item.stockCode.equals("11")) {
                    drawable = this.resources.getDrawable(R.drawable.icon_shu);
                } else if (!item.stockCode.equals("4") && !item.stockCode.equals("6")
                        && !item.stockCode.equals("18")) {
                    if (item.stockCode.equals("16")) {
                        drawable = this.resources.getDrawable(R.drawable.icon_fen);
                    } else if (item.stockCode.equals("17")) {
                        drawable = this.resources.getDrawable(R.drawable.icon_zhuan);
                    }
                } else {
                    drawable = this.resources.getDrawable(R.drawable.icon_che);
                }
            }

            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.nameView.setCompoundDrawablePadding(20);
        }

        // A positive actionIcon shows the icon and routes taps to iconClickListener; otherwise the
        // icon is hidden.
        if (this.actionIcon > 0) {
            if (this.showDate) {
                LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) holder.actionView
                        .getLayoutParams();
                iconLayoutParams.rightMargin = 5;
            }

            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setImageResource(this.actionIcon);
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (InfoQueryAdapter.this.iconClickListener != null) {
                        InfoQueryAdapter.this.iconClickListener.onIconClick(item,
                                InfoQueryAdapter.this.titles,
                                InfoQueryAdapter.this.keys);
                    }

                }
            });
        } else {
            holder.actionView.setVisibility(View.GONE);
        }

        // The action area is hidden first and rebuilt, then its visibility is set from the item's
        // expanded flag below.
        this.holder.contentLayout.setVisibility(View.GONE);
        // Re-inflates the action layout on every bind and drops the previous one. Each id in
        // actionViewIds must exist in that layout, because findViewById's result is used directly.
        // onFunctionMenu then lets the listener adjust the new view.
        if (this.actionLayoutRes > 0) {
            FrameLayout contentLayout = this.holder.contentLayout;
            final QueryParams contentItem = this.currentItem;
            ViewGroup.LayoutParams LayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.removeAllViews();
            View view = this.inflater.inflate(this.actionLayoutRes, null);
            int[] viewIds = this.actionViewIds;
            int count = viewIds.length;

            for (int index = 0; index < count; ++index) {
                view.findViewById(viewIds[index]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (InfoQueryAdapter.this.actionListener != null) {
                            InfoQueryAdapter.this.actionListener.onClick(contentItem,
                                    v.getId());
                        }

                    }
                });
            }

            contentLayout.addView(view, LayoutParams);
            if (this.actionListener != null) {
                this.actionListener.onFunctionMenu(view, contentItem);
            }
        }

        // The item's complete flag is the expanded state. It lives in the item, so the state
        // survives row recycling and is reapplied here.
        if (this.currentItem.complete) {
            this.holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
            this.holder.goneLayout.setVisibility(View.VISIBLE);
            this.holder.contentLayout.setVisibility(View.VISIBLE);
        } else {
            this.holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
            this.holder.goneLayout.setVisibility(View.GONE);
            this.holder.contentLayout.setVisibility(View.GONE);
        }

        if (this.requestParams != null) {
            // Consume key pairs from the end until one has a value in this row
            while (this.requestParams.pairs.size() > 0) {
                // Each entry is [primary, secondary]. Pairs are removed as they are tried, the
                // matching one included, so the list shrinks across rows. Once it is empty, later
                // rows keep the previous row's keys.
                String[] p = this.requestParams.pairs.remove(this.requestParams.pairs.size() - 1);
                if ((!TextUtils.isEmpty(p[0]) && !TextUtils
                        .isEmpty(this.currentItem.fields.get(p[0])))
                        || (!TextUtils.isEmpty(p[1]) && !TextUtils
                        .isEmpty(this.currentItem.fields.get(p[1])))) {
                    this.primaryKey = p[0];
                    this.secondaryKey = p[1];
                    break;
                }
            }
        } else {
            // Default header keys are "1037" and "1036". Query types 4 and 5 use "1091"/"1090"; 6
            // uses "1042" alone; 8 uses "2363"/"6002"; 12 depends on AppConfig.getFlag(). Types 2,
            // 9, 10 and 11 switch to a single fallback key only when both defaults are empty in
            // this row.
            this.primaryKey = "1037";
            this.secondaryKey = "1036";
            if (this.queryType != 4 && this.queryType != 5) {
                if (this.queryType == 6) {
                    this.primaryKey = "1042";
                    this.secondaryKey = "";
                } else if (this.queryType == 2) {
                    if (TextUtils.isEmpty(this.currentItem.fields.get("1037"))
                            && TextUtils.isEmpty(this.currentItem.fields.get("1036"))) {
                        this.primaryKey = "1083";
                        this.secondaryKey = "";
                    }
                } else if (this.queryType == 9) {
                    if (TextUtils.isEmpty(this.currentItem.fields.get("1037"))
                            && TextUtils.isEmpty(this.currentItem.fields.get("1036"))) {
                        this.primaryKey = "1738";
                        this.secondaryKey = "";
                    }
                } else if (this.queryType != 10 && this.queryType != 11) {
                    if (this.queryType == 8) {
                        this.primaryKey = "2363";
                        this.secondaryKey = "6002";
                    } else if (this.queryType == 12) {
                        if (AppConfig.getFlag() == 8661) {
                            this.primaryKey = "1045";
                            this.secondaryKey = "1046";
                        } else {
                            this.primaryKey = "1195";
                            this.secondaryKey = "1196";
                        }
                    } else if (TextUtils.isEmpty(this.currentItem.fields.get("1037"))) {
                        this.primaryKey = "1083";
                        this.holder.nameView.setText(this.currentItem.type);
                        if (TextUtils.isEmpty(this.currentItem.fields.get("1036"))) {
                            this.secondaryKey = "";
                        }
                    } else if (TextUtils.isEmpty(this.currentItem.fields.get("1036"))) {
                        this.primaryKey = "1037";
                        this.secondaryKey = "";
                    }
                } else if (TextUtils.isEmpty(this.currentItem.fields.get("1037"))
                        && TextUtils.isEmpty(this.currentItem.fields.get("1036"))) {
                    this.primaryKey = "2533";
                    this.secondaryKey = "";
                }
            } else {
                this.primaryKey = "1091";
                this.secondaryKey = "1090";
            }
        }

        // When both chosen header fields are empty, the name falls back to the first column with
        // no code. A map lookup with "" yields null, which counts as empty here.
        if (TextUtils.isEmpty(this.currentItem.fields.get(this.primaryKey))
                && TextUtils.isEmpty(this.currentItem.fields.get(this.secondaryKey))) {
            this.primaryKey = this.columnKeys[0];
            this.secondaryKey = "";
        }

        if (!TextUtils.isEmpty(this.primaryKey)) {
            this.holder.nameView.setText(this.currentItem.fields.get(this.primaryKey));
        }

        if (!TextUtils.isEmpty(this.secondaryKey)) {
            this.holder.codeView.setText(this.currentItem.fields.get(this.secondaryKey));
        } else {
            this.holder.codeView.setText("");
        }

        // colors for this position win over rowColors. If neither covers the position, the date
        // view keeps the color set earlier.
        if (this.useRowColors) {
            if (this.colors != null && position < this.colors.length && this.colors[position] != null
                    && this.colors[position].length > 0) {
                this.holder.dateView.setTextColor(this.colors[position][0]);
            } else if (this.rowColors != null && this.rowColors.size() > position) {
                this.holder.dateView.setTextColor(this.rowColors.get(position));
            }
        }

        // currIndex compacts the slots: header columns are skipped and the rest fill slots from 0,
        // so leftover slots at the end stay hidden. With keys [1037, 1036, A, B, C] and header
        // 1037/1036, A, B and C go to slots 0 to 2, and slots 3 and 4 are hidden.
        int currIndex = 0;

        for (int i = 0; i < this.columnTitles.length; ++i) {
            this.holder.nameViews[i].setVisibility(View.GONE);
            this.holder.sourceViews[i].setVisibility(View.GONE);
            if ((TextUtils.isEmpty(this.primaryKey) || !this.primaryKey.equals(this.columnKeys[i]))
                    && (TextUtils.isEmpty(this.secondaryKey) || !this.secondaryKey.equals(
                    this.columnKeys[i]))
                    && currIndex < this.columnTitles.length) {
                this.holder.nameViews[currIndex].setVisibility(View.VISIBLE);
                this.holder.sourceViews[currIndex].setVisibility(View.VISIBLE);
                this.holder.nameViews[currIndex].setText(this.columnTitles[i]);
                String value = Functions
                        .nonNull(TradeSession.formatValue(this.columnKeys[i], this.currentItem.fields.get(
                                this.columnKeys[i])));
                // A blank formatted value shows as "--".
                if (value.trim().equals("")) {
                    value = "--";
                }

                this.holder.sourceViews[currIndex].setText(value);
                ++currIndex;
            }
        }

        // Points this row's toggle listener at the current position and holder, since the view may
        // have been recycled from another row.
        this.toggleListener.position = position;
        this.toggleListener.holder = this.holder;
        return convertView;
    }

    /**
     * A layoutId of 0 turns the expanded action area off; viewIds lists the views whose clicks are
     * forwarded to the listener with their id.
     */
    public final void setActionView(int layoutId, TradeFunctionListener listener,
                                    int... viewIds) {
        this.actionLayoutRes = layoutId;
        this.actionListener = listener;
        this.actionViewIds = viewIds;
    }

    /**
     * Only 8-character input is reformatted, from yyyyMMdd to yyyy-MM-dd. Other lengths, and
     * values that fail to parse, are returned unchanged after the parse error is logged.
     */
    private String formatDate(String date) {
        if (date.length() == 8) {
            try {
                Date parsed = this.compactDateFormat.parse(date);
                return this.dashDateFormat.format(parsed);
            } catch (ParseException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        return date;
    }

    @Override
    public final void onClick(QueryParams item, int viewId) {
        Hashtable<String, String> map = item.fields;
        if (map != null && map.size() > 0) {
            String[] titles = this.titles;
            int length = titles.length;
            // The table is built once, with one row per title, and its value views are kept so
            // later clicks only update their texts.
            if (this.detailPopup == null) {
                LinearLayout tableRows = (LinearLayout) LayoutInflater.from(this.activity).inflate(
                        R.layout.fund_detail_popwin, null);
                TableLayout table = (TableLayout) tableRows.findViewById(R.id.auto_table);
                TableRow[] rows = new TableRow[length];
                CustomTextView[] captions = new CustomTextView[length];
                this.detailValueViews = new CustomTextView[length];

                for (int i = 0; i < this.titles.length; ++i) {
                    rows[i] = new TableRow(this.activity);
                    rows[i].setGravity(Gravity.CENTER);
                    captions[i] = new CustomTextView(this.activity);
                    // Zero width with weights 1 and 2 splits each row into one third caption and
                    // two thirds value.
                    captions[i].setWidth(0);
                    captions[i].setLayoutParams(
                            new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                    captions[i].setTextColor(-10192715);
                    captions[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    captions[i].setMaxSize(50);
                    captions[i].setPadding(50, 3, 10, 3);
                    rows[i].addView(captions[i]);
                    captions[i].setText(this.titles[i]);
                    this.detailValueViews[i] = new CustomTextView(this.activity);
                    this.detailValueViews[i].setWidth(0);
                    this.detailValueViews[i].setLayoutParams(
                            new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0F));
                    this.detailValueViews[i].setTextColor(this.activity.getResources().getColor(
                            R.color.black));
                    this.detailValueViews[i].setGravity(Gravity.LEFT);
                    this.detailValueViews[i].setMaxSize(50);
                    this.detailValueViews[i].setPadding(50, 3, 50, 3);
                    rows[i].addView(this.detailValueViews[i]);
                    this.detailValueViews[i].setText("--");
                    table.addView(rows[i]);
                }

                this.detailPopup = new SelfPopwindow(this.activity);
                this.detailPopup.setContentView(tableRows);
                this.detailPopup.setTitle("详情");
            }

            for (int i = 0; i < length; ++i) {
                String trimmed = Functions.nonNull(map.get(this.keys[i])).trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    this.detailValueViews[i].setText(TradeSession.formatValue(this.keys[i],
                            map.get(this.keys[i])));
                } else {
                    this.detailValueViews[i].setText("--");
                }
            }

            // Shown anchored to the activity's decor view.
            this.detailPopup.show(this.activity.getWindow().getDecorView());
        }
    }

    @Override
    public final void onFunctionMenu(View view, QueryParams item) {
    }

    /**
     * Views of one card, kept in the row view's tag so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        LinearLayout titleLayout;
        TextView nameView;
        TextView codeView;
        ImageView actionView;
        TextView dateView;
        LinearLayout showLayout;
        LinearLayout showLayout1;
        LinearLayout showLayout2;
        LinearLayout goneLayout;
        LinearLayout goneLayout1;
        LinearLayout goneLayout2;
        TextView[] nameViews;
        TextView[] sourceViews;
        FrameLayout contentLayout;
        ImageView arrowView;
    }

    /**
     * Toggles a card between collapsed and expanded by flipping the item's complete flag and
     * updating the hidden section, action area and arrow directly. getView reassigns position and
     * holder on every bind, so a tap always acts on the row currently shown.
     */
    final class ExpandClickListener implements View.OnClickListener {
        int position;
        InfoQueryAdapter.ViewHolder holder;

        @Override
        public final void onClick(View v) {
            if (InfoQueryAdapter.this.items.get(this.position).complete) {
                this.holder.goneLayout.setVisibility(View.GONE);
                this.holder.contentLayout.setVisibility(View.GONE);
                this.holder.arrowView.setImageResource(R.drawable.list_arrow_down_selector);
                InfoQueryAdapter.this.items.get(this.position).complete = false;
            } else {
                this.holder.goneLayout.setVisibility(View.VISIBLE);
                this.holder.contentLayout.setVisibility(View.VISIBLE);
                this.holder.arrowView.setImageResource(R.drawable.list_arrow_up_selector);
                InfoQueryAdapter.this.items.get(this.position).complete = true;
            }

        }
    }

    /**
     * Receives taps on the date view, with the item and the full column titles and keys.
     */
    public interface TextClickListener {
        void onTextClick(QueryParams item, String[] titles, String[] keys);
    }

    /**
     * Receives taps on the action icon, with the item and the full column titles and keys.
     */
    public interface IconClickListener {
        void onIconClick(QueryParams item, String[] titles, String[] keys);
    }
}

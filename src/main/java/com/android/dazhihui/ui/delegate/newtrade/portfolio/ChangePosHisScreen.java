/*
 * Shows the position-change history of one setting for the session's trade account as an
 * expandable list grouped by date. init reads tip texts and their times from table_tip and loads
 * the history records. buildGroups then sorts the records and splits them into date groups, each
 * titled with the tip whose time equals that date. The groups are handed to HistoryAdapter, which
 * renders a header per date and a row per stock, and every group is expanded when the list is
 * shown. Nothing is listed when there are no history records.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDatabase;
import com.android.dazhihui.ui.delegate.AccountLoginManager;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.KeyValue;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioEntry;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioGroup;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioUtils;
import com.android.dazhihui.ui.delegate.newtrade.screen.NewTradeBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ChangePosHisScreen extends NewTradeBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;
    private ExpandableListView expandableListView;
    private HistoryAdapter adapter;
    private ArrayList<PortfolioEntry> positionChanges;
    /**
     * Locale percent format capped at two fraction digits; in an English locale 0.1234 becomes
     * 12.34%.
     */
    private NumberFormat percentFormat;
    // The portfolios are kept per trade account: the account of the session.
    private String accountId = TradeSession.getSessionCode();
    /**
     * Setting id read from the "seting_key" extra; it selects both the tips and the history
     * records.
     */
    private String settingKey;
    /**
     * Tips for this setting, each holding the tip text as key and its time as value; buildGroups
     * matches the value against record dates.
     */
    private ArrayList<KeyValue> records;
    private ArrayList<PortfolioGroup> groups;

    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.change_pos_his_screen);
        this.header = (DzhHeader) findViewById(R.id.main_header);
        this.expandableListView = (ExpandableListView) findViewById(R.id.listView);
        this.header.setup(this, this);
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMaximumFractionDigits(2);
        this.adapter = new HistoryAdapter(this);
        // The launching intent must carry extras, since they are read without a null check.
        Bundle extras = getIntent().getExtras();
        this.settingKey = extras.getString("seting_key");
        AccountLoginManager.getInstance();
        PortfolioDatabase portfolioDatabase = PortfolioDatabase.getInstance();
        String account = this.accountId;
        String key = this.settingKey;
        // The readable database is stored on the shared instance and closed again in both branches
        // below once the tips are read.
        portfolioDatabase.database = portfolioDatabase.getReadableDatabase();
        SQLiteDatabase db = portfolioDatabase.database;
        Cursor cursor = db.query("table_tip", new String[]{"field_settng_tip", "field_settng_time"},
                "field_account_id = ? and field_settng_id = ?", new String[]{account, key}, null, null, null);
        ArrayList<KeyValue> tips = new ArrayList<>();
        if (cursor != null) {
            // Calling moveToFirst and then checking the count keeps an empty result from being
            // read; the do-while then reads the first row before advancing.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                do {
                    tips.add(new KeyValue(cursor.getString(cursor.getColumnIndex("field_settng_tip")), cursor.getString(cursor.getColumnIndex("field_settng_time"))));
                } while (cursor.moveToNext());
            }
            portfolioDatabase.database.close();
            cursor.close();
        } else {
            portfolioDatabase.database.close();
        }
        this.records = tips;
        PortfolioDatabase historyDatabase = PortfolioDatabase.getInstance();
        // A null or empty result leaves the list without an adapter, so the screen shows no rows.
        this.positionChanges = historyDatabase.loadHistoryRecords(this.accountId, this.settingKey);
        if (this.positionChanges != null && this.positionChanges.size() != 0) {
            this.groups = new ArrayList<>();
            buildGroups();
            if (this.groups.size() != 0) {
                // The adapter starts with null groups, so they must be assigned before setAdapter
                // makes the list query its counts.
                this.adapter.groups = this.groups;
                this.adapter.notifyDataSetChanged();
                this.expandableListView.setAdapter(this.adapter);
                for (int i = 0; i < this.groups.size(); i++) {
                    this.expandableListView.expandGroup(i);
                }
                // A null indicator removes the expand arrow from the group headers.
                this.expandableListView.setGroupIndicator(null);
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (!TradeSession.isSessionValid()) {
        }
    }

    public final boolean onHeaderClick(View view) {
        // A header view tagged 0 finishes the screen; every click is reported as handled.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 16424;
        headerConfig.title = "调仓历史";
        headerConfig.clickListener = this;
    }

    public final void setHeader(DzhHeader dzhHeader) {
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        if (lookFace != null) {
            // Only BLACK and WHITE are forwarded to the header; other looks get the base-class
            // handling alone.
            switch (lookFace) {
                case BLACK:
                    if (this.header != null) {
                        this.header.changeLookFace(lookFace);
                        return;
                    }
                    return;
                case WHITE:
                    if (this.header != null) {
                        this.header.changeLookFace(lookFace);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    // Groups the sorted position changes by date (at most 20 groups) and attaches each date's tip.
    private void buildGroups() {
        String tip = null;
        // A new group opens only when the date differs from the previous entry's, so the sort must
        // place equal dates next to each other; a date that reappears after another date starts a
        // second group.
        Collections.sort(this.positionChanges, PortfolioUtils.dateComparator);
        String lastDate = "";
        int i = 0;
        while (i < this.positionChanges.size()) {
            String date = this.positionChanges.get(i).date;
            if (!lastDate.equals(date)) {
                // At most 20 groups are built: on the 21st distinct date the loop stops, and that
                // entry and all later ones are left out, so 25 dates yield 20 groups.
                if (this.groups.size() >= 20) {
                    break;
                }
                PortfolioGroup portfolioGroup = new PortfolioGroup();
                portfolioGroup.summary = date;
                if (this.records != null && this.records.size() != 0) {
                    Iterator<KeyValue> it = this.records.iterator();
                    // Takes the first record whose time equals the date; without a match, tip
                    // stays null and the header hides its tip line.
                    while (true) {
                        if (it.hasNext()) {
                            KeyValue next = it.next();
                            if (next.value.equals(date)) {
                                tip = next.key;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                portfolioGroup.title = tip;
                portfolioGroup.entries = new ArrayList<>();
                this.groups.add(portfolioGroup);
            } else {
                date = lastDate;
            }
            // Each entry, including the one that just opened a group, goes into the most recently
            // added group.
            this.groups.get(this.groups.size() - 1).entries.add(this.positionChanges.get(i));
            i++;
            lastDate = date;
            // Resetting tip keeps a group without a matching record from inheriting the previous
            // group's tip.
            tip = null;
        }
    }

    /**
     * Renders the date groups: group headers show the date and an optional tip, and children show
     * one position change each. The holder field is overwritten on every getGroupView and
     * getChildView call.
     */
    private final class HistoryAdapter extends BaseExpandableListAdapter {
        ViewHolder holder;
        ArrayList<PortfolioGroup> groups = new ArrayList<>();
        private LayoutInflater inflater;

        public HistoryAdapter(Context context) {
            // Overrides the field initializer, so groups stays null until init assigns it.
            this.groups = null;
            this.inflater = LayoutInflater.from(context);
        }

        public final Object getChild(int groupPosition, int childPosition) {
            return this.groups.get(groupPosition).entries.get(childPosition);
        }

        /**
         * Ids are plain positions, matching hasStableIds returning false.
         */
        public final long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public final int getChildrenCount(int groupPosition) {
            return this.groups.get(groupPosition).entries.size();
        }

        public final Object getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        public final int getGroupCount() {
            return this.groups.size();
        }

        public final long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // A fresh header view is inflated on every call; the recycled view passed in is not
            // used.
            View headerView = this.inflater.inflate(R.layout.change_pos_his_item_header, (ViewGroup) null);
            this.holder = new ViewHolder();
            this.holder.timeText = (TextView) headerView.findViewById(R.id.timeStr);
            this.holder.tipText = (TextView) headerView.findViewById(R.id.changePosTip);
            PortfolioGroup portfolioGroup = (PortfolioGroup) getGroup(groupPosition);
            this.holder.timeText.setText(portfolioGroup.summary);
            // A null or empty title hides the tip view; otherwise it is shown inside the fixed
            // label.
            if (portfolioGroup.title == null || portfolioGroup.title.equals("")) {
                this.holder.tipText.setVisibility(View.GONE);
            } else {
                this.holder.tipText.setVisibility(View.VISIBLE);
                this.holder.tipText.setText(Html.fromHtml("调仓说明:<font color='#333333'>" + portfolioGroup.title + "</font>"));
            }
            return headerView;
        }

        public final boolean hasStableIds() {
            return false;
        }

        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            View childView;
            if (view == null) {
                // New rows get a holder stored as their tag; recycled rows reuse the holder from
                // their tag.
                View itemView = this.inflater.inflate(R.layout.change_pos_his_item, (ViewGroup) null);
                this.holder = new ViewHolder();
                this.holder.stockNameText = (TextView) itemView.findViewById(R.id.stockName);
                this.holder.stockCodeText = (TextView) itemView.findViewById(R.id.stockCode);
                this.holder.oldScaleText = (TextView) itemView.findViewById(R.id.oldScale);
                this.holder.nowScaleText = (TextView) itemView.findViewById(R.id.nowScale);
                this.holder.nowPriceText = (TextView) itemView.findViewById(R.id.nowPrice);
                itemView.setTag(this.holder);
                childView = itemView;
            } else {
                this.holder = (ViewHolder) view.getTag();
                childView = view;
            }
            PortfolioEntry portfolioEntry = (PortfolioEntry) getChild(groupPosition, childPosition);
            this.holder.stockNameText.setText(portfolioEntry.name);
            this.holder.stockCodeText.setText(portfolioEntry.code);
            // price and quantity must be decimal strings: each is parsed with BigDecimal, narrowed
            // to float and shown as a percent, so "0.25" appears as 25% in an English locale.
            this.holder.oldScaleText.setText(ChangePosHisScreen.this.percentFormat.format((double) new BigDecimal(portfolioEntry.price).floatValue()));
            this.holder.nowScaleText.setText(ChangePosHisScreen.this.percentFormat.format((double) new BigDecimal(portfolioEntry.quantity).floatValue()));
            // amount is shown as stored, without formatting.
            this.holder.nowPriceText.setText(portfolioEntry.amount);
            return childView;
        }

        /**
         * timeText and tipText are filled only for group headers, and the other five fields only
         * for child rows.
         */
        final class ViewHolder {
            TextView nowPriceText;
            TextView nowScaleText;
            TextView oldScaleText;
            TextView stockCodeText;
            TextView stockNameText;
            TextView timeText;
            TextView tipText;

            ViewHolder() {
            }
        }
    }
}

/*
 * Shows a read-only list of the session's shareholder accounts, one centred text row per account,
 * under a header whose back tap closes the screen. init builds each row label from
 * TradeSession.accountList: it maps the entry's first element through getMarketName and joins that
 * with the entry's second element. It then hands the labels to ShareholderListAdapter, which
 * recycles rows through a ViewHolder stored as the view tag. When the account list is null or
 * empty, no adapter is set and the list stays blank.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class ShareholderInfo extends DelegateBaseActivity implements DzhHeader.HeaderClickListener, DzhHeader.HeaderConfigListener {
    private DzhHeader header;

    /**
     * Adapter over a fixed label array whose item ids are simply positions, so row 3 has id 3; it
     * needs a non-null array, which init guarantees by creating it only after labels were built.
     */
    public final class ShareholderListAdapter extends BaseAdapter {
        private String[] items;

        private final class ViewHolder {
            TextView label;

            private ViewHolder() {
            }
        }

        public ShareholderListAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return this.items.length;
        }

        @Override
        public final Object getItem(int i) {
            return this.items[i];
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            View itemView;
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so a TextView is built, styled
            // and tagged with its holder once; recycled rows keep their styling and only receive
            // new text below.
            if (view == null) {
                ViewHolder newHolder = new ViewHolder();
                newHolder.label = new TextView(ShareholderInfo.this);
                // The row fills the width; its height comes from the dip45 dimension.
                newHolder.label.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) ShareholderInfo.this.getResources().getDimension(R.dimen.dip45)));
                newHolder.label.setGravity(Gravity.CENTER);
                newHolder.label.setTextColor(Color.BLACK);
                newHolder.label.setTextSize(18.0f);
                itemView = newHolder.label;
                itemView.setTag(newHolder);
                holder = newHolder;
            } else {
                itemView = view;
                holder = (ViewHolder) view.getTag();
            }
            holder.label.setText(this.items[i]);
            return itemView;
        }
    }

    @Override
    protected void init(Bundle bundle) {
        // Left null when there are no accounts, which later skips setting the adapter.
        String[] labels = null;
        super.init(bundle);
        setContentView(R.layout.trade_signprotocol);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setup(this, this);
        // Each row shows the market name followed by the shareholder account number
        if (TradeSession.accountList != null && TradeSession.accountList.length > 0) {
            labels = new String[TradeSession.accountList.length];
            for (int i = 0; i < TradeSession.accountList.length; i++) {
                labels[i] = TradeSession.getMarketName(TradeSession.accountList[i][0]) + " " + TradeSession.accountList[i][1];
            }
        }
        ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
        // Disabled so the rows are display-only and do not react to taps.
        listView.setEnabled(false);
        if (labels != null) {
            listView.setAdapter(new ShareholderListAdapter(labels));
        }
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // Only a header view tagged 0 closes the screen; any other tag falls through and the click
        // is reported unhandled by returning false.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        headerConfig.flags = 40;
        headerConfig.title = getString(R.string.TradeQueryMenu_GDZL);
        headerConfig.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The base theme change runs first, then the header is told to restyle itself for the new
        // look.
        super.changeLookFace(lookFace);
        this.header.changeLookFace();
    }
}

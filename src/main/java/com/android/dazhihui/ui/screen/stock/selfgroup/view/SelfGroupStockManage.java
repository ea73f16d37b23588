/*
 * Activity that lets the user choose which groups hold one stock, given by code and name in the
 * intent extras. init snapshots SelfGroupManager's groups into StockItem rows, recording for each
 * group whether it already contains the stock and how many codes it holds. It then binds the rows
 * to a checkbox list. Toggling a row updates its checked flag and count in place, and a group is
 * capped at 100. originallyChecked and originalCount keep the starting state next to the edited
 * one. Cancel and confirm are handled by StockManageCloseClick and StockManageSaveClick.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupList.SelfGroup;
import com.android.dazhihui.ui.screen.stock.selfgroup.data.SelfGroupManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelfGroupStockManage extends BaseActivity {
    /**
     * The same list object the manager holds, read here only.
     */
    List<SelfGroup> groups;
    /**
     * Parallel to groups: index i of one matches index i of the other, because init fills it in
     * iteration order.
     */
    List<StockItem> groupItems;
    /**
     * Read and set by LimitCheckCallback.
     */
    boolean limitWarningShown = false;
    String stockCode;
    String stockName;
    private Button cancelButton;
    private Button confirmButton;
    private ListView listView;
    private StockAdapter adapter;

    /**
     * The extras keys "stockcode" and "stockname" must match the ones init reads.
     */
    public static void start(Context context, String stockCode, String stockName) {
        Intent intent = new Intent(context, SelfGroupStockManage.class);
        Bundle bundle = new Bundle();
        bundle.putString("stockcode", stockCode);
        bundle.putString("stockname", stockName);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedState) {
        this.setContentView(R.layout.self_group_stock_manage_layout);
        Bundle extras = this.getIntent().getExtras();
        // Without extras, stockCode and stockName stay null, and containsStock is called with
        // null.
        if (extras != null) {
            // Missing keys default to empty strings rather than null.
            this.stockCode = extras.getString("stockcode", "");
            this.stockName = extras.getString("stockname", "");
        }

        this.groups = SelfGroupManager.InstanceHolder.getInstance().groups;
        this.groupItems = new ArrayList<>();
        Iterator<SelfGroup> iterator = this.groups.iterator();

        while(iterator.hasNext()) {
            SelfGroup group = iterator.next();
            List<StockItem> items = this.groupItems;
            // A row starts checked when its group already holds the stock.
            StockItem item = new StockItem(group.containsStock(this.stockCode));
            item.name = group.name;
            int count;
            // A group with no code list counts as 0 stocks, so a new empty group shows "(0/100)".
            if (group.codes == null) {
                count = 0;
            } else {
                count = group.codes.size();
            }

            // Both counts start equal; only count changes as boxes are toggled.
            item.originalCount = count;
            item.count = count;
            items.add(item);
        }

        this.listView = (ListView)this.findViewById(R.id.lv);
        this.adapter = new StockAdapter(this.groupItems, this);
        this.listView.setAdapter(this.adapter);
        this.cancelButton = (Button)this.findViewById(R.id.btnCancel);
        this.confirmButton = (Button)this.findViewById(R.id.btnConfirm);
        this.cancelButton.setOnClickListener(new StockManageCloseClick(this));
        this.confirmButton.setOnClickListener(new StockManageSaveClick(this));
    }

    /**
     * Binds StockItem rows to views with a star, name, count and checkbox. Each row view keeps one
     * CheckChangeListener on its checkbox tag, and every bind re-points that listener at the
     * current position.
     */
    private static final class StockAdapter extends BaseAdapter {
        private List<StockItem> items;
        private LayoutInflater inflater;
        private int normalColor;
        /**
         * Colour used for a count at or over the limit.
         */
        private int limitColor = -65536;
        private Context context;
        SelfGroupStockManage.StockAdapter.CheckChangeListener checkListener;
        SelfGroupStockManage.StockAdapter.ViewHolder holder = null;

        public StockAdapter(List<StockItem> items, Context context) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.normalColor = context.getResources().getColor(R.color.textColor);
            this.context = context;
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
            return (long)position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.self_group_manage_stock_item_layout, (ViewGroup)null);
                this.holder = new SelfGroupStockManage.StockAdapter.ViewHolder();
                this.holder.star = (ImageView)convertView.findViewById(R.id.ivStar);
                this.holder.name = (TextView)convertView.findViewById(R.id.tvName);
                this.holder.count = (TextView)convertView.findViewById(R.id.tvNum);
                this.holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb);
                // Created once per inflated row and kept on the checkbox tag, so a recycled row
                // reuses its listener instead of allocating a new one.
                SelfGroupStockManage.StockAdapter.CheckChangeListener listener = new SelfGroupStockManage.StockAdapter.CheckChangeListener(this.context);
                this.holder.checkBox.setTag(listener);
                convertView.setTag(this.holder);
            } else {
                this.holder = (SelfGroupStockManage.StockAdapter.ViewHolder)convertView.getTag();
            }

            this.checkListener = (SelfGroupStockManage.StockAdapter.CheckChangeListener)this.holder.checkBox.getTag();
            // The position is updated before the listener is attached and before setChecked. The
            // callback that setChecked fires therefore reads the row being bound, finds its
            // checked value unchanged, and does nothing.
            this.checkListener.position = position;
            this.holder.checkBox.setOnCheckedChangeListener(this.checkListener);
            this.holder.checkBox.setChecked(this.items.get(position).checked);
            if (this.items.get(position).checked) {
                // INVISIBLE, not GONE, keeps the star's space so names stay aligned.
                this.holder.star.setVisibility(View.VISIBLE);
            } else {
                this.holder.star.setVisibility(View.INVISIBLE);
            }

            // Shown as, for example, "(37/100)"; the 100 matches the cap enforced in
            // CheckChangeListener.
            this.holder.count.setText("(" + this.items.get(position).count + "/100)");
            TextView countView = this.holder.count;
            int color;
            // At 100 or more, the count is drawn in limitColor.
            if (this.items.get(position).count >= 100) {
                color = this.limitColor;
            } else {
                color = this.normalColor;
            }

            countView.setTextColor(color);
            this.holder.name.setText(this.items.get(position).name);
            return convertView;
        }

        static final class ViewHolder {
            ImageView star;
            TextView name;
            TextView count;
            CheckBox checkBox;
        }

        /**
         * Keeps a row's model in step with its checkbox. A change applies only when the new state
         * differs from the stored one.
         */
        final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
            private Context context;
            private SelfGroupStockManage.StockItem item;
            int position;

            public CheckChangeListener(Context context) {
                this.context = context;
            }

            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                this.item = SelfGroupStockManage.StockAdapter.this.items.get(this.position);
                // This check skips the echo from setChecked in getView, which passes back the
                // stored value.
                if (this.item.checked != isChecked) {
                    // Checking is refused when count is 100 or more; the item stays unchecked
                    // and notifyDataSetChanged below redraws the box as off.
                    if (isChecked && SelfGroupStockManage.StockAdapter.this.items.get(this.position).count >= 100) {
                        SelfGroupStockManage.StockAdapter.this.items.get(this.position).checked = false;
                        Toast.makeText(this.context, "超自选股上限!", Toast.LENGTH_LONG).show();
                    } else {
                        SelfGroupStockManage.StockItem current;
                        if (isChecked) {
                            current = this.item;
                            // For example, checking a group at 99 raises it to 100 and turns its
                            // count to limitColor; unchecking it drops it back to 99.
                            ++current.count;
                        } else {
                            current = this.item;
                            --current.count;
                        }

                        SelfGroupStockManage.StockAdapter.this.items.get(this.position).checked = isChecked;
                    }

                    // The redraw runs for both refused and accepted changes.
                    SelfGroupStockManage.StockAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * One row's model: the group name, whether the stock is in the group now and at the start, and
     * the group's code count now and at the start.
     */
    static final class StockItem {
        final boolean originallyChecked;
        boolean checked;
        String name;
        int count;
        int originalCount;

        public StockItem(boolean checked) {
            this.originallyChecked = checked;
            this.checked = checked;
        }
    }
}

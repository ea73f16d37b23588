/*
 * Shows a list of trade function categories, each row a clickable title area with arrows and, for
 * categories that have functions, an optional four-column grid of them. The expanded state lives
 * in each TradeFunctionCategory object and not in the adapter. A title click flips that state and
 * calls notifyDataSetChanged, and getView then reads it back to choose arrow and grid visibility.
 * Clicking a category without functions instead hands its id to the selection listener, or opens
 * it through TradeSession when no listener is set. Screen mode and useLargeLayout decide whether
 * the large title or the normal title with its explanation is shown.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.domain.TradeFunctionCategory;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.ScreenMode;

import java.util.ArrayList;

public final class TradeCategoryAdapter extends BaseAdapter {
    /**
     * Public and held by reference, so a caller that changes the list needs to call
     * notifyDataSetChanged for rows to follow.
     */
    public ArrayList<TradeFunctionCategory> categories;
    private Context context;
    /**
     * Optional; when set, it takes over clicks on categories that have no functions in place of
     * the default TradeSession.openFunction call.
     */
    public CategorySelectListener selectListener;
    /**
     * Has effect only while the app's screen mode is LARGE; in any other mode the normal title
     * layout is used whatever this holds.
     */
    public boolean useLargeLayout = true;
    private boolean isSimpleMode;

    public interface CategorySelectListener {
        void onCategorySelected(String categoryId);
    }

    final class CategoryClickListener implements View.OnClickListener {
        /**
         * Fixed when the listener is built; getView builds a new one on each bind, so a recycled
         * row reports the position it currently shows.
         */
        int position;

        public CategoryClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View view) {
            // Categories with functions toggle their grid; the others are opened directly.
            if (TradeCategoryAdapter.this.categories.get(this.position).getFunctions() == null || TradeCategoryAdapter.this.categories.get(this.position).getFunctions().size() <= 0) {
                // The return skips the default opening, so a set listener replaces it instead of
                // running alongside it.
                if (TradeCategoryAdapter.this.selectListener != null) {
                    TradeCategoryAdapter.this.selectListener.onCategorySelected(TradeCategoryAdapter.this.categories.get(this.position).getFunctionCategoryId());
                    return;
                }
                TradeSession.openFunction(AppContext.getInstance().getCurrentContext(), TradeCategoryAdapter.this.categories.get(this.position).getFunctionCategoryId());
            } else if (TradeCategoryAdapter.this.categories.get(this.position).isNeedExpand()) {
                // Flipping only the flag is enough, because notifyDataSetChanged makes the list
                // call getView again, and getView shows or hides the grid from the new flag.
                TradeCategoryAdapter.this.categories.get(this.position).setIsNeedExpand(false);
                TradeCategoryAdapter.this.notifyDataSetChanged();
            } else {
                TradeCategoryAdapter.this.categories.get(this.position).setIsNeedExpand(true);
                TradeCategoryAdapter.this.notifyDataSetChanged();
            }
        }
    }

    final class CategoryHolder {
        TextView titleView;
        TextView pointTipView;
        TextView explainView;
        TextView largeTitleView;
        ImageView arrowRightView;
        ImageView arrowDownView;
        RelativeLayout titleLayout;
        RecyclerView functionList;

        CategoryHolder() {
        }
    }

    public TradeCategoryAdapter(Context context, ArrayList<TradeFunctionCategory> categoryList) {
        this.context = context;
        this.categories = categoryList;
        this.useLargeLayout = true;
        // Read once here from TradeSession's static state, so later changes to tradeType do not
        // reach this adapter.
        this.isSimpleMode = TradeSession.tradeType == 0;
    }

    @Override
    public final int getCount() {
        return this.categories.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.trademainscreen_listitem_layout, null);
            holder = new CategoryHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv);
            holder.pointTipView = (TextView) convertView.findViewById(R.id.tv1);
            holder.explainView = (TextView) convertView.findViewById(R.id.tvExplain);
            holder.largeTitleView = (TextView) convertView.findViewById(R.id.tv_large);
            holder.arrowRightView = (ImageView) convertView.findViewById(R.id.img_arrow_right);
            holder.arrowDownView = (ImageView) convertView.findViewById(R.id.img_arrow_down);
            holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_part1);
            holder.functionList = (RecyclerView) convertView.findViewById(R.id.rv_part2);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // The large layout needs both a LARGE screen mode and useLargeLayout set to true; if
        // either fails, the row gets the normal title plus its explanation.
        if (AppConfig2.getInstance().screenMode != ScreenMode.LARGE || !this.useLargeLayout) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.explainView.setVisibility(View.VISIBLE);
            holder.largeTitleView.setVisibility(View.GONE);
            holder.titleView.setText(this.categories.get(position).getFunctionCategoryName());
            String explain = this.categories.get(position).getExplainTip();
            // A null or empty explanation hides the view, so it takes no space in the row.
            if (TextUtils.isEmpty(explain)) {
                holder.explainView.setVisibility(View.GONE);
            } else {
                holder.explainView.setVisibility(View.VISIBLE);
                holder.explainView.setText(explain);
            }
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.explainView.setVisibility(View.GONE);
            holder.largeTitleView.setVisibility(View.VISIBLE);
            holder.largeTitleView.setText(this.categories.get(position).getFunctionCategoryName());
        }
        ArrayList<TradeFunction> functions = this.categories.get(position).getFunctions();
        boolean isNeedExpand = this.categories.get(position).isNeedExpand();
        holder.titleLayout.setOnClickListener(new CategoryClickListener(position));
        // With no functions the row is shown collapsed, so a recycled row never keeps the previous
        // category's arrow or grid.
        if (functions != null && functions.size() > 0) {
            if (isNeedExpand) {
                // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout while
                // the two arrows swap.
                holder.arrowRightView.setVisibility(View.INVISIBLE);
                holder.arrowDownView.setVisibility(View.VISIBLE);
                holder.functionList.setVisibility(View.VISIBLE);
                // A new layout manager and TradeFunctionAdapter are built on every bind of an
                // expanded row, so a recycled row's grid shows this category's functions and not
                // the previous one's.
                GridLayoutManager lm = new GridLayoutManager(this.context, 4);
                holder.functionList.setLayoutManager(lm);
                TradeFunctionAdapter mAdapter = new TradeFunctionAdapter(functions);
                mAdapter.topMargin = 0;
                // The item height is the dip75 dimension in pixels, truncated to an int; both
                // settings are made before the adapter is attached.
                mAdapter.itemHeight = (int) parent.getContext().getResources().getDimension(R.dimen.dip75);
                holder.functionList.setAdapter(mAdapter);
                holder.functionList.setHasFixedSize(true);
                // Turned off so that the grid does not join nested scrolling with the enclosing
                // list.
                holder.functionList.setNestedScrollingEnabled(false);
            } else {
                holder.arrowRightView.setVisibility(View.VISIBLE);
                holder.arrowDownView.setVisibility(View.INVISIBLE);
                holder.functionList.setVisibility(View.GONE);
            }
        } else {
            holder.arrowRightView.setVisibility(View.VISIBLE);
            holder.arrowDownView.setVisibility(View.INVISIBLE);
            holder.functionList.setVisibility(View.GONE);
        }
        String pointTip = this.categories.get(position).getPonitTip();
        // Same rule as the explanation: a null or empty tip hides the view, otherwise it is shown
        // with the text.
        if (TextUtils.isEmpty(pointTip)) {
            holder.pointTipView.setVisibility(View.GONE);
        } else {
            holder.pointTipView.setVisibility(View.VISIBLE);
            holder.pointTipView.setText(pointTip);
        }
        return convertView;
    }
}

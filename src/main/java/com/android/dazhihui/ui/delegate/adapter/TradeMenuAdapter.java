/*
 * Feeds a RecyclerView grid of trade menu entries from one of two sources: function ids, whose
 * names and icons come from TradeSession, or menu name strings grouped by menuType. Each bind
 * records its position in the holder, and the click listener made at creation reports that stored
 * position to itemClickListener. In NORMAL screen mode, or when AppConfig.getFlag() returns 8606,
 * every entry gets an icon and its name. In other modes the buy, sell and cancel entries become
 * large coloured single-character labels, margin entries get 16-size labels, and anything else
 * falls back to the icon layout. getImageResource swaps in a marked icon for the new stock entry
 * when showNewStockMark is set.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.ScreenMode;
import com.android.dazhihui.util.AppConfig;

public final class TradeMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    public String[] functionIds;
    /**
     * Set only by the function-id constructor; it decides which array every other method reads,
     * and the array the constructor doesn't fill stays null.
     */
    boolean isFunctionMode = false;
    private LayoutInflater inflater;
    /**
     * Used only when isFunctionMode is false: 0 selects the common trade names and 1 the margin
     * names. Any other value gets the fallback layout and an image resource of -1.
     */
    private int menuType;
    public String[] menuNames;
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * Captured from AppConfig2 at construction and public so a caller can override it; NORMAL
     * selects the plain icon layout for every entry.
     */
    public ScreenMode screenMode;
    /**
     * Applied as the label size only in the icon layout; both constructors set it to 12, and a
     * caller can change it before items are bound.
     */
    public int textSize = 12;
    /**
     * When true, the new stock entry gets R.drawable.trade_function_xgxzsg_point in place of its
     * usual icon.
     */
    public boolean showNewStockMark;

    final class TradeMenuHolder extends RecyclerView.ViewHolder {
        /**
         * Rewritten on every onBindViewHolder, so a click reports the position last bound into
         * this holder.
         */
        int position;
        private ImageView iconView;
        private TextView labelView;

        private TradeMenuHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.trade_iv);
            this.labelView = (TextView) view.findViewById(R.id.trade_tv);
        }

        TradeMenuHolder(View view, byte b) {
            this(view);
        }
    }

    public TradeMenuAdapter(Context context, String[] functionIds) {
        this.context = context;
        this.functionIds = functionIds;
        this.isFunctionMode = true;
        this.inflater = LayoutInflater.from(context);
        this.screenMode = AppConfig2.getInstance().screenMode;
        this.textSize = 12;
    }

    public TradeMenuAdapter(Context context, String[] menuNames, int menuType) {
        this.context = context;
        this.menuNames = menuNames;
        this.menuType = menuType;
        this.inflater = LayoutInflater.from(context);
        this.screenMode = AppConfig2.getInstance().screenMode;
        this.textSize = 12;
    }

    @Override
    public final int getItemCount() {
        if (this.isFunctionMode) {
            // Returns the length of whichever array the chosen constructor filled.
            return this.functionIds.length;
        }
        return this.menuNames.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = this.inflater.inflate(R.layout.trade_menu_item, parent, false);
        final TradeMenuHolder holder = new TradeMenuHolder(view, (byte) 0);
        // Attached once per created view; it reads holder.position at click time, so it keeps
        // working as the holder is rebound to other positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (itemClickListener != null) {
                    // The AdapterView argument is null and the id is the view's resource id, so
                    // the receiving listener gets the clicked view and position but no parent.
                    itemClickListener.onItemClick(null, view, holder.position, view.getId());
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressLint("RecyclerView")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TradeMenuHolder viewHolder = (TradeMenuHolder) holder;
        viewHolder.position = position;
        // Either condition alone skips all the special labels below.
        if (this.screenMode == ScreenMode.NORMAL || AppConfig.getFlag() == 8606) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(getImageResource(position));
            viewHolder.labelView.setTextSize((float) this.textSize);
            viewHolder.labelView.setTextColor(this.context.getResources().getColor(R.color.black));
            viewHolder.labelView.setText(this.isFunctionMode ? TradeSession.getFunctionNameById(this.functionIds[position]) : this.menuNames[position]);
            return;
        }
        // Larger screens show the main trade entries as text instead of an icon;
        // needInit stays true when such an entry was handled here.
        boolean needInit = true;
        Resources res = this.context.getResources();
        if (this.isFunctionMode) {
            // Each id is compared with a string resource, so which entries count as special
            // depends on those resource values. For example, an id equal to
            // trade_function_id_80001 hides the icon and shows a 30-size single character in
            // color_ec4f4f.
            if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_80001))) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.labelView.setTextSize(30.0f);
                viewHolder.labelView.setTextColor(res.getColor(R.color.color_ec4f4f));
                viewHolder.labelView.setText("买");
            } else if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_80002))) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.labelView.setTextSize(30.0f);
                viewHolder.labelView.setTextColor(res.getColor(R.color.color_60ba62));
                viewHolder.labelView.setText("卖");
            } else if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_80003))) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.labelView.setTextSize(30.0f);
                viewHolder.labelView.setTextColor(res.getColor(R.color.color_5893fb));
                viewHolder.labelView.setText("撤");
            } else if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_90001))) {
                // These margin entries change only the text size and the label; icon visibility,
                // image and text color are left as the holder last had them.
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("买入");
            } else if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_90002))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("卖出");
            } else if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_90003))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("融买");
            } else if (this.functionIds[position].equals(res.getString(R.string.trade_function_id_90004))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("融卖");
            } else {
                needInit = false;
            }
        } else if (this.menuType == 0) {
            if (this.menuNames[position].equals(res.getString(R.string.TradeMenuCommon_Buy))) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.labelView.setTextSize(30.0f);
                viewHolder.labelView.setTextColor(res.getColor(R.color.color_ec4f4f));
                viewHolder.labelView.setText("买");
            } else if (this.menuNames[position].equals(res.getString(R.string.TradeMenuCommon_Sell))) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.labelView.setTextSize(30.0f);
                viewHolder.labelView.setTextColor(res.getColor(R.color.color_60ba62));
                viewHolder.labelView.setText("卖");
            } else if (this.menuNames[position].equals(res.getString(R.string.TradeMenuCommon_Cancel))) {
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.labelView.setTextSize(30.0f);
                viewHolder.labelView.setTextColor(res.getColor(R.color.color_5893fb));
                viewHolder.labelView.setText("撤");
            } else {
                needInit = false;
            }
        } else if (this.menuType == 1) {
            if (this.menuNames[position].equals(res.getString(R.string.MarginMenuCommon_Buy))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("买入");
            } else if (this.menuNames[position].equals(res.getString(R.string.MarginMenuCommon_Sell))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("卖出");
            } else if (this.menuNames[position].equals(res.getString(R.string.MarginMenuCommon_RZBuy))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("融买");
            } else if (this.menuNames[position].equals(res.getString(R.string.MarginMenuCommon_RQSell))) {
                viewHolder.labelView.setTextSize(16.0f);
                viewHolder.labelView.setText("融卖");
            } else {
                needInit = false;
            }
        } else {
            // A menuType other than 0 or 1 always falls back to the icon layout below.
            needInit = false;
        }
        // Unmatched entries fall back to the icon layout with black text.
        if (!needInit) {
            // Resets every property the special branches may have changed, so a recycled holder
            // that earlier showed a large label goes back to an icon, the configured size and
            // black text.
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(getImageResource(position));
            viewHolder.labelView.setTextSize((float) this.textSize);
            viewHolder.labelView.setTextColor(res.getColor(R.color.black));
            viewHolder.labelView.setText(this.isFunctionMode ? TradeSession.getFunctionNameById(this.functionIds[position]) : this.menuNames[position]);
        }
    }

    private int getImageResource(int position) {
        Resources resources = this.context.getResources();
        if (this.isFunctionMode) {
            // The marked icon is used only when showNewStockMark is true and the id matches
            // trade_function_id_80008 or trade_function_id_90009; otherwise TradeSession supplies
            // the icon.
            if (!this.showNewStockMark || (!this.functionIds[position].equals(resources.getString(R.string.trade_function_id_80008)) && !this.functionIds[position].equals(resources.getString(R.string.trade_function_id_90009)))) {
                return TradeSession.getFunctionIcon(this.functionIds[position]);
            }
            return R.drawable.trade_function_xgxzsg_point;
        } else if (this.menuType == 0) {
            if (!this.showNewStockMark || !this.menuNames[position].equals(resources.getString(R.string.TradeMenuCommon_NewStockBond))) {
                return TradeSession.getMenuIcon(this.menuNames[position]);
            }
            return R.drawable.trade_function_xgxzsg_point;
        } else if (this.menuType != 1) {
            return -1;
        } else {
            // Type 1 compares against TradeMenuCommon_NewStockBond, the same string that type 0
            // uses.
            if (!this.showNewStockMark || !this.menuNames[position].equals(resources.getString(R.string.TradeMenuCommon_NewStockBond))) {
                return TradeSession.getMenuIcon(this.menuNames[position]);
            }
            return R.drawable.trade_function_xgxzsg_point;
        }
    }
}

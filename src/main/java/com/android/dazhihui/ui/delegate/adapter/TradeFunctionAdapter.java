/*
 * Shows a list of trade function tiles in a RecyclerView, each with an icon, a name and a state
 * icon that is always hidden. A tap on a tile looks up the function at the holder's current
 * position and opens it through TradeSession by its function id. The fields itemHeight and
 * topMargin use -1 to mean "keep the default".
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.domain.TradeFunction;
import com.android.dazhihui.ui.delegate.model.TradeSession;

import java.util.List;

public final class TradeFunctionAdapter extends RecyclerView.Adapter<TradeFunctionAdapter.ViewHolder> {
    List<TradeFunction> functions;
    /**
     * At -1, the name label keeps its inflated margins. Any other value becomes its top margin in
     * onBindViewHolder, and its other margins are set to zero.
     */
    int topMargin = -1;
    /**
     * At -1, each row gets the dip85 dimension as its height. Otherwise this value is used as the
     * pixel height.
     */
    int itemHeight = -1;

    public TradeFunctionAdapter(List<TradeFunction> functions) {
        this.functions = functions;
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    @Override
    public TradeFunctionAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.trademain_iconfunction_edit_gridview_item_layout, viewGroup, false);
        // The height is applied only when a holder is created, so a later change to itemHeight
        // reaches only holders created after it.
        if (itemHeight == -1) {
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) viewGroup.getContext().getResources().getDimension(R.dimen.dip85)));
        } else {
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a reused holder opens the function it
                // currently shows.
                int pos = holder.getAdapterPosition();
                // NO_POSITION appears while an item is being removed or laid out. Returning here
                // avoids a bad list index.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                TradeFunction function = functions.get(pos);
                TradeSession.openFunction(AppContext.getInstance().getContext(), function.getFunctionId());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TradeFunctionAdapter.ViewHolder viewHolder, int i) {
        TradeFunction function = functions.get(i);
        viewHolder.iconView.setImageResource(function.getFunctionIconRes());
        viewHolder.stateView.setVisibility(View.GONE);
        viewHolder.nameView.setText(function.getFunctionName());
        //设置名称的上边距
        if (topMargin != -1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
            lp.setMargins(0, topMargin, 0, 0);
            viewHolder.nameView.setLayoutParams(lp);
        }
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView stateView;
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_function);
            stateView = (ImageView) itemView.findViewById(R.id.img_function_state);
            nameView = (TextView) itemView.findViewById(R.id.tv_function_name);
        }
    }
}

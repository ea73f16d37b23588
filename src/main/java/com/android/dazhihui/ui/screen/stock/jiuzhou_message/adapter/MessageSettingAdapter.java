package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.callback.PositionPredicate;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.MethodInfo;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * List of push settings with on/off toggles. A click may be vetoed through listener.
 */
public final class MessageSettingAdapter extends RecyclerView.Adapter {
    public PositionPredicate listener;
    Context context;
    private List<MethodInfo> items;
    private LayoutInflater inflater;

    public MessageSettingAdapter(Context context, List<MethodInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageSettingViewHolder viewHolder = (MessageSettingViewHolder) holder;
        MethodInfo item = this.items.get(position);
        // Icons at 0 or below are skipped, so a recycled view keeps its old icon.
        if (item.iconRes > 0) {
            viewHolder.iconView.setImageResource(item.iconRes);
        }
        // The listener is rebuilt on every bind, so the position it captures stays current.
        viewHolder.nameView.setText(Functions.formatText(item.name));
        if (TextUtils.isEmpty(item.info)) {
            viewHolder.infoView.setVisibility(View.GONE);
        } else {
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setText(Functions.formatText(item.info));
        }
        setToggleState(viewHolder, item.enabled);
        viewHolder.toggleView.setOnClickListener(new MessageSettingAdapter$1(this, viewHolder, position, item));
    }

    /**
     * Only swaps the switch image. It doesn't change the item's state.
     */
    static void setToggleState(MessageSettingViewHolder holder, boolean open) {
        if (open) {
            holder.toggleView.setImageResource(R.drawable.setting_switch_on);
        } else {
            holder.toggleView.setImageResource(R.drawable.setting_switch_off);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageSettingViewHolder(this.inflater.inflate(R.layout.message_set_item, parent, false));
    }

    final class MessageSettingViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView toggleView;
        private TextView infoView;

        private MessageSettingViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            this.nameView = (TextView) itemView.findViewById(R.id.name_tv);
            this.toggleView = (ImageView) itemView.findViewById(R.id.set_toggle_iv);
            this.infoView = (TextView) itemView.findViewById(R.id.info_tv);
        }
    }
}

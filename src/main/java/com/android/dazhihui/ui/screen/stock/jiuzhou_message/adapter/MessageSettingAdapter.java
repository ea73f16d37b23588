/*
 * Lists push-message settings as rows with an icon, name, optional info line and an on/off switch
 * image. Tapping a switch first asks the optional PositionPredicate whether that row may change.
 * If it may, the item's enabled flag flips and the switch redraws. The flag is saved under a
 * per-account preference key chosen by matching the title to menu strings. Then the item's
 * reflective setter runs on the AppConfig2 singleton, and for some priorities AppConfig2 sends the
 * new state on.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.util.PreferenceStore;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.callback.PositionPredicate;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.model.MethodInfo;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class MessageSettingAdapter extends RecyclerView.Adapter {
    /**
     * Optional gate on toggles; when null, every tap is accepted.
     */
    public PositionPredicate listener;
    /**
     * Kept for resource string lookups and preference access at click time.
     */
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
        // Icons at 0 or below clear the image, so a recycled view shows no old icon.
        if (item.kind > 0) {
            viewHolder.iconView.setImageResource(item.kind);
        } else {
            viewHolder.iconView.setImageDrawable(null);
        }
        // Title and content both go through Functions.formatText before display.
        viewHolder.nameView.setText(Functions.formatText(item.title));
        if (TextUtils.isEmpty(item.content)) {
            viewHolder.infoView.setVisibility(View.GONE);
        } else {
            viewHolder.infoView.setVisibility(View.VISIBLE);
            viewHolder.infoView.setText(Functions.formatText(item.content));
        }
        // The switch image is redrawn from item.enabled on every bind, so recycled rows show the
        // current flag.
        setToggleState(viewHolder, item.enabled);
        // A fresh listener per bind captures this holder and position, replacing the one left from
        // the row's previous bind.
        viewHolder.toggleView.setOnClickListener(new ToggleClickListener(this, viewHolder, position, item));
    }

    /**
     * Static so ToggleClickListener can reuse it; it only swaps the switch drawable and stores
     * nothing.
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

    /**
     * Carries the adapter, holder, bind-time position and item a switch tap needs.
     */
    static final class ToggleClickListener implements View.OnClickListener {
        final MessageSettingAdapter adapter;
        final MessageSettingAdapter.MessageSettingViewHolder viewHolder;
        final int position;
        final MethodInfo item;

        ToggleClickListener(MessageSettingAdapter messageSettingAdapter, MessageSettingAdapter.MessageSettingViewHolder messageSettingViewHolder, int i, MethodInfo methodInfo) {
            this.adapter = messageSettingAdapter;
            this.viewHolder = messageSettingViewHolder;
            this.position = i;
            this.item = methodInfo;
        }

        @Override
        public final void onClick(View v) {
            // The predicate is asked with the position captured at bind time; a false answer
            // leaves everything unchanged.
            if (this.adapter.listener == null || this.adapter.listener.accepts(this.position)) {
                // The item is changed in place, so the adapter's list holds the new state for
                // later binds.
                this.item.enabled = !this.item.enabled;
                MessageSettingAdapter.setToggleState(this.viewHolder, this.item.enabled);
                // Titles are compared to localized menu strings. A title matching none saves no
                // preference but still reaches the setter and priority steps below.
                if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_System))) {
                    // The key is a category prefix plus AccountCache.phones[0], so each first
                    // phone number keeps its own flag. That array must have at least one entry.
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.systemMessagePrefix + AccountCache.phones[0], this.item.enabled);
                } else if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_InvestMent))) {
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.investmentMessagePrefix + AccountCache.phones[0], this.item.enabled);
                } else if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_TradeAssist))) {
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.tradingAssistantMessagePrefix + AccountCache.phones[0], this.item.enabled);
                } else if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_NewTips))) {
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.newTipsMessagePrefix + AccountCache.phones[0], this.item.enabled);
                } else if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_StockWarn))) {
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.stockWarnMessagePrefix + AccountCache.phones[0], this.item.enabled);
                } else if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_SelfStock))) {
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.selfStockMessagePrefix + AccountCache.phones[0], this.item.enabled);
                } else if (this.item.title.equals(this.adapter.context.getResources().getString(R.string.PushSettingMenu_NewStock))) {
                    PreferenceStore.getInstance(this.adapter.context).putBoolean(MessageSettingScreen.newStockMessagePrefix + AccountCache.phones[0], this.item.enabled);
                }
                try {
                    // setter is a reflected method called on the AppConfig2 instance with the new
                    // flag as its argument.
                    this.item.setter.invoke(AppConfig2.getInstance(), this.item.enabled);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failed call only prints the stack trace; the flipped flag, switch image
                    // and saved preference stay as they are.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                // Priority picks a follow-up: 330 sends pushOpen as 1 or 0, 520 calls
                // updatePushSettings, and 600 sends appointmentNotice as 1 or 0. Any other
                // priority stops after the setter.
                int i = this.item.priority;
                if (i == 330) {
                    // pushOpen is read after the setter has run, so it reflects any change that
                    // setter made.
                    AppConfig2.getInstance().updatePushSwitch(AppConfig2.getInstance().pushOpen ? 1 : 0);
                } else if (i == 520) {
                    AppConfig2.getInstance().updatePushSettings();
                } else if (i == 600) {
                    AppConfig2.getInstance().updateNoticeSwitch(AppConfig2.getInstance().appointmentNotice ? 1 : 0);
                }
            }
        }
    }
}

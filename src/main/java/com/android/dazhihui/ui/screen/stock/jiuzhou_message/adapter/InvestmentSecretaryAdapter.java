/*
 * Binds a list of push messages to RecyclerView rows, each showing the push time, an optional
 * warning tip and the message text. setItems stores the list and asks MessageUtils for the latest
 * unread position, and only that row shows its divider label. When the WarnInfo parsed from a
 * message's exp field has link text, that text is appended after a space as a clickable span.
 * Clicking the span opens the message detail with the type title, title, shown time, description
 * and WarnInfo.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext.MessageItem;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.util.Date;
import java.util.List;

public final class InvestmentSecretaryAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private List<MessageItem> items;
    /**
     * Package-visible so DetailLinkSpan can paint links in this color.
     */
    int linkColor;
    private LayoutInflater inflater;
    /**
     * Row whose divider label is visible; -1 means no row shows it.
     */
    private int selectedPosition;
    private int highlightColor;

    public InvestmentSecretaryAdapter(Context context, List<MessageItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.linkColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
        this.highlightColor = context.getResources().getColor(R.color.transparent);
        // Going through setItems computes selectedPosition together with the list.
        this.setItems(items);
    }

    /**
     * Only stores the list and recomputes the divider row; no change notification is sent from
     * here.
     */
    public final void setItems(List<MessageItem> items) {
        this.items = items;
        this.selectedPosition = MessageUtils.findLatestUnread(items);
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SecretaryViewHolder holder = (SecretaryViewHolder) viewHolder;
        // Visibility is set in both branches because a recycled holder keeps whatever the previous
        // row left.
        if (this.selectedPosition == -1 || this.selectedPosition != position) {
            holder.dividerInfoView.setVisibility(View.GONE);
        } else {
            holder.dividerInfoView.setVisibility(View.VISIBLE);
        }
        MessageItem item = this.items.get(position);
        holder.timeView.setText(MessageUtils.dateFormat.format(new Date(item.pushTime)));
        // WarnInfo is parsed again from item.exp on every bind.
        WarnInfo warnInfo = WarnInfo.parse(item.exp);
        if (!TextUtils.isEmpty(warnInfo.tipText)) {
            holder.warnTipView.setVisibility(View.VISIBLE);
            holder.warnTipView.setText(warnInfo.tipText);
        } else {
            holder.warnTipView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(warnInfo.linkText)) {
            // A non-empty title wins; otherwise the description is shown.
            if (TextUtils.isEmpty(item.title)) {
                holder.contentView.setText(item.des);
            } else {
                holder.contentView.setText(item.title);
            }
        } else {
            String text;
            if (TextUtils.isEmpty(item.title)) {
                text = item.des;
            } else {
                text = item.title;
            }
            // For example, text "Price hit" (length 9) plus link "Details" gives a 17-character
            // string. The span runs from index 9 to 17, covering the space and the link.
            SpannableString spannableString = new SpannableString(text + " " + warnInfo.linkText);
            // EXCLUSIVE_INCLUSIVE makes text inserted at the span's end join the link.
            spannableString.setSpan(new DetailLinkSpan(this, item, holder, warnInfo), text.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.contentView.setText(spannableString);
            // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // The transparent color stops a tapped link from being drawn with a colored highlight.
            holder.contentView.setHighlightColor(highlightColor);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SecretaryViewHolder(this.inflater.inflate(R.layout.investment_secretary_item, parent, false));
    }

    final class SecretaryViewHolder extends RecyclerView.ViewHolder {
        private TextView dividerInfoView;
        TextView timeView;
        private ImageView iconView;
        private TextView contentView;
        private TextView warnTipView;

        private SecretaryViewHolder(View itemView) {
            super(itemView);
            this.dividerInfoView = (TextView) itemView.findViewById(R.id.divide_info_tv);
            this.timeView = (TextView) itemView.findViewById(R.id.time_tv);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon_iv);
            this.contentView = (TextView) itemView.findViewById(R.id.show_tv);
            this.warnTipView = (TextView) itemView.findViewById(R.id.warn_tip_tv);
        }
    }

    /**
     * Captures the item, holder and WarnInfo from the bind that created it.
     */
    static final class DetailLinkSpan extends ClickableSpan {
        final InvestmentSecretaryAdapter adapter;
        final MessageItem item;
        final InvestmentSecretaryAdapter.SecretaryViewHolder holder;
        final WarnInfo warnInfo;

        DetailLinkSpan(InvestmentSecretaryAdapter investmentSecretaryAdapter, MessageItem messageItem, InvestmentSecretaryAdapter.SecretaryViewHolder secretaryViewHolder, WarnInfo warninfo) {
            this.adapter = investmentSecretaryAdapter;
            this.item = messageItem;
            this.holder = secretaryViewHolder;
            this.warnInfo = warninfo;
        }

        @Override
        public final void onClick(View v) {
            // The time argument is whatever text the holder's time view shows when clicked, which
            // the bind filled with the formatted push time.
            MessageUtils.openMessageDetail(MessageUtils.getTypeTitle(this.item.messageType), this.item.title, this.holder.timeView.getText().toString(), this.item.des, this.warnInfo);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in the adapter's link color, with no underline.
            ds.setColor(this.adapter.linkColor);
            ds.setUnderlineText(false);
        }
    }
}

/*
 * Binds push messages of the new-tips type to RecyclerView rows with a date, a title and a message
 * body. setItems stores the list and asks MessageUtils for the latest unread position, and only
 * that row shows its divider label. When the WarnInfo parsed from a message's exp field has link
 * text, the body gets that text after a space as a clickable span. Tapping it opens the message
 * detail with the shown date.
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
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.AppContext.MessageItem;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class NewTipsAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    private List<MessageItem> items;
    /**
     * Package-visible so DetailLinkSpan paints links in this color.
     */
    int linkColor;
    private LayoutInflater inflater;
    /**
     * Row whose divider label is visible; -1 means none.
     */
    private int selectedPosition;
    private int highlightColor;

    public NewTipsAdapter(Context context, List<MessageItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.linkColor = context.getResources().getColor(R.color.theme_black_home_view_self_group_selected);
        this.highlightColor = context.getResources().getColor(R.color.transparent);
        this.setItems(items);
    }

    public final void setItems(List<MessageItem> items) {
        this.items = items;
        this.selectedPosition = MessageUtils.findLatestUnread(items);
    }

    @Override
    public final int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewTipsViewHolder viewHolder = (NewTipsViewHolder) holder;
        // Both visibilities are set explicitly because recycled holders keep the previous row's
        // state.
        if (this.selectedPosition == -1 || this.selectedPosition != position) {
            viewHolder.dividerInfoView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerInfoView.setVisibility(View.VISIBLE);
        }
        MessageItem item = this.items.get(position);
        WarnInfo warnInfo = WarnInfo.parse(item.exp);
        // A new formatter is built on each bind, giving minute precision in the default locale and
        // time zone.
        viewHolder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(item.pushTime)));
        // The title falls back to the description when empty, so a title-less message shows its
        // description in both views.
        if (!TextUtils.isEmpty(item.title)) {
            viewHolder.titleView.setText(item.title);
        } else {
            viewHolder.titleView.setText(item.des);
        }
        // Without link text the body is the plain description, with no span.
        if (TextUtils.isEmpty(warnInfo.linkText)) {
            viewHolder.messageView.setText(item.des);
        } else {
            // For example, description "New fund" (length 8) plus link "View" gives a 13-character
            // string, and the span covers indices 8 to 13.
            SpannableString spannableString = new SpannableString(item.des + " " + warnInfo.linkText);
            // item.des must not be null. Its length is where the span starts, covering the
            // space and the link.
            spannableString.setSpan(new DetailLinkSpan(this, item, viewHolder, warnInfo), item.des.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.messageView.setText(spannableString);
            // LinkMovementMethod is what routes taps to the ClickableSpan.
            viewHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
            // The transparent color stops a tapped link from being drawn with a colored highlight.
            viewHolder.messageView.setHighlightColor(highlightColor);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewTipsViewHolder(this.inflater.inflate(R.layout.new_tips_item, parent, false));
    }

    final class NewTipsViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        private TextView titleView;
        private TextView messageView;
        private TextView dividerInfoView;

        private NewTipsViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.date_tv);
            this.titleView = (TextView) itemView.findViewById(R.id.title_tv);
            this.messageView = (TextView) itemView.findViewById(R.id.message_tv);
            this.dividerInfoView = (TextView) itemView.findViewById(R.id.divide_info_tv);
        }
    }

    /**
     * Captures the item, holder and WarnInfo from the bind that created it.
     */
    static final class DetailLinkSpan extends ClickableSpan {
        final NewTipsAdapter adapter;
        final MessageItem item;
        final NewTipsAdapter.NewTipsViewHolder holder;
        final WarnInfo warnInfo;

        DetailLinkSpan(NewTipsAdapter newTipsAdapter, MessageItem messageItem, NewTipsAdapter.NewTipsViewHolder newTipsViewHolder, WarnInfo warninfo) {
            this.adapter = newTipsAdapter;
            this.item = messageItem;
            this.holder = newTipsViewHolder;
            this.warnInfo = warninfo;
        }

        @Override
        public final void onClick(View v) {
            // The date passed is the date view's current text, the formatted push time from
            // binding.
            MessageUtils.openMessageDetail(MessageUtils.getTypeTitle(this.item.messageType), this.item.title, this.holder.dateView.getText().toString(), this.item.des, this.warnInfo);
        }

        @Override
        public final void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(this.adapter.linkColor);
            ds.setUnderlineText(false);
            // Clears any shadow layer on the paint, so link text is drawn without a shadow.
            ds.clearShadowLayer();
        }
    }
}

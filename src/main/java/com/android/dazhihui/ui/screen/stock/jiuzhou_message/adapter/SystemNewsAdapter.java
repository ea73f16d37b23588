/*
 * Adapts pushed message items to RecyclerView rows with a formatted push time, a title, an
 * optional body and a divider on one row chosen by MessageUtils.findLatestUnread. setMessages, run
 * from the constructor, stores the items, parses each item's exp into a WarnInfo kept at the same
 * index, and sets the divider row. On bind, each row gets a DetailsClickListener that opens the
 * message detail with the item's type title, title, displayed date, des and matching WarnInfo.
 * Dates come from the shared MessageUtils.dateFormat.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.notification.AppContext.MessageItem;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SystemNewsAdapter extends RecyclerView.Adapter {
    /**
     * One WarnInfo per message, in message order; the click listener looks entries up by adapter
     * position.
     */
    List<WarnInfo> items;
    private List<MessageItem> messages;
    /**
     * Starts at -1, matching no row, until setMessages stores the findLatestUnread result.
     */
    private int selectedPosition = -1;

    /**
     * Holds the item, holder and position of one bind so a tap can open that row's detail.
     */
    final class DetailsClickListener implements View.OnClickListener {
        final MessageItem item;
        final NewsViewHolder holder;
        final int position;

        DetailsClickListener(MessageItem item, NewsViewHolder holder, int position) {
            this.item = item;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            // The date argument is the text currently shown in dateView, and the title is the raw
            // field, which may be empty even though the row shows des instead.
            MessageUtils.openMessageDetail(MessageUtils.getTypeTitle(this.item.messageType), this.item.title, this.holder.dateView.getText().toString(), this.item.des, SystemNewsAdapter.this.items.get(this.position));
        }
    }

    final class NewsViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        TextView dateView;
        private RelativeLayout detailsLayout;
        private TextView divideView;
        private TextView messageView;
        private TextView titleView;

        /**
         * Forwards to the private constructor; the byte value is ignored.
         */
        NewsViewHolder(View view, byte b) {
            this(view);
        }

        private NewsViewHolder(View view) {
            super(view);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.content_rl);
            this.dateView = (TextView) view.findViewById(R.id.date_tv);
            this.titleView = (TextView) view.findViewById(R.id.title_tv);
            this.messageView = (TextView) view.findViewById(R.id.message_tv);
            this.detailsLayout = (RelativeLayout) view.findViewById(R.id.details_rl);
            this.divideView = (TextView) view.findViewById(R.id.divide_info_tv);
        }
    }

    public SystemNewsAdapter(Context context, List<MessageItem> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setMessages(data);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int i) {
        // Every row uses the same system_news_item layout, so the view type argument is not read.
        return new NewsViewHolder(this.inflater.inflate(R.layout.system_news_item, view, false), (byte) 0);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsViewHolder viewHolder = (NewsViewHolder) holder;
        // Only the row picked by findLatestUnread shows the divider. Both branches set visibility
        // because a recycled holder keeps the state of its last row.
        if (this.selectedPosition == -1 || this.selectedPosition != position) {
            viewHolder.divideView.setVisibility(View.GONE);
        } else {
            viewHolder.divideView.setVisibility(View.VISIBLE);
        }
        MessageItem messageItem = this.messages.get(position);
        // pushTime is treated as epoch milliseconds; the shared MessageUtils.dateFormat formats it
        // instead of a per-bind formatter.
        viewHolder.dateView.setText(MessageUtils.dateFormat.format(new Date(messageItem.pushTime)));
        // Title falls back to des when the title is null or empty, so such a row shows des twice
        // if des is non-empty.
        if (TextUtils.isEmpty(messageItem.title)) {
            viewHolder.titleView.setText(messageItem.des);
        } else {
            viewHolder.titleView.setText(messageItem.title);
        }
        // Visibility is set on both paths so a recycled holder never keeps a hidden or shown state
        // from its earlier row.
        if (TextUtils.isEmpty(messageItem.des)) {
            viewHolder.messageView.setVisibility(View.GONE);
        } else {
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setText(messageItem.des);
        }
        viewHolder.detailsLayout.setOnClickListener(new DetailsClickListener(messageItem, viewHolder, position));
    }

    private Context context;
    private LayoutInflater inflater;

    @Override
    public final int getItemCount() {
        // Returns 0 while messages is null.
        return this.messages == null ? 0 : this.messages.size();
    }

    public final void setMessages(List<MessageItem> messages) {
        this.messages = messages;
        // Built in the same order as messages so positions line up with the click listener's
        // lookup.
        this.items = new ArrayList<>();
        for (MessageItem item : messages) {
            this.items.add(WarnInfo.parse(item.exp));
        }
        // The divider row is recomputed whenever the list is replaced.
        this.selectedPosition = MessageUtils.findLatestUnread(messages);
    }
}

/*
 * Binds a list of pushed message items to RecyclerView rows, each showing a formatted push time, a
 * title, an optional body and, on one chosen row, a divider. setMessages stores the list, builds a
 * parallel list of WarnInfo objects parsed from each item's exp field, and records the divider row
 * from MessageUtils.findLatestUnread. The constructor calls setMessages, so both lists exist
 * before the first bind. onBindViewHolder fills a holder and attaches a DetailsClickListener,
 * which on tap hands the item's texts, the row's date text and the WarnInfo at the same index to
 * MessageUtils.openMessageDetail.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NewsListAdapter extends RecyclerView.Adapter {
    /**
     * Filled in setMessages with one parsed entry per message in the same order, so index i here
     * matches index i of messages.
     */
    List<WarnInfo> items;
    private List<MessageItem> messages;
    /**
     * Row index that gets the visible divider, as returned by findLatestUnread.
     */
    private int selectedPosition;

    /**
     * Captures the item, holder and adapter position at bind time; each bind installs a fresh
     * listener, replacing the one from the row's previous use.
     */
    final class DetailsClickListener implements View.OnClickListener {
        final MessageItem item;
        final NewsListViewHolder holder;
        final int position;

        DetailsClickListener(MessageItem item, NewsListViewHolder holder, int position) {
            this.item = item;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            // Passes the raw title even when the row displays des in its place, and reads the date
            // back from the view, so the detail receives the formatted text rather than pushTime.
            MessageUtils.openMessageDetail(MessageUtils.getTypeTitle(this.item.messageType), this.item.title, this.holder.dateView.getText().toString(), this.item.des, NewsListAdapter.this.items.get(this.position));
        }
    }

    final class NewsListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentLayout;
        TextView dateView;
        private RelativeLayout detailsLayout;
        private TextView divideView;
        private TextView messageView;
        private TextView titleView;

        /**
         * Delegates to the view-only constructor; the byte argument is not used.
         */
        NewsListViewHolder(View view, byte b) {
            this(view);
        }

        private NewsListViewHolder(View view) {
            super(view);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.content_rl);
            this.dateView = (TextView) view.findViewById(R.id.date_tv);
            this.titleView = (TextView) view.findViewById(R.id.title_tv);
            this.messageView = (TextView) view.findViewById(R.id.message_tv);
            this.detailsLayout = (RelativeLayout) view.findViewById(R.id.details_rl);
            this.divideView = (TextView) view.findViewById(R.id.divide_info_tv);
        }
    }

    public NewsListAdapter(Context context, List<MessageItem> data) {
        this.inflater = LayoutInflater.from(context);
        setMessages(data);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup view, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new NewsListViewHolder(this.inflater.inflate(R.layout.system_news_item, view, false), (byte) 0);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsListViewHolder viewHolder = (NewsListViewHolder) holder;
        // Only the row equal to selectedPosition shows the divider; when selectedPosition is -1 no
        // row matches, so every row hides it.
        if (this.selectedPosition == -1 || this.selectedPosition != position) {
            viewHolder.divideView.setVisibility(View.GONE);
        } else {
            viewHolder.divideView.setVisibility(View.VISIBLE);
        }
        MessageItem messageItem = this.messages.get(position);
        // pushTime is read as epoch milliseconds and shown to the minute in the device's default
        // time zone; a new formatter is built on every bind.
        viewHolder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(messageItem.pushTime)));
        // An empty or null title falls back to des, so an item with title "" and des "abc" shows
        // "abc" in both the title and message views.
        if (TextUtils.isEmpty(messageItem.title)) {
            viewHolder.titleView.setText(messageItem.des);
        } else {
            viewHolder.titleView.setText(messageItem.title);
        }
        // The message view is hidden for an empty des and made visible again otherwise, since the
        // holder may last have shown a row with no body.
        if (TextUtils.isEmpty(messageItem.des)) {
            viewHolder.messageView.setVisibility(View.GONE);
        } else {
            viewHolder.messageView.setVisibility(View.VISIBLE);
            viewHolder.messageView.setText(messageItem.des);
        }
        viewHolder.detailsLayout.setOnClickListener(new DetailsClickListener(messageItem, viewHolder, position));
    }

    private LayoutInflater inflater;

    @Override
    public final int getItemCount() {
        // A null list yields zero rows.
        return this.messages == null ? 0 : this.messages.size();
    }

    public final void setMessages(List<MessageItem> messages) {
        this.messages = messages;
        // Presized to the message count because the loop adds exactly one WarnInfo per item.
        this.items = new ArrayList<>(messages.size());
        for (MessageItem item : messages) {
            this.items.add(WarnInfo.parse(item.exp));
        }
        // Recomputed on every call, so a new list moves the divider; no notify method is called
        // here, so rows already on screen redraw only when the adapter is notified.
        this.selectedPosition = MessageUtils.findLatestUnread(messages);
    }
}

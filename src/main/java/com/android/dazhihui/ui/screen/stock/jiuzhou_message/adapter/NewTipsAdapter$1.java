package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.dazhihui.notification.MessageItem;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

/**
 * Tip link that opens the message detail. It uses the link color, no underline and no shadow.
 */
final class NewTipsAdapter$1 extends ClickableSpan {
    final NewTipsAdapter adapter;
    final MessageItem item;
    final NewTipsAdapter.NewTipsViewHolder holder;
    final WarnInfo warnInfo;

    NewTipsAdapter$1(NewTipsAdapter newTipsAdapter, MessageItem messageItem, NewTipsAdapter.NewTipsViewHolder newTipsViewHolder, WarnInfo warninfo) {
        this.adapter = newTipsAdapter;
        this.item = messageItem;
        this.holder = newTipsViewHolder;
        this.warnInfo = warninfo;
    }

    @Override
    public final void onClick(View v) {
        // Passes the formatted date as shown, not the raw timestamp.
        MessageUtils.openMessageDetail(MessageUtils.getTypeTitle(this.item.type), this.item.title, this.holder.dateView.getText().toString(), this.item.content, this.warnInfo);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(this.adapter.linkColor);
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}

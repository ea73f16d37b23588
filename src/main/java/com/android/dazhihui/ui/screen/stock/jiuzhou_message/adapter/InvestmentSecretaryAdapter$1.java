package com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.dazhihui.notification.MessageItem;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

/**
 * Clickable link that opens the message detail. It is drawn in the adapter's link color without an
 * underline.
 */
final class InvestmentSecretaryAdapter$1 extends ClickableSpan {
    final InvestmentSecretaryAdapter adapter;
    final MessageItem item;
    final InvestmentSecretaryAdapter.SecretaryViewHolder holder;
    final WarnInfo warnInfo;

    InvestmentSecretaryAdapter$1(InvestmentSecretaryAdapter investmentSecretaryAdapter, MessageItem messageItem, InvestmentSecretaryAdapter.SecretaryViewHolder secretaryViewHolder, WarnInfo warninfo) {
        this.adapter = investmentSecretaryAdapter;
        this.item = messageItem;
        this.holder = secretaryViewHolder;
        this.warnInfo = warninfo;
    }

    @Override
    public final void onClick(View v) {
        // The time is taken from the displayed text, so the detail shows the same formatted value.
        MessageUtils.openMessageDetail(MessageUtils.getTypeTitle(this.item.type), this.item.title, this.holder.timeView.getText().toString(), this.item.content, this.warnInfo);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(this.adapter.linkColor);
        ds.setUnderlineText(false);
    }
}

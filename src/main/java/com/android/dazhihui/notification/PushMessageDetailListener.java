/*
 * Opens the detail view for one pushed message when clicked. It formats the item's push time with
 * MessageUtils.dateFormat, then passes des, the item's title, that date string, the item's own des
 * and the WarnInfo parsed from its exp to openMessageDetail.
 */
package com.android.dazhihui.notification;

import android.view.View;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.notification.model.WarnInfo;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;

import java.util.Date;

final class PushMessageDetailListener implements View.OnClickListener {
    final PushNotifier notifier;
    final String des;
    final AppContext.MessageItem item;

    PushMessageDetailListener(PushNotifier notifier, final String des, final AppContext.MessageItem item) {
        this.notifier = notifier;
        this.des = des;
        this.item = item;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View v) {
        String date = MessageUtils.dateFormat.format(new Date(item.pushTime));
        MessageUtils.openMessageDetail(des, item.title, date, item.des, WarnInfo.parse(item.exp));
        // Marking the message read comes after the detail view has been opened, keyed by the same
        // item's messageId.
        AppDatabase.getInstance().updateAllMessageRead(item.messageId);
    }
}

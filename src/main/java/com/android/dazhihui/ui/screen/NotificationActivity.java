package com.android.dazhihui.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.util.StockNavigator;

/**
 * Where a tap on a pushed message's notification lands: it marks the message ("BUNDLE_PUSH_ID")
 * read and opens what the message is about, then closes. A message with a link ("url") opens the
 * link, a new-stock notice (notificationId 22) the trade screen of new-stock subscription, any
 * other the message list of its "type".
 */
public class NotificationActivity extends BaseActivity {
    /** The notification of new-stock subscription notices. */
    public static final int NOTIFICATION_NEW_STOCK = 22;
    /** Trade screen of the new-stock subscription. */
    private static final int SCREEN_NEW_STOCK = 49;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras.containsKey("BUNDLE_PUSH_ID")) {
            AppDatabase.getInstance().updateAllMessageRead(extras.getInt("BUNDLE_PUSH_ID"));
        }
        String url = extras.getString("url");
        if (!TextUtils.isEmpty(url)) {
            StockNavigator.openUrl(this, url, extras.getString("names"));
        } else if (extras.getInt("notificationId") == NOTIFICATION_NEW_STOCK) {
            TradeSession.openTrade(this, 1, null, SCREEN_NEW_STOCK);
        } else {
            Intent list = new Intent(this, MessageListScreen.class);
            list.putExtras(extras);
            startActivity(list);
        }
        finish();
    }
}

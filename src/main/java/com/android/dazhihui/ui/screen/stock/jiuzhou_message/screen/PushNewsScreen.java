/*
 * Shows the push messages of one category, picked by the "type" extra (11 to 14), in a
 * RecyclerView. It fills the list with stored rows first. If the user is logged in, init also
 * sends a 3001 packet carrying a 518 sub-packet. handleResponse parses the JSON strings in the
 * reply, adds new messages of an accepted type and broker code to newsList and to the database,
 * then refreshes the list. UiHandler runs two jobs: message 0 refreshes the list, and message 1
 * writes each loaded item's read flag on a background thread. Message 1 is sent after a reply, a
 * network exception or a timeout.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.InvestmentSecretaryAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.NewTipsAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.NewsListAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.SystemNewsAdapter;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表
 */
public class PushNewsScreen extends BaseActivity implements DzhHeader.HeaderClickListener, DzhHeader
        .HeaderConfigListener {
    /**
     * Header text, taken from the "name" extra with the message string resource as fallback;
     * configureHeader copies it into the header.
     */
    private String title;
    /**
     * Message category from the "type" extra; it picks the adapter, goes into the request and
     * picks the refresh branch. It stays 0 when the intent has no extras.
     */
    private int type;
    private final AppDatabase dbHelper = AppDatabase.getInstance();
    /**
     * Created in init before any request is sent, because netException and handleTimeout post to
     * it.
     */
    private UiHandler handler;

    /**
     * Handles message 0 by refreshing the list on the handler's thread. Handles message 1 by
     * writing each item's read flag to the database on a new thread.
     */
    private static final class UiHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep a finished screen reachable.
         */
        private WeakReference<PushNewsScreen> screenRef;

        private UiHandler(PushNewsScreen activity) {
            screenRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Posted from init, so the first refresh runs after init returns rather than
                    // during it.
                    screenRef.get().refreshNewsList();
                    break;
                case 1:
                    // Marks every loaded message as read in the database
                    new Thread() {
                        @Override
                        public final void run() {
                            // The thread works on the same newsList object that handleResponse and
                            // refreshNewsList use.
                            PushNewsScreen screen = screenRef.get();
                            List<AppContext.MessageItem> items = screen.newsList;
                            int len = items.size();
                            AppDatabase dbHelper = screen.dbHelper;
                            for (int i = 0; i < len; i++) {
                                AppContext.MessageItem item = items.get(i);
                                // Any nonzero flag is reset, so every item is written with isRead
                                // equal to 0.
                                if (item.isRead != 0) {
                                    item.isRead = 0;
                                }

                                // The table follows each item's own messageType, not the screen's
                                // type. A type outside 11 to 14 leaves the name empty.
                                String tableName = "";
                                switch (item.messageType) {
                                    case 11:
                                        tableName = "push_investment_secretary_table";
                                        break;
                                    case 12:
                                        tableName = "push_trading_assistant_table";
                                        break;
                                    case 13:
                                        tableName = "push_new_tips_table";
                                        break;
                                    case 14:
                                        tableName = "push_system_news_table";
                                        break;
                                }

                                // A writable database is fetched for each item, but resources are
                                // released only once, after the loop.
                                dbHelper.database = dbHelper.helper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("mesage_isread", item.isRead);
                                dbHelper.database.update(tableName, values, "message_id = ?", new String[]{String
                                        .valueOf(item.messageId)});
                            }

                            screen.dbHelper.releaseResources();
                        }
                    }.start();
                    break;
            }
        }
    }

    /**
     * Shown in place of the RecyclerView when there is nothing to list or the user is not logged
     * in.
     */
    private RelativeLayout noNewsLayout;

    /**
     * Only the adapter whose case matches type is created; the rest stay null. refreshNewsList
     * touches only the one for the same type.
     */
    private NewsListAdapter tradingAssistantAdapter;
    private InvestmentSecretaryAdapter investmentSecretaryAdapter;
    private NewTipsAdapter newTipsAdapter;
    private SystemNewsAdapter systemNewsAdapter;

    /**
     * Every message this screen holds, for all phones. The adapter gets a filtered, sorted copy
     * through setItems or setMessages.
     */
    private List<AppContext.MessageItem> newsList = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Sorts by ascending pushTime, comparing the values instead of subtracting them, so large
     * millisecond values cannot overflow. For example, 1000 against 2000 gives -1, so the older
     * item comes first.
     */
    private static final Comparator TIME_COMPARATOR = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            AppContext.MessageItem item1 = (AppContext.MessageItem) o1;
            AppContext.MessageItem item2 = (AppContext.MessageItem) o2;
            return item1.pushTime < item2.pushTime ? -1 : (item1.pushTime == item2.pushTime ? 0 : 1);
        }
    };
    private DzhHeader header;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_news_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "name" falls back to the string resource. getInt returns 0 when "type" is
            // missing.
            title = bundle.getString("name", getResources().getString(R.string.message));
            type = bundle.getInt("type");
        }
        header = findViewById(R.id.dzhHeader);
        noNewsLayout = findViewById(R.id.no_news_rl);
        recyclerView = findViewById(R.id.recyclerView);
        header.setup(this, this);
        recyclerView.setItemViewCacheSize(5);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // For a type outside 11 to 14 no adapter is created, and the RecyclerView stays without
        // one.
        switch (type) {
            case 11:
                investmentSecretaryAdapter = new InvestmentSecretaryAdapter(this, newsList);
                recyclerView.setAdapter(investmentSecretaryAdapter);
                break;
            case 12:
                tradingAssistantAdapter = new NewsListAdapter(this, newsList);
                recyclerView.setAdapter(tradingAssistantAdapter);
                break;
            case 13:
                newTipsAdapter = new NewTipsAdapter(this, newsList);
                recyclerView.setAdapter(newTipsAdapter);
                break;
            case 14:
                systemNewsAdapter = new SystemNewsAdapter(this, newsList);
                recyclerView.setAdapter(systemNewsAdapter);
                break;
        }
        handler = new UiHandler(this);
        // Stored rows for this type are copied into newsList. Their ids go into loadedIds with
        // keys 0 to n-1, the layout isNewsLoaded scans by index.
        List<AppContext.MessageItem> messageItems = dbHelper.queryMessageData(type);
        int originalSize = messageItems.size();
        if (originalSize > 0) {
            newsList.addAll(messageItems);
            if (loadedIds == null) {
                loadedIds = new SparseIntArray(100);
            }
            int len = messageItems.size();
            for (int i = 0; i < len; i++) {
                loadedIds.append(i, messageItems.get(i).messageId);
            }

            handler.sendEmptyMessage(0);
        }

        if (TradeSession.isLoggedIn()) {
            // handleResponse only acts on replies whose first byte is 2 and whose next short is
            // 518, matching this packet's leading byte and sub-packet id.
            PacketWriter pw = new PacketWriter(3001);
            pw.writeByte(2);
            PacketWriter notSubPacket = new PacketWriter(518);
            notSubPacket.writeString(UserManager.getInstance().getUserName());
            notSubPacket.writeString(AppConfig2.getInstance().clientId);
            AppConfig2.getInstance();
            notSubPacket.writeString(AppConfig2.getVersionName());
            notSubPacket.writeString(AppConfig2.getInstance().getDeviceId());
            notSubPacket.writeShort(type);
            notSubPacket.writeShort(0);
            notSubPacket.writeShort(100);
            notSubPacket.writeByte(1);
            // The sub-packet is sent with id 1 and the session id that handleResponse stored from
            // the previous reply.
            pw.writeSubPacketWithIds(notSubPacket, 1, AppState.getInstance().messageSessionId);
            PacketRequest request = new PacketRequest(pw, PacketRequest.SendMode.UNSET);
            // Registering the request routes its reply, failure and timeout to handleResponse,
            // netException and handleTimeout.
            registRequestListener(request);
            sendRequest(request);
        }
    }

    private void refreshNewsList() {
        // The list is shown only when newsList has items and the user is logged in; otherwise the
        // empty layout is shown.
        if (newsList != null && newsList.size() != 0 && TradeSession.isLoggedIn()) {
            noNewsLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            List<AppContext.MessageItem> items = new ArrayList<>();
            for (AppContext.MessageItem item : newsList) {
                // Only messages whose phone equals the first cached phone number are passed to the
                // adapter.
                if (AccountCache.phones[0].equals(item.phone)) {
                    items.add(item);
                }
            }
            // For example, push times 30, 10 and 20 become 10, 20, 30, so the newest item is last.
            Collections.sort(items, TIME_COMPARATOR);

            switch (type) {
                case 11:
                    investmentSecretaryAdapter.setItems(items);
                    investmentSecretaryAdapter.notifyDataSetChanged();
                    break;
                case 12:
                    tradingAssistantAdapter.setMessages(items);
                    tradingAssistantAdapter.notifyDataSetChanged();
                    break;
                case 13:
                    newTipsAdapter.setItems(items);
                    newTipsAdapter.notifyDataSetChanged();
                    break;
                case 14:
                    systemNewsAdapter.setMessages(items);
                    systemNewsAdapter.notifyDataSetChanged();
                    break;
            }
            // Scrolls to the last, newest, item.
            recyclerView.scrollToPosition(items.size() - 1);
            return;
        }
        noNewsLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Ids of every message in newsList, keyed by insertion position 0, 1, 2 and so on. New entries
     * use size() as their key to keep the keys contiguous.
     */
    private SparseIntArray loadedIds;

    /**
     * Scans the values by key from 0 to size()-1, a linear search that relies on the contiguous
     * keys. loadedIds must already exist when this is called.
     */
    private boolean isNewsLoaded(AppContext.MessageItem messageItem) {
        for (int i = 0; i < loadedIds.size(); i++) {
            if (loadedIds.get(i) == messageItem.messageId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body != null && body.data != null) {
                switch (body.funcId) {
                    case 3001:
                        PacketReader pr = new PacketReader(body.data);
                        switch (pr.readByte()) {
                            case 2:
                                int count;
                                String[] messages;
                                int id;
                                int type;
                                JSONObject msgObject;
                                AppContext.MessageItem newItem;
                                // This short is compared with 518, the sub-packet id. The two
                                // shorts after it are read only to move past them.
                                int finish = pr.readShort();
                                pr.readShort();
                                pr.readShort();
                                // Stored before the id check, so the next request carries the
                                // server's latest session id.
                                AppState.getInstance().messageSessionId = pr.readInt();
                                switch (finish) {
                                    case 518:
                                        count = pr.readShort();

                                        if (count > 0) {
                                            messages = pr.readStringArray();
                                            if (loadedIds == null) {
                                                loadedIds = new SparseIntArray(100);
                                            }
                                            try {
                                                int i = 0;
                                                int len = messages.length;
                                                while (i < len) {
                                                    String s = messages[i];
                                                    Functions.log();
                                                    JSONObject messageJson = new JSONObject(s);
                                                    // Only the low 24 bits of "md" are kept. For
                                                    // example, 0x1000005 becomes 5, so ids that differ
                                                    // only above bit 23 count as duplicates.
                                                    id = (int) (messageJson.optLong("md") & 0xFFFFFFL);
                                                    type = messageJson.optInt("mt");
                                                    // Types other than 11 to 14 are dropped without
                                                    // being stored.
                                                    if (type == 11 ||
                                                            type == 12 ||
                                                            type == 13 ||
                                                            type == 14) {
                                                        msgObject = messageJson;
                                                        newItem = new AppContext.MessageItem();
                                                        newItem.messageId = id;
                                                        newItem.res = msgObject.optString("res");
                                                        newItem.des = msgObject.optString("des");
                                                        // "pt" is read as seconds and stored as
                                                        // milliseconds; 1700 becomes 1700000.
                                                        newItem.pushTime = msgObject.optLong("pt") * 1000L;
                                                        newItem.exp = msgObject.optString("exp");
                                                        newItem.messageType = type;
                                                        newItem.title = msgObject.optString("title", "");
                                                        newItem.isRead = 0;

                                                        // If "exp" is missing or is not JSON, this message
                                                        // is skipped and the rest of the batch is still
                                                        // processed.
                                                        JSONObject expObj;
                                                        try {
                                                            expObj = new JSONObject(newItem.exp);
                                                        } catch (Exception expEx) {
                                                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(expEx);
                                                            i++;
                                                            continue;
                                                        }
                                                        // A message is kept only if its broker code passes
                                                        // TradeSession.checkBrokerCode and its id is not in
                                                        // loadedIds yet. This keeps a message that is both
                                                        // stored and sent again from being listed twice.
                                                        if (TradeSession.checkBrokerCode(expObj.optString
                                                                        ("bct"), expObj
                                                                .optString("bcv")) && !isNewsLoaded(newItem)) {
                                                            newsList.add(newItem);
                                                            loadedIds.append(loadedIds.size(), newItem
                                                                    .messageId);
                                                            // Each accepted message is written to the database
                                                            // straight away, and the database is released after
                                                            // the loop.
                                                            dbHelper.updateMessageData(newItem);
                                                        }
                                                    }
                                                    i++;
                                                }
                                                dbHelper.releaseResources();

                                            } catch (Exception ex) {
                                                // A message string that is not valid JSON throws out
                                                // of the loop, so the rest of the batch is dropped.
                                                // Any messages already added stay.
                                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
                                            }
                                        }

                                        // The list is refreshed and read flags are written even
                                        // when count is 0.
                                        refreshNewsList();
                                        handler.sendEmptyMessage(1);
                                        break;
                                }
                        }
                }
            }
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
        // On a network error the read flags of the stored messages are still written.
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.changeLookFace();
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
        // A timeout takes the same path as a network error: the read flags are still written.
        handler.sendEmptyMessage(1);
    }

    @Override
    public final boolean onHeaderClick(View view) {
        // A tag of 0 closes the screen. Returning false applies to every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public final void configureHeader(Context context, DzhHeader.HeaderConfig headerConfig) {
        // Sets the header flags and the title from the "name" extra, and routes header clicks to
        // onHeaderClick.
        headerConfig.flags = 40;
        headerConfig.title = title;
        headerConfig.clickListener = this;
    }

    @Override
    public final void setHeader(DzhHeader dzhHeader) {
        // Replaces the header found in init with the one the header framework supplies.
        header = dzhHeader;
    }
}

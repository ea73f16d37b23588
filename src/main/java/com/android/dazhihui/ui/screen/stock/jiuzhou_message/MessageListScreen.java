/*
 * Shows the logged-in user's push messages as a list with one row per message category, with
 * categories 0, 1 and 10 merged into one row. Start-up and new intents queue two handler messages
 * that make MessageStore load the chosen category, or all of them, and refresh. onResume registers
 * for store changes, rebuilds the rows from the local database in updateView and, when logged in,
 * asks the server for messages with a 3001 packet that carries a 521 sub-packet. handleResponse
 * parses the returned JSON strings, stores ids not seen before and rebuilds again. updateView
 * fills groupedMessages, which MessageAdapter reads, and gives each row's time to RefreshThread,
 * which posts row positions to RefreshHandler so the relative times are redrawn.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.database.AccountCache;
import com.android.dazhihui.database.AppDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.notification.AppContext;
import com.android.dazhihui.notification.MessageStore;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.PushNewsScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细解释:
 * <消息列表>
 */

public class MessageListScreen extends BaseActivity implements AppContext.MessageDataListener ,DzhHeader.HeaderClickListener,DzhHeader.HeaderConfigListener {
    /**
     * Store singleton that the handler's load calls and the inserts in handleResponse and
     * storeMessage go through.
     */
    private final MessageStore appContext = MessageStore.getInstance();
    /**
     * Database singleton read by updateView and storeMessage; each query here is followed by
     * releaseResources.
     */
    private final AppDatabase database = AppDatabase.getInstance();
    private DzhHeader header;
    private ImageView noRecordView;
    private LayoutInflater inflater;
    private String name;
    private RecyclerView recyclerView;
    private RefreshThread refreshThread;
    private RefreshHandler refreshHandler;
    private MessageAdapter adapter;
    /**
     * Category the handler's modeOne case loads. It starts at 5, which loads every category. init
     * and onNewIntent replace it with the intent's "type" extra, or -1 when that key is missing,
     * and a row click sets it to that row's category.
     */
    byte type = 5;
    /**
     * The three mode values are the what codes that handler dispatches on: refresh the store, load
     * by type, or request messages from the server.
     */
    private final int modeZero = 0;
    private final int modeOne = 1;
    private final int modeTwo= 2;
    /**
     * Row model: key i is adapter position i and each value is that row's message list, whose
     * element 0 gives the icon, text and time. It is null until the first updateView, so the
     * adapter reports zero rows before that.
     */
    private SparseArray<List<AppContext.MessageItem>> groupedMessages;
    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that builds the activity, and sending them from init or a click defers the work until
     * the current callback returns.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case modeZero:
                    // Refreshes the whole store; this case does not look at type or at arg1.
                    MessageStore.getInstance().refreshMessages();
                    break;
                case modeOne:
                    // Maps type to store loads: 0 to 3 and 6 load one category each, 4 loads
                    // nothing, 5 loads categories 0 to 3 and 6 plus system news. Any other value,
                    // such as the -1 from a missing extra, matches no case and loads nothing.
                    switch (type) {
                        case 0:
                            appContext.loadType0();
                            break;
                        case 1:
                            appContext.loadType1();
                            break;
                        case 2:
                            appContext.loadType2();
                            break;
                        case 3:
                            appContext.loadType3();
                            break;
                        case 4:
                            break;
                        case 5:
                            appContext.loadType0();
                            appContext.loadType1();
                            appContext.loadType2();
                            appContext.loadType3();
                            appContext.loadType6();
                            appContext.loadSystemNews();
                            break;
                        case 6:
                            appContext.loadType6();
                            break;
                    }
                    break;
                case modeTwo:
                    // Without a trade login no request is sent, and the list shows only what
                    // updateView finds locally.
                    if (TradeSession.isLoggedIn()) {
                        PacketWriter request = new PacketWriter(3001);
                        // Outer packet 3001 opens with byte 2; handleResponse goes on parsing a
                        // reply only when its first byte is also 2.
                        request.writeByte(2);
                        PacketWriter subRequest = new PacketWriter(521);
                        // Uses the first cached phone number, or an empty string when no phones
                        // are cached, followed by account, account key and device id.
                        subRequest.writeString(AccountCache.phones != null && AccountCache.phones.length > 0 ? AccountCache.phones[0] : "");
                        subRequest.writeString(AppConfig2.getInstance().account);
                        AppConfig2.getInstance();
                        subRequest.writeString(AppConfig2.getAccountKey());
                        subRequest.writeString(AppConfig2.getInstance().getDeviceId());
                        subRequest.writeShort(0);
                        subRequest.writeShort(100);
                        subRequest.writeByte(1);
                        // Used as an ordered list: each key is the current size, so values keep
                        // the order they were added in and keys stay 0..size-1. Example: if only
                        // stock-warn and system-news pushes are supported, the array becomes {0:0,
                        // 1:14} and types becomes [0, 14].
                        SparseIntArray typeArray = new SparseIntArray();
                        boolean supported = AppConfig.isSupportStockWarnPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 0);
                        }

                        supported = AppConfig.isSupportSelfTransactionPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 1);
                        }

                        supported = AppConfig.isSupportNewStockFirstOpenPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 10);
                        }

                        supported = AppConfig.isSupportInvestmentSecretaryPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 11);
                        }

                        supported = AppConfig.isSupportTradingAssistantPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 12);
                        }

                        supported = AppConfig.isSupportNewTipsPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 13);
                        }

                        supported = AppConfig.isSupportSystemNewsPush();
                        if (supported) {
                            typeArray.append(typeArray.size(), 14);
                        }

                        int size = typeArray.size();
                        int[] types = new int[size];

                        // Copies by key 0..size-1, which matches the positions the appends
                        // produced.
                        for (int i = 0; i < size; ++i) {
                            types[i] = typeArray.get(i);
                        }

                        subRequest.writeIntArray(types);
                        // Wraps the sub-packet with the current session id from AppState;
                        // handleResponse overwrites that id with the one the server sends back.
                        request.writeSubPacketWithIds(subRequest, 1, AppState.getInstance().sessionId);
                        PacketRequest packetRequest = new PacketRequest(request, PacketRequest.SendMode.UNSET);
                        // The activity is the listener, so the reply arrives in handleResponse.
                        packetRequest.setListener(MessageListScreen.this);
                        NetworkManager.getInstance().send(packetRequest);
                    }

                    break;
            }
        }

    };

    @Override
    protected void init(Bundle bundle) {
        // With no extras at all, name stays null and type keeps its default of 5. With extras, a
        // missing "name" falls back to the R.string.message text and a missing "type" becomes -1.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.name = extras.getString("name", this.getResources().getString(R.string.message));
            this.type = extras.getByte("type", (byte) -1);
        }

        this.inflater = LayoutInflater.from(this);
        // modeOne is queued before modeZero, so the store loads the category before it refreshes;
        // both run only after init returns.
        this.handler.sendEmptyMessage(this.modeOne);
        Message message = Message.obtain();
        message.arg1 = this.type;
        message.what = this.modeZero;
        this.handler.sendMessage(message);
        // Views are looked up only after setContentView; header, recyclerView and noRecordView
        // must be set before onResume calls updateView.
        this.setContentView(R.layout.message_list_layout);
        this.header = (DzhHeader) this.findViewById(R.id.dzhHeader);
        this.noRecordView = (ImageView) this.findViewById(R.id.norecord_iv);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.header.setup(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        // Draws a one-dip divider between rows in the given color.
        this.recyclerView.addItemDecoration(new ListDividerDecoration(this, this.getResources().getDimensionPixelOffset(R.dimen.dip1), this.getResources().getColor(R.color.color_E0E1E3)));
        this.adapter = new MessageListScreen.MessageAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.refreshThread = new MessageListScreen.RefreshThread(this);
        // The byte argument is ignored; the handler holds the activity weakly and rebinds rows
        // when RefreshThread reports a position.
        this.refreshHandler = new MessageListScreen.RefreshHandler(this, (byte) 0);
        // running must be true before start, or the run loop would exit at once.
        this.refreshThread.running = true;
        this.refreshThread.start();
    }

    private void updateView() {
        //没登录，显示缺省图
        this.refreshThread.clear();
        // Not logged in, or no phone cached, means no rows; the placeholder image is shown and
        // groupedMessages keeps its previous value.
        if (!TradeSession.isLoggedIn() || AccountCache.phones == null || AccountCache.phones.length == 0) {
           this. recyclerView.setVisibility(View.GONE);
           this. noRecordView.setVisibility(View.VISIBLE);
            return;
        }

        //从数据库查询数据
        List<AppContext.MessageItem> messages = this.database.queryUserTradingInfo(AccountCache.phones[0]);
        // Resources are released right after each query, before the result list is used.
        this.database.releaseResources();
        int count = messages.size();
        //没查询到数据，显示缺省图
        if (count == 0) {
            this.recyclerView.setVisibility(View.GONE);
            this.noRecordView.setVisibility(View.VISIBLE);
            return;
        }

        //拿到数据库中消息条数与100条中的最小值
        int limit = Math.min(100, count);
        //存放消息类型
        SparseIntArray types = new SparseIntArray();

        //筛选消息类型
        for (int i = 0; i < limit; ++i) {
            //获取每条消息
            AppContext.MessageItem item = messages.get(i);
            //拿到消息type
            int messageType = item.messageType;
            //如果消息类型不是2，添加消息
            if (messageType != 2) {
                // types is an ordered set of distinct categories in first-seen order, keyed
                // 0..n-1. Example: first items of types 1, 0, 2, 11, 1 give {0:1, 1:0, 2:11},
                // because type 2 is skipped and the repeated 1 is already there.
                if (types.size() == 0) {
                    types.append(0, messageType);
                } else if (!MessageUtils.containsValue(types, messageType)) {
                    types.append(types.size(), messageType);
                }

                // Every non-type-2 item among the first limit entries is copied into its
                // category's own table, whatever phone it belongs to.
                this.storeMessage(item);
            }
        }

        //取出消息类型的条数
        int typeCount = types.size();
        //分组存放不同消息类型
        this.groupedMessages = new SparseArray();
        // Makes categories 0, 1 and 10 produce one shared group: whichever of them comes first
        // builds a group of all three, and later ones are skipped once the flag is set.
        boolean merged = false;

        for (int i = 0; i < typeCount; ++i) {
            //取出每个消息类型
            int groupType = types.get(i);
            // && binds tighter than ||, so this reads (not 0, 1 or 10) || !merged. Trace for types
            // {1, 0, 11}: type 1 builds the merged group and sets merged, type 0 is skipped, type
            // 11 builds its own group, so there are two rows.
            if (groupType != 0 && groupType != 1
                    && groupType != 10 || !merged) {
                ArrayList group = new ArrayList();
                //拿到消息条数
                for (int j = 0; j < limit; ++j) {
                    AppContext.MessageItem item = messages.get(j);
                    // Only items whose phone equals the first cached phone join a group, so a
                    // category can end up empty and be dropped below; merged is set only once an
                    // item has been added.
                    if (item.phone.equals(AccountCache.phones[0])) {
                        //预警消息，自选股消息合并到同一个item中
                        if ((groupType == 0 || groupType == 1 || groupType == 10)
                                && (item.messageType == 0 || item.messageType == 1 || item.messageType == 10)) {
                            group.add(item);
                            if (!merged) {
                                merged = true;
                            }
                        } else if (groupType == item.messageType) {
                            group.add(item);
                        }
                    }
                }
                //将消息条数不为0的添加到groupMessages中
                if (group.size() > 0) {
                    // Appending with key = size keeps row keys contiguous from 0, which
                    // getItemCount and onBindViewHolder rely on.
                    groupedMessages.append(this.groupedMessages.size(), group);
                }
            }
        }

        for (int i = 0; i < this.groupedMessages.size(); ++i) {
            // Each row's time comes from element 0 of its group, the same item the adapter shows,
            // so timestamp index i matches row position i.
            AppContext.MessageItem first = (AppContext.MessageItem) ((List) this.groupedMessages.get(i)).get(0);
            this.refreshThread.addTimestamp(first.pushTime);
        }

        // Shows the list when at least one group has items, otherwise the placeholder image.
        if (this.groupedMessages != null && this.groupedMessages.size() != 0) {
            this.noRecordView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.adapter.notifyDataSetChanged();
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.noRecordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for store changes, which call onDataChanged and rebuild the list; onStop
        // removes the registration.
        AppContext.getInstance().addListener(this);
        // A Thread cannot be started twice, so after onStop has ended the loop a new instance
        // takes its place; refreshHandler is kept.
        if (!this.refreshThread.running) {
            this.refreshThread = new MessageListScreen.RefreshThread(this);
            this.refreshThread.running = true;
            this.refreshThread.start();
        }
        // The local rebuild comes first, so stored rows show before the server reply arrives.
        this.updateView();
        this.handler.sendEmptyMessage(this.modeTwo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Extras without a "type" key set type to -1, which loads nothing; name and the header
            // title do not change here.
            this.type = extras.getByte("type", (byte) -1);
        }

        // Queues the same load-then-refresh pair as init for the new type.
        this.handler.sendEmptyMessage(this.modeOne);
        Message message = Message.obtain();
        message.arg1 = this.type;
        message.what = this.modeZero;
        this.handler.sendMessage(message);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the refresh loop after its current pass; onResume starts a new thread.
        this.refreshThread.running = false;
        AppContext.getInstance().removeListener(this);
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        // Only replies that are ResponsePackets with a non-null body and data and function id 3001
        // are parsed; all others end after the base class handles them.
        super.handleResponse(request, response);
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            if (body != null && body.data != null && body.funcId == 3001) {
                PacketReader reader = new PacketReader(body.data);
                int result;

                try {
                    // If even the first byte cannot be read, the reader is closed and the reply is
                    // dropped.
                    result = reader.readByte();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    reader.close();
                    return;
                }

                // Result 2 is followed by a header: sub-packet type, two shorts that are read and
                // ignored, then a little-endian session id that replaces the one the request used.
                if (result == 2) {
                    int packetType = reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    AppState.getInstance().sessionId = reader.readIntLE();
                    if (packetType == 521) {
                        // A positive count is followed by a string array of JSON messages; zero
                        // instead carries an error code and message that are put into a log line.
                        int count = reader.readUnsignedShort();
                        if (count > 0) {
                            String[] messageJsons = reader.readStringArray();

                            try {
                                AppDatabase db = AppDatabase.getInstance();
                                MessageStore context = MessageStore.getInstance();
                                int length = messageJsons.length;


                                for (int i = 0; i < length; ++i) {
                                    String messageJson = messageJsons[i];
                                    Functions.log();
                                    JSONObject json = new JSONObject(messageJson);
                                    AppContext.MessageItem item = new AppContext.MessageItem();
                                    // Keeps the low 24 bits of "md", so an id of 16777217 (2^24 +
                                    // 1) becomes 1; dedup below compares these masked ids.
                                    item.messageId = (int) (json.optLong("md") & 16777215L);
                                    item.messageType = json.optInt("mt");
                                    item.sonType = json.optInt("mst");
                                    item.res = json.optString("res");
                                    item.ct = json.optString("ct");
                                    // "pt" is read as seconds and stored in milliseconds, the unit
                                    // formatTimeAgo and RefreshThread use.
                                    item.pushTime = json.optLong("pt") * 1000L;
                                    item.des = json.optString("des");
                                    item.exp = json.optString("exp");
                                    item.title = json.optString("title", "");
                                    // Received messages start with isRead 1, which the adapter
                                    // counts toward the row's badge until a click marks them read.
                                    item.isRead = 1;
                                    // A missing or empty "exp" makes this throw JSONException.
                                    // That message is skipped and the loop goes on with the rest
                                    // of the batch.
                                    JSONObject extra;
                                    try {
                                        extra = new JSONObject(item.exp);
                                    } catch (JSONException e) {
                                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                        continue;
                                    }
                                    // Messages whose "bct"/"bcv" pair fails the broker check are
                                    // dropped without a database lookup.
                                    boolean isNew = TradeSession.checkBrokerCode(extra.optString("bct"), extra.optString("bcv"));
                                    if (isNew) {
                                        // The full message table is loaded again for each
                                        // candidate, and the item is inserted only when no stored
                                        // message has the same masked id.
                                        List existing = db.getAllMessages();
                                        db.releaseResources();
                                        int index = 0;

                                        while (true) {
                                            if (index >= existing.size()) {
                                                isNew = true;
                                                break;
                                            }

                                            if (((AppContext.MessageItem) existing.get(index)).messageId == item.messageId) {
                                                isNew = false;
                                                break;
                                            }

                                            ++index;
                                        }

                                        if (isNew) {
                                            context.insertMessage(item, false);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }

                            // Rebuilds the rows from the database so the newly inserted messages
                            // appear.
                            this.updateView();
                        } else {
                            int errorCode = reader.readIntLE();
                            String errorMessage = reader.readString();
                            StringBuilder logText = new StringBuilder();
                            logText.append("521 error code:   ").append(errorCode).append("     message:    ").append(errorMessage);
                            Functions.log();
                        }
                    }
                }

            }
        }
    }

    /**
     * 功能：存储各类消息，写入数据库
     */
    private void storeMessage(AppContext.MessageItem message) {
        // Copies one message into its category's own table, keyed by messageId. Each branch parses
        // "exp" only when it is non-empty, reads category-specific keys from it, and inserts only
        // when no stored record of that category has the same id. A malformed "exp" skips only
        // this message, and categories other than 0-3, 6, 10 and 11-14 are not stored.
        int messageType = message.messageType;
        //预警消息
        if (messageType == 0) {

            try {
                AppContext.WarnMessage warnMessage = new AppContext.WarnMessage();
                warnMessage.messageId = message.messageId;
                warnMessage.message = message.des;
                warnMessage.time = message.pushTime;
                JSONObject extra = null;
                // A null or empty exp leaves extra null, so the stock code and name stay unset
                // rather than throwing.
                if (message.exp != null && !message.exp.equals("")) {
                    extra = new JSONObject(message.exp);
                }

                if (extra != null) {
                    warnMessage.code = extra.optString("StkCode");
                    warnMessage.name = extra.optString("StkName");
                }

                // Warning records are deduplicated against the whole warning table.
                List existing = this.database.queryWarnData();
                this.database.releaseResources();
                boolean isNew = true;

                for (int i = 0; i < existing.size(); ++i) {
                    if (((AppContext.WarnMessage) existing.get(i)).messageId == warnMessage.messageId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    this.appContext.insertWarnMessage(warnMessage, false);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            //自选股消息
        } else if (messageType == 1) {
            try {
                AppContext.SelfStockMessage stockMessage = new AppContext.SelfStockMessage();
                stockMessage.messageId = message.messageId;
                stockMessage.message = message.des;
                stockMessage.time = message.pushTime;
                JSONObject extra = null;
                if (message.exp != null && !message.exp.equals("")) {
                    extra = new JSONObject(message.exp);
                }

                if (extra != null) {
                    stockMessage.redirect = extra.optString("rt");
                    stockMessage.type = extra.optInt("ty");
                    stockMessage.url = extra.optString("url");
                    stockMessage.code = extra.optString("code");
                }

                // Self-stock records are stored with template type 0 and compared against
                // queryTemplate(0).
                stockMessage.messageType = 0;
                List existing = this.database.queryTemplate(0);
                this.database.releaseResources();
                boolean isNew = true;

                for (int i = 0; i < existing.size(); ++i) {
                    if (((AppContext.SelfStockMessage) existing.get(i)).messageId == stockMessage.messageId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    this.appContext.insertSelfStockMessage(stockMessage, false);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (messageType == 2) {
            try {
                AppContext.PublicMessage publicMessage = new AppContext.PublicMessage();
                publicMessage.messageId = message.messageId;
                publicMessage.message = message.des;
                publicMessage.pushTime = message.pushTime;
                JSONObject extra = null;
                if (message.exp != null && !message.exp.equals("")) {
                    extra = new JSONObject(message.exp);
                }

                if (extra != null) {
                    // Public messages take their link from the capitalised "Url" key.
                    publicMessage.param = extra.optString("Url");
                }

                List existing = this.database.queryPublicData();
                this.database.releaseResources();
                boolean isNew = true;

                for (int i = 0; i < existing.size(); ++i) {
                    if (((AppContext.PublicMessage) existing.get(i)).messageId == publicMessage.messageId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    this.appContext.insertPublicMessage(publicMessage, false);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }

        } else if (messageType == 3) {
            try {
                AppContext.SelfStockMessage specialMessage = new AppContext.SelfStockMessage();
                specialMessage.messageId = message.messageId;
                specialMessage.message = message.des;
                specialMessage.time = message.pushTime;
                JSONObject extra = null;
                if (message.exp != null && !message.exp.equals("")) {
                    extra = new JSONObject(message.exp);
                }

                if (extra != null) {
                    specialMessage.redirect = extra.optString("rt");
                    specialMessage.type = extra.optInt("ty");
                    specialMessage.url = extra.optString("url");
                    specialMessage.code = extra.optString("code");
                }

                // Category 3 uses the self-stock record shape under template type 3 and is
                // inserted through insertSpecialMessage.
                specialMessage.messageType = 3;
                List existing = this.database.queryTemplate(3);
                this.database.releaseResources();
                boolean isNew = true;

                for (int i = 0; i < existing.size(); ++i) {
                    if (((AppContext.SelfStockMessage) existing.get(i)).messageId == specialMessage.messageId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    this.appContext.insertSpecialMessage(specialMessage, false);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (messageType == 6) {
            try {
                AppContext.SelfStockMessage newsMessage = new AppContext.SelfStockMessage();
                newsMessage.messageId = message.messageId;
                newsMessage.messageType = 6;
                newsMessage.message = message.des;
                newsMessage.time = message.pushTime;
                // The message's sub-type becomes the record's type; the other categories read type
                // from "ty" instead.
                newsMessage.type = message.sonType;
                JSONObject extra = null;
                if (message.exp != null && !message.exp.equals("")) {
                    extra = new JSONObject(message.exp);
                }

                if (extra != null) {
                    // This category reads capitalised keys ("URL", "Code") unlike "url" and "code"
                    // in categories 1 and 3.
                    newsMessage.url = extra.optString("URL");
                    newsMessage.code = extra.optString("Code");
                    String stockName = extra.optString("Name");
                    String strategy = extra.optString("Strategy");
                    String price = extra.optString("Price");
                    String content = extra.optString("Center");
                    long time = extra.optLong("Time");
                    // Fills placeholders in the "Center" template. {0} becomes the HH:mm of "Time"
                    // seconds in the device's default zone and locale, and {1}, {2} and {3} become
                    // Name, Strategy and Price. optString gives "" for missing keys, so a missing
                    // key empties its placeholder. Example: "{1} {2} {3}" with ABC, S and 9.5
                    // gives "ABC S 9.5".
                    if (content != null) {
                        String timeText = (new SimpleDateFormat("HH:mm", Locale.getDefault())).format(new Date(time * 1000L));
                        content = content.replace("{0}", timeText);
                        if (stockName != null) {
                            content = content.replace("{1}", stockName);
                        }

                        if (strategy != null) {
                            content = content.replace("{2}", strategy);
                        }

                        content = content.replace("{3}", price);
                        // The filled template replaces the des text set above; without an exp the
                        // plain des is kept.
                        newsMessage.message = content;
                    }
                }

                List existing = this.database.queryTemplate(6);
                this.database.releaseResources();
                boolean isNew = true;

                for (int i = 0; i < existing.size(); ++i) {
                    if (((AppContext.SelfStockMessage) existing.get(i)).messageId == newsMessage.messageId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    this.appContext.insertNewsMessage(newsMessage, false);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (messageType == 10) {
            try {
                AppContext.SelfStockMessage newStockMessage = new AppContext.SelfStockMessage();
                newStockMessage.messageId = message.messageId;
                newStockMessage.messageType = 10;
                newStockMessage.message = message.des;
                newStockMessage.time = message.pushTime;
                JSONObject extra = null;
                if (message.exp != null && !message.exp.equals("")) {
                    extra = new JSONObject(message.exp);
                }

                if (extra != null) {
                    newStockMessage.redirect = extra.optString("rt");
                    newStockMessage.type = extra.optInt("ty");
                    newStockMessage.url = extra.optString("url");
                    // New-stock records take their code from "StkCode" rather than "code".
                    newStockMessage.code = extra.optString("StkCode");
                }

                newStockMessage.messageType = 10;
                List existing = this.database.queryTemplate(10);
                this.database.releaseResources();
                boolean isNew = true;

                int i;
                // All stored type-10 templates are checked for the same id.
                for (i = 0; i < existing.size(); ++i) {
                    if (((AppContext.SelfStockMessage) existing.get(i)).messageId == newStockMessage.messageId) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew) {
                    // New-stock records use their own insert method, which takes no second
                    // argument.
                    this.appContext.insertNewStockMessage(newStockMessage);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else if (messageType == 11 || messageType == 12
                || messageType == 13 || messageType == 14) {
            // Categories 11-14 keep the MessageItem as it is, checked against that category's own
            // table and written with updateMessageData.
            List existing = this.database.queryMessageData(messageType);
            this.database.releaseResources();
            boolean isNew = true;

            for (int i = 0; i < existing.size(); ++i) {
                if (((AppContext.MessageItem) existing.get(i)).messageId == message.messageId) {
                    isNew = false;
                    break;
                }
            }

            if (isNew) {
                AppDatabase.getInstance().updateMessageData(message);
                AppDatabase.getInstance().releaseResources();
            }
        }

    }

    @Override
    public void onDataChanged(byte dataType) {
        // Every store change rebuilds the list from the database, whatever dataType is.
        this.updateView();
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public boolean onHeaderClick(View view) {
        // The clicked view's tag must be an Integer; tag 0 closes the screen and tag 3 opens push
        // settings.
        int tag = ((Integer) view.getTag()).intValue();
        if (tag == 0) {
            this.finish();
        } else if (tag == 3) {
            Bundle bundle = new Bundle();
            bundle.putString("name", this.getResources().getString(R.string.push_setting));
            this.startActivity(MessageSettingScreen.class, bundle);
        }

        // Returns false for every tag.
        return false;
    }

    @Override
    public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
        // Header flags are a fixed bit value; the title is name, which stays null when the intent
        // had no extras.
        config.flags = 16424;
        config.rightText = this.getResources().getString(R.string.push_setting);
        config.title = this.name;
        // Header clicks come back to onHeaderClick.
        config.clickListener = this;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Forwards the theme change to the header, which init assigns.
        this.header.changeLookFace(lookFace);
    }

    @Override
    public void setHeader(DzhHeader header) {
        // Lets the header hand itself to the activity, replacing the reference found in init.
        this.header = header;
    }

    /**
     * 功能：每分钟更新消息时间
     */
    private static final class RefreshThread extends Thread {
        /**
         * volatile so the loop sees the false that onStop writes from another thread.
         */
        volatile boolean running;
        /**
         * Weak reference, so the thread itself does not keep the activity reachable.
         */
        private WeakReference<MessageListScreen> screenRef;
        /**
         * One push time per row, where index i is adapter position i; clear, addTimestamp and the
         * run loop all lock on this thread object.
         */
        private ArrayList<Long> timestamps;

        public RefreshThread(MessageListScreen screen) {
            this.screenRef = new WeakReference(screen);
        }

        /**
         * Creates the list on first use and otherwise empties it, so row positions restart from 0.
         */
        private synchronized void clear() {
            if (this.timestamps == null) {
                this.timestamps = new ArrayList(10);
            } else {
                this.timestamps.clear();
            }

        }

        /**
         * Appends in row order; updateView calls it once per group after clear.
         */
        private synchronized void addTimestamp(long time) {
            if (this.timestamps == null) {
                this.timestamps = new ArrayList(10);
            }

            this.timestamps.add(time);
        }

        @Override
        public final void run() {
            // The loop checks running, which onStop clears. Once it exits, onResume starts a
            // new thread in its place.
            while (this.running) {
                synchronized (this) {
                    if (this.timestamps != null) {

                        for (int i = 0; i < this.timestamps.size(); ++i) {
                            // The remainder is zero only when the time since the push is an exact
                            // whole number of minutes. Example: pushed at t, checked at t + 120000
                            // ms, so 120000 % 60000 = 0 and the row is redrawn.
                            long elapsed = (System.currentTimeMillis() - this.timestamps.get(i)) % 60000L;

                            if ((int) elapsed == 0) {
                                Message message = Message.obtain();
                                message.what = 0;
                                // obj carries the row position as a boxed Integer, which
                                // RefreshHandler unboxes.
                                message.obj = i;
                                this.screenRef.get().refreshHandler
                                        .sendMessage(message);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the icon, unread dot, category name, latest text and time views of one row.
     */
    final class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView newsRed;
        TextView nameTv;
        TextView infoTv;
        TextView timeTv;

        /**
         * The byte argument is ignored; it only delegates to the one-argument constructor.
         */
        MessageViewHolder(View view, byte unused) {
            this(view);
        }

        private MessageViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon_iv);
            newsRed = (ImageView) view.findViewById(R.id.news_red);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            infoTv = (TextView) view.findViewById(R.id.info_tv);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
        }
    }

    final class MessageAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {


            // Row count is the number of groups, or zero before updateView has built any.
            return MessageListScreen.this.groupedMessages == null ? 0 : MessageListScreen.this.groupedMessages.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false so RecyclerView adds the row itself.
            return new MessageViewHolder(MessageListScreen.this.inflater.inflate(R.layout.message_list_item, parent, false), (byte) 0);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            MessageViewHolder holder = (MessageViewHolder) viewHolder;
            // Position indexes groupedMessages directly, which works because its keys run 0..n-1.
            final List group = (List) MessageListScreen.this.groupedMessages.get(position);
            if (group.size() > 0) {
                AppContext.MessageItem first = (AppContext.MessageItem) group.get(0);
                int messageType = first.messageType;
                // Icon and category title both come from element 0's type, which for a merged row
                // is whichever of 0, 1 or 10 that item has.
                int iconResId = MessageUtils.getIconResId(messageType);
                holder.icon.setImageResource(iconResId);
                final String typeTitle = MessageUtils.getTypeTitle(messageType);
                int unreadCount = 0;
                Iterator unreadIterator = group.iterator();
                while (unreadIterator.hasNext()) {
                    AppContext.MessageItem item = (AppContext.MessageItem) unreadIterator.next();
                    // Counts items whose isRead is 1, the value handleResponse gives new messages,
                    // to fill the unread badge.
                    if (item.isRead == 1) {
                        ++unreadCount;
                    }
                }

                String deScription = first.des;
                // Category 11 shows the title when one is present and falls back to des otherwise.
                if (messageType == 11) {
                    if (TextUtils.isEmpty(first.title)) {
                        deScription = first.des;
                    } else {
                        deScription = first.title;
                    }
                }

                if (unreadCount > 0) {
                    holder.newsRed.setVisibility(View.VISIBLE);
                    // With unread items the dot is shown and the count in brackets is put in front
                    // of the text; example: three unread give text starting with "[3".
                    holder.infoTv.setText("[" + unreadCount + "\u6761]" + deScription);
                } else {
                    holder.newsRed.setVisibility(View.GONE);
                    holder.infoTv.setText(deScription);
                }
                // Copied into a final local so the click listener can use it.
                final int mType = messageType;
                holder.nameTv.setText(typeTitle);
                // The relative time is recomputed on each bind, which is why RefreshThread asks
                // for rows to be rebound.
                holder.timeTv.setText(MessageUtils.formatTimeAgo(first.pushTime));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Marks every message of the row read by id, which clears the badge the
                        // next time the list is rebuilt.
                        AppDatabase db = AppDatabase.getInstance();
                        Iterator iterator = group.iterator();

                        while (iterator.hasNext()) {
                            AppContext.MessageItem item = (AppContext.MessageItem) iterator.next();
                            db.updateAllMessageRead(item.messageId);
                        }

                        db.releaseResources();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", typeTitle);
                        bundle.putInt("type", mType);
                        // Categories 11-14 open PushNewsScreen and 0, 1 and 10 open
                        // MessageWarnNewsScreen; other categories open nothing but are still
                        // marked read.
                        if (mType == 11 || mType == 12
                                || mType == 13 || mType == 14) {
                            MessageListScreen.this.startActivity(PushNewsScreen.class, bundle);
                        } else if (mType == 0 || mType == 1 || mType == 10) {
                            MessageListScreen.this.startActivity(MessageWarnNewsScreen.class, bundle);
                        }

                        // Sets type to the clicked category and queues a modeOne load of just that
                        // category.
                        MessageListScreen.this.type = (byte) mType;
                        MessageListScreen.this.handler.sendEmptyMessage(MessageListScreen.this.modeOne);
                    }
                });
            }
        }

        @Override
        public final long getItemId(int position) {
            // Item id is the row position.
            return position;
        }
    }

    /**
     * Redraws a single row on the main looper when RefreshThread posts its position, holding the
     * activity only weakly.
     */
    private static final class RefreshHandler extends Handler {
        private WeakReference<MessageListScreen> screenRef;

        /**
         * The byte argument is ignored; it only delegates to the private constructor.
         */
        RefreshHandler(MessageListScreen screen, byte unused) {
            this(screen);
        }

        private RefreshHandler(MessageListScreen screen) {
            this.screenRef = new WeakReference(screen);
        }

        @Override
        public final void handleMessage(Message message) {
            // Reads the activity's adapter and rebinds the row at the posted position, which
            // re-runs formatTimeAgo for that row.
            super.handleMessage(message);
            RecyclerView.Adapter adapter = this.screenRef.get().adapter;
            int position = ((Integer) message.obj).intValue();
            adapter.notifyItemChanged(position);
        }
    }
}

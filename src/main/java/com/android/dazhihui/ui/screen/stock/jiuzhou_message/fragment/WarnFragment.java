/*
 * Shows one category of stored push messages (price alerts, watch-list notices or new-stock
 * notices, chosen by the "type" argument) and pulls fresh ones from the server. On creation it
 * loads the current account's rows from the local database into a list field for that category,
 * then sends a packet request. The response handler parses the returned JSON strings, inserts each
 * one the local store does not already hold among its newest ten rows, and reloads the list. The
 * list fields are shared state: the response handler overwrites them, and WarnAdapter reads them
 * when drawing rows.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.android.dazhihui.notification.MessageStore;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.mall.AppState;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreenActivity;
import com.android.dazhihui.ui.widget.MessageListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A trade-tab fragment, so requests go through the inherited registRequestListener/sendRequest,
 * and replies come back through the overridden handleResponse.
 */
public class WarnFragment extends TradeTabViewBaseFragment {

    private WarnAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Category shown by this fragment, read from the "type" argument. Only 0, 1 and 10 load rows;
     * any other value leaves the list empty.
     */
    private int messageType;
    private MessageListView messageListView;
    /**
     * Each row shows its millisecond timestamp twice, as a yyyy-MM-dd date and as an HH:mm time,
     * using these two formatters.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat mHHMMFormat = new SimpleDateFormat("HH:mm");
    /**
     * dataManager writes new messages, and localDatabase reads stored ones. Every read in this
     * class is followed by releaseResources().
     */
    private MessageStore dataManager = MessageStore.getInstance();
    private final AppDatabase localDatabase = AppDatabase.getInstance();
    /**
     * One list per displayed category: alertList for type 0, stockMessageList for type 1 and
     * newStockList for type 10. They start empty, so the adapter reports zero rows until a load
     * finishes. Queries may replace them with null, and every reader checks for that.
     */
    private List<AppContext.WarnMessage> alertList = new ArrayList<>();
    private List<AppContext.SelfStockMessage> stockMessageList = new ArrayList<>();
    private List<AppContext.SelfStockMessage> newStockList = new ArrayList<>();
    private ImageView mEmptyImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no arguments, or no "type" key, messageType stays 0, which is the price-alert
        // category.
        Bundle args = getArguments();
        if (args != null) {
            messageType = args.getInt("type");
        }
        View view = inflater.inflate(R.layout.warn_fragment_layout, null);
        messageListView = (MessageListView) view.findViewById(R.id.message_list_view);
        mEmptyImage = (ImageView) view.findViewById(R.id.msg_empty_img);
        this.inflater = LayoutInflater.from(getActivity());
        messageListView.setCacheColorHint(Color.TRANSPARENT);
        // The adapter must exist before refreshLocalMessages runs, because that method calls
        // adapter.notifyDataSetChanged() when content is found.
        adapter = new WarnAdapter();
        messageListView.setAdapter(adapter);
        refreshLocalMessages();
        // The local rows show at once. The server reply arrives later through handleResponse,
        // which inserts new messages and calls refreshLocalMessages again.
        requestMessages();

        super.notifyViewCreated();

        return view;
    }

    // Loads the stored messages of the current type and toggles between list and empty image
    private void refreshLocalMessages() {
        // When logged out, no database query is made and only the empty image is shown, whatever
        // the list fields hold.
        if (!TradeSession.isLoggedIn()) {
            messageListView.setVisibility(View.GONE);
            mEmptyImage.setVisibility(View.VISIBLE);
            return;
        }
        //本地记录
        switch (messageType) {
            case 0:
                // Rows are read for the first entry of AccountCache.phoneNumbers, so they belong
                // to the current account.
                alertList = localDatabase.queryWarnData(AccountCache.phoneNumbers[0]);
                localDatabase.releaseResources();
                break;
            case 1:
                // Category 1 is stored under template 0. handleResponse saves incoming mt 1
                // messages with messageType 0 for the same reason.
                stockMessageList =
                        localDatabase.queryTemplate(0, AccountCache.phoneNumbers[0]);
                localDatabase.releaseResources();
                break;
            case 10:
                newStockList =
                        localDatabase.queryTemplate(10, AccountCache.phoneNumbers[0]);
                localDatabase.releaseResources();
                break;
        }

        // For a type with no database query (not 0, 1 or 10), the default branch keeps this true.
        // The list is then shown, but getCount returns 0, so the screen shows an empty list rather
        // than the empty image.
        boolean isShowContent = true;
        switch (messageType) {
            case 0:
                if (alertList == null || alertList.size() == 0) {
                    isShowContent = false;
                }
                break;
            case 1:
                if (stockMessageList == null || stockMessageList.size() == 0) {
                    isShowContent = false;
                }
                break;
            case 10:
                if (newStockList == null || newStockList.size() == 0) {
                    isShowContent = false;
                }
                break;
            default:
                isShowContent = true;
                break;
        }
        if (isShowContent) {
            mEmptyImage.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            messageListView.setVisibility(View.GONE);
            mEmptyImage.setVisibility(View.VISIBLE);
        }
    }

    private void requestMessages() {
        // The outer packet is tagged 0xbb9 and starts with the byte 2. handleResponse accepts only
        // replies with that same func id and leading flag.
        PacketWriter pBody1 = new PacketWriter(0xbb9);
        pBody1.writeByte(2);
        // The inner request is tagged 0x206, the same type handleResponse checks in the reply. It
        // carries user name, uid, app version name and device id as strings, in that order.
        PacketWriter pBody = new PacketWriter(0x206);
        pBody.writeString(UserManager.getInstance().getUserName());
        pBody.writeString(AppConfig2.getInstance().uid);
        // This getInstance result is not used, and getVersionName is called statically.
        AppConfig2.getInstance();
        pBody.writeString(AppConfig2.getVersionName());
        pBody.writeString(AppConfig2.getDeviceId());
        // messageType is sent as a short, followed by the fixed values 0 and 100 as shorts and 1
        // as a byte.
        pBody.writeShort(messageType);
        pBody.writeShort(0);
        pBody.writeShort(100);
        pBody.writeByte(1);
        // The inner packet is embedded with id 1 and the last message id saved from the previous
        // reply, so each request carries the value from the reply before it.
        pBody1.writeSubPacketWithIds(pBody, 1, AppState.getInstance().lastMessageId);
        PacketRequest pRequest = new PacketRequest(pBody1, PacketRequest.SendMode.UNSET);
        // The request is registered first, so that its reply is routed to this fragment's
        // handleResponse, and then sent.
        registRequestListener(pRequest);
        sendRequest(pRequest);
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody sData = ((ResponsePacket) response).body;
            // Replies that are not packets, have no body or data, or carry another func id are
            // ignored, and the list is not refreshed.
            if (sData != null && sData.data != null && sData.funcId == 0xbb9) {
                byte[] data = sData.data;
                PacketReader pReader = new PacketReader(data);
                // The reply is read in a fixed order: flag byte, three unsigned shorts, a
                // little-endian int, a count, then a string array. Reading out of order would
                // misalign every later field.
                int flag = pReader.readByte();
                if (flag == 2) {
                    int nReqType = pReader.readUnsignedShort();
                    int nReqService = pReader.readUnsignedShort();
                    int nAckType = pReader.readUnsignedShort();
                    int nMessageNum = pReader.readIntLE();
                    // The id is saved as soon as the header is read, before the request type is
                    // checked. The next requestMessages call sends it back.
                    AppState.getInstance().lastMessageId = nMessageNum;
                    if (nReqType == 0x206) {
                        int requestNum = pReader.readUnsignedShort();
                        if (requestNum >= 0) {
                            // Each array element is a JSON object with keys such as md (id), mt
                            // (category), des (text), pt (seconds) and an optional exp object.
                            String[] notification = pReader.readStringArray();
                            // The try wraps the whole loop. One malformed entry stops the rest of
                            // the batch, while entries already inserted stay saved.
                            try {
                                for (String info : notification) {
                                    Functions.log();
                                    JSONObject js = new JSONObject(info);
                                    // Only the low 24 bits of md are kept, so the id always fits
                                    // in an int. For example, md 0x12345678 becomes 0x345678,
                                    // which is 3430008.
                                    long jrl = js.optLong("md") & 0xFFFFFF;
                                    // This local messageType is the message's own mt value and
                                    // shadows the fragment field. The field still decides what the
                                    // list shows after the refresh.
                                    int messageType = js.optInt("mt");
                                    boolean isSaved = false;
                                    //股价预警
                                    if (messageType == 0) {
                                        AppContext.WarnMessage message = new AppContext.WarnMessage();
                                        message.messageId = (int) jrl;
                                        message.message = js.optString("des");
                                        long publishTime = js.optLong("pt");
                                        // pt is in seconds and time is in milliseconds. For
                                        // example, pt 90 gives 90000.
                                        message.time = publishTime * 1000;
                                        JSONObject extraInfo = js.optJSONObject("exp");
                                        if (extraInfo != null) {
                                            message.code = extraInfo.optString("StkCode");
                                            message.name = extraInfo.optString("StkName");
                                        }
                                        // The alertList field is overwritten here with an
                                        // unfiltered query. It is only a temporary copy, since
                                        // refreshLocalMessages reloads it per account afterwards.
                                        this.alertList = localDatabase.queryWarnData();
                                        localDatabase.releaseResources();
                                        // Duplicate check: only stored indices 0 to 9 are compared
                                        // by messageId. A stored match at index 10 or later is not
                                        // seen, and the message is inserted again.
                                        for (int i = 0; i < alertList.size(); i++) {
                                            if (i < 10) {
                                                AppContext.WarnMessage localMessage = alertList.get(i);
                                                if (localMessage.messageId == message.messageId) {
                                                    isSaved = true;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (!isSaved) {
                                            dataManager.insertWarnMessage(message, false);
                                        }
                                        //自选股消息
                                    } else if (messageType == 1) {
                                        // Watch-list messages read redirect, type, url and code
                                        // from exp. They are saved as template 0, which
                                        // refreshLocalMessages reads for category 1.
                                        AppContext.SelfStockMessage selfStockMessage = new AppContext.SelfStockMessage();
                                        selfStockMessage.messageId = (int) jrl;
                                        selfStockMessage.message = js.optString("des");
                                        long pt = js.optLong("pt");
                                        selfStockMessage.time = pt * 1000;
                                        JSONObject extraInfo = js.optJSONObject("exp");
                                        if (extraInfo != null) {
                                            selfStockMessage.redirect = extraInfo.optString("rt");
                                            selfStockMessage.type = extraInfo.optInt("ty");
                                            selfStockMessage.url = extraInfo.optString("url");
                                            selfStockMessage.code = extraInfo.optString("code");
                                        }
                                        selfStockMessage.messageType = 0;
                                        stockMessageList = localDatabase.queryTemplate(0);
                                        localDatabase.releaseResources();
                                        for (int i = 0; i < stockMessageList.size(); i++) {
                                            if (i < 10) {
                                                AppContext.SelfStockMessage stockMessage = stockMessageList.get(i);
                                                if (stockMessage.messageId == selfStockMessage.messageId) {
                                                    isSaved = true;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (!isSaved) {
                                            dataManager.insertSelfStockMessage(selfStockMessage, false);
                                        }
                                    } else if (messageType == 2) {
                                        // mt 2 becomes a public message, whose link comes from exp
                                        // "Url" and whose time goes to pushTime. It is stored and
                                        // checked for duplicates against queryPublicData.
                                        AppContext.PublicMessage message = new AppContext.PublicMessage();
                                        message.messageId = (int) jrl;
                                        message.message = js.optString("des");
                                        long publishTime = js.optLong("pt");
                                        message.pushTime = publishTime * 1000;
                                        JSONObject extraInfo = js.optJSONObject("exp");
                                        if (extraInfo != null) {
                                            message.param = extraInfo.optString("Url");
                                        }
                                        // This list is local to the branch, because no category
                                        // shown by this fragment displays public messages.
                                        List<AppContext.PublicMessage> publicMessageList = localDatabase.queryPublicData();
                                        localDatabase.releaseResources();
                                        for (int i = 0; i < publicMessageList.size(); i++) {
                                            if (i < 10) {
                                                AppContext.PublicMessage localMessage = publicMessageList.get(i);
                                                if (localMessage.messageId == message.messageId) {
                                                    isSaved = true;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (!isSaved) {
                                            dataManager.insertPublicMessage(message, false);
                                        }
                                    } else if (messageType == 3) {
                                        // mt 3 is parsed exactly like mt 1 but is kept under
                                        // template 3 and inserted through insertSpecialMessage.
                                        AppContext.SelfStockMessage selfStockMessage = new AppContext.SelfStockMessage();
                                        selfStockMessage.messageId = (int) jrl;
                                        selfStockMessage.message = js.optString("des");
                                        long pt = js.optLong("pt");
                                        selfStockMessage.time = pt * 1000;
                                        JSONObject exp = js.optJSONObject("exp");
                                        if (exp != null) {
                                            selfStockMessage.redirect = exp.optString("rt");
                                            selfStockMessage.type = exp.optInt("ty");
                                            selfStockMessage.url = exp.optString("url");
                                            selfStockMessage.code = exp.optString("code");
                                        }
                                        selfStockMessage.messageType = 3;
                                        List<AppContext.SelfStockMessage> templates = localDatabase.queryTemplate(3);
                                        localDatabase.releaseResources();

                                        for (int i = 0; i < templates.size(); i++) {
                                            if (i < 10) {
                                                AppContext.SelfStockMessage stockMessage = templates.get(i);
                                                if (stockMessage.messageId == selfStockMessage.messageId) {
                                                    isSaved = true;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (!isSaved) {
                                            dataManager.insertSpecialMessage(selfStockMessage, false);
                                        }
                                    } else if (messageType == 6) {
                                        // mt 6 reads capitalised exp keys (URL, Code, Time, Name,
                                        // Strategy, Center, Price). Center is a text pattern whose
                                        // filled-in form replaces des as the message.
                                        AppContext.SelfStockMessage selfStockMessage = new AppContext.SelfStockMessage();
                                        selfStockMessage.messageId = (int) jrl;
                                        selfStockMessage.message = js.optString("des");
                                        long pt = js.optLong("pt");
                                        selfStockMessage.time = pt * 1000;
                                        JSONObject extraInfo = js.optJSONObject("exp");
                                        if (extraInfo != null) {
                                            String URL = extraInfo.optString("URL");
                                            String code = extraInfo.optString("Code");
                                            selfStockMessage.code = code;
                                            selfStockMessage.url = URL;
                                            long time = extraInfo.optLong("Time");
                                            String name = extraInfo.optString("Name");
                                            String strategy = extraInfo.optString("Strategy");
                                            String center = extraInfo.optString("Center");
                                            double price = extraInfo.optDouble("Price");

                                            // Placeholders: {0} becomes the HH:mm of Time seconds,
                                            // {1} Name, {2} Strategy and {3} Price. For example,
                                            // "{1} hit {3} at {0}" with Name ABC and Price 12.5
                                            // gives "ABC hit 12.5 at " followed by the time.
                                            if (center != null) {
                                                center = center.replace("{0}", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time * 1000)));
                                                if (name != null) {
                                                    center = center.replace("{1}", name);
                                                }
                                                if (strategy != null) {
                                                    center = center.replace("{2}", strategy);
                                                }
                                                center = center.replace("{3}", String.valueOf(price));
                                                selfStockMessage.message = center;
                                            }
                                        }
                                        selfStockMessage.messageType = 6;
                                        List<AppContext.SelfStockMessage> templates = localDatabase.queryTemplate(6);
                                        localDatabase.releaseResources();
                                        // The flag means "still needs inserting" here: it starts
                                        // true and is cleared when a stored row with the same id
                                        // is found among the first ten.
                                        isSaved = true;
                                        for (int i = 0; i < templates.size(); i++) {
                                            if (i < 10) {
                                                AppContext.SelfStockMessage stockMessage = templates.get(i);
                                                if (stockMessage.messageId == selfStockMessage.messageId) {
                                                    // A known message is not inserted again. It is only
                                                    // updated when the new time is nonzero and differs
                                                    // from the stored one. For example, stored 60000 and
                                                    // incoming 120000 trigger updateMessage.
                                                    if (selfStockMessage.time != 0 && stockMessage.time != selfStockMessage.time) {
                                                        stockMessage.time = selfStockMessage.time;
                                                        dataManager.updateMessage(selfStockMessage);
                                                    }
                                                    isSaved = false;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (isSaved) {
                                            dataManager.insertNewsMessage(selfStockMessage, false);
                                        }

                                    } else if (messageType == 10) { // 新股消息
                                        // New-stock notices take their code from exp "StkCode"
                                        // rather than "code", and are stored as template 10, which
                                        // category 10 of the list reads.
                                        AppContext.SelfStockMessage selfStockMessage = new AppContext.SelfStockMessage();
                                        selfStockMessage.messageId = (int) jrl;
                                        selfStockMessage.message = js.optString("des");
                                        long pt = js.optLong("pt");
                                        selfStockMessage.time = pt * 1000;
                                        JSONObject extraInfo = js.optJSONObject("exp");
                                        if (extraInfo != null) {
                                            selfStockMessage.redirect = extraInfo.optString("rt");
                                            selfStockMessage.type = extraInfo.optInt("ty");
                                            selfStockMessage.url = extraInfo.optString("url");
                                            selfStockMessage.code = extraInfo.optString("StkCode");
                                        }
                                        selfStockMessage.messageType = 10; // 设置新股消息
                                        newStockList = localDatabase.queryTemplate(10);
                                        localDatabase.releaseResources();

                                        // As in the mt 6 branch, true means "not yet stored" until
                                        // a matching id is found among the first ten rows.
                                        isSaved = true;
                                        for (int i = 0; i < newStockList.size(); i++) {
                                            if (i < 10) {
                                                AppContext.SelfStockMessage stockMessage = newStockList.get(i);
                                                if (stockMessage.messageId == selfStockMessage.messageId) {
                                                    isSaved = false;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        if (isSaved) {
                                            dataManager.insertNewStockMessage(selfStockMessage);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // The exception is only printed. Control then falls through to
                                // refreshLocalMessages, so entries saved before the failure still
                                // appear.
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                        }
                        // This reloads the lists for the current account, replacing the unfiltered
                        // copies set above, and redraws or shows the empty image.
                        refreshLocalMessages();
                    }
                }
            }
        }
    }

    /**
     * Reads the fragment's list for the current messageType on every call, so it must be notified
     * after those fields are reassigned.
     */
    final class WarnAdapter extends BaseAdapter {
        /**
         * The holder is kept in a field but is reassigned on every getView call before use, so no
         * row reads another row's holder.
         */
        ViewHolder holder;

        @Override
        public final int getCount() {
            // Only types 0, 1 and 10 have rows, which is why getView needs no default branch.
            switch (messageType) {
                case 0:
                    return alertList == null ? 0 : alertList.size();
                case 1:
                    return stockMessageList == null ? 0 : stockMessageList.size();
                case 10:
                    return newStockList == null ? 0 : newStockList.size();
                default:
                    return 0;
            }
        }

        @Override
        public final Object getItem(int position) {
            // An empty or null list gives null. Otherwise position must be within the list size,
            // or get throws.
            switch (messageType) {
                case 0:
                    return alertList == null || alertList.size() == 0 ? null : alertList.get(position);
                case 1:
                    return stockMessageList == null || stockMessageList.size() == 0 ? null : stockMessageList.get(position);
                case 10:
                    return newStockList == null || newStockList.size() == 0 ? null : newStockList.get(position);
                default:
                    return null;
            }
        }

        @Override
        public final long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // 获得ViewHolder对象
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.warn_fragment_item, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_iv);
                holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
                holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                holder.warnLayout = (LinearLayout) convertView.findViewById(R.id.warn_ll);
                holder.messageView = (TextView) convertView.findViewById(R.id.message_tv);
                holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.details_rl);
                holder.detailView = (TextView) convertView.findViewById(R.id.detail_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ViewHolder viewHodler = holder;
            AppContext.WarnMessage warnMessage;
            AppContext.SelfStockMessage selfStockMessage;
            switch (messageType) {
                case 0:
                    warnMessage = alertList.get(position);
                    viewHodler.titleView.setText("股价预警");
                    viewHodler.dateView.setText(simpleDateFormat.format(new Date(warnMessage.time)));
                    viewHodler.timeView.setText(mHHMMFormat.format(new Date(warnMessage.time)));
                    viewHodler.messageView.setText(warnMessage.message);
                    viewHodler.iconView.setImageResource(R.drawable.gujiayujing);
                    // Only price-alert rows make this section visible and clickable, opening
                    // MessageWarnScreenActivity. Other types hide it, since a recycled row may
                    // arrive with it shown.
                    viewHodler.warnLayout.setVisibility(View.VISIBLE);
                    viewHodler.warnLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MessageWarnScreenActivity.class);
                            startActivity(intent);
                        }
                    });
                    // The details area opens the stock named by the message code. Rows with an
                    // empty code get a listener that does nothing.
                    bindStockClick(viewHodler.detailsLayout, warnMessage.code);
                    break;
                case 1:
                    selfStockMessage = stockMessageList.get(position);
                    viewHodler.titleView.setText("自选股消息");
                    viewHodler.dateView.setText(simpleDateFormat.format(new Date(selfStockMessage.time)));
                    viewHodler.timeView.setText(mHHMMFormat.format(new Date(selfStockMessage.time)));
                    viewHodler.messageView.setText(selfStockMessage.message);
                    viewHodler.iconView.setImageResource(R.drawable.zixuanguxiaoxi);
                    if (viewHodler.warnLayout.getVisibility() != View.GONE) {
                        viewHodler.warnLayout.setVisibility(View.GONE);
                    }

                    bindStockClick(viewHodler.detailsLayout, selfStockMessage.code);
                    break;
                case 10:
                    selfStockMessage = newStockList.get(position);
                    // New-stock rows reuse the price-alert icon but have their own title.
                    viewHodler.titleView.setText("新股涨停打开");
                    viewHodler.dateView.setText(simpleDateFormat.format(new Date(selfStockMessage.time)));
                    viewHodler.timeView.setText(mHHMMFormat.format(new Date(selfStockMessage.time)));
                    viewHodler.messageView.setText(selfStockMessage.message);
                    viewHodler.iconView.setImageResource(R.drawable.gujiayujing);
                    if (viewHodler.warnLayout.getVisibility() != View.GONE) {
                        viewHodler.warnLayout.setVisibility(View.GONE);
                    }
                    bindStockClick(viewHodler.detailsLayout, selfStockMessage.code);
                    break;
            }
            return convertView;
        }

        /**
         * A new listener replaces the old one on each bind, so a recycled row never opens the
         * previous row's stock.
         */
        private void bindStockClick(View detailsLayout, final String code) {
            detailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TextUtils.isEmpty covers both null and "", for example when exp lacked a
                    // code key.
                    if (!TextUtils.isEmpty(code)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("code", code);
                        // The stock is built from the code alone, with an empty name, and the code
                        // is also passed in the bundle under "code".
                        StockVo stockVo = new StockVo("", code, -1, false);
                        StockNavigator.openStock(getActivity(), stockVo, bundle);
                    }
                }
            });
        }
    }

    /**
     * Child views of one list row, found once in getView and reused through the view tag.
     * detailView is looked up but is never given text here.
     */
    private final class ViewHolder {
        TextView dateView;
        ImageView iconView;
        TextView timeView;
        TextView titleView;
        LinearLayout warnLayout;
        TextView messageView;
        RelativeLayout detailsLayout;
        TextView detailView;
    }
}

/*
 * A stock-code input field that looks up matching stocks over the network and shows them in a
 * drop-down list. Each edit in etCode runs onTextChanged, which notifies the listener and posts a
 * search message to searchHandler. The handler sends a packet request, and its reply comes back to
 * handleResponse. The reply is parsed into RecordItems and filtered; the result is then either
 * selected automatically or shown in the PopupWindow through ItemAdapter. Three fields are shared
 * between these steps: lastQueryCode, selectedFromList and suppressSearch decide whether a text
 * change searches and whether a reply is used.
 */
package com.android.dazhihui.ui.delegate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.trade.RecordItem;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the ResponseListener of each search request it sends, so replies arrive in
 * handleResponse on this same object.
 */
public class TradeStockFuzzyQueryView extends LinearLayout implements
        ResponseListener {

    CustomTextView tvName;
    ImageView imgClear;

    EditText etCode;

    StockQueryListener listener;

    /**
     * Null while searching is open. selectStock sets it to the code it wrote, and from then on
     * handleResponse drops every reply. It is cleared again by a non-six-character edit that did
     * not come from a selection, and by setStockCode.
     */
    String lastQueryCode;

    private ListView listView;

    private ItemAdapter adapter;
    private List<RecordItem> items;
    private LayoutInflater inflater;

    private PopupWindow popupWindow;
    private View popupView;

    private View rootView;

    private View anchorView;

    /**
     * The single message code used on searchHandler; removeMessages with it cancels a pending
     * delayed search.
     */
    final int searchMessageWhat = 1;

    /**
     * True only during the setText call made by selectStock; onTextChanged resets it to false at
     * its end, so it covers exactly one text change.
     */
    public boolean selectedFromList = false;

    /**
     * Callers set this before changing the text to skip the search for that one change;
     * onTextChanged then dismisses the popup and clears the flag.
     */
    public boolean suppressSearch;

    public TradeStockFuzzyQueryView(Context context) {
        super(context);
        initViews(context);
    }

    public TradeStockFuzzyQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        inflater = LayoutInflater.from(context);

        rootView = inflater.inflate(R.layout.tradestock_fuzzyquery_main_layout,
                this);
        etCode = (EditText) findViewById(R.id.et_code);
        tvName = (CustomTextView) findViewById(R.id.tv_name);
        imgClear = (ImageView) findViewById(R.id.img_clear);

        // 初始化可搜索的PopupWindow
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A non-focusable popup leaves focus and the keyboard with etCode, so the user can keep
        // typing while matches are shown.
        popupWindow.setFocusable(false);

        popupView = (LinearLayout) inflate(getContext(),
                R.layout.tradestock_fuzzyqurty_layout, null);
        listView = (ListView) popupView.findViewById(R.id.listview);
        items = new ArrayList<RecordItem>();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        popupWindow.setContentView(popupView);

        // 代码输入变化回调
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Six characters counts as a complete code; the listener is not told when the text
                // was written by selectStock.
                if (s.toString().length() == 6) {
                    if (listener != null && !selectedFromList) {
                        listener.onCodeEntered(s.toString());
                    }
                } else {
                    // Any other length clears the shown name and lastQueryCode, which lets replies
                    // through again, unless the change came from a list selection.
                    if (!selectedFromList) {
                        if (listener != null) {
                            listener.onCodeIncomplete();
                        }
                        tvName.setText("");
                        lastQueryCode = null;
                    }
                }

                // Empty text cancels any pending search and hides the list.
                if (s.toString().length() == 0) {
                    searchHandler.removeMessages(searchMessageWhat);
                    dismissPopup();
                } else {
                    // A complete code or a selection searches at once, but only when the text
                    // differs from lastQueryCode. After selectStock writes "600000", lastQueryCode
                    // is also "600000", so the echo starts no request.
                    if (s.toString().length() == 6 || selectedFromList) {
                        if ((lastQueryCode == null || !lastQueryCode
                                .equals(s.toString())) && !suppressSearch) {
                            searchHandler.removeMessages(searchMessageWhat);
                            searchHandler.sendEmptyMessage(searchMessageWhat);
                        }
                    } else {
                        // Partial input is debounced. Each keystroke cancels the pending message
                        // and schedules a new one 500 ms later, so typing "6", "60", "600" quickly
                        // sends a single request for "600".
                        searchHandler.removeMessages(searchMessageWhat);
                        if (!suppressSearch) {
                            searchHandler.sendEmptyMessageDelayed(searchMessageWhat,
                                    500);
                        }
                    }
                }

                // The clear button shows only while there is text and no stock name is displayed.
                if (tvName.getText().toString().length() > 0
                        || s.toString().length() == 0) {
                    imgClear.setVisibility(View.GONE);
                } else {
                    imgClear.setVisibility(View.VISIBLE);
                }

                if (suppressSearch) {
                    dismissPopup();
                }

                selectedFromList = false;

                suppressSearch = false;

                // The listener hears onCodeEntered or onCodeIncomplete first, and onInputChanged
                // last, after both flags are reset.
                if (listener != null) {
                    listener.onInputChanged(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 清空按钮点击回调
        imgClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs onTextChanged with an empty string, which cancels the
                // search, hides the list and hides this button.
                etCode.setText("");
            }
        });
    }

    public void setTradeStockFuzzyQueryListener(StockQueryListener listener) {
        this.listener = listener;
    }

    /**
     * Text set through the returned EditText passes through the same watcher, so it triggers the
     * same searches and callbacks.
     */
    public EditText getmEtCode() {
        return etCode;
    }

    /**
     * When set, the list drops down below this view and takes its width; when null, it uses
     * rootView for position and etCode for width.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * The list height is one dip50 row per item, up to four rows; for example, 7 matches give 4 ×
     * dip50 and the rest scroll. Nothing is shown unless the context is an Activity that is not
     * finishing.
     */
    private void showPopup() {
        int count = items.size();
        if (count > 4) {
            count = 4;
        }
        listView.getLayoutParams().width = anchorView == null ? etCode.getWidth()
                : anchorView.getWidth();
        listView.getLayoutParams().height = (int) getResources().getDimension(
                R.dimen.dip50)
                * count;

        if (getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }
        if (((Activity) getContext()).isFinishing()) {
            return;
        }
        popupWindow
                .showAsDropDown(anchorView == null ? rootView : anchorView);

    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /** The large-screen look: code and name in the large trade font. */
    public void setLargeStyle() {
        // getDimension returns pixels, hence the pixel unit on both text sizes below.
        float size = getResources().getDimension(R.dimen.trade_large_text_size);
        etCode.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        tvName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setEtFrame(int resId) {
        etCode.setBackgroundResource(resId);
    }

    public final void clearInput() {
        etCode.setText("");
    }

    // 设置股票代码
    public void setStockCode(String price) {
        // Cleared first so the six-character text set next passes the lastQueryCode check and
        // searches at once, unless suppressSearch is set. price must not be null, since its length
        // is read.
        lastQueryCode = null;
        etCode.setText(price);
        etCode.setSelection(price.length());
        final String tmp = "";
        // Clearing the name and showing the clear button happen after the watcher has run, so
        // these values override what it chose.
        tvName.setText(tmp);
        imgClear.setVisibility(View.VISIBLE);
    }

    public void setEtSelection(int length) {
        etCode.setSelection(length);
    }

    public final void requestInputFocus() {
        etCode.requestFocus();
    }

    public void setEtFocusable(boolean focusable) {
        etCode.setFocusable(focusable);
    }

    public void setEtFocusableInTouchMode(boolean focusableInTouchMode) {
        etCode.setFocusableInTouchMode(focusableInTouchMode);
    }

    public String getStockName() {
        return tvName.getText().toString();
    }

    // 设置股票名称
    public void setStockName(String name) {
        String strName = name;
        // A shown name hides the clear button, matching the rule in onTextChanged.
        tvName.setText(strName);
        imgClear.setVisibility(View.GONE);
    }

    // 设置搜索结果
    private void setData(List<RecordItem> array) {
        // Null or empty results empty the list and hide it; otherwise the items field is replaced,
        // and the adapter reads that field.
        if (array == null || array.size() == 0) {
            items.clear();
            dismissPopup();
        } else {
            this.items = array;
            adapter.notifyDataSetChanged();
            showPopup();
        }
    }

    /**
     * selectedFromList is set before setText so that onTextChanged treats the change as a selection.
     * lastQueryCode is set to the display code so the echoed text starts no new search and later
     * responses are ignored.
     */
    private void selectStock(RecordItem stock, boolean selectThroughClick) {
        // A click blanks the old name before the new code is written; an automatic selection from
        // a reply leaves the name as it was.
        if (selectThroughClick) {
            tvName.setText("");
        }
        selectedFromList = true;
        lastQueryCode = Functions.getDisplayCode(stock.code);
        etCode.setText(lastQueryCode);
        // Moves the cursor to the end of the written code.
        etCode.setSelection(etCode.getText().toString().length());
        if (listener != null) {
            listener.onStockSelected(stock, selectThroughClick);
        }
    }

    // 列表项视图缓存
    private final class ViewHolder {
        TextView name;
        TextView code;
    }

    // 适配器类
    final class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the items field on every call, so a list replaced by setData is picked up on
            // the next notifyDataSetChanged.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused: a new row is inflated only when there is none to recycle, and its
            // holder is kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.tradestock_fuzzyquery_item_layout, null);
                holder = new ViewHolder();
                holder.code = (TextView) convertView.findViewById(R.id.tv_code);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The click listener is set again on every bind so that a recycled row selects the
            // item at its current position.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectStock(items.get(position), true);
                    dismissPopup();
                }
            });
            String code = items.get(position).code;
            // The display code is rewritten for "SO" codes only when three-board trading is
            // enabled. It becomes "BJ" when the item's timestamp marks a Beijing stock, and "NQ"
            // otherwise. The RecordItem itself keeps its original code.
            if (AppConfig.isSupportThreeTradeConvenient()
                    && !TextUtils.isEmpty(code) && code.contains("SO")) {
                if (AppConfig.isSupportBjStockExchange()
                        && Functions.isBjStock(items.get(position).timestamp)) {
                    code = code.replace("SO", "BJ");
                } else {
                    code = code.replace("SO", "NQ");
                }
            }
            holder.code.setText(code);
            holder.name.setText(items.get(position).name);
            return convertView;
        }

    }

    // 当输入变化时候返回
    Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == searchMessageWhat) {
                // The text is checked again because it may have been cleared while the delayed
                // message waited; empty text sends nothing.
                if (etCode.getText().toString().length() != 0) {
                    final boolean bjStock = AppConfig
                            .isSupportBjStockExchange();
                    // The function id depends on whether the Beijing exchange is enabled. Replies
                    // to 3346 carry extra fields per record, including the timestamp used in
                    // getView.
                    int funcId = bjStock ? 3346 : 2943;
                    PacketWriter packetWriter = new PacketWriter(funcId); // 交易股票模糊代码查询
                    packetWriter.writeString(etCode.getText().toString().trim()
                            .toUpperCase());
                    PacketRequest packetRequest = new PacketRequest(packetWriter);
                    // The trimmed typed text, not upper-cased, is attached as the request data.
                    // handleResponse checks the length of requestHandle.getData() when deciding
                    // whether to select a stock automatically.
                    packetRequest.data = etCode.getText().toString().trim();
                    packetRequest.setListener(TradeStockFuzzyQueryView.this);
                    NetworkManager.getInstance().sendRequest(packetRequest);
                }
            }
        }

    };

    /**
     * All four callbacks run on the thread that runs the text watcher, from inside onTextChanged
     * or selectStock.
     */
    public interface StockQueryListener {

        public void onInputChanged(CharSequence s); // 当输入变化时候返回

        public void onCodeEntered(String code); // 当输入完整的股票代码回调

        public void onStockSelected(RecordItem array, boolean selectThroughClick);// 填入选中的股票信息

        public void onCodeIncomplete();// 代码不是6位时回调
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (!(response instanceof ResponsePacket))
            return;
        ResponsePacket responsePacket = (ResponsePacket) response;
        final ResponsePacket.ResponseBody body = responsePacket.body;
        if (body == null)
            return;
        // Once a stock has been selected, every reply is ignored, including late replies to
        // earlier input.
        if (lastQueryCode != null) {
            return;
        }
        // A 2939 reply holds one code, name and type. If it passes the type filter, it is selected
        // without a click; otherwise the list is simply hidden.
        if (body.funcId == 2939) {
            final byte[] data = body.data;
            if (data == null || data.length <= 0) {
                return;
            }
            PacketReader reader = new PacketReader(data);
            String code = reader.readString();
            String name = reader.readString();
            int type = reader.readByte();
            // These type values, and any code starting with "OF", are never offered; the
            // fuzzy-search branch below excludes the same set.
            if (type == 0 || type == 5 || type == 6 || type == 7 || type == 8
                    || type == 13 || type == 17 || type == 19 || type == 21
                    || (code != null && code.startsWith("OF"))) {
                dismissPopup();
                return;
            }
            RecordItem stock = new RecordItem(code, name, type, 0);
            selectStock(stock, false);
            dismissPopup();
        } else if (body.funcId == 2943 || body.funcId == 3346) {// 模糊查询返回
            if (lastQueryCode != null) {
                return;
            }
            if (body == null) {
                return;
            }
            final byte[] data = body.data;
            if (data == null || data.length <= 0) {
                dismissPopup();
                return;
            }
            PacketReader pr = new PacketReader(data);
            // The record count is an unsigned short; that many code, name and type records follow.
            int cnt = pr.readUnsignedShort();
            List<RecordItem> array = new ArrayList<RecordItem>();
            for (int i = 0; i < cnt; i++) {
                String code = pr.readString();
                String name = pr.readString();
                int type = pr.readByte();
                long timestamp = 0;
                // A 3346 record carries one byte and two little-endian ints that are read and
                // dropped, then an 8-byte little-endian timestamp.
                if (body.funcId == 3346) {
                    // 3346 返回的附加字段
                    pr.readByte();
                    pr.readIntLE();
                    pr.readIntLE();
                    timestamp = pr.readLongLE();
                }
                // Excluded records are skipped only after all their fields are read, so the reader
                // stays aligned with the next record.
                if (type == 0 || type == 5 || type == 6 || type == 7
                        || type == 8 || type == 13 || type == 17 || type == 19
                        || type == 21 || (code != null && code.startsWith("OF"))) {
                    continue;
                }
                RecordItem stock = new RecordItem(code, name, type, timestamp);
                array.add(stock);
            }
            pr.close();
            if (array.size() == 0) {
                dismissPopup();
                return;
            }

            // Exactly one match for a six-character query is selected directly with no list; for
            // example, typing "600000" with one match fills it in at once.
            if ((array.size() == 1)
                    && (requestHandle.getData() != null)
                    && (((String) requestHandle.getData()).length() == 6)) {
                selectStock(array.get(0), false);
                dismissPopup();
                return;
            }

            setData(array);
            showPopup();
        }
    }

    /**
     * Timeouts are ignored; the list keeps whatever it last showed.
     */
    @Override
    public void handleTimeout(RequestHandle requestHandle) {

    }

    /**
     * Network errors are ignored in the same way, with no retry.
     */
    @Override
    public void netException(RequestHandle requestHandle, Exception e) {

    }

    /**
     * setTextSize(float) uses scaled-pixel units, unlike the pixel-sized setLargeStyle.
     */
    public final void enlargeText() {
        etCode.setTextSize(20);
        tvName.setTextSize(20);
    }

}

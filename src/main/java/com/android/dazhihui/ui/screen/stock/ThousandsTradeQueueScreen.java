/*
 * Shows the buy and sell queue at every price level for one stock code taken from the intent
 * extras, refreshed from the server, with a popup listing the individual orders at a tapped level.
 * init builds the views and the detail popup and sends the static request. That reply sets the
 * price decimals and reference price, then starts the dynamic and queue requests, which handler
 * message 0 repeats every 3 seconds while the screen is resumed. Each queue reply is decoded
 * natively into int[5] level rows, compared per price with the previous poll, filtered in
 * refreshView and handed to BidAskAdapter. A tap sends a 1001 detail request whose reply fills
 * PriceDetailAdapter inside the popup.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.jni.DzhNative;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.FixedPopupWindow;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;
import com.android.dazhihui.ui.widget.stockchart.StockChartHeaderTitleView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity whose state is written by the response handlers and read by both inner adapters: ask
 * and bid hold the latest decoded rows, and filterAmount and mLastClickItem shape what the list
 * draws.
 */
public class ThousandsTradeQueueScreen extends BaseActivity {
    private int barPadding;
    private ListView bidAskList;
    private StockChartHeaderTitleView headerInfoView;
    private ImageView backImage;
    private ImageView resetImage;
    private TextView shaixuanButton;
    private View shaixuanButtonLayout;
    private FrameLayout shaixuanLayout;
    private TextView shaixuanTvConfirm;
    private EditText shaixuanTvEdit;
    private TextView shaixuanTvReset;
    private View headerLayoutView;
    private View listHeaderView;
    PacketRequest stockStaticRequest = null;
    PacketRequest stockDynamicRequest = null;
    PacketRequest bidAskRequest = null;
    PacketRequest orderCountRequest = null;
    /**
     * Decimal count from the static reply, used only when formatting the header price and change.
     */
    private int decimalIndex = 2;
    /**
     * Despite its name, this holds the byte read from the queue and detail replies, and is used as
     * the decimal count when formatting list and popup prices.
     */
    private int stockName = 2;
    /**
     * Reference price used for the header change and ratio and for colouring list prices; 0 keeps
     * the header price from updating.
     */
    private int pre = 0;
    private int lastPrice;
    /**
     * Latest ask and bid rows, each {price, amount, change since the last poll, fourth field of
     * the record, level number}; both stay null until the first queue reply, which setData uses to
     * detect the first load.
     */
    private int[][] ask;
    private int[][] bid;
    private String mCode = null;
    private String mName = null;
    BidAskAdapter adapter = null;
    private FixedPopupWindow priceSelectPopup = null;
    RelativeLayout priceSelectLayout = null;
    private RelativeLayout mainPopup;
    private GridView priceSelectOrdersView = null;
    private PriceDetailAdapter priceListAdapter = null;
    private TextView popupTipTop = null;
    private TextView popupTipBottom = null;
    private int listpadding = 0;
    /**
     * Adapter position of the row whose detail popup is open, or -1; BidAskAdapter highlights that
     * row and the dismiss listener resets it.
     */
    int mLastClickItem = -1;
    /**
     * Minimum amount for the list filter; 0 or less turns the filter off.
     */
    private int filterAmount = 0;
    /**
     * Per-side maps from price to the amount seen at the previous poll, used to compute element 2
     * of each row.
     */
    private HashMap<Integer, Integer> orderCountSell = new HashMap<>();
    private HashMap<Integer, Integer> orderCountBuy = new HashMap<>();
    /**
     * Size limit for each of the two price maps; once a map grows past it, it is rebuilt from the
     * current snapshot only.
     */
    private int lastMask = 1000;
    /**
     * Polling driver: message 0 re-sends the dynamic and queue requests, and requestBidAsk
     * re-posts message 0, so polling keeps going until onStop removes it.
     */
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ThousandsTradeQueueScreen.this.requestStockDynamic();
                    ThousandsTradeQueueScreen.this.requestBidAsk();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Wires up every view, builds the detail popup by hand, reads the code and name extras and,
     * when a code is present, sends the static request that starts the data chain.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void init(Bundle savedInstanceState) {
        // Pixel paddings shared by the popup layout and its height calculation.
        this.listpadding = getResources().getDimensionPixelOffset(R.dimen.dip5);
        this.barPadding = getResources().getDimensionPixelOffset(R.dimen.dip1);
        setContentView(R.layout.thousands_trade_queue_screen);
        this.headerLayoutView = findViewById(R.id.header_layout);
        bidAskList = (ListView) findViewById(R.id.trade_queue_listview);
        headerInfoView = (StockChartHeaderTitleView) findViewById(R.id.stock_info);
        headerInfoView.setShowPrice(true);
        this.shaixuanButton = (TextView) findViewById(R.id.shaixuan_bt);
        this.shaixuanButtonLayout = findViewById(R.id.shaixuan_bt_layout);
        // Filter toggle: hides the panel and keyboard if the panel is open; otherwise opens it,
        // pre-fills the current filter or shows an empty field with a hint, then raises the
        // keyboard.
        this.shaixuanButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                if (ThousandsTradeQueueScreen.this.shaixuanLayout.getVisibility() == View.VISIBLE) {
                    ThousandsTradeQueueScreen.this.toggleSoftKeyboard(false, ThousandsTradeQueueScreen.this.shaixuanTvEdit);
                    ThousandsTradeQueueScreen.this.shaixuanLayout.setVisibility(View.GONE);
                    return;
                }
                ThousandsTradeQueueScreen.this.shaixuanLayout.setVisibility(View.VISIBLE);
                if (ThousandsTradeQueueScreen.this.filterAmount > 0) {
                    ThousandsTradeQueueScreen.this.shaixuanTvEdit.setText(String.valueOf(ThousandsTradeQueueScreen.this.filterAmount));
                    ThousandsTradeQueueScreen.this.shaixuanTvEdit.setSelection(ThousandsTradeQueueScreen.this.shaixuanTvEdit.getText().length());
                } else {
                    ThousandsTradeQueueScreen.this.shaixuanTvEdit.setText("");
                    ThousandsTradeQueueScreen.this.shaixuanTvEdit.setHint("请输入数字");
                }
                ThousandsTradeQueueScreen.this.toggleSoftKeyboard(true, ThousandsTradeQueueScreen.this.shaixuanTvEdit);
            }
        });
        this.listHeaderView = findViewById(R.id.listview_header);
        this.resetImage = (ImageView) findViewById(R.id.reset_image);
        // Scrolls so that the boundary between the two groups of rows sits mid-screen, using the
        // same formula as the delayed scroll in refreshView.
        this.resetImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                int firstPos = ThousandsTradeQueueScreen.this.bidAskList.getFirstVisiblePosition();
                int lastPos = ThousandsTradeQueueScreen.this.bidAskList.getLastVisiblePosition();
                // span = last - first visible position; the target is the boundary minus half the
                // span, minus one more when the span is odd. Example: boundary 40, visible 10..25,
                // span 15, gives 40 - 7 - 1 = 32.
                int setpos = (ThousandsTradeQueueScreen.this.adapter.bidAskSellCount - ((lastPos - firstPos) / 2)) - ((lastPos - firstPos) % 2 == 0 ? 0 : 1);
                // Clamped because a short top group would give a negative position.
                if (setpos < 0) {
                    setpos = 0;
                }
                ThousandsTradeQueueScreen.this.bidAskList.setSelection(setpos);
            }
        });
        this.backImage = (ImageView) findViewById(R.id.trade_queue_back_img);
        // The back arrow first closes an open filter panel, like onBackPressed, and only leaves
        // the screen when the panel is already hidden.
        this.backImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                if (ThousandsTradeQueueScreen.this.shaixuanLayout.getVisibility() == View.VISIBLE) {
                    ThousandsTradeQueueScreen.this.toggleSoftKeyboard(false, ThousandsTradeQueueScreen.this.shaixuanTvEdit);
                    ThousandsTradeQueueScreen.this.shaixuanLayout.setVisibility(View.GONE);
                    return;
                }
                ThousandsTradeQueueScreen.this.finish();
            }
        });
        this.adapter = new BidAskAdapter(this);
        this.bidAskList.setAdapter(this.adapter);
        // Row tap: requests the order detail for that price and side, then sizes and places the
        // popup above or below the row depending on where the row sits.
        this.bidAskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ArrayList<int[]> modelList = ThousandsTradeQueueScreen.this.adapter.modelList;
                // Guards taps that arrive before any data or after the list has shrunk.
                if (modelList != null && position < modelList.size()) {
                    int sellCount = ThousandsTradeQueueScreen.this.adapter.bidAskSellCount;
                    int bidAsk;
                    // Rows before bidAskSellCount are sent with side byte 0 and the rest with 1,
                    // the same split the adapter uses for its prefixes.
                    if (position < sellCount) {
                        bidAsk = 0;
                    } else {
                        bidAsk = 1;
                    }
                    // The field is replaced on every tap, so handleResponse accepts a detail reply
                    // only for the most recent tap.
                    orderCountRequest = new PacketRequest();
                    orderCountRequest.label = "千档买卖队列——3012 1001委托明细";
                    PacketWriter findStockPacket = new PacketWriter(3012);
                    findStockPacket.writeByte(2);
                    PacketWriter positionPacket = new PacketWriter(1001);
                    positionPacket.writeString(ThousandsTradeQueueScreen.this.mCode);
                    // The level is identified to the server by code, row price and side byte.
                    positionPacket.writeInt(modelList.get(position)[0]);
                    positionPacket.writeByte(bidAsk);
                    findStockPacket.writeSubPacketWithIds(positionPacket, 0, 0);
                    orderCountRequest.addPacket(findStockPacket);
                    registRequestListener(orderCountRequest);
                    sendRequest(orderCountRequest);
                    // Set before the popup is shown so that notifyDataSetChanged below draws this
                    // row highlighted.
                    mLastClickItem = position;
                    StringBuilder builder = new StringBuilder();
                    StringBuilder gearBuilder;
                    // The level shown is the row's own level, stored in element 4.
                    int gear = modelList.get(position)[4];
                    if (bidAsk == 0) {
                        gearBuilder = new StringBuilder("卖");
                    } else {
                        gearBuilder = new StringBuilder("买");
                    }
                    String bidBuy = builder.append(gearBuilder.append(gear).toString()).append("(").append(PriceFormatter.formatPrice(modelList.get(position)[0], ThousandsTradeQueueScreen.this.stockName)).append(")队列明细 ").append(Functions.formatVolume(modelList.get(position)[3])).append("笔").toString();
                    // four orders per grid row
                    int num = modelList.get(position)[3] % 4 == 0 ? modelList.get(position)[3] / 4 : modelList.get(position)[3] / 4 + 1;
                    // The grid shows four orders per row, rounded up, and is capped at four rows.
                    // Example: 10 orders give 3 rows, and 30 orders give 8, cut to 4.
                    if (ThousandsTradeQueueScreen.this.priceSelectPopup != null && mLastClickItem != -1) {
                        ThousandsTradeQueueScreen.this.adapter.notifyDataSetChanged();
                        // Clears the previous level's orders so they are not shown while the new
                        // detail reply is pending.
                        ThousandsTradeQueueScreen.this.priceListAdapter.setData(null);
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        if (num > 4) {
                            num = 4;
                        }
                        // Height = tip strip (dip25) + rows * dip30 + top and bottom padding, with
                        // the same resources and padding the popup layout uses.
                        int height = ThousandsTradeQueueScreen.this.getResources().getDimensionPixelOffset(R.dimen.dip25) + (num * ThousandsTradeQueueScreen.this.getResources().getDimensionPixelOffset(R.dimen.dip30)) + (ThousandsTradeQueueScreen.this.barPadding * 2);
                        // rows near the bottom open the popup above them
                        if (location[1] > ThousandsTradeQueueScreen.this.bidAskList.getHeight() / 5 * 4) {
                            ThousandsTradeQueueScreen.this.popupTipBottom.setText(bidBuy);
                            ThousandsTradeQueueScreen.this.popupTipBottom.setVisibility(View.VISIBLE);
                            ThousandsTradeQueueScreen.this.popupTipTop.setVisibility(View.GONE);
                            ThousandsTradeQueueScreen.this.mainPopup.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                            // Opening above the row: the offset moves the popup up by its own
                            // height plus the row height, and the tip text goes to the bottom
                            // strip next to the row.
                            ThousandsTradeQueueScreen.this.priceSelectPopup.showAsDropDown(view, 0, -height - view.getHeight() + ThousandsTradeQueueScreen.this.barPadding);
                            return;
                        }
                        ThousandsTradeQueueScreen.this.popupTipTop.setText(bidBuy);
                        ThousandsTradeQueueScreen.this.popupTipTop.setVisibility(View.VISIBLE);
                        ThousandsTradeQueueScreen.this.popupTipBottom.setVisibility(View.GONE);
                        ThousandsTradeQueueScreen.this.mainPopup.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                        // Opening below the row: the small negative offset lets the popup overlap
                        // the row edge by the padding, and the tip text goes to the top strip.
                        ThousandsTradeQueueScreen.this.priceSelectPopup.showAsDropDown(view, 0, -ThousandsTradeQueueScreen.this.barPadding);
                    }
                }
            }
        });
        // Tapping the dimmed panel area closes the filter without applying it.
        this.shaixuanLayout = (FrameLayout) findViewById(R.id.shaixuan_layout);
        this.shaixuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                ThousandsTradeQueueScreen.this.toggleSoftKeyboard(false, ThousandsTradeQueueScreen.this.shaixuanTvEdit);
                ThousandsTradeQueueScreen.this.shaixuanLayout.setVisibility(View.GONE);
            }
        });
        this.shaixuanTvEdit = (EditText) findViewById(R.id.shaixuan_edittext);
        this.shaixuanTvReset = (TextView) findViewById(R.id.shaixuan_reset);
        // Reset clears the filter and re-centres the list on the boundary.
        this.shaixuanTvReset.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                ThousandsTradeQueueScreen.this.filterAmount = 0;
                ThousandsTradeQueueScreen.this.shaixuanTvEdit.setText("");
                ThousandsTradeQueueScreen.this.shaixuanTvEdit.setHint("请输入数字");
                ThousandsTradeQueueScreen.this.refreshView(true);
            }
        });
        this.shaixuanTvConfirm = (TextView) findViewById(R.id.shaixuan_confirm);
        // Confirm closes the panel and applies the typed amount.
        this.shaixuanTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                ThousandsTradeQueueScreen.this.toggleSoftKeyboard(false, ThousandsTradeQueueScreen.this.shaixuanTvEdit);
                ThousandsTradeQueueScreen.this.shaixuanLayout.setVisibility(View.GONE);
                int num = 0;
                // Empty or non-numeric input leaves num at 0, which turns the filter off.
                try {
                    num = Integer.valueOf(ThousandsTradeQueueScreen.this.shaixuanTvEdit.getText().toString()).intValue();
                } catch (Exception e) {
                }
                ThousandsTradeQueueScreen.this.filterAmount = num;
                ThousandsTradeQueueScreen.this.refreshView(true);
            }
        });
        // The popup is built once here and reused for every tap; only its texts, height and grid
        // data change afterwards.
        this.priceSelectPopup = new FixedPopupWindow();
        this.priceSelectPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.priceSelectPopup.setFocusable(true);
        this.priceSelectPopup.setOutsideTouchable(true);
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values.
        this.priceSelectPopup.setWidth(-1);
        this.priceSelectPopup.setHeight(-2);
        this.popupTipTop = new TextView(this);
        // IDs are set from hashCode so the grid's ABOVE and BELOW rules can refer to the two tip
        // views.
        this.popupTipTop.setId(this.popupTipTop.hashCode());
        this.popupTipTop.setGravity(Gravity.CENTER);
        this.popupTipTop.setTextColor(-10066330);
        this.popupTipTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        this.popupTipTop.setBackgroundColor(-986891);
        this.priceSelectLayout = new RelativeLayout(this);
        this.priceSelectLayout.setPadding(this.listpadding, 0, this.listpadding, 0);
        this.mainPopup = new RelativeLayout(this);
        this.mainPopup.setBackgroundResource(R.drawable.thousands_trade_pop_bg);
        this.mainPopup.setPadding(this.barPadding, this.barPadding, this.barPadding, this.barPadding);
        RelativeLayout.LayoutParams mainparm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.priceSelectLayout.addView(this.mainPopup, mainparm);
        RelativeLayout.LayoutParams toptip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dip25));
        toptip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.mainPopup.addView(this.popupTipTop, toptip);
        this.popupTipBottom = new TextView(this);
        this.popupTipBottom.setId(this.popupTipBottom.hashCode());
        this.popupTipBottom.setGravity(Gravity.CENTER);
        this.popupTipBottom.setTextColor(-10066330);
        this.popupTipBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        this.popupTipBottom.setBackgroundColor(-986891);
        this.popupTipBottom.setVisibility(View.GONE);
        RelativeLayout.LayoutParams bottomtip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dip25));
        bottomtip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.mainPopup.addView(this.popupTipBottom, bottomtip);
        // Four-column grid placed between the top and bottom tips; only the tip matching the
        // popup's direction is visible.
        this.priceSelectOrdersView = new GridView(this);
        this.priceSelectOrdersView.setGravity(Gravity.CENTER);
        this.priceSelectOrdersView.setHorizontalSpacing(0);
        this.priceSelectOrdersView.setVerticalSpacing(0);
        this.priceSelectOrdersView.setNumColumns(4);
        this.priceSelectOrdersView.setSelector(android.R.color.transparent);
        this.priceSelectOrdersView.setScrollbarFadingEnabled(false);
        RelativeLayout.LayoutParams detailparm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailparm.addRule(RelativeLayout.ABOVE, this.popupTipBottom.getId());
        detailparm.addRule(RelativeLayout.BELOW, this.popupTipTop.getId());
        this.mainPopup.addView(this.priceSelectOrdersView, detailparm);
        this.priceListAdapter = new PriceDetailAdapter(this);
        this.priceSelectOrdersView.setAdapter(this.priceListAdapter);
        this.priceSelectPopup.setContentView(this.priceSelectLayout);
        // On dismiss the highlight is cleared by resetting mLastClickItem and redrawing the list.
        this.priceSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override // android.widget.PopupWindow.OnDismissListener
            public final void onDismiss() {
                ThousandsTradeQueueScreen.this.mLastClickItem = -1;
                ThousandsTradeQueueScreen.this.adapter.notifyDataSetChanged();
            }
        });
        // Code and name come from the "code" and "name" extras; without a code, init sends no
        // request.
        Intent intent = getIntent();
        if (!(intent == null || getIntent().getExtras() == null)) {
            this.mCode = getIntent().getExtras().getString("code");
            this.mName = getIntent().getExtras().getString("name");
            this.headerInfoView.setNameAndCode(this.mName, this.mCode);
        }
        if (!TextUtils.isEmpty(this.mCode)) {
            requestStockTopData();
        }
    }

    /**
     * Shows the keyboard on view, or hides it; with a null view, hiding falls back to
     * toggleSoftInput.
     */
    public final void toggleSoftKeyboard(Boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else if (view == null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rebuilds the list rows from ask and bid with the current filter applied, updates the filter
     * button label, optionally re-centres the list, and shows a one-time usage tip.
     */
    private void refreshView(boolean refresh) {
        if (this.filterAmount > 0) {
            this.shaixuanButton.setText(">" + this.filterAmount + "手");
        } else {
            this.shaixuanButton.setText("筛选");
        }
        // Does nothing beyond the label until at least one side has data.
        if (this.ask != null || this.bid != null) {
            ArrayList<int[]> askList = new ArrayList<>();
            ArrayList<int[]> bidList = new ArrayList<>();
            if (this.ask != null && this.ask.length > 0) {
                for (int[] anAsk : this.ask) {
                    if (this.filterAmount > 0) {
                        // With the filter on, a row is kept if its amount exceeds the filter or
                        // its level is 1 to 3. Example: filter 100 keeps level 2 with amount 50
                        // but drops level 5 with amount 50.
                        if (anAsk[1] > this.filterAmount || anAsk[4] < 4) {
                            askList.add(anAsk);
                        }
                    } else {
                        askList.add(anAsk);
                    }
                }
            }
            if (this.bid != null && this.bid.length > 0) {
                for (int[] aBid : this.bid) {
                    if (this.filterAmount > 0) {
                        if (aBid[1] > this.filterAmount || aBid[4] < 4) {
                            bidList.add(aBid);
                        }
                    } else {
                        bidList.add(aBid);
                    }
                }
            }
            // Rows from bid go first and rows from ask after them; the bid count becomes
            // bidAskSellCount, the boundary the adapter, the click handler and the centring code
            // all use.
            ArrayList<int[]> rows = new ArrayList<>();
            rows.addAll(bidList);
            rows.addAll(askList);
            BidAskAdapter bidAskAdapter = this.adapter;
            int size = bidList.size();
            bidAskAdapter.modelList = rows;
            // Both adapter fields are replaced together before notifyDataSetChanged, so getView
            // never sees a list that does not match its boundary.
            bidAskAdapter.bidAskSellCount = size;
            bidAskAdapter.notifyDataSetChanged();
            if (refresh) {
                // Posted with no delay so it runs after the list has laid out the new rows, when
                // the first and last visible positions reflect the new data.
                new Handler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        int firstPos = ThousandsTradeQueueScreen.this.bidAskList.getFirstVisiblePosition();
                        int lastPos = ThousandsTradeQueueScreen.this.bidAskList.getLastVisiblePosition();
                        int setpos = (ThousandsTradeQueueScreen.this.adapter.bidAskSellCount - ((lastPos - firstPos) / 2)) - ((lastPos - firstPos) % 2 == 0 ? 0 : 1);
                        if (setpos < 0) {
                            setpos = 0;
                        }
                        ThousandsTradeQueueScreen.this.bidAskList.setSelection(setpos);
                    }
                }, 0L);
            }
            // the detail tip is shown only once
            try {
                // The tip is attempted on every refresh until the preference flag is written after
                // it is first shown.
                SharedPreferences tipPrefs = getSharedPreferences("ThousandsTradeQueueTips", Context.MODE_PRIVATE);
                boolean hasTip = tipPrefs.getBoolean("showDetailTip", false);
                if (hasTip) {
                    return;
                }
                // Builds an arrow image with a text bubble below it and sizes the popup to the
                // measured layout.
                FixedPopupWindow tipPopup = new FixedPopupWindow();
                tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                tipPopup.setFocusable(true);
                tipPopup.setOutsideTouchable(true);
                RelativeLayout tipLayout = new RelativeLayout(this);
                ImageView tipArrow = new ImageView(this);
                tipArrow.setId(tipArrow.hashCode());
                tipArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_tip_arrow_up));
                RelativeLayout.LayoutParams imageParm = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dip19), getResources().getDimensionPixelOffset(R.dimen.dip9));
                imageParm.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tipLayout.addView(tipArrow, imageParm);
                int padding = getResources().getDimensionPixelOffset(R.dimen.dip10);
                int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.dip8);
                TextView tipText = new TextView(this);
                tipText.setId(tipText.hashCode());
                tipText.setTextColor(Color.WHITE);
                tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
                tipText.setText("点击每一条都有明细哦!");
                tipText.setGravity(Gravity.CENTER);
                tipText.setPadding(padding, paddingVertical, padding, paddingVertical);
                tipText.setBackgroundResource(R.drawable.tip_popuwindow_bg);
                RelativeLayout.LayoutParams tipParm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tipParm.addRule(RelativeLayout.BELOW, tipArrow.getId());
                tipParm.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tipParm.topMargin = -getResources().getDimensionPixelOffset(R.dimen.dip1);
                tipLayout.addView(tipText, tipParm);
                tipLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tipLayout.measure(-2, -2);
                tipPopup.setHeight(tipLayout.getMeasuredHeight());
                tipPopup.setWidth(tipLayout.getMeasuredWidth());
                tipPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                tipPopup.setContentView(tipLayout);
                // Centred horizontally under the list header and offset down by dip25.
                tipPopup.showAsDropDown(this.listHeaderView, (this.listHeaderView.getWidth() - tipLayout.getMeasuredWidth()) / 2, getResources().getDimensionPixelOffset(R.dimen.dip25));
                tipPrefs.edit().putBoolean("showDetailTip", true).commit();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Stores a new snapshot and asks for re-centring only on the very first load while the list is
     * still at the top, so later polls keep the user's scroll position.
     */
    private void setData(int[][] askArray, int[][] bidArray) {
        boolean refresh = false;
        if (this.ask == null && this.bid == null && this.bidAskList.getFirstVisiblePosition() <= 0) {
            refresh = true;
        }
        this.ask = askArray;
        this.bid = bidArray;
        refreshView(refresh);
    }

    /**
     * Starts polling 3 seconds after the screen resumes; removeMessages first prevents a second
     * chain of polls.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity, android.app.Activity
    protected void onResume() {
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 3000);
        super.onResume();
    }

    /**
     * Stops polling while the screen is not visible; onResume restarts it.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity, android.app.Activity
    protected void onStop() {
        this.handler.removeMessages(0);
        super.onStop();
    }

    @Override // android.app.Activity, android.view.Window.Callback
    public void onBackPressed() {
        if (this.shaixuanLayout.getVisibility() == View.VISIBLE) {
            toggleSoftKeyboard(false, this.shaixuanTvEdit);
            this.shaixuanLayout.setVisibility(View.GONE);
            return;
        }
        finish();
    }

    /**
     * Requests the queue for mCode as a 1000 sub-packet inside a 3012 packet; the reply is decoded
     * in handleResponse.
     */
    private void requestBidAsk() {
        this.bidAskRequest = new PacketRequest();
        this.bidAskRequest.label = "千档买卖队列——3012 1000买卖队列";
        PacketWriter findPacket = new PacketWriter(3012);
        findPacket.writeByte(2);
        PacketWriter bidAskPacket = new PacketWriter(1000);
        bidAskPacket.writeString(this.mCode);
        findPacket.writeSubPacketWithIds(bidAskPacket, 0, 0);
        this.bidAskRequest.addPacket(findPacket);
        registRequestListener(this.bidAskRequest);
        sendRequest(this.bidAskRequest);
        // Schedules the next poll when the request is sent, so polling continues even if this
        // reply fails or never arrives.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Static data request; its reply starts the first dynamic and queue requests, and a network
     * error or timeout resends it.
     */
    private void requestStockTopData() {
        this.stockStaticRequest = new PacketRequest();
        this.stockStaticRequest.label = "千档买卖队列——2939静态数据";
        PacketWriter findPacket = new PacketWriter(2939);
        findPacket.writeString(this.mCode);
        this.stockStaticRequest.addPacket(findPacket);
        registRequestListener(this.stockStaticRequest);
        sendRequest(this.stockStaticRequest);
    }

    /**
     * Dynamic quote request, also marked through setAutoRequest; its reply updates the header
     * price.
     */
    private void requestStockDynamic() {
        this.stockDynamicRequest = new PacketRequest();
        this.stockDynamicRequest.label = "千档买卖队列——2940动态数据";
        PacketWriter dynamicPacket = new PacketWriter(2940);
        dynamicPacket.writeString(this.mCode);
        this.stockDynamicRequest.addPacket(dynamicPacket);
        registRequestListener(this.stockDynamicRequest);
        setAutoRequest(this.stockDynamicRequest);
        sendRequest(this.stockDynamicRequest);
    }

    /**
     * Sends each reply to its parser by comparing the handle with the stored request fields;
     * replies without a body or with empty data are ignored.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    public void handleResponse(RequestHandle requestHandle, Response response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket packet = (ResponsePacket) response;
            if (packet == null) {
                return;
            }
            ResponsePacket.ResponseBody body = packet.body;
            if (body != null && body.data != null) {
                byte[] data = body.data;
                if (data != null && data.length > 0) {
                    int i = 0;
                    // Static reply: skips two strings and reads a byte, a byte, a short and five
                    // ints into staticdataarray.
                    if (requestHandle == this.stockStaticRequest) {
                        PacketReader staticReader = new PacketReader(data);
                        staticReader.readString();
                        staticReader.readString();
                        int[] staticdataarray = {staticReader.readByte(), staticReader.readByte(), staticReader.readShort(), staticReader.readInt(), staticReader.readInt(), staticReader.readInt(), staticReader.readInt(), staticReader.readInt()};
                        this.decimalIndex = staticdataarray[1];
                        staticReader.readByte();
                        staticReader.readInt();
                        staticReader.readByte();
                        staticReader.readShort();
                        // The reference price is element 3, replaced by element 7 when element 0
                        // is one of the listed type values and element 7 is non-zero.
                        this.pre = staticdataarray[3];
                        if ((staticdataarray[0] == 7 || staticdataarray[0] == 8 || staticdataarray[0] == 17 || staticdataarray[0] == 5) && staticdataarray[7] != 0) {
                            this.pre = staticdataarray[7];
                        }
                        staticReader.close();
                        // The first dynamic and queue fetch happens here, once the reference price
                        // needed for colouring is known.
                        requestStockDynamic();
                        requestBidAsk();
                        return;
                    }
                    // Dynamic reply: a type byte, the last price, ten skipped ints (three more
                    // when the type is 1), a skipped short, then a count followed by count int
                    // pairs.
                    if (requestHandle == this.stockDynamicRequest) {
                        PacketReader dynamicReader = new PacketReader(data);
                        int dataType = dynamicReader.readByte();
                        this.lastPrice = dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        dynamicReader.readInt();
                        if (dataType == 1) {
                            dynamicReader.readInt();
                            dynamicReader.readInt();
                            dynamicReader.readInt();
                        }
                        dynamicReader.readShort();
                        int count = dynamicReader.readShort();
                        int[] nBuySell = new int[2 * count];
                        for (; i < count; i++) {
                            int index = 2 * i;
                            nBuySell[index] = dynamicReader.readInt();
                            nBuySell[index + 1] = dynamicReader.readInt();
                        }
                        dynamicReader.close();
                        // The header is left unchanged when either price is 0.
                        if (this.pre != 0 && this.lastPrice != 0) {
                            String price = PriceFormatter.formatPrice(this.lastPrice, this.decimalIndex);
                            // The change is forced to "0.00" when the price equals the reference
                            // price.
                            String change = this.lastPrice == this.pre ? "0.00" : PriceFormatter.formatChange(this.lastPrice, this.pre, this.decimalIndex);
                            // The ratio is stripped of its % sign, then re-signed: positive values
                            // become "+1.23%", while negative values and "0.00" only get % back
                            // ("-0.50%", "0.00%"); "--" is left as is.
                            String ratio = PriceFormatter.formatChangeRate(this.lastPrice, this.pre).replace("%", "");
                            if (!ratio.equals("--")) {
                                if (!ratio.contains("-") && !ratio.equals("0.00")) {
                                    if (!ratio.equals("-")) {
                                        ratio = "+" + ratio + "%";
                                    }
                                } else {
                                    ratio = ratio + "%";
                                }
                            }
                            this.headerInfoView.updatePrice(price, ratio, change);
                        }
                        return;
                    }
                    // Queue reply: reads the sub-packet header and continues only when the echoed
                    // id is 1000 and the following int is positive.
                    if (requestHandle == this.bidAskRequest) {
                        PacketReader r = new PacketReader(data);
                        r.readByte();
                        int echoId = r.readShort();
                        r.readShort();
                        r.readShort();
                        r.readInt();
                        if (echoId == 1000 && r.readInt() > 0) {
                            String codeStr = r.readString();
                            this.stockName = r.readByte();
                            // The remaining payload is read into a buffer that gets the code bytes
                            // written at its start and the format byte at offset 12 before the
                            // native decoder receives it.
                            byte[] requestBuffer = r.readRemainingPadded();
                            System.arraycopy(codeStr.getBytes(), 0, requestBuffer, 0, codeStr.getBytes().length);
                            requestBuffer[12] = (byte) this.stockName;
                            r.close();
                            // A null result from the native decoder skips this update; the list
                            // keeps its previous rows.
                            byte[] responseBuffer = DzhNative.getInstance().qxpkBuySell(requestBuffer);
                            if (responseBuffer != null) {
                                PacketReader decodedReader = new PacketReader(responseBuffer);
                                try {
                                    // The decoded buffer starts with the same 12-byte code area
                                    // and the byte at offset 12, then the ask and bid counts.
                                    decodedReader.readBytes(12);
                                } catch (Exception e) {
                                }
                                decodedReader.readByte();
                                int askCount = decodedReader.readInt();
                                int bidCount = decodedReader.readInt();
                                // Each record is four ints (16 bytes), so the counts must fit in
                                // the buffer; the sum is taken in long to avoid int overflow.
                                // Example: 30 + 20 records need 800 bytes.
                                if (askCount < 0 || bidCount < 0 || ((long) askCount + (long) bidCount) * 16L > responseBuffer.length) {
                                    decodedReader.close();
                                    return;
                                }
                                // Rows that no valid record fills stay all zero.
                                int[][] ask = (int[][]) Array.newInstance(Integer.TYPE, askCount, 5);
                                int[][] bid = (int[][]) Array.newInstance(Integer.TYPE, bidCount, 5);
                                if (this.orderCountSell == null) {
                                    this.orderCountSell = new HashMap<>();
                                }
                                if (this.orderCountBuy == null) {
                                    this.orderCountBuy = new HashMap<>();
                                }
                                // Each record is a signed level, price, amount and a fourth int; a
                                // negative level is an ask, a positive one a bid.
                                for (int row = 0; row < askCount + bidCount; row++) {
                                    int number = decodedReader.readInt();
                                    int price = decodedReader.readInt();
                                    int number2 = decodedReader.readInt();
                                    int open = decodedReader.readInt();
                                    if (number < 0) {
                                        // Ask level -n goes to index n-1; anything below -askCount
                                        // would fall outside the array and is skipped.
                                        if (number < -askCount) {
                                            continue;
                                        }
                                        Integer lastAmount = this.orderCountSell.get(Integer.valueOf(price));
                                        // The change is the amount now minus the amount stored for
                                        // this price at the previous poll, or 0 the first time a
                                        // price is seen.
                                        int amountChange = lastAmount != null ? number2 - lastAmount.intValue() : 0;
                                        this.orderCountSell.put(Integer.valueOf(price), Integer.valueOf(number2));
                                        ask[Math.abs(number) - 1][0] = price;
                                        ask[Math.abs(number) - 1][1] = number2;
                                        ask[Math.abs(number) - 1][2] = amountChange;
                                        ask[Math.abs(number) - 1][3] = open;
                                        ask[Math.abs(number) - 1][4] = Math.abs(number);
                                    } else {
                                        // Level 0 also lands here and is dropped, together with
                                        // levels above bidCount.
                                        if (number < 1 || number > bidCount) {
                                            continue;
                                        }
                                        Integer lastAmount2 = this.orderCountBuy.get(Integer.valueOf(price));
                                        int amountChange = lastAmount2 != null ? number2 - lastAmount2.intValue() : 0;
                                        this.orderCountBuy.put(Integer.valueOf(price), Integer.valueOf(number2));
                                        // Bids are stored in reverse order: with bidCount 3, level
                                        // 1 goes to index 2 and level 3 to index 0.
                                        int index = bidCount - number;
                                        bid[index][0] = price;
                                        bid[index][1] = number2;
                                        bid[index][2] = amountChange;
                                        bid[index][3] = open;
                                        bid[index][4] = number;
                                    }
                                }
                                // Keeps each map from growing without bound as prices come and go;
                                // after the rebuild it holds only the prices in this snapshot.
                                if (this.orderCountSell.size() > this.lastMask) {
                                    this.orderCountSell = new HashMap<>();
                                    if (ask.length > 0) {
                                        for (int level = 0; level < ask.length; level++) {
                                            this.orderCountSell.put(Integer.valueOf(ask[level][0]), Integer.valueOf(ask[level][1]));
                                        }
                                    }
                                }
                                if (this.orderCountBuy.size() > this.lastMask) {
                                    this.orderCountBuy = new HashMap<>();
                                    if (bid.length > 0) {
                                        for (int level = 0; level < bid.length; level++) {
                                            this.orderCountBuy.put(Integer.valueOf(bid[level][0]), Integer.valueOf(bid[level][1]));
                                        }
                                    }
                                }
                                // setData replaces the previous snapshot and refreshes the list.
                                setData(ask, bid);
                                decodedReader.close();
                            }
                        }
                        return;
                    }
                    // Order-detail reply for the last tapped row: after the header check (echo
                    // 1001, positive count) it reads a total and a compressed flag, then the order
                    // bytes.
                    if (requestHandle == this.orderCountRequest) {
                        PacketReader orderReader = new PacketReader(data);
                        orderReader.readByte();
                        int echoId = orderReader.readShort();
                        orderReader.readShort();
                        orderReader.readShort();
                        orderReader.readInt();
                        if (echoId == 1001 && orderReader.readInt() > 0) {
                            orderReader.readString();
                            this.stockName = orderReader.readByte();
                            orderReader.readInt();
                            orderReader.readByte();
                            int total = orderReader.readInt();
                            int compressed = orderReader.readShort();
                            byte[] orderData = orderReader.readByteArray();
                            // The list is sized total - 1, never below 0.
                            int orderCount = Math.max(total - 1, 0);
                            int[] orders;
                            // Compressed data is expanded natively; element 0 of the result is
                            // skipped and at most orderCount values are copied. Example: total 6
                            // with a 9-element result copies 5 values.
                            if (compressed == 1) {
                                int[] result = DzhNative.getInstance().qxpkWtDetail(orderData);
                                int available = (result != null && result.length > 0) ? result.length - 1 : 0;
                                orders = new int[Math.min(orderCount, available)];
                                if (orders.length > 0) {
                                    System.arraycopy(result, 1, orders, 0, orders.length);
                                }
                            } else {
                                // Raw data is a leading int followed by 4-byte values. Example: 20
                                // bytes hold 4 values after the first int, capped by total - 1.
                                int available = (orderData != null && orderData.length >= 4) ? (orderData.length - 4) / 4 : 0;
                                orders = new int[Math.min(orderCount, available)];
                                if (orderData != null) {
                                    PacketReader reader = new PacketReader(orderData);
                                    reader.readInt();
                                    for (int j = 0; j < orders.length; j++) {
                                        orders[j] = reader.readInt();
                                    }
                                    reader.close();
                                }
                            }
                            // Filling the grid resizes its contents inside the already open popup.
                            this.priceListAdapter.setData(orders);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the static request is retried, because the polled requests are re-sent by the handler
     * anyway.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    public void netException(RequestHandle requestHandle, Exception e) {
        if (this.stockStaticRequest == requestHandle) {
            requestStockTopData();
        }
    }

    @Override // com.android.dazhihui.ui.screen.BaseActivity
    public void handleTimeout(RequestHandle requestHandle) {
        if (this.stockStaticRequest == requestHandle) {
            requestStockTopData();
        }
    }

    /**
     * Sets the header background colour for the dark or light theme.
     */
    @Override // com.android.dazhihui.ui.screen.BaseActivity
    protected void changeLookFace(LookFace lookFace) {
        if (lookFace == LookFace.BLACK) {
            this.headerLayoutView.setBackgroundColor(-13750218);
        } else {
            this.headerLayoutView.setBackgroundColor(-14793036);
        }
    }

    /**
     * Grid adapter for the popup: one cell per order value.
     */
    public final class PriceDetailAdapter extends BaseAdapter {
        private int[] priceArray;
        private LayoutInflater mInflater;

        final class PriceDetailHolder {
            TextView detailText;

            PriceDetailHolder() {
            }
        }

        public PriceDetailAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        /**
         * null empties the grid; the click handler uses it before each new detail request.
         */
        public final void setData(int[] array) {
            this.priceArray = array;
            notifyDataSetChanged();
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            if (this.priceArray == null) {
                return 0;
            }
            return this.priceArray.length;
        }

        @Override // android.widget.Adapter
        public final Object getItem(int position) {
            if (this.priceArray == null || position >= this.priceArray.length) {
                return null;
            }
            return Integer.valueOf(this.priceArray[position]);
        }

        @Override // android.widget.Adapter
        public final long getItemId(int position) {
            return position;
        }

        @Override // android.widget.Adapter
        public final View getView(int position, View convertView, ViewGroup parent) {
            PriceDetailHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.thousands_trade_queue_pop_item, (ViewGroup) null);
                holder = new PriceDetailHolder();
                holder.detailText = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (PriceDetailHolder) convertView.getTag();
            }
            // Each value is shown divided by 100 with integer division. Example: 12345 shows as
            // 123.
            holder.detailText.setText(String.valueOf(this.priceArray[position] / 100));
            return convertView;
        }
    }

    /**
     * List adapter for the level rows: modelList holds the rows in display order and
     * bidAskSellCount marks where the prefix changes.
     */
    public final class BidAskAdapter extends BaseAdapter {
        /**
         * Replaced as a whole by refreshView and read directly by the click handler; null until
         * the first refresh.
         */
        ArrayList<int[]> modelList;
        /**
         * Number of leading rows, the ones that came from bid in refreshView.
         */
        int bidAskSellCount;
        private LayoutInflater mInflater;

        final class BidAskHolder {
            View tipview;
            View pop_content;
            TextView money_in;
            TextView price;
            TextView hand;
            TextView money_price;
            TextView totalhand;

            BidAskHolder() {
            }
        }

        public BidAskAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override // android.widget.Adapter
        public final int getCount() {
            if (this.modelList == null) {
                return 0;
            }
            return this.modelList.size();
        }

        @Override // android.widget.Adapter
        public final Object getItem(int position) {
            if (this.modelList == null || position >= this.modelList.size()) {
                return null;
            }
            return this.modelList.get(position);
        }

        @Override // android.widget.Adapter
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Fills one row with the level label, price, amount, change since the last poll and
         * element 3, highlighting the row whose popup is open.
         */
        @Override // android.widget.Adapter
        public final View getView(int position, View convertView, ViewGroup parent) {
            BidAskHolder holder;
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.thousands_trade_queue_list_item, (ViewGroup) null);
                holder = new BidAskHolder();
                holder.tipview = convertView.findViewById(R.id.divider_top);
                holder.pop_content = convertView.findViewById(R.id.content);
                holder.money_in = (TextView) convertView.findViewById(R.id.text1);
                holder.price = (TextView) convertView.findViewById(R.id.text2);
                holder.hand = (TextView) convertView.findViewById(R.id.text3);
                holder.money_price = (TextView) convertView.findViewById(R.id.text4);
                holder.totalhand = (TextView) convertView.findViewById(R.id.text5);
                convertView.setTag(holder);
            } else {
                holder = (BidAskHolder) convertView.getTag();
            }
            // Recycled views must have their background reset as well, otherwise the highlight
            // would appear on unrelated rows.
            if (ThousandsTradeQueueScreen.this.mLastClickItem == position) {
                holder.pop_content.setBackgroundResource(R.drawable.thousands_trade_pop_bg);
            } else {
                holder.pop_content.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The first bidAskSellCount rows get the 卖 prefix and the rest 买, each followed by the
            // row's level number.
            if (position < this.bidAskSellCount) {
                holder.money_in.setText("卖" + this.modelList.get(position)[4]);
            } else {
                holder.money_in.setText("买" + this.modelList.get(position)[4]);
            }
            // The divider shows on the first row after the boundary, and only when the first group
            // is not empty.
            if (position == this.bidAskSellCount && this.bidAskSellCount != 0) {
                holder.tipview.setVisibility(View.VISIBLE);
            } else {
                holder.tipview.setVisibility(View.GONE);
            }
            // The price is formatted with the reply's format byte and coloured against the
            // reference price.
            holder.price.setText(PriceFormatter.formatPrice(this.modelList.get(position)[0], ThousandsTradeQueueScreen.this.stockName));
            holder.price.setTextColor(PriceFormatter.getPriceColor(this.modelList.get(position)[0], ThousandsTradeQueueScreen.this.pre));
            holder.hand.setText(Functions.formatVolume(this.modelList.get(position)[1]));
            // A non-zero change gets an explicit + when positive and a sign colour; a zero change
            // leaves the cell blank.
            if (this.modelList.get(position)[2] != 0) {
                if (this.modelList.get(position)[2] > 0) {
                    holder.money_price.setText("+" + Functions.formatVolume(this.modelList.get(position)[2]));
                } else {
                    holder.money_price.setText(Functions.formatVolume(this.modelList.get(position)[2]));
                }
                holder.money_price.setTextColor(PriceFormatter.getSignColor(this.modelList.get(position)[2]));
            } else {
                holder.money_price.setText("");
            }
            // Element 3 is the same count the click handler uses for the popup title and grid
            // height.
            holder.totalhand.setText(Functions.formatVolume(this.modelList.get(position)[3]));
            return convertView;
        }
    }
}

/*
 * Shows a stock's quote panel and tick list. It batches several packet requests for one stock
 * code, sends them, and decodes each reply by its function id into fields or into the text and
 * colour arrays of a PankouInformationView. Replies of type 2939 and 2206 only store values such
 * as decimals, previous close, bid and ask totals, share and amount figures, and two breadth
 * strings. The 2940 and 2941 replies then format with whatever values were stored last. The
 * previous and next buttons move a tick cursor that goes into the next 2941 request. A
 * weak-referenced handler resends the whole batch every 5000 ms while the fragment is resumed.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.PankouInformationView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.lang.ref.WeakReference;

public class PankouInformationFragment extends BaseFragment implements ResponseListener {
    /**
     * Created in onActivityCreated, so onResume and onPause rely on that having run first and use
     * it without a null check.
     */
    RefreshHandler refreshHandler;
    private BaseActivity activity;
    /**
     * Previous close from the last 2939 reply. Every price colour compares against it, and it
     * stays 0 until that reply arrives.
     */
    private int preClosePrice = 0;
    /**
     * Holds the last batch built by buildRequest.
     */
    private PacketRequest requestGroup;
    private String stockName;

    private String stockCode;
    private int position;
    private int pageType;

    /**
     * First int of the latest 2941 reply; a next press restarts the cursor here.
     */
    private int startIndex;
    /**
     * Set only when a 2941 reply arrives while the cursor is 0 or below. A previous press that
     * reaches it sends the cursor back to -1.
     */
    private int endIndex;
    /**
     * Cursor written into the 2941 request. A value of -1 makes the next 2941 reply reset endIndex
     * and the cursor from its first int.
     */
    private  int currentIndex = -1;

    /**
     * Signed count written after the cursor in the 2941 request. It is -20 after a next press or a
     * wrap, and 20 after a previous press.
     */
    private int indexStep = -20;
    /**
     * 2 for the previous button, 3 for the next button; only stepIndex reads it.
     */
    private int pageDirection;

    /**
     * Unpacked by PriceFormatter.decodeNumber from the 2939 reply and used by slots 8, 14 and 15
     * of the 2940 panel.
     */
    private long floatShares = 0;
    private long totalAmount = 0;
    /**
     * Raw 2939 figures shown in slots 18 and 19 with the price format.
     */
    private int bidTotal = 0;
    private int askTotal = 0;
    private int statusCode;
    /**
     * Decimal places from the 2939 reply, 2 until one arrives; the 2940 panel and the 2941 ticks
     * both format with it.
     */
    private int decimalDigits = 2;
    /** Slots 14 and 15 as the last 2206 reply gave them; the 2940 branch shows them when the type is not 1. */
    private String[] breadthTexts = {"", ""};


    private PankouInformationView pankouView;
    private Button previousPageButton;
    private Button nextPageButton;
    private ScrollView scrollView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host to be a BaseActivity; any other host throws ClassCastException
        // here.
        this.activity = (BaseActivity) activity;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getArgs();
        stockName = args.getString("name");
        stockCode = args.getString("code");
        pageType = args.getInt("type");
        position = args.getInt("position");
        // Requests once here, before the refresh handler exists.
        requestData();
        this.refreshHandler = new RefreshHandler(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops any queued tick and posts message 0 at once, so one fresh request follows right
        // away and the 5-second loop restarts from it.
        this.refreshHandler.paused = false;
        this.refreshHandler.removeMessages(0);
        this.refreshHandler.sendMessage(this.refreshHandler
                .obtainMessage(0));
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the flag set, a delivered message does nothing, and removeMessages drops the queued
        // one, so the loop stays stopped until onResume.
        this.refreshHandler.paused = true;
        this.refreshHandler.removeMessages(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pankou_information_fragment, container, false);
        pankouView = (PankouInformationView) view.findViewById(R.id.pankou_information_view);
        scrollView = (ScrollView) view.findViewById(R.id.pankou_scrollview);
        // The panel gets its ScrollView; handleResponse later sets the panel's layout height to
        // its measured height.
        pankouView.setOwnScrollView(scrollView);
        previousPageButton = (Button)view.findViewById(R.id.previous_page_btn);
        nextPageButton = (Button)view.findViewById(R.id.next_page_btn);
        previousPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 makes stepIndex move the cursor forward by 20.
                pageDirection = 2;
                stepIndex();
            }
        });
        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3 makes stepIndex reset the cursor to startIndex.
                pageDirection = 3;
                stepIndex();
            }
        });
        return view;
    }

    /**
     * Moves the 2941 cursor, sends a new batch and always returns false. For next (3) it jumps to
     * startIndex with step -20. Otherwise it adds 20 and sets step 20: cursor 300 with endIndex
     * 500 becomes 320. Once the sum reaches endIndex, say 480 + 20 = 500, the cursor falls back to
     * -1 with step -20, so the following 2941 reply resets the range.
     */
    public final boolean stepIndex() {
        if(pageDirection == 3) {
            currentIndex = startIndex;
            indexStep = -20;
        } else {
            currentIndex = currentIndex + Math.abs(indexStep);
            indexStep = 20;
            if(currentIndex >= endIndex) {
                currentIndex = -1;
                indexStep = -20;
            }
        }
        requestData();
        return false;
    }

    @Override
    public final void onLoadingEnd() {
        // Called by RefreshHandler on each tick; it resends the whole batch with the current
        // cursor and step.
        requestData();
    }

    /**
     * Builds one PacketRequest from several writers, each carrying the stock code. It uses four
     * writers for type 1 and five otherwise, with 2206 added second. Position goes only into 2942,
     * and the cursor (int) and step (short) only into 2941.
     */
    private  PacketRequest buildRequest() {

        PacketWriter[] writers;

        if(pageType == 1) {
            writers = new PacketWriter[4];
            writers[0] = new PacketWriter(2939);
            writers[0].writeString(stockCode);
            writers[1] = new PacketWriter(2940);
            writers[1].writeString(stockCode);
            writers[2] = new PacketWriter(2942);
            writers[2].writeString(stockCode);
            writers[2].writeShort(position);
            writers[3] = new PacketWriter(2941);
            writers[3].writeString(stockCode);
            writers[3].writeInt(currentIndex);
            writers[3].writeShort(indexStep);
        } else {
            writers = new PacketWriter[5];
            writers[0] = new PacketWriter(2939);
            writers[0].writeString(stockCode);
            writers[1] = new PacketWriter(2206);
            writers[1].writeString(stockCode);
            writers[2] = new PacketWriter(2940);
            writers[2].writeString(stockCode);
            writers[3] = new PacketWriter(2942);
            writers[3].writeString(stockCode);
            writers[3].writeShort(position);
            writers[4] = new PacketWriter(2941);
            writers[4].writeString(stockCode);
            writers[4].writeInt(currentIndex);
            writers[4].writeShort(indexStep);
        }
        PacketRequest request = new PacketRequest(writers);
        this.requestGroup = request;
        return request;

    }


    private void requestData() {
        PacketRequest requestGroup = buildRequest();
        // This fragment is the listener, so each reply of the batch reaches handleResponse.
        requestGroup.setListener(this);
        NetworkManager.getInstance().sendRequest(requestGroup);

        // Recorded with code 1143 on every request, including each 5-second refresh.
        Functions.recordAction(stockCode, 1143);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the arguments are read afresh, so the stock code and type take effect
        // on this request.
        if (!hidden) {
            Bundle args = this.getArgs();
            stockName = args.getString("name");
            stockCode = args.getString("code");
            pageType = args.getInt("type");
            position = args.getInt("position");
            requestData();
        }
    }

    @Override
    public void handleResponse(RequestHandle request, Response response) {
        // Each response carries one packet type. The arrays are rebuilt per response, so a 2206
        // reply keeps its slots 14 and 15 in breadthTexts for the 2940 reply that follows it.
        if (response instanceof ResponsePacket) {
            ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
            String[] texts = new String[20];
            int[] colors = new int[20];

            String[] extraTexts = new String[14];
            int[] extraColors = new int[14];

            // Every slot starts as an empty string, so slots a reply does not set draw blank.
            for(int i = 0; i < 20; i ++) {
                texts[i] = "";
            }

            for(int i = 0; i < 14; i ++) {
                extraTexts[i] = "";
            }

            // funcId picks the decoder; ids other than these five are ignored.
            int type = body.funcId;
            byte[] data = body.data;
            PacketReader reader;
            if (type == 2939) {
                if (data != null) {
                    reader = new PacketReader(data);

                    // Two strings are skipped. Then come status, decimals, a skipped unsigned
                    // short and five little-endian ints in fixed order, so adding or dropping any
                    // read shifts every later field.
                    reader.readString();

                    reader.readString();

                    statusCode = reader.readByte();

                    decimalDigits = reader.readByte();

                    reader.readUnsignedShort();

                    preClosePrice = reader.readIntLE();

                    bidTotal = reader.readIntLE();

                    askTotal = reader.readIntLE();

                    // Share and amount counts arrive encoded and are unpacked into long values.
                    floatShares = PriceFormatter.decodeNumber(reader.readIntLE());

                    totalAmount = PriceFormatter.decodeNumber(reader.readIntLE());

                    reader.close();

                }

            } else if(type == 2940) {
                if(data != null) {

                    reader = new PacketReader(data);

                    int stockGroup = reader.readByte();

                    int price = reader. readIntLE();

                    // The fields in the order every 2940 reader of the app takes them (as
                    // MinChartHandler): latest, open, high, low, volume, amount, inner volume,
                    // last volume, average.
                    int preCount = reader.readIntLE();

                    int highPrice = reader.readIntLE();

                    int lowPrice = reader.readIntLE();

                    long totalCount = PriceFormatter.decodeNumber(reader.readIntLE());
                    long totalValue = PriceFormatter.decodeNumber(reader.readIntLE());

                    int lastClosePrice = reader.readIntLE();

                    int currentCount = reader.readIntLE();

                    int averagePrice = reader.readIntLE();

                    // Group 1 carries three extra ints here; skipping them keeps the following
                    // unsigned shorts aligned.
                    if(stockGroup == 1) {
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                    }

                    int buySellCount = reader.readUnsignedShort();
                    // len pairs of ints follow and are read past.
                    int len = reader.readUnsignedShort();
                    for(int i = 0; i < len; i ++) {
                        reader.readIntLE();
                        reader. readIntLE();
                    }

                    reader.close();


                    texts[0] = PriceFormatter.formatPrice(price, decimalDigits);
                    // Before any 2939 reply the colour compares against a previous close of 0.
                    colors[0] = PriceFormatter.getColor(price, preClosePrice);

                    // price scaled down by 10^decimalDigits
                    int divisor = (int) java.lang.Math.pow(10.0, decimalDigits);
                    // For example, price 1234 with 2 decimals gives divisor 100 and ab 12.34. A
                    // negative decimal count makes pow return a fraction that casts to 0, hence
                    // the fallback to 1.
                    if (divisor <= 0) {
                        divisor = 1;
                    }
                    float ab = price * 1.0f / divisor;
                            // ad is totalAmount/100 times the scaled price; totalAmount 50000 with
                            // ab 12.34 gives 500 * 12.34 = 6170.
                            long ad = (long) ((totalAmount * 1.0f / 100.0f) * ab);

                    texts[1] = PriceFormatter.formatPrice(preCount, decimalDigits);
                    colors[1] = -1;

                    texts[2] = PriceFormatter.formatChange(price, preClosePrice, decimalDigits); //涨跌
                    colors[2] = PriceFormatter.getColor(price, preClosePrice);

                    texts[3] = PriceFormatter.formatChangeRate(price, preClosePrice); //涨跌幅
                    colors[3] = PriceFormatter.getColor(price, preClosePrice);

                    texts[4] = PriceFormatter.formatPrice(highPrice, decimalDigits); //最高
                    colors[4] = PriceFormatter.getColor(highPrice, preClosePrice);

                    texts[5] = PriceFormatter.formatPrice(preClosePrice, decimalDigits); //昨收
                    colors[5] = -1;

                    texts[6] = PriceFormatter.formatVolume(String.valueOf(totalCount)); //总量
                    colors[6] = 0xff51ffff;

                    texts[7] = PriceFormatter.formatCount(currentCount); //现量
                    colors[7] = 0xff51ffff;

                    // Slot 8 rates totalCount + floatShares against floatShares, and a leading
                    // plus sign from formatRate is stripped.
                    texts[8] = PriceFormatter.formatRate(totalCount + this.floatShares, this.floatShares);
                    if(texts[8].startsWith("+")){
                        texts[8] = texts[8].substring(1);
                    }

                    colors[8] = -256;

                    texts[9] = PriceFormatter.formatRatio(highPrice - lowPrice, preClosePrice);
                    colors[9] = -1;

                    texts[10] = PriceFormatter.formatAmount(totalValue);//金额
                    colors[10] = -256;

                    // Slot 11 always uses two decimals, whatever decimalDigits holds.
                    texts[11] = PriceFormatter.formatPrice(buySellCount, 2);
                    colors[11] = -1;

                    texts[12] = PriceFormatter.formatCount(lastClosePrice);
                    colors[12] = 0xff00ff00;

                    // Slot 13 is totalCount minus the value shown in slot 12, cast to int; for
                    // example, 10000 and 4000 give 6000. Slot 12 draws green and slot 13 red.
                    texts[13] = PriceFormatter.formatCount((int)(totalCount - lastClosePrice));
                    colors[13] = 0xffff0000;

                    // Slots 14 and 15 are worked out here for type 1. Otherwise they take the
                    // last 2206 reply's figures.
                    if(pageType == 1) {
                        texts[14] = PriceFormatter.formatAmount(ad);
                        colors[14] = -256;

                        // Slot 15 is the scaled price times floatShares/100; ab 12.34 with
                        // floatShares 100000 gives 12340.
                        texts[15] = PriceFormatter.formatAmount((long) (ab * (this.floatShares * 1.0f / 100.0f)));
                        colors[15] = -256;
                    } else {
                        // Before any 2206 reply both still hold empty strings.
                        texts[14] = breadthTexts[0];
                        texts[15] = breadthTexts[1];
                    }

                    texts[16] = PriceFormatter.formatPrice(lowPrice, decimalDigits);
                    colors[16] = PriceFormatter.getColor(lowPrice, preClosePrice);

                    texts[17] = PriceFormatter.formatPrice(averagePrice, decimalDigits);
                    colors[17] = PriceFormatter.getColor(averagePrice, preClosePrice);

                    texts[18] = PriceFormatter.formatPrice(this.bidTotal, decimalDigits);
                    colors[18] = PriceFormatter.getColor(bidTotal, preClosePrice);

                    texts[19] = PriceFormatter.formatPrice(this.askTotal, decimalDigits);
                    colors[19] = PriceFormatter.getColor(askTotal, preClosePrice);

                    Canvas temp = new Canvas();
                    pankouView.infoTexts = texts;
                    pankouView.infoColors = colors;

                    // The measured height becomes the layout height so the ScrollView can scroll
                    // every row; requestLayout and invalidate then apply it and redraw.
                    int height  = pankouView.measureHeight(temp);

                    ViewGroup.LayoutParams params = pankouView.getLayoutParams();
                        params.height = height;
                    pankouView.setLayoutParams(params);
                    pankouView.requestLayout();
                    pankouView .invalidate();

                }

            } else if(type == 2206) {

                if(data != null) {

                    reader = new PacketReader(data);

                    extraTexts[9] = "" + reader.readUnsignedShort();

                    extraTexts[11] = "" + reader.readUnsignedShort();

                    extraTexts[13] = "" + reader.readUnsignedShort();

                    extraColors[9] = 0xFFff0000;
                    extraColors[11] = 0XFF52FFFF;
                    extraColors[13] = 0XFF00ff00;


                    // Two ints are skipped. The third becomes breadthTexts[1] and the fourth
                    // breadthTexts[0], so their order on the wire is the reverse of slots 14 and
                    // 15.
                    reader.readIntLE();
                    reader.readIntLE();
                    breadthTexts[1] = PriceFormatter.formatInt(reader.readIntLE());
                    breadthTexts[0] = PriceFormatter.formatInt(reader.readIntLE());
                    reader.close();


                }

            } else if(type == 2942) {
                if(data != null) {
                    reader = new PacketReader(data);
                    int market = reader.readByte();

                    String stockCode = "" + reader.readByte();

                    int decimalDigitsIn = reader.readByte();

                    int times = reader.readUnsignedShort();
                    int len = reader.readUnsignedShort();
                    int[][] temp = new int[len][4];
                    // Each of the len records holds four ints; the third and fourth go into
                    // columns 3 and 2.
                    for (int i = 0; i < temp.length; i++) {
                        temp[i][0] = reader.readIntLE();
                        temp[i][1] = reader.readIntLE();
                        temp[i][3] = reader.readIntLE();
                        temp[i][2] = reader.readIntLE();
                    }
                    reader.close();

                }
            } else if(type == 2941) {
                // A 2941 reply without data returns at once, leaving the tick rows and cursor as
                // they were.
                if(data == null) {
                    return;
                }
                reader = new PacketReader(data);

                int stockGroup = reader.readByte();

                int price = reader.readIntLE();

                // startIndex takes the first int on every reply. endIndex and the cursor take it
                // only when the cursor is 0 or below, as after the first load or a wrap to -1.
                startIndex = price;

                if(currentIndex <= 0) {
                    endIndex = price;
                    currentIndex = startIndex;
                }
                int len = reader.readUnsignedShort();


                int[] pc = new int[len];
                String[] prcisce = new String[len];

                String[][] pankoutickDetailDataList;
                int[][] pankoutickDetailColorList;
                // Record 0 is only the baseline for the first arrow, so there are len - 1 rows; a
                // len of 0 or 1 gives an empty table.
                if(len - 1 > 0) {
                    pankoutickDetailDataList = new String[len - 1][3];
                    pankoutickDetailColorList = new int[len - 1][3];
                } else {
                    pankoutickDetailDataList = new String[0][3];
                    pankoutickDetailColorList = new int[0][3];
                }

                for (int i = 0; i < len; i++) {
                    int time = reader.readIntLE();
                    // the top bit carries the direction, the rest the price
                    int judge = reader.readIntLE();
                    // The arithmetic shift gives 0 when the top bit is clear and -1 when it is
                    // set; judge 0x80000064 yields positive -1 and price 100.
                    int positive = judge >> 31 ;
                    pc[i] = judge & 0x7FFFFFFF;
                    int currentCount = reader.readIntLE();
                    // Group 1 records carry a fourth int, skipped to stay aligned.
                    if(stockGroup == 1) {
                        reader.readIntLE();
                    }
                    if(i > 0) {
                        // position is len - 1 - i, so rows come out reversed: with len 4, records
                        // 1, 2 and 3 land in rows 2, 1 and 0.
                        int position = Math.abs(i - (len - 1));
                        prcisce[i] = PriceFormatter.formatTime(time);
                        pankoutickDetailDataList[position][0] = prcisce[i];
                        pankoutickDetailColorList[position][0] = -1;

                        String price2 = PriceFormatter.formatDecimal(pc[i], decimalDigits);
                        pankoutickDetailColorList[position][1] = PriceFormatter.getColor(
                                pc[i], preClosePrice);
                        // The arrow compares with the record before it: 1050 after 1040 gets ↑,
                        // and an equal price gets none.
                        int prefix = pc[i] - pc[i - 1];
                        if (prefix > 0) {
                            price2 = price2 + "↑";
                        } else if (prefix < 0) {
                            price2 = price2 + "↓";
                        }
                        pankoutickDetailDataList[position][1] = price2;

                        pankoutickDetailDataList[position][2] = String.valueOf(currentCount);

                        // Top bit clear draws the volume green; set draws it red.
                        if (positive == 0) {
                            pankoutickDetailColorList[position][2] = 0xFF00FF00;
                        } else {
                            pankoutickDetailColorList[position][2] = 0xFFFF0000;
                        }

                    }

                }
                reader.close();

                // The new tick table replaces the previous one whole, then the panel is remeasured
                // as for 2940.
                pankouView.tickTexts = pankoutickDetailDataList;
                pankouView.tickColors = pankoutickDetailColorList;

                Canvas temp = new Canvas();
                int height  = pankouView.measureHeight(temp);
                ViewGroup.LayoutParams params = pankouView.getLayoutParams();
                params.height = height;
                pankouView.setLayoutParams(params);
                pankouView.requestLayout();
                pankouView .invalidate();
            }

        }
    }

    @Override
    public void handleTimeout(RequestHandle request) {
    }

    @Override
    public void netException(RequestHandle request, Exception e) {
    }


    /**
     * Drives the 5000 ms refresh loop with message 0. The weak reference lets the fragment be
     * collected, and once it is gone the loop ends.
     */
    private static final class RefreshHandler extends Handler {
        /**
         * Set by onPause and cleared by onResume; while set, a delivered message neither refreshes
         * nor reschedules.
         */
        boolean paused = false;
        private WeakReference<PankouInformationFragment> fragmentRef;
        private long intervalMs;

        public RefreshHandler(PankouInformationFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.intervalMs = 5000;
        }

        @Override
        public final void handleMessage(Message msg) {
            // loading turns false only when the fragment is gone, which stops rescheduling.
            boolean loading = true;
            if (!this.paused) {
                if (this.fragmentRef.get() != null) {
                    PankouInformationFragment fragment = this.fragmentRef
                            .get();
                    fragment.onLoadingEnd();
                } else {
                    loading = false;
                }
                if (loading) {
                    // Dropping any queued message 0 before posting keeps at most one pending tick.
                    this.removeMessages(0);
                    sendMessageDelayed(this.obtainMessage(0),
                                       this.intervalMs);
                }
            }
        }
    }
}

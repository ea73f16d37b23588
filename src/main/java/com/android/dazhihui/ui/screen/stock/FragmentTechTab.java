/*
 * Fills a stock's technical panel from three server replies, all of which arrive in handleResponse
 * and are told apart by body type. requestTechData runs on resume, on becoming visible, and on
 * loading end while visible. It sends a 2973 request, whose reply goes to the widget unparsed, and
 * a 2939 request, whose reply returns the code, name, market and precision. Only a 2939 reply for
 * the current code triggers a 2944 request, so precision is already set when the 2944 rows are
 * reduced to 5-row and 30-row highs, lows and average volumes for the widget.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.KlineTechnicalLay;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.PartScrollView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

public class FragmentTechTab extends BaseFragment {
    /**
     * Taken from the "code" argument. It is written into every request and compared with each 2939
     * reply; replies for other codes are ignored.
     */
    protected String code;
    private String name;
    private int market;
    /**
     * Read from the 2939 reply and passed to PriceFormatter.formatPrice for all six 5/30 values.
     * It stays 0 until a matching 2939 reply has been handled.
     */
    private int precision;
    private KlineTechnicalLay klineTechnicalLay;
    private RelativeLayout klineLayout;
    private PageLoadTip loadTip;
    private PartScrollView scrollView;
    /**
     * The 5-day and 30-day accumulators are reset at the start of each 2944 reply, so every reply
     * computes its own extremes, sums and counts.
     */
    private int maxHigh5 = Integer.MIN_VALUE;
    private int minLow5 = Integer.MAX_VALUE;
    private int volumeSum5 = 0;
    private int count5 = 0;
    private int maxHigh30 = Integer.MIN_VALUE;
    private int minLow30 = Integer.MAX_VALUE;
    private int volumeSum30 = 0;
    private int count30 = 0;
    /**
     * Kept so onResume can recolor the background after the view exists.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, since the bundle is dereferenced without a
        // check.
        Bundle bundle = getArguments();
        code = bundle.getString("code");
        name = bundle.getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tech_tab, container, false);
        scrollView = (PartScrollView) rootView.findViewById(R.id.kling_scrollview);
        klineLayout = (RelativeLayout) rootView.findViewById(R.id.klinelay_layout);
        klineTechnicalLay = (KlineTechnicalLay) rootView.findViewById(R.id.klineTechTab);
        loadTip = (PageLoadTip) rootView.findViewById(R.id.klineloading);
        klineTechnicalLay.setVisibility(View.VISIBLE);
        // Any theme except BLACK starts white here, but onResume repaints right after with its own
        // test.
        if (activityCallback != LookFace.BLACK) {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after onCreateView, so its rule wins: only WHITE gives white, and every other
        // theme, BLACK included, gets the fixed dark color.
        if (activityCallback == LookFace.WHITE) {
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            rootView.setBackgroundColor(0xff0f1317);
        }
        // Each resume refetches, and a visibility change or loading end also sends the same
        // request pair, so one appearance can trigger more than one pair.
        requestTechData();
    }

    @Override
    public void handleResponse(RequestHandle requestHandle, Response response) {
        try {
            ResponsePacket jsResp = (ResponsePacket) response;
            ResponsePacket.ResponseBody jsBody = jsResp.responseBody;
            if (jsBody != null) {
                if (jsBody.type == 2939) {
                    PacketReader packetReader = new PacketReader(jsBody.data);
                    String code = packetReader.readString();
                    String name = packetReader.readString();
                    // A reply for any other code, such as one left over from an earlier stock, is
                    // dropped after the reader is closed, and no 2944 request follows.
                    if (code.equals(this.code)) {
                        this.code = code;
                        this.name = name;
                    } else {
                        packetReader.close();
                        return;
                    }
                    // Two single bytes follow the two strings in the 2939 body.
                    market = packetReader.readByte();
                    precision = packetReader.readByte();
                    packetReader.close();
                    // The 2944 request is sent only from here, after precision is stored, because
                    // its reply is formatted with that precision.
                    PacketWriter[] reqWriters = {new PacketWriter(2944)};
                    reqWriters[0].writeString(this.code);
                    // The byte, int and short written here are fixed fields, the same in every
                    // 2944 request.
                    reqWriters[0].writeByte(7);
                    reqWriters[0].writeInt(0);
                    reqWriters[0].writeShort(150);
                    PacketRequest req = new PacketRequest(reqWriters);
                    // Setting this fragment as listener routes the 2944 reply back into this
                    // method.
                    req.setListener(this);
                    NetworkManager.getInstance().sendRequest(req);
                } else if (jsBody.type == 2973) {
                    byte[] data = jsBody.data;
                    // The 2973 body is handed over raw, and the widget does all its parsing.
                    klineTechnicalLay.setData(data);
                } else if (jsBody.type == 2944) {
                    maxHigh5 = Integer.MIN_VALUE;
                    minLow5 = Integer.MAX_VALUE;
                    volumeSum5 = 0;
                    count5 = 0;
                    maxHigh30 = Integer.MIN_VALUE;
                    minLow30 = Integer.MAX_VALUE;
                    volumeSum30 = 0;
                    count30 = 0;
                    byte[] data = jsBody.data;
                    // With a null or empty body nothing is parsed, the accumulators keep their
                    // sentinel values, and all six outputs become "0".
                    if (data != null && data.length > 0) {
                        Functions.prepare();
                        PacketReader packetReader = new PacketReader(data);
                        // A header byte. When it equals 1, every row carries an eighth int that
                        // must be consumed to keep the reader aligned.
                        int symbol = packetReader.readByte();
                        // Row count, read unsigned, so it ranges from 0 to 65535. Zero skips the
                        // loop and gives all "0" outputs.
                        int stockDigit = packetReader.readUnsignedShort();
                        if (stockDigit > 0) {
                            int[][] data2 = new int[stockDigit][8];
                            long[] amount = new long[stockDigit];
                            for (int i = 0; i < stockDigit; i++) {
                                // Columns 0 to 4 are five little-endian ints. The accumulators
                                // below treat column 2 as the high, column 3 as the low and column
                                // 4 as the volume.
                                data2[i][0] = packetReader.readIntLE();
                                data2[i][1] = packetReader.readIntLE();
                                data2[i][2] = packetReader.readIntLE();
                                data2[i][3] = packetReader.readIntLE();
                                data2[i][4] = packetReader.readIntLE();
                                // The packed value is expanded by PriceFormatter.unpackLong, then
                                // divided by 10000 into column 5 and truncated toward zero; for
                                // example, 1234567 becomes 123.
                                amount[i] = PriceFormatter.unpackLong(packetReader.readIntLE());
                                data2[i][5] = (int) (amount[i] / 10000);
                                // The next packed value is expanded the same way and divided by
                                // 100 into column 6.
                                data2[i][6] = (int) (PriceFormatter.unpackLong(packetReader.readIntLE()) / 100);
                                if (symbol == 1) {
                                    data2[i][7] = packetReader.readIntLE();
                                }
                                // True only for the last five rows. With 150 rows, i runs from 145
                                // to 149 here; with fewer than five rows, every row qualifies.
                                if(stockDigit - i <= 5){
                                    if (data2[i][2] > maxHigh5)// 5日最高
                                    {
                                        maxHigh5 = data2[i][2];
                                    }
                                    if (data2[i][3] < minLow5)// 5日最低
                                    {
                                        minLow5 = data2[i][3];
                                    }
                                    volumeSum5 += data2[i][4];
                                    count5++;
                                }
                                // The same window for the last 30 rows. With 150 rows, i runs from
                                // 120 to 149; with fewer than 30 rows, all of them count.
                                if(stockDigit - i <= 30){
                                    if (data2[i][2] > maxHigh30)// 30日最高
                                    {
                                        maxHigh30 = data2[i][2];
                                    }
                                    if (data2[i][3] < minLow30)// 30日最低
                                    {
                                        minLow30 = data2[i][3];
                                    }
                                    volumeSum30 += data2[i][4];
                                    count30++;
                                }
                            }
                        }
                        packetReader.close();
                    }
                    // The widget expects this fixed order: 5-row high, low and average volume,
                    // then the same three for 30 rows. A sentinel still in place, or a zero count,
                    // becomes "0".
                    String[] fiveAndThirDayData = new String[6];
                    if (maxHigh5 == Integer.MIN_VALUE) {
                        fiveAndThirDayData[0] = "0";
                    }else {
                        fiveAndThirDayData[0] = PriceFormatter.formatPrice(maxHigh5, precision);
                    }
                    if (minLow5 == Integer.MAX_VALUE) {
                        fiveAndThirDayData[1] = "0";
                    }else {
                        fiveAndThirDayData[1] = PriceFormatter.formatPrice(minLow5, precision);
                    }
                    if (count5 == 0) {
                        fiveAndThirDayData[2] = "0";
                    }else {
                        // Integer division truncates the average; for example, a sum of 1003 over
                        // 5 rows gives 200, which is then formatted with the same precision as the
                        // prices.
                        fiveAndThirDayData[2] = PriceFormatter.formatPrice(volumeSum5/count5, precision);
                    }
                    if (maxHigh30 == Integer.MIN_VALUE) {
                        fiveAndThirDayData[3] = "0";
                    }else {
                        fiveAndThirDayData[3] = PriceFormatter.formatPrice(maxHigh30, precision);
                    }
                    if (minLow30 == Integer.MAX_VALUE) {
                        fiveAndThirDayData[4] = "0";
                    }else {
                        fiveAndThirDayData[4] = PriceFormatter.formatPrice(minLow30, precision);
                    }
                    if (count30 == 0) {
                        fiveAndThirDayData[5] = "0";
                    }else {
                        fiveAndThirDayData[5] = PriceFormatter.formatPrice(volumeSum30/count30, precision);
                    }
                    klineTechnicalLay.setFiveAndThirtyDayData(fiveAndThirDayData);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a short body or a response of another class, is printed and
            // swallowed. A 2944 parse that fails partway never reaches setFiveAndThirtyDayData, so
            // the widget keeps its previous values.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers a fetch; hiding the tab sends nothing.
        if (isVisibleToUser) {
            requestTechData();
        }
    }

    @Override
    public final void onLoadingEnd() {
        // Refetches only while the fragment is showing.
        if (isVisible()) {
            requestTechData();
        }
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception e) {
        super.netException(requestHandle, e);
    }

    @Override
    public void handleTimeout(RequestHandle requestHandle) {
        super.handleTimeout(requestHandle);
    }

    @Override
    public final View getContentView() {
        // The scroll view is the content area, and it is null until onCreateView has run.
        return scrollView;
    }

    /**
     * Sends two independent requests with this fragment as listener. The 2939 request starts the
     * chain that ends in the 2944 reply.
     */
    private void requestTechData() {
        PacketWriter[] reqWriters = {new PacketWriter(2973)};
        // A fixed short precedes the code in the 2973 request.
        reqWriters[0].writeShort(15);
        reqWriters[0].writeString(code);
        PacketRequest req = new PacketRequest(reqWriters);
        req.setListener(this);
        NetworkManager.getInstance().sendRequest(req);
        PacketWriter[] reqWriters_ = {new PacketWriter(2939)};
        reqWriters_[0].writeString(this.code);
        PacketRequest req_ = new PacketRequest(reqWriters_);
        req_.setListener(this);
        NetworkManager.getInstance().sendRequest(req_);
    }

}

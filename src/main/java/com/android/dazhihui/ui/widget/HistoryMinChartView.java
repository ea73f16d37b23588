/*
 * Shows one stock's minute-by-minute price series for a past session and keeps it filled in over
 * the packet network, drawing it through the embedded MinutePriceView. requestMinuteData sends a
 * type-2985 request; requestAdapter routes the answer to handleResponse. handleResponse parses the
 * points, merges them into the fixed-size pointData table, fills gaps, derives per-minute volumes,
 * sets a vertical range centred on the previous close in getMaxAndMinValue, and pushes flat arrays
 * to the chart. An answer to the latest position-0 request schedules a 15-second refresh that
 * keeps asking from the last held point until maxPoints points are present. resetState clears this
 * view and the chart together, including stockCode, so stockCode must be set again before the next
 * request. The bottom buttons step the K-line chart one bar left or right, and the close button
 * asks the holder fragment to hide this view.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig2;
import com.android.dazhihui.R;
import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.network.request.PacketRequest;
import com.android.dazhihui.network.request.PacketWriter;
import com.android.dazhihui.network.request.RequestHandle;
import com.android.dazhihui.network.request.Response;
import com.android.dazhihui.network.request.ResponseListener;
import com.android.dazhihui.network.request.ResponsePacket;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.StockChartFragment;
import com.android.dazhihui.ui.widget.stockchart.KChartContainer;
import com.android.dazhihui.ui.widget.stockchart.StockChartContainer;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Array;

public class HistoryMinChartView extends RelativeLayout implements View.OnClickListener, ResponseListener, IRequestAdapterListener {
    private int baseValue;
    private int[] cjValues;
    private Context context;
    public int decimalLength;
    /**
     * One row per point as [time, price, average, volume, cj], sized by setDataLen; rows stay null
     * until a response fills them, and only the first receivedCount rows count as received.
     */
    private int[][] pointData;
    private int lineColor;
    private TextView menuButton1;
    private TextView menuButton2;
    private int maxValue;
    private int minValue;
    private MinutePriceView minutePriceView;
    /**
     * Holds the column-3 value of each point at its index; the volume shown for a point is the
     * difference from the previous entry, so these act as running totals.
     */
    private int[] minutePrices;
    public View minutePriceLayout;
    /**
     * Read from the trailer of each response; -1 after resetState. It is the centre of the
     * vertical range and the value written into empty price slots.
     */
    private int prevClose;
    /**
     * Number of leading rows of pointData already received; requestMinuteData also uses it to
     * choose where the next request starts.
     */
    private int receivedCount;
    public String stockCode;
    public int stockType;
    private int textColor;
    private int[] averagePrices;
    private int[] timeValues;
    private int[] priceValues;
    private int[] tradeVolumes;
    private StockChartFragment holder;
    private LookFace colorTheme;
    public TextView nullDataText;
    private View rootView;

    private View close;
    private ImageView closeIcon;

    /**
     * Position of the last request, or -1 when nothing has been requested since resetState; the
     * auto refresh only runs while this is 0.
     */
    public int requestPosition;
    private TextView menuButton3;
    private PacketRequest request;

    /**
     * Total points in a session, one more than the session's minutes per interval; 241 until a
     * detailed response recomputes it.
     */
    private int maxPoints;
    private View bottomDivider;
    private View dividerView1;
    private View dividerView2;
    public Handler handler;

    public Runnable autoRefreshRunnable;
    /**
     * Sends every response, timeout and network error back to this view's own handler methods.
     */
    protected RequestAdapter requestAdapter;

    /**
     * All three constructors run the same field setup and then initViews, which must come last
     * because resetState inside it writes into the MinutePriceView it looks up.
     */
    public HistoryMinChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxPoints = 241;
        this.requestPosition = -1;
        this.maxValue = Integer.MIN_VALUE;
        this.minValue = Integer.MAX_VALUE;
        this.decimalLength = 2;
        this.stockType = 1;
        this.colorTheme = LookFace.BLACK;
        this.handler = new Handler();
        // Re-requests position 0 while fewer than maxPoints points are held. It removes any queued
        // copy of itself before re-posting for 15 seconds later, so only one run stays queued.
        // When the condition fails it does not re-post, which ends the chain.
        this.autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (HistoryMinChartView.this.requestPosition == 0 && HistoryMinChartView.this.receivedCount < HistoryMinChartView.this.maxPoints) {
                    HistoryMinChartView.this.requestMinuteData(0);
                    HistoryMinChartView.this.stopAutoRefresh();
                    HistoryMinChartView.this.handler.postDelayed(this, 15000);
                }
            }
        };
        this.requestAdapter = new RequestAdapter() {

            @Override
            public void handleResponseEx(RequestHandle requestHandle, Response response) {
                HistoryMinChartView.this.handleResponse(requestHandle, response);
            }

            @Override
            public void netExceptionEx(RequestHandle requestHandle,
                                       Exception exception) {
                HistoryMinChartView.this.netException(requestHandle, exception);
            }

            @Override
            public void handleTimeoutEx(RequestHandle requestHandle) {
                HistoryMinChartView.this.handleTimeout(requestHandle);
            }
        };
        initViews(context);
    }

    /**
     * Same setup as the two-argument constructor.
     */
    public HistoryMinChartView(Context context) {
        super(context);
        this.maxPoints = 241;
        this.requestPosition = -1;
        this.maxValue = Integer.MIN_VALUE;
        this.minValue = Integer.MAX_VALUE;
        this.decimalLength = 2;
        this.stockType = 1;
        this.colorTheme = LookFace.BLACK;
        this.handler = new Handler();
        this.autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (HistoryMinChartView.this.requestPosition == 0 && HistoryMinChartView.this.receivedCount < HistoryMinChartView.this.maxPoints) {
                    HistoryMinChartView.this.requestMinuteData(0);
                    HistoryMinChartView.this.stopAutoRefresh();
                    HistoryMinChartView.this.handler.postDelayed(this, 15000);
                }
            }
        };
        this.requestAdapter = new RequestAdapter() {

            @Override
            public void handleResponseEx(RequestHandle requestHandle, Response response) {
                HistoryMinChartView.this.handleResponse(requestHandle, response);
            }

            @Override
            public void netExceptionEx(RequestHandle requestHandle,
                                       Exception exception) {
                HistoryMinChartView.this.netException(requestHandle, exception);
            }

            @Override
            public void handleTimeoutEx(RequestHandle requestHandle) {
                HistoryMinChartView.this.handleTimeout(requestHandle);
            }
        };
        initViews(context);
    }

    /**
     * Same setup as the two-argument constructor.
     */
    public HistoryMinChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.maxPoints = 241;
        this.requestPosition = -1;
        this.maxValue = Integer.MIN_VALUE;
        this.minValue = Integer.MAX_VALUE;
        this.decimalLength = 2;
        this.stockType = 1;
        this.colorTheme = LookFace.BLACK;
        this.handler = new Handler();
        this.autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (HistoryMinChartView.this.requestPosition == 0 && HistoryMinChartView.this.receivedCount < HistoryMinChartView.this.maxPoints) {
                    HistoryMinChartView.this.requestMinuteData(0);
                    HistoryMinChartView.this.stopAutoRefresh();
                    HistoryMinChartView.this.handler.postDelayed(this, 15000);
                }
            }
        };
        this.requestAdapter = new RequestAdapter() {

            @Override
            public void handleResponseEx(RequestHandle requestHandle, Response response) {
                HistoryMinChartView.this.handleResponse(requestHandle, response);
            }

            @Override
            public void netExceptionEx(RequestHandle requestHandle,
                                       Exception exception) {
                HistoryMinChartView.this.netException(requestHandle, exception);
            }

            @Override
            public void handleTimeoutEx(RequestHandle requestHandle) {
                HistoryMinChartView.this.handleTimeout(requestHandle);
            }
        };
        initViews(context);
    }

    private void initViews(Context context) {
        // With a non-null parent the inflater attaches the layout to this view and returns it, so
        // rootView is this view itself.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.history_minchart_layout, this);
        this.context = context;

        this.menuButton1 = (TextView) this.rootView.findViewById(R.id.bottom_menu_bt_1);
        this.menuButton1.setOnClickListener(this);
        this.menuButton2 = (TextView) this.rootView.findViewById(R.id.bottom_menu_bt_2);
        this.menuButton2.setOnClickListener(this);
        this.menuButton3 = (TextView) this.rootView.findViewById(R.id.bottom_menu_bt_3);
        this.close = this.rootView.findViewById(R.id.bottom_menu_bt_close_layout);
        this.close.setOnClickListener(this);
        this.closeIcon = (ImageView) this.rootView.findViewById(R.id.bottom_menu_bt_close_image);
        this.nullDataText = (TextView) this.rootView.findViewById(R.id.null_data_textview);
        this.dividerView1 = this.rootView.findViewById(R.id.tab_divider_1);
        this.dividerView2 = this.rootView.findViewById(R.id.tab_divider_2);
        this.bottomDivider = this.rootView.findViewById(R.id.bottom_divider);
        this.minutePriceView = (MinutePriceView) this.rootView.findViewById(R.id.bottom_minute_price_view);
        this.minutePriceLayout = this.rootView.findViewById(R.id.bottom_minute_price_view_layout);
        // Must follow the minutePriceView lookup, because resetState sets that view's fields
        // without a null check.
        resetState();
        applyColorTheme(AppConfig2.getInstance().lookFace);
    }

    public void setHolder(StockChartFragment stockChartFragment) {
        this.holder = stockChartFragment;
    }

    /**
     * Any hide clears all data, including stockCode, and hides the empty-data text. Every call
     * stops the auto refresh, even one that makes the view visible.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            resetState();
            nullDataText.setVisibility(View.GONE);
        }
        stopAutoRefresh();
        super.setVisibility(visibility);
    }

    @Override
    public void onDetachedFromWindow() {
        stopAutoRefresh();
        super.onDetachedFromWindow();
    }

    /**
     * Removes only queued refresh runs; a request already in flight still arrives, and if it
     * answers the latest position-0 request, handleResponse queues the refresh again.
     */
    public final void stopAutoRefresh() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.autoRefreshRunnable);
        }
    }

    /**
     * Does nothing without a stockCode. Negative positions become 0. A position above 255, the
     * largest value one byte can carry, shows the empty-data text instead of sending a request.
     */
    public final void requestMinuteData(int position) {
        if (this.stockCode != null) {
            if (position < 0) {
                position = 0;
            }
            if (position > 255) {
                this.nullDataText.setVisibility(View.VISIBLE);
                return;
            }
            this.requestPosition = position;
            PacketWriter writer = new PacketWriter(2985);
            writer.writeString(this.stockCode);
            writer.writeByte(position);
            writer.writeByte(0);
            writer.writeByte(7);
            // Asks again from the last point already held, so the answer overlaps it and
            // handleResponse can find where to splice. Example: with 120 points held the start is
            // 119; with none it is clamped to 0.
            int startIndex = this.receivedCount - 1;
            if (startIndex < 0) {
                startIndex = 0;
            }
            writer.writeShort(startIndex);
            writer.writeShort(0);
            writer.label = "2985历史分时-" + this.stockCode + ";position=" + position;
            this.request = new PacketRequest(writer);
            this.request.setMode(PacketRequest.SendMode.FULL);
            this.request.setListener(this.requestAdapter);
            // handleResponse reads this back to tell position-0 answers apart. this.request is
            // replaced on every call, so only the newest request can schedule the refresh.
            this.request.data = position;
            sendRequest(this.request);
        }
    }

    /**
     * The request-handling methods below forward to requestAdapter, which does the actual
     * registering, sending and auto-request timing.
     */
    @Override
    public void registRequestListener(RequestHandle requestHandle) {
        this.requestAdapter.registRequestListener(requestHandle);
    }

    @Override
    public void sendRequest(RequestHandle requestHandle) {
        this.requestAdapter.sendRequest(requestHandle);
    }

    @Override
    public void removeRequest(RequestHandle requestHandle) {
        this.requestAdapter.removeRequest(requestHandle);
    }

    @Override
    public void setAutoRequest(RequestHandle requestHandle) {
        this.requestAdapter.setAutoRequest(requestHandle);
    }

    @Override
    public void setAutoRequestPeriod(long millseconds) {
        this.requestAdapter.setAutoRequestPeriod(millseconds);
    }

    /**
     * Timeouts and network errors change nothing: held data stays, and a refresh already queued
     * still runs.
     */
    @Override
    public void handleTimeout(RequestHandle requestHandle) {
    }

    @Override
    public void netException(RequestHandle requestHandle, Exception exception) {
    }

    /**
     * Only type-2985 packets are handled. Every other body type is ignored, and any exception
     * during parsing is printed and dropped.
     */
    @Override
    public void handleResponse(RequestHandle requestHandle, Response baseResponse) {
        if (baseResponse != null) {
            if (baseResponse instanceof ResponsePacket) {
                ResponsePacket responsePacket = (ResponsePacket) baseResponse;
                ResponsePacket.ResponseBody body = responsePacket.body;
                if (body != null) {
                    try {
                        byte[] content = body.data;
                        if (body.type == 2985) {
                            // An empty body counts as "no data" only while nothing is held yet;
                            // once points exist, an empty answer leaves the chart as it was.
                            if ((content != null && content.length > 0) || this.receivedCount > 0) {
                                this.nullDataText.setVisibility(View.GONE);
                                boolean hasDetail = responsePacket.hasDetail;
                                try {
                                    PacketReader reader = new PacketReader(content);
                                    // Header: minutes per point, a flag byte whose bits say which
                                    // optional fields follow, a base value and the number of
                                    // points.
                                    int minuteInterval = reader.readByte();
                                    int flag = reader.readByte();
                                    this.baseValue = reader.readUnsignedShort();
                                    int dataCount = reader.readUnsignedShort();
                                    // Without the detail marker nothing is parsed, but the refresh
                                    // scheduling below still runs.
                                    if (hasDetail) {
                                        int timeFlag = flag & 1;
                                        int minuteCount = 0;
                                        // Bit 1 means trading sections are listed here and each
                                        // point also carries a time value.
                                        if (timeFlag != 0) {
                                            int len = reader.readUnsignedShort();
                                            for (int index = 0; index < len; index++) {
                                                int start = reader.readUnsignedShort();
                                                int end = reader.readUnsignedShort();
                                                // Section bounds are HHMM numbers. Example: 930 to
                                                // 1130 gives (11-9)*60 + (30-30) = 120 minutes;
                                                // adding 1300 to 1500 gives 240 in total.
                                                int startHour = start / 100;
                                                int endHour = end / 100;
                                                int startMin = start % 100;
                                                int endMin = end % 100;
                                                int minutes;
                                                if (startHour <= endHour) {
                                                    minutes = ((endHour - startHour) * 60) + (endMin - startMin);
                                                } else {
                                                    // the trading section crosses midnight
                                                    minutes = (endHour * 60) + endMin;
                                                    // Example for 2100 to 0230: 2*60 + 30 = 150 minutes
                                                    // after midnight, plus (23-21)*60 + (60-0) = 180
                                                    // before it, gives 330.
                                                    minutes += ((23 - startHour) * 60) + (60 - startMin);
                                                }
                                                // Integer division drops any part-interval at a
                                                // section's end. An interval byte of 0 throws here;
                                                // the catch below prints it and this response adds
                                                // no points.
                                                minuteCount += minutes / minuteInterval;
                                            }
                                        }
                                        // With no section list, or sections summing to zero, the
                                        // session is taken as 240 intervals.
                                        if (minuteCount <= 0) {
                                            minuteCount = 240;
                                        }
                                        // Adds one slot for the opening point, so 240 minutes at
                                        // one minute each gives 241 points.
                                        this.maxPoints = minuteCount + 1;
                                        if (dataCount > this.maxPoints) {
                                            dataCount = this.maxPoints;
                                        }
                                        // Arrays are sized once per resetState; a later response
                                        // with a different maxPoints keeps the first size, and
                                        // dataCount is clamped to the current maxPoints.
                                        if (this.pointData == null) {
                                            setDataLen(this.maxPoints);
                                        }
                                        // Column layout is [time, price, average, volume, cj]. The
                                        // display loop below reads index 2 as the average and
                                        // index 3 as the volume, which matches this order.
                                        int[][] points = (int[][]) Array.newInstance(Integer.TYPE, new int[]{dataCount, 5});
                                        // Fields are little-endian ints in a fixed order. Price is
                                        // always present; the other fields appear only when their
                                        // flag bit is set and are 0 otherwise. Without bit 1 the
                                        // time column stays 0.
                                        for (int i = 0; i < points.length; i++) {
                                            if (timeFlag != 0) {
                                                points[i][0] = reader.readIntLE();
                                            }
                                            int price = reader.readIntLE();
                                            int average = (flag & 2) != 0 ? reader.readIntLE() : 0;
                                            int tradeVolume = (flag & 4) != 0 ? reader.readIntLE() : 0;
                                            int cj = (flag & 8) != 0 ? reader.readIntLE() : 0;
                                            points[i][1] = price;
                                            points[i][2] = average;
                                            points[i][3] = tradeVolume;
                                            points[i][4] = cj;
                                            // A follow-up batch starts at the last held point, so
                                            // its first entry overwrites that slot. Example: 120
                                            // held, new point 0 goes to index 119. An index past
                                            // the array end is printed and skipped for that point
                                            // only.
                                            try {
                                                if (this.receivedCount == 0) {
                                                    this.minutePrices[i] = points[i][3];
                                                } else {
                                                    this.minutePrices[(this.receivedCount - 1) + i] = points[i][3];
                                                }
                                            } catch (Exception e) {
                                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                                            }
                                        }
                                        // Trailer: one int skipped, the previous close, one byte
                                        // skipped.
                                        reader.readIntLE();
                                        this.prevClose = reader.readIntLE();
                                        reader.readByte();
                                        reader.close();
                                        int length = points.length;
                                        if (this.pointData != null) {
                                            if (length > 0) {
                                                if (this.receivedCount == 0) {
                                                    // Copies row references into pointData from index 0.
                                                    // fillMissingPoints then replaces zero prices with
                                                    // neighbouring values or the previous close.
                                                    System.arraycopy(points, 0, this.pointData, 0, length);
                                                    this.receivedCount = length;
                                                    fillMissingPoints();
                                                } else {
                                                    // Searches back through held rows for the first new
                                                    // point's time. If none matches, startIndex stays
                                                    // receivedCount and the batch is appended. Example:
                                                    // 120 held, match at 119, 5 new points, so endIndex
                                                    // is 124 and 124 points are held.
                                                    int startTime = points[0][0];
                                                    int startIndex = this.receivedCount;
                                                    for (int index = this.receivedCount - 1; index >= 0; index--) {
                                                        if (this.pointData[index][0] == startTime) {
                                                            startIndex = index;
                                                            break;
                                                        }
                                                    }
                                                    int endIndex = startIndex + length;
                                                    // A batch that would end before the held data ends
                                                    // is ignored, so an older answer cannot shrink
                                                    // receivedCount.
                                                    if (endIndex >= this.receivedCount) {
                                                        System.arraycopy(points, 0, this.pointData, startIndex, length);
                                                        fillMissingPoints();
                                                        this.receivedCount = endIndex;
                                                    }
                                                }
                                            }
                                            // Splits the table into the flat arrays the chart
                                            // takes. After the first point, volume is the rise in
                                            // the running total. Example: totals 500 then 650 give
                                            // a volume of 150.
                                            for (int i = 0; i < this.receivedCount; i++) {
                                                this.timeValues[i] = this.pointData[i][0];
                                                this.averagePrices[i] = this.pointData[i][2];
                                                this.priceValues[i] = this.pointData[i][1];
                                                if (i == 0) {
                                                    this.tradeVolumes[i] = this.pointData[i][3];
                                                } else {
                                                    this.tradeVolumes[i] = this.minutePrices[i] - this.minutePrices[i - 1];
                                                }
                                                this.cjValues[i] = this.pointData[i][4];
                                            }
                                            // The range is set before the series so the chart
                                            // draws with current bounds. postInvalidate queues the
                                            // redraw and may be called from any thread.
                                            getMaxAndMinValue();
                                            this.minutePriceView.setdecLen(this.decimalLength);
                                            this.minutePriceView.setDataAverage(this.averagePrices);
                                            this.minutePriceView.setData(this.priceValues);
                                            this.minutePriceView.setDataTimes(this.timeValues);
                                            this.minutePriceView.setTradeData(this.tradeVolumes);
                                            this.minutePriceView.setDataCj(this.cjValues);
                                            this.minutePriceView.setDetailstag(1);
                                            this.minutePriceView.setLength(this.receivedCount);
                                            this.minutePriceView.postInvalidate();
                                        }
                                    }
                                } catch (Exception e2) {
                                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e2);
                                }
                                // The cast relies on the Integer stored as request data in
                                // requestMinuteData. Only an answer to the newest request, made
                                // for position 0, restarts the 15-second refresh.
                                if (requestHandle == this.request && ((Integer) requestHandle.getData()).intValue() == 0) {
                                    stopAutoRefresh();
                                    this.handler.postDelayed(this.autoRefreshRunnable, 15000);
                                    return;
                                }
                                return;
                            }
                            // Reached only for a 2985 body that has no content while no points are
                            // held.
                            this.nullDataText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e3) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e3);
                    }
                }
            }
        }
    }

    /**
     * Scans price and average over the held rows and merges the result with the stored bounds. The
     * stored bounds are already the widened symmetric range, so the range only grows until
     * resetState. It then makes the range symmetric around prevClose and writes the bounds into
     * the chart.
     */
    private void getMaxAndMinValue() {
        if (this.pointData != null) {
            int maxValue = Integer.MIN_VALUE;
            int minValue = Integer.MAX_VALUE;
            for (int i = 0; i < this.receivedCount; i++) {
                if (this.pointData[i][1] > maxValue) {
                    maxValue = this.pointData[i][1];
                }
                if (this.pointData[i][1] < minValue) {
                    minValue = this.pointData[i][1];
                }
                if (this.pointData[i][2] > maxValue) {
                    maxValue = this.pointData[i][2];
                }
                if (this.pointData[i][2] < minValue) {
                    minValue = this.pointData[i][2];
                }
            }
            this.maxValue = Math.max(this.maxValue, maxValue);
            this.minValue = Math.min(minValue, this.minValue);
            // For stockType 0 the half-range grows to the next whole half-percent step of
            // prevClose above the largest move. Example: prevClose 1000, move 37: 37*200/1000 = 7,
            // plus 1 is 8, and 8*1000/200 = 40, giving 960 to 1040. A move of exactly 50 still
            // becomes 55.
            if (this.stockType == 0) {
                int range = Math.max(Math.abs(this.maxValue - this.prevClose), Math.abs(this.minValue - this.prevClose));
                // When both bounds are 0 and the move equals prevClose, a fixed half-range of 28
                // is used instead.
                if (range == this.prevClose && this.maxValue == 0 && this.minValue == 0) {
                    range = 28;
                }
                int prevClose = this.prevClose;
                // A previous close of 0 would divide by zero below, so fixed bounds of 0 and 2 are
                // used.
                if (prevClose == 0) {
                    this.maxValue = 2;
                    this.minValue = 0;
                } else {
                    int offset = ((((range * 100) * 2) / prevClose) + 1) * prevClose / 200;
                    this.maxValue = prevClose + offset;
                    this.minValue = prevClose - offset;
                }
            } else {
                // Other types use the largest move itself, but never less than 2. Example:
                // prevClose 1000, high 1012, low 995 gives a move of 12 and bounds 988 to 1012.
                int range = Math.max(Math.abs(this.maxValue - this.prevClose), Math.abs(this.minValue - this.prevClose));
                if (range < 2) {
                    range = 2;
                } else if (range == this.prevClose && this.maxValue == 0 && this.minValue == 0) {
                    range = 28;
                }
                this.maxValue = this.prevClose + range;
                this.minValue = this.prevClose - range;
            }
            // Bounds are written straight into the chart's public fields rather than through
            // setters.
            this.minutePriceView.setClosePrice(this.prevClose);
            this.minutePriceView.setStockType(this.stockType);
            this.minutePriceView.setHistoryMinChartView(true);
            MinutePriceView minutePriceView = this.minutePriceView;
            minutePriceView.maxValue = this.maxValue;
            minutePriceView.minValue = this.minValue;
        }
    }

    /**
     * Runs three passes over the whole table, not just the received rows. The first pass goes
     * forward: row 0 takes prevClose if its price is 0, and each later zero price, average or
     * running total takes the previous row's value. Example: totals 300, 0, 420 become 300, 300,
     * 420. The first pass stops before the last row and skips null rows. Any exception, such as a
     * null previous row, ends that pass silently.
     */
    private void fillMissingPoints() {
        try {
            if (this.pointData[0][1] == 0) {
                this.pointData[0][1] = this.prevClose;
                this.pointData[0][2] = this.prevClose;
            }
            for (int i = 1; i < this.pointData.length - 1; i++) {
                if (this.pointData[i] != null) {
                    if (this.pointData[i][1] == 0) {
                        this.pointData[i][1] = this.pointData[i - 1][1];
                    }
                    if (this.pointData[i][2] == 0) {
                        this.pointData[i][2] = this.pointData[i - 1][2];
                    }
                    if (this.minutePrices[i] == 0) {
                        this.minutePrices[i] = this.minutePrices[i - 1];
                    }
                }
            }
        } catch (Exception e) {
        }
        // The backward pass copies a zero from the following row. Reading past the end, or a null
        // neighbour, throws and ends this pass silently.
        try {
            for (int i = this.pointData.length - 1; i >= 0; i--) {
                if (this.pointData[i] != null) {
                    if (this.pointData[i][1] == 0) {
                        this.pointData[i][1] = this.pointData[i + 1][1];
                    }
                    if (this.pointData[i][2] == 0) {
                        this.pointData[i][2] = this.pointData[i + 1][2];
                    }
                    if (this.minutePrices[i] == 0) {
                        this.minutePrices[i] = this.minutePrices[i + 1];
                    }
                }
            }
        } catch (Exception e2) {
        }
        // The last pass sets any zeros that remain to prevClose and recomputes column 3 of every
        // row after the first as the rise in the running total. A null row only skips its own
        // step.
        for (int i = this.pointData.length - 1; i > 0; i--) {
            try {
                if (this.pointData[i][1] == 0) {
                    this.pointData[i][1] = this.prevClose;
                }
                if (this.pointData[i][2] == 0) {
                    this.pointData[i][2] = this.prevClose;
                }
                this.pointData[i][3] = this.minutePrices[i] - this.minutePrices[i - 1];
            } catch (Exception e3) {
            }
        }
        this.pointData[0][3] = this.pointData[0][3];
    }

    /**
     * All parallel arrays get the same length so an index means the same point in each. pointData
     * rows are left null, and the chart is told the total point count.
     */
    private void setDataLen(int arraysLength) {
        this.pointData = new int[arraysLength][];
        this.minutePrices = new int[arraysLength];
        this.averagePrices = new int[arraysLength];
        this.priceValues = new int[arraysLength];
        this.tradeVolumes = new int[arraysLength];
        this.timeValues = new int[arraysLength];
        this.cjValues = new int[arraysLength];
        if (this.minutePriceView != null) {
            this.minutePriceView.set2942TotalPoint(arraysLength);
        }
    }

    /**
     * Restores the constructor defaults and also clears stockCode, so a new stock must be set
     * before requesting. The min and max sentinels make the first getMaxAndMinValue merge take the
     * scanned values. prevClose -1 marks the close as not yet received. The chart's fields are
     * cleared directly, so minutePriceView must already exist.
     */
    public final void resetState() {
        this.requestPosition = -1;
        this.baseValue = 0;
        this.pointData = null;
        this.tradeVolumes = null;
        this.prevClose = -1;
        this.receivedCount = 0;
        this.maxValue = Integer.MIN_VALUE;
        this.minValue = Integer.MAX_VALUE;
        this.stockCode = null;
        this.decimalLength = 2;
        this.stockType = 1;
        MinutePriceView minutePriceView = this.minutePriceView;
        minutePriceView.maxValue = 0;
        minutePriceView.minValue = 0;
        minutePriceView.closePrice = 0;
        minutePriceView.length = 0;
        minutePriceView.tradeData = null;
        minutePriceView.totalPoint = 0;
        minutePriceView.data = null;
        minutePriceView.dataAverage = null;
    }

    /**
     * Each branch ends by recording the click with its own action code, even when no holder is
     * set.
     */
    @Override
    public void onClick(View view) {
        int newOffset = 0;
        if (view == this.menuButton1) {
            if (this.holder != null) {
                StockChartFragment stockChartFragment = this.holder;
                if (stockChartFragment.stockChartContainer != null) {
                    StockChartContainer stockChartContainer = stockChartFragment.stockChartContainer;
                    if (stockChartContainer.kChartContainer != null) {
                        KChartContainer kChartContainer = stockChartContainer.kChartContainer;
                        kChartContainer.resetMoveState();
                        // Step left: move the highlighted position within the screen. At the left
                        // edge, move the whole window one bar back instead, but never below offset
                        // 0.
                        if (kChartContainer.screenIndex > 0) {
                            kChartContainer.setScreenIndex(kChartContainer.screenIndex - 1);
                        } else {
                            kChartContainer.dataModel = kChartContainer.parentContainer.getDataModel();
                            if (kChartContainer.dataModel != null) {
                                int kLineOffset = kChartContainer.dataModel.getKLineOffset();
                                if (kLineOffset > 0) {
                                    kLineOffset--;
                                    kChartContainer.setKLineOffset(kLineOffset);
                                }
                                // near the oldest loaded K line: ask once for more data
                                if (kLineOffset > 50) {
                                    kChartContainer.moreDataRequested = false;
                                } else if (!kChartContainer.moreDataRequested) {
                                    kChartContainer.moreDataRequested = true;
                                    kChartContainer.parentContainer.fragment.requestKData();
                                }
                                kChartContainer.refreshChart();
                            }
                        }
                    }
                }
            }
            Functions.recordUserAction(this.stockCode, 22340);
        } else if (view == this.menuButton2) {
            if (this.holder != null) {
                StockChartFragment stockChartFragment = this.holder;
                if (stockChartFragment.stockChartContainer != null) {
                    StockChartContainer stockChartContainer = stockChartFragment.stockChartContainer;
                    if (stockChartContainer.kChartContainer != null) {
                        KChartContainer kChartContainer = stockChartContainer.kChartContainer;
                        kChartContainer.resetMoveState();
                        // The right edge is the last visible slot, or the last bar when fewer bars
                        // exist than fit on screen.
                        int maxIndex = kChartContainer.visibleCount - 1;
                        kChartContainer.dataModel = kChartContainer.parentContainer.getDataModel();
                        if (kChartContainer.dataModel != null && kChartContainer.dataModel.getKData() != null) {
                            int length = kChartContainer.dataModel.getKData().length;
                            if (kChartContainer.visibleCount > length) {
                                maxIndex = length - 1;
                            }
                        }
                        // Step right within the screen. At the right edge, shift the window one
                        // bar forward while it still ends inside the data. Example: 60 visible,
                        // 200 bars, offset 139 gives 140, and offset 140 stays 140. A window
                        // already running past the data gets newOffset's initial 0.
                        if (kChartContainer.screenIndex < maxIndex) {
                            kChartContainer.setScreenIndex(kChartContainer.screenIndex + 1);
                        } else {
                            kChartContainer.dataModel = kChartContainer.parentContainer.getDataModel();
                            if (kChartContainer.dataModel != null && kChartContainer.dataModel.getKData() != null) {
                                int kLineOffset = kChartContainer.dataModel.getKLineOffset();
                                if (kLineOffset >= 0) {
                                    if (kChartContainer.visibleCount + kLineOffset <= kChartContainer.dataModel.getKData().length) {
                                        if (kChartContainer.visibleCount + kLineOffset < kChartContainer.dataModel.getKData().length) {
                                            newOffset = kLineOffset + 1;
                                        } else {
                                            newOffset = kLineOffset;
                                        }
                                    }
                                } else {
                                    newOffset = kLineOffset;
                                }
                                kChartContainer.setKLineOffset(newOffset);
                                kChartContainer.resetScreenIndex();
                                if (kChartContainer.parentContainer.getHolder() != null) {
                                    kChartContainer.parentContainer.getHolder().updateKChartInfo();
                                }
                                kChartContainer.refreshChart();
                            }
                        }
                    }
                }
            }
            Functions.recordUserAction(this.stockCode, 22341);
        } else if (view == this.close) {
            if (this.holder != null) {
                this.holder.hideHistoryMinChart();
            }
            Functions.recordUserAction(this.stockCode, 22342);
        }
    }

    /**
     * Only WHITE and BLACK change colours. Any other value still becomes colorTheme and reapplies
     * the previous text and line colours, and the chart is always told to restyle and redraw.
     */
    public final void applyColorTheme(LookFace lookFace) {
        if (lookFace != null) {
            this.colorTheme = lookFace;
            switch (lookFace) {
                case WHITE:
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(-986891);
                    }
                    this.textColor = -10066330;
                    this.lineColor = -1710619;
                    if (this.nullDataText != null) {
                        this.nullDataText.setTextColor(-12686651);
                        this.nullDataText.setBackgroundColor(-2697514);
                    }
                    this.menuButton1.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_white);
                    this.menuButton2.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_white);
                    this.menuButton3.setTextColor(-14540254);
                    this.close.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_white);
                    this.closeIcon.setImageResource(R.drawable.history_minchart_close_white);
                    break;
                case BLACK:
                    if (this.rootView != null) {
                        this.rootView.setBackgroundColor(-15262680);
                    }
                    this.textColor = -5129267;
                    this.lineColor = -13813937;
                    if (this.nullDataText != null) {
                        this.nullDataText.setTextColor(-1);
                        this.nullDataText.setBackgroundColor(-11839121);
                    }
                    this.menuButton1.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_black);
                    this.menuButton2.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_black);
                    this.menuButton3.setTextColor(-1);
                    this.close.setBackgroundResource(R.drawable.history_minchart_bottom_bt_bg_black);
                    this.closeIcon.setImageResource(R.drawable.history_minchart_close_black);
                    break;
                default:
                    break;
            }
            if (this.minutePriceView != null) {
                this.minutePriceView.changeLookFace();
                this.minutePriceView.postInvalidate();
            }
            if (this.menuButton1 != null) {
                this.menuButton1.setTextColor(this.textColor);
            }
            if (this.menuButton2 != null) {
                this.menuButton2.setTextColor(this.textColor);
            }
            if (this.dividerView1 != null) {
                this.dividerView1.setBackgroundColor(this.lineColor);
            }
            if (this.dividerView2 != null) {
                this.dividerView2.setBackgroundColor(this.lineColor);
            }
            if (this.bottomDivider != null) {
                this.bottomDivider.setBackgroundColor(this.lineColor);
            }
        }
    }
}
